// Stand-in for GalleryFinal's ThemeConfig: the gallery's title bar colour. The system picker draws
// its own title bar, so it is not kept.
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    public static class Builder {

        public Builder setTitleBarBgColor(int color) {
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
