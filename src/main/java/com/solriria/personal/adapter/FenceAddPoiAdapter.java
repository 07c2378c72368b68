/*
 * Shows each OpenTips result as a row with its name above its district, using the
 * adapter_fence_add_poi layout.
 */
package com.solriria.personal.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;
import com.work.api.open.model.client.OpenTips;

import java.util.List;

public class FenceAddPoiAdapter extends BaseQuickAdapter<OpenTips, BaseViewHolder> {

    public FenceAddPoiAdapter(List<OpenTips> data) {
        super(R.layout.adapter_fence_add_poi, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OpenTips item) {
        helper.setText(R.id.name, item.getName());
        helper.setText(R.id.district, item.getDistrict());
    }
}
