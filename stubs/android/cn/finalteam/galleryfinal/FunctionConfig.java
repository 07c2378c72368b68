// Stand-in for GalleryFinal's FunctionConfig: how many photos one pick may return and which are
// already chosen. Camera and preview are offered by the system picker itself, so those flags are
// only kept.
package cn.finalteam.galleryfinal;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class FunctionConfig {

    private boolean enableCamera;
    private boolean enablePreview;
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
            config.enableCamera = enable;
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            config.enablePreview = enable;
            return this;
        }

        public Builder setMutiSelectMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setSelected(List<PhotoInfo> selected) {
            config.selected = selected == null ? new ArrayList<>() : selected;
            return this;
        }

        public FunctionConfig build() {
            return config;
        }
    }
}
