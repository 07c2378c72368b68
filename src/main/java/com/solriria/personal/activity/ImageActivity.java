/*
 * Shows a full-screen, swipeable image viewer and saves the current image to the device gallery.
 * launcherImageActivity puts a list of image strings and a starting index into the Intent, and
 * onInitView reads them into a Banner with autoplay off. Tapping an image closes the screen. The
 * download button fetches the current image if it is an http address, and onResult inserts the
 * returned bitmap into MediaStore, then asks the media scanner to index its file path.
 */
package com.solriria.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.solriria.personal.BannerImageLoader;
import com.solriria.personal.R;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.jaeger.library.StatusBarUtil;
import com.work.api.open.Solriria;
import com.work.api.open.model.DownFileReq;
import com.work.api.open.model.DownFileResp;
import com.work.util.FileUtils;
import com.work.util.StringUtils;
import com.work.util.ToastUtil;
import com.workstation.view.MaterialMenuDrawable;
import com.workstation.view.MaterialMenuView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends BaseActivity implements View.OnClickListener {

    private Banner mBanner;
    /**
     * Extra key for the starting page; the image list is stored under the key "ImageActivity".
     */
    private static final String BANNER_INDEX = "banner_index";
    private List<String> mImage;

    @Override
    public void onInitView() throws Exception {
        super.onInitView();

        mImage = getIntent().getStringArrayListExtra("ImageActivity");

        mBanner = findViewById(R.id.banner);
        mBanner.setImageLoader(new BannerImageLoader(this));
        mBanner.setImages(mImage);
        mBanner.setBannerStyle(2);
        mBanner.isAutoPlay(false);

        int index = getIntent().getIntExtra(BANNER_INDEX, 0);

        mBanner.start();
        mBanner.setCurrentItem(index);

        // Tapping any page closes the viewer.
        mBanner.setOnBannerListener(position -> finish());

        findViewById(R.id.down_img).setOnClickListener(this);
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();

        StatusBarUtil.setTranslucentForImageView(this, 0, null);

        MaterialMenuView titleBack = findViewById(R.id.title_back);
        titleBack.setState(MaterialMenuDrawable.IconState.X);
        titleBack.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onRightClickListener(View view) {
        super.onRightClickListener(view);
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public int getInsetsStatusColor() {
        return R.color.black;
    }

    /**
     * Wraps a single address in a one-item list and opens it at index 0.
     */
    public static void launcherImageActivity(Context context, String imageUrl) {
        List<String> imageUrls = new ArrayList<>();
        imageUrls.add(imageUrl);
        launcherImageActivity(context, imageUrls, 0);
    }

    public static void launcherImageActivity(Context context, List<String> imageUrls, int index) {
        Intent intent = new Intent(context, ImageActivity.class);
        // NEW_TASK lets callers start the viewer from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        // The cast needs the caller's list to really be an ArrayList; the single-image overload
        // always passes one.
        bundle.putStringArrayList("ImageActivity", (ArrayList<String>) imageUrls);
        bundle.putInt(BANNER_INDEX, index);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Looks up the string in mImage at the banner's current item.
        String fileImage = mImage.get(mBanner.getCurrentItem());
        if (TextUtils.isEmpty(fileImage)) {
            return;
        }
        // Only strings starting with "http", which includes https, are downloaded; any other
        // non-empty string goes to the else branch.
        if (fileImage.startsWith("http")) {
            DownFileReq req = new DownFileReq();
            req.setDownloadUrl(fileImage);
            showProgressLoading();
            Solriria.getSession().downFile(req, this);
        } else {
            ToastUtil.success(this, getString(R.string.toast_save_image_success, fileImage));
        }
    }

    @Override
    public void onResult(RequestWork requestWork, ResponseWork responseWork) throws Exception {
        super.onResult(requestWork, responseWork);
        if (responseWork.isSuccess()) {
            if (requestWork instanceof DownFileReq) {
                if (responseWork instanceof DownFileResp) {
                    Bitmap bitmap = ((DownFileResp) responseWork).getBitmap();

                    String name = StringUtils.subStr(((DownFileReq) requestWork).getDownloadUrl(), "", "/", 1);

                    // Drops the "_thumb" marker from the derived name, so "pic_thumb.jpg" becomes
                    // "pic.jpg".
                    name = name.replace("_thumb", "");

                    // insertImage returns the new content URI as a string, or null if the insert
                    // failed.
                    String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, name, "");

                    if (url == null) {
                        ToastUtil.warning(this, R.string.toast_image_download_error);
                    } else {

                        ToastUtil.success(this, getResources().getString(R.string.toast_save_image_success, "系统相册"));

                        // The media scanner needs a file path, so the content URI is turned into
                        // one; an empty result shows an error even though the image was already
                        // inserted.
                        String path = FileUtils.getUriPath(this, Uri.parse(url));
                        if (TextUtils.isEmpty(path)) {
                            ToastUtil.error(this, R.string.toast_parse_file_error);
                        } else {
                            // 扫描文件并标记相册
                            MediaScannerConnection.scanFile(this, new String[]{path},
                                    new String[]{"image/jpeg"}, null);
                        }
                    }
                }
            }
        } else {
            // Any failed reply, whatever its request type, shows the download error.
            ToastUtil.warning(this, R.string.toast_image_download_error);
        }
    }
}
