/*
 * Shows a grid of picked photos in which an item with an empty photo path acts as a blank slot
 * kept at position 0. convert hides the delete button on that slot. The delete handler, addData
 * and getImageDataList each add, drop or skip the slot, so callers get only the real photos.
 */
package com.solriria.personal.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.workstation.factory.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class OtherImageAdapter extends BaseQuickAdapter<PhotoInfo, BaseViewHolder> {

    /**
     * Item count at which addData drops the blank slot, counted with the slot included when it is
     * present.
     */
    private final int mMax;

    public OtherImageAdapter(List<PhotoInfo> data, int max) {
        super(R.layout.adapter_other_image, data);
        mMax = max;
    }

    @Override
    protected void convert(BaseViewHolder holder, PhotoInfo item) {
        SimpleDraweeView imageView = holder.getView(R.id.image);
        ImageView delete = holder.getView(R.id.delete);
        String path = item.getPhotoPath();
        ImageHelper.getInstance().loadImageWork(imageView, path);
        if (TextUtils.isEmpty(path)) {
            delete.setVisibility(View.GONE);
            return;
        }

        delete.setVisibility(View.VISIBLE);
        delete.setEnabled(true);
        delete.setOnClickListener(v -> {
            // Disabling the button first stops a second tap from removing another item before the
            // row is rebound.
            delete.setEnabled(false);
            remove(holder.getLayoutPosition());
            // After a removal, a blank slot is put back at 0 unless one is already first. A null
            // first item also gets one.
            PhotoInfo first = getItem(0);
            if (first != null) {
                if (!TextUtils.isEmpty(first.getPhotoPath())) addData(0, new PhotoInfo());
            } else {
                addData(0, new PhotoInfo());
            }
        });
    }

    public List<PhotoInfo> getImageDataList() {
        List<PhotoInfo> list = new ArrayList<>(getData());
        if (list.size() > 0) {
            PhotoInfo info = list.get(0);
            if (info != null && TextUtils.isEmpty(info.getPhotoPath())) {
                list.remove(0);
            }
        }
        return list;
    }

    @Override
    public void addData(PhotoInfo data) {
        PhotoInfo info = getItem(0);
        // With mMax 3 and [blank, A, B], adding C drops the blank to give [A, B, C]. With fewer
        // items the blank stays.
        if (getItemCount() >= mMax && info != null && TextUtils.isEmpty(info.getPhotoPath())) {
            remove(0);
        }
        super.addData(data);
    }
}
