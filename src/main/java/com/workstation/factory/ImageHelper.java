package com.workstation.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.soloader.SoLoader;

import java.io.File;

/**
 * Image loading through Fresco: drawee views by URL or local file path, plain ImageViews through
 * the pipeline with a callback, and cache eviction.
 */
public class ImageHelper {
    private static ImageHelper instance;

    public static synchronized ImageHelper getInstance() {
        if (instance == null) {
            instance = new ImageHelper();
        }
        return instance;
    }

    /**
     * Native code stays off: the pipeline decodes in Java, and SoLoader gets no library sources (it
     * would otherwise look for the app's native library folder, which the host here does not have).
     */
    public void initialize(Context context) {
        SoLoader.setInTestMode();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(context, config);
    }

    public void loadImageWork(SimpleDraweeView view, String url) {
        loadImageWork(view, url, true);
    }

    /**
     * @param autoPlayAnimations whether an animated image starts playing once loaded
     */
    public void loadImageWork(SimpleDraweeView view, String url, boolean autoPlayAnimations) {
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(toUri(url))
                .setAutoPlayAnimations(autoPlayAnimations)
                .setOldController(view.getController())
                .build());
    }

    /**
     * Fetches the decoded bitmap, sets it on the view and reports it on the main thread. The
     * bitmap handed to the listener is a copy, so it stays valid after the pipeline releases its own.
     */
    public void loadImageWork(ImageView view, String url, OnImageCallBackListener listener) {
        Uri uri = toUri(url);
        if (uri == null) {
            listener.onImageFail();
            return;
        }
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(ImageRequest.fromUri(uri), view.getContext());
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap == null) {
                    listener.onImageFail();
                    return;
                }
                Bitmap copy = bitmap.copy(bitmap.getConfig(), false);
                view.setImageBitmap(copy);
                listener.onImageSuccess(url, copy);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                listener.onImageFail();
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Drops the image from the memory and disk caches.
     */
    public void clearCache(String url) {
        Uri uri = toUri(url);
        if (uri != null) {
            Fresco.getImagePipeline().evictFromCache(uri);
        }
    }

    /**
     * An http(s) or other URI as given; a plain local path becomes a file:// URI; null or empty
     * gives null (nothing shown).
     */
    private static Uri toUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("/")) {
            return Uri.fromFile(new File(url));
        }
        return Uri.parse(url);
    }

    public interface OnImageCallBackListener {
        void onImageSuccess(String url, Bitmap bitmap);

        void onImageFail();

        void onGifAnimationEnd(SimpleDraweeView simpleDraweeView);
    }
}
