/*
 * Lets a banner carousel show zoomable Fresco images. createImageView makes each page a full-size
 * PhotoDraweeView, and displayImage turns the banner's path object into a URI and loads it into
 * that view. Once the final image arrives, its decoded width and height go to the view's update. A
 * tap on any photo finishes the activity passed in at construction.
 */
package com.solriria.personal;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.solriria.personal.activity.BaseActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.youth.banner.loader.ImageLoader;

import me.relex.photodraweeview.PhotoDraweeView;

public class BannerImageLoader extends ImageLoader {
    /**
     * Held for the loader's lifetime so a tap on a photo can close this screen; the loader is
     * bound to one activity.
     */
    private final BaseActivity mActivity;

    public BannerImageLoader(BaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The cast needs views made by createImageView; any other ImageView type throws
        // ClassCastException.
        final PhotoDraweeView mPhotoView = (PhotoDraweeView) imageView;
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(imagePath(path)))
                .setOldController(mPhotoView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        // With no image info there is no size to report, so the view keeps its
                        // current dimensions.
                        if (imageInfo == null) {
                            return;
                        }
                        mPhotoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                }).build();
        mPhotoView.setController(controller);
        // These listeners are set again on every call and replace the ones from the previous
        // image.
        mPhotoView.setOnPhotoTapListener((v, x, y) -> mActivity.finish());
        mPhotoView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> {

        });
    }

    // 本地路径补上 file 协议，非字符串返回 null
    private String imagePath(Object path) {
        // Only strings are handled; any other path type yields null, which goes straight to
        // Uri.parse.
        if (!(path instanceof String)) {
            return null;
        }
        String photo = (String) path;
        if (photo.startsWith("/")) {
            photo = "file:///" + photo;
        }
        return photo;
    }

    @Override
    public ImageView createImageView(Context context) {
        PhotoDraweeView photoDraweeView = new PhotoDraweeView(context);
        // MATCH_PARENT in both directions makes each photo fill its banner page.
        photoDraweeView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return photoDraweeView;
    }

}
