// Stand-in for GalleryFinal's ThemeConfig: the gallery's title bar colour. The system picker draws
// its own title bar, so it is only kept.
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    private int titleBarBgColor;

    public static class Builder {
        private final ThemeConfig config = new ThemeConfig();

        public Builder setTitleBarBgColor(int color) {
            config.titleBarBgColor = color;
            return this;
        }

        public ThemeConfig build() {
            return config;
        }
    }
}
