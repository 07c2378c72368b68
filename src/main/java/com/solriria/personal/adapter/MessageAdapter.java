/*
 * Binds each message into a row showing its type as the title, its title as the content, its
 * creation time formatted by DateUtil.getMM_DD_HH_mm, and the is_read marker.
 */
package com.solriria.personal.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;
import com.solriria.personal.utils.DateUtil;
import com.work.api.open.model.client.OpenMessage;

import java.util.List;

public class MessageAdapter extends BaseQuickAdapter<OpenMessage, BaseViewHolder> {

    public MessageAdapter(List<OpenMessage> data) {
        super(R.layout.adapter_message, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, OpenMessage item) {
        holder.setText(R.id.title, item.getMsgType());
        holder.setText(R.id.content, item.getTitle());
        holder.setText(R.id.time, DateUtil.getMM_DD_HH_mm(item.getGmtCreated()));
        // The marker is visible only when getHasRead() returns exactly 1. INVISIBLE rather than
        // GONE keeps its space, so the row layout does not shift.
        holder.getView(R.id.is_read).setVisibility(item.getHasRead() == 1 ? View.VISIBLE : View.INVISIBLE);
    }
}
