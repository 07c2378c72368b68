/*
 * Binds each menu entry into a user-page row with an icon, a title, value text and a remind
 * marker.
 */
package com.solriria.personal.adapter;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;
import com.solriria.personal.model.MenuParam;

import java.util.List;

public class UserAdapter extends BaseQuickAdapter<MenuParam, BaseViewHolder> {

    public UserAdapter(List<MenuParam> data) {
        super(R.layout.adapter_user, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MenuParam item) {
        holder.setImageResource(R.id.icon, item.getIcon());
        holder.setText(R.id.title, item.getTitle());
        // The more arrow is hidden only when the entry has neither an intent nor a fragment to
        // open.
        holder.getView(R.id.more).setVisibility(item.getIntent() == null && item.getFragment() == null ? View.GONE : View.VISIBLE);
        // The value color is set on every bind so that a recycled row never keeps a color from
        // another use.
        holder.setTextColor(R.id.value, ContextCompat.getColor(getContext(), R.color.color_999999));
        holder.setText(R.id.value, item.getValue());
        holder.getView(R.id.remind).setVisibility(item.getRemind() ? View.VISIBLE : View.GONE);
    }
}
