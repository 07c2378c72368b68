/*
 * Base adapter for lists grouped under sticky letter headers. Each item's sort letter gives a
 * header id, and rows sharing that id fall under one header view showing the letter. Row binding
 * is left to subclasses through convert.
 */
package com.solriria.personal.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.work.api.open.model.client.OpenStickyData;

import java.util.List;

public class StickyRecyclerAdapter<T extends OpenStickyData> extends BaseQuickAdapter<T, BaseViewHolder>
        implements StickyRecyclerHeadersAdapter<BaseViewHolder> {

    public StickyRecyclerAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {

    }

    @Override
    public long getHeaderId(int position) {
        // Subtracting the header layout count turns the adapter position into a data index, so
        // with one header view, position 3 reads item 2. The id is the first letter's char code,
        // for example 'A' gives 65, or 0 when the letter is missing.
        OpenStickyData data = getItem(position - getHeaderLayoutCount());
        if (data == null || TextUtils.isEmpty(data.getSortLetter())) return 0;
        return data.getSortLetter().charAt(0);
    }

    @Override
    public BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The root of this layout is cast to TextView when binding, so it must be a TextView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recycler_section, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int position) {
        OpenStickyData data = getItem(position - getHeaderLayoutCount());
        if (data != null) {
            ((TextView) holder.itemView).setText(data.getSortLetter());
        }
    }
}
