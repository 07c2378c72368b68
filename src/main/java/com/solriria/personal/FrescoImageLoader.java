/*
 * Lets GalleryFinal load local files through Fresco. Each displayImage call builds a new
 * DraweeHolder, whose hierarchy uses the given default drawable as placeholder and failure image
 * and also shows a progress bar. It then forwards the GFImageView's attach, detach, verify and
 * draw callbacks to that holder. Last, it builds a file-scheme request, resized to the requested
 * width and height, and sets it as the holder's controller. On every draw, the view shows the
 * hierarchy's current top-level drawable, and clearMemoryCache does nothing.
 */
package com.solriria.personal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoImageLoader implements ImageLoader {

    /**
     * SolririaApplication passes itself here, so this context is the application and not a
     * short-lived activity.
     */
    private final Context context;

    public FrescoImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public void displayImage(Activity activity, String path, final GFImageView imageView, Drawable defaultDrawable, int width, int height) {
        Resources resources = context.getResources();
        // A fresh holder is made per call, so each image request gets its own hierarchy with a 300
        // ms fade.
        final DraweeHolder draweeHolder = DraweeHolder.create(new GenericDraweeHierarchyBuilder(resources)
                .setFadeDuration(300)
                .setPlaceholderImage(defaultDrawable)
                .setFailureImage(defaultDrawable)
                .setProgressBarImage(new ProgressBarDrawable())
                .build(), context);
        // A DraweeHolder depends on its host view passing on attach and detach events to start and
        // release its request, so these callbacks connect the two lifecycles.
        imageView.setOnImageViewListener(new GFImageView.OnImageViewListener() {
            @Override
            public void onDetach() {
                draweeHolder.onDetach();
            }

            @Override
            public void onAttach() {
                draweeHolder.onAttach();
            }

            @Override
            public boolean verifyDrawable(Drawable drawable) {
                // Returning true only for the holder's top-level drawable makes invalidations from
                // the fade and progress bar redraw this view.
                return drawable == draweeHolder.getHierarchy().getTopLevelDrawable();
            }

            @Override
            public void onDraw(Canvas canvas) {
                // Read again on every draw so the view tracks the hierarchy as it moves from
                // placeholder to progress to the final image.
                Drawable drawable = draweeHolder.getHierarchy().getTopLevelDrawable();
                if (drawable == null) {
                    //没有图片时填充默认图片
                    imageView.setImageDrawable(defaultDrawable);
                } else {
                    imageView.setImageDrawable(drawable);
                }
            }
        });

        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(new Uri.Builder().scheme(UriUtil.LOCAL_FILE_SCHEME).path(path).build())
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setOldController(draweeHolder.getController())
                .setImageRequest(request);
        DraweeController controller = builder.build();
        draweeHolder.setController(controller);
    }

    @Override
    public void clearMemoryCache() {
    }
}
