/*
 * Lists years and highlights the one set through setSelectYear. That method stores the choice and
 * rebinds every row so that convert can restyle them.
 */
package com.solriria.personal.adapter;

import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;

import java.util.List;

public class YearAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Null until setSelectYear is called, so no row is highlighted at first.
     */
    private String mSelectYear;

    public YearAdapter(List<String> data) {
        super(R.layout.adapter_year, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        TextView year = holder.getView(R.id.year);
        year.setText(item);
        // Both branches set color, boldness and size because rows are recycled. The selected year
        // gets color_2da0f0 and bold 16sp text, and the others get color_999999 at 12sp.
        if (item.equals(mSelectYear)) {
            year.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2da0f0));
            year.getPaint().setFakeBoldText(true);
            year.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            year.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
            year.getPaint().setFakeBoldText(false);
            year.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    public void setSelectYear(String mSelectYear) {
        this.mSelectYear = mSelectYear;
        notifyDataSetChanged();
    }
}
