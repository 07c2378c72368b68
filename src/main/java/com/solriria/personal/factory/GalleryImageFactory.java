/*
 * Turns image views into pickers backed by GalleryFinal. For a single image, the
 * SimpleDraweeView's tag holds the chosen path and is the only state its two click listeners
 * share: an empty tag makes a click open the single picker, a set tag opens ImageActivity, and the
 * delete button clears it. For several images, an OtherImageAdapter lists PhotoInfo items where an
 * item with no path is the add tile at index 0. Tapping that tile opens the multi picker, and
 * tapping a photo opens the viewer at that photo.
 */
package com.solriria.personal.factory;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.activity.ImageActivity;
import com.solriria.personal.adapter.OtherImageAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.workstation.factory.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class GalleryImageFactory {

    /**
     * Same wiring with no change listener.
     */
    public static void onSelectSingleImage(SimpleDraweeView simpleDraweeView, ImageView mDelete) {
        onSelectSingleImage(simpleDraweeView, mDelete, null);
    }

    /**
     * Listeners are set only when both views are non-null; the delete icon is shown after a
     * successful pick and hidden again by its own click.
     */
    public static void onSelectSingleImage(SimpleDraweeView simpleDraweeView, ImageView mDelete, OnHandlerGalleryImageChangeListener onSelect) {
        if (simpleDraweeView != null && mDelete != null) {
            simpleDraweeView.setOnClickListener((view -> {
                String path = (String) simpleDraweeView.getTag();
                if (!TextUtils.isEmpty(path)) {
                    ImageActivity.launcherImageActivity(simpleDraweeView.getContext(), path);
                } else {
                    // Request code 200; onHandlerFailure does nothing, so a failed pick leaves the
                    // view, tag and delete icon as they were.
                    GalleryFinal.openGallerySingle(200, new GalleryFinal.OnHandlerResultCallback() {

                        @Override
                        public void onHandlerSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                            // Single mode, so only the first result is used.
                            PhotoInfo photoInfo = resultList.get(0);
                            ImageHelper.getInstance().loadImageWork(simpleDraweeView, photoInfo.getPhotoPath());
                            // Setting the tag makes the next click on the view open the viewer
                            // instead of the picker.
                            simpleDraweeView.setTag(photoInfo.getPhotoPath());
                            mDelete.setVisibility(View.VISIBLE);
                            if (onSelect != null) {
                                onSelect.onSelectPhoto(photoInfo);
                            }
                        }

                        @Override
                        public void onHandlerFailure(int requestCode, String errorMsg) {

                        }
                    });
                }
            }));
            mDelete.setOnClickListener((view) -> {
                String path = (String) simpleDraweeView.getTag();
                // The tag is cleared so a later click opens the picker again; the old path is kept
                // locally to clear its cache entry.
                simpleDraweeView.setTag(null);
                ImageHelper.getInstance().clearCache(path);
                // Loading a null path empties the view.
                ImageHelper.getInstance().loadImageWork(simpleDraweeView, null, false);
                mDelete.setVisibility(View.GONE);
                if (onSelect != null) {
                    onSelect.onDeletePhoto();
                }
            });
        }
    }

    /**
     * Uses the built-in picker for the add tile.
     */
    public static OtherImageAdapter onSelectMultiImage(int selectMaxCount) {
        return onSelectMultiImage(selectMaxCount, null);
    }

    /**
     * selectMaxCount caps the total items, remote ones included. The list starts with one empty
     * PhotoInfo, which is the add tile. A non-null onItemClickListener replaces only the picker
     * opened by that tile; taps on photos always open the viewer.
     */
    public static OtherImageAdapter onSelectMultiImage(int selectMaxCount, BaseQuickAdapter.OnItemClickListener onItemClickListener) {
        List<PhotoInfo> listImage = new ArrayList<>();
        listImage.add(new PhotoInfo());
        OtherImageAdapter mOtherAdapter = new OtherImageAdapter(listImage, selectMaxCount);
        mOtherAdapter.setOnItemClickListener((adapter, view, position) -> {
            PhotoInfo photoInfo = mOtherAdapter.getItem(position);
            // Taps on positions with no item are ignored.
            if (photoInfo != null) {
                if (TextUtils.isEmpty(photoInfo.getPhotoPath())) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(mOtherAdapter, view, position);
                    } else {
                        List<PhotoInfo> httpData = new ArrayList<>();
                        List<PhotoInfo> selectedList = new ArrayList<>();
                        // Paths starting with "http" are remote and kept out of the picker; the
                        // rest are local and passed to it as already selected, so the user can
                        // uncheck them.
                        for (PhotoInfo info : mOtherAdapter.getData()) {
                            if (!TextUtils.isEmpty(info.getPhotoPath())) {
                                if (info.getPhotoPath().startsWith("http")) {
                                    httpData.add(info);
                                } else {
                                    selectedList.add(info);
                                }
                            }
                        }
                        // The picker's limit leaves room for the remote images: with
                        // selectMaxCount 9 and 3 remote photos, up to 6 local ones can be chosen.
                        GalleryFinal.openGalleryMuti(200, new FunctionConfig.Builder()
                                .setEnableCamera(true)
                                .setEnablePreview(true)
                                .setMutiSelectMaxSize(selectMaxCount - httpData.size())
                                .setSelected(selectedList)
                                .build(), new GalleryFinal.OnHandlerResultCallback() {
                            @Override
                            public void onHandlerSuccess(int requestCode, List<PhotoInfo> list) {
                                // The picker returns only local photos, so the remote ones are
                                // appended and end up after the new picks.
                                if (httpData.size() > 0) {
                                    list.addAll(httpData);
                                }
                                // The add tile comes back only while there is room: 4 picks plus 3
                                // remote make 7 of 9, so a tile goes to index 0 and the adapter
                                // holds 8 items; 6 picks plus 3 remote fill all 9 and no tile is
                                // added.
                                if (list.size() < selectMaxCount) {
                                    list.add(0, new PhotoInfo());
                                }
                                mOtherAdapter.setNewData(new ArrayList<>(list));
                            }

                            @Override
                            public void onHandlerFailure(int requestCode, String errorMsg) {

                            }
                        });
                    }
                } else {
                    // Collects every item that has a path, so the list follows adapter order
                    // without the add tile.
                    List<String> paths = new ArrayList<>();
                    boolean hasAddButton = false;
                    PhotoInfo first = mOtherAdapter.getItem(0);
                    if (first != null) {
                        hasAddButton = TextUtils.isEmpty(first.getPhotoPath()); // 首项没有path是添加按钮，位置需减一
                    }
                    for (PhotoInfo info : mOtherAdapter.getData()) {
                        String path = info.getPhotoPath();
                        if (!TextUtils.isEmpty(path)) {
                            paths.add(path);
                        }
                    }
                    // With the add tile at index 0 followed by three photos, tapping position 2
                    // opens paths index 1, the second photo.
                    ImageActivity.launcherImageActivity(mOtherAdapter.getContext(), paths, position - (hasAddButton ? 1 : 0));
                } // end judge photo path
            } // end judge photo null
        });
        return mOtherAdapter;
    }


    /**
     * Single-image callback: onSelectPhoto runs after the picked image is loaded and stored in the
     * tag, onDeletePhoto after the tag, cache entry and image are cleared.
     */
    public interface OnHandlerGalleryImageChangeListener {

        void onSelectPhoto(PhotoInfo photoInfo);

        void onDeletePhoto();
    }

}
