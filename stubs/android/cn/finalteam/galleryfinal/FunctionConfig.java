// Stand-in for GalleryFinal's FunctionConfig: how many photos one pick may return (1 unless set) and
// which are already chosen. Camera and preview are offered by the system picker itself, so those
// flags change nothing.
package cn.finalteam.galleryfinal;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class FunctionConfig {

    private int maxSize = 1;
    private List<PhotoInfo> selected = new ArrayList<>();

    public int getMaxSize() {
        return maxSize;
    }

    public List<PhotoInfo> getSelected() {
        return selected;
    }

    public static class Builder {
        private final FunctionConfig config = new FunctionConfig();

        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        public Builder setMutiSelectMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setSelected(List<PhotoInfo> selected) {
            config.selected = selected;
            return this;
        }

        public FunctionConfig build() {
            return config;
        }
    }
}
