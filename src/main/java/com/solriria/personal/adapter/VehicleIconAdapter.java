/*
 * Binds each group into a row showing its name and an icon loaded from the group's URL field.
 */
package com.solriria.personal.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.work.api.open.model.OpenGroup;
import com.workstation.factory.ImageHelper;

import java.util.List;

public class VehicleIconAdapter extends BaseQuickAdapter<OpenGroup, BaseViewHolder> {

    public VehicleIconAdapter(List<OpenGroup> data) {
        super(R.layout.adapter_vehicle_icon, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, OpenGroup item) {
        SimpleDraweeView icon = holder.getView(R.id.icon);
        // The URL field may hold several addresses joined by ';', and only the first is loaded. So
        // 'a.png;b.png' loads 'a.png', and a value without ';' is used whole.
        ImageHelper.getInstance().loadImageWork(icon, item.getUrl().split(";")[0]);
        holder.setText(R.id.name, item.getName());
    }
}
