// Stand-in for GalleryFinal: keeps the CoreConfig from init and opens a pick through PickerActivity
// (the system image picker). The chosen files come back as PhotoInfo paths to the pending
// OnHandlerResultCallback; cancelling reports onHandlerFailure.
package cn.finalteam.galleryfinal;

import android.content.Intent;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    private static CoreConfig sCoreConfig;
    static int sRequestCode;
    static FunctionConfig sFunctionConfig;
    static OnHandlerResultCallback sCallback;

    public interface OnHandlerResultCallback {
        void onHandlerSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHandlerFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig coreConfig) {
        sCoreConfig = coreConfig;
    }

    /** One photo, without any already chosen. */
    public static void openGallerySingle(int requestCode, OnHandlerResultCallback callback) {
        open(requestCode, new FunctionConfig(), callback);
    }

    /** Up to config's maximum, the config's chosen photos first. */
    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHandlerResultCallback callback) {
        open(requestCode, config, callback);
    }

    private static void open(int requestCode, FunctionConfig config, OnHandlerResultCallback callback) {
        if (sCoreConfig == null) {
            callback.onHandlerFailure(requestCode, "GalleryFinal is not initialised");
            return;
        }
        sRequestCode = requestCode;
        sFunctionConfig = config;
        sCallback = callback;
        sCoreConfig.getContext().startActivity(new Intent(sCoreConfig.getContext(), PickerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
