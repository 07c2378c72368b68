/*
 * Adapter for MenuParam rows in which one position is drawn as selected. Each row takes its title
 * from a string resource when getTitle is positive, otherwise from the plain text of getSTitle.
 * The selected row gets the blue background, white text, the getSicon icon and a check mark. The
 * other rows get the light background, grey text and the getIcon icon. setSelected only stores the
 * index, so the caller must notify the adapter for the list to redraw.
 */
package com.solriria.personal.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;
import com.solriria.personal.model.MenuParam;

import java.util.List;

public class ExpenseDialogAdapter extends BaseQuickAdapter<MenuParam, BaseViewHolder> {

    /**
     * Compared with each row's layout position; 0 marks the first row as selected until changed.
     */
    private int selected = 0;

    public ExpenseDialogAdapter(List<MenuParam> list) {
        super(R.layout.adapter_expense_inout, list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MenuParam menuParam) {
        RelativeLayout bgLayout = baseViewHolder.getView(R.id.bg_layout);
        TextView mTitle = baseViewHolder.getView(R.id.title);
        ImageView imageView = baseViewHolder.getView(R.id.icon);
        ImageView checked = baseViewHolder.getView(R.id.checked);

        // A non-positive title is treated as "no resource id" and falls back to the text title.
        if(menuParam.getTitle() <= 0) {
            mTitle.setText(menuParam.getSTitle());
        } else {
            mTitle.setText(menuParam.getTitle());
        }

        if(baseViewHolder.getLayoutPosition() == getSelected()) {
            bgLayout.setBackgroundResource(R.drawable.shape_bg_2da0f0_radius_40);
            // A missing icon id hides the image rather than leaving it unchanged, so a reused row
            // never shows an earlier row's icon.
            if(menuParam.getSicon() > 0) {
                imageView.setImageResource(menuParam.getSicon());
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            mTitle.setTextColor(Color.WHITE);
            checked.setVisibility(View.VISIBLE);
        } else {
            mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_5f6f7f));
            bgLayout.setBackgroundResource(R.drawable.shape_bg_eef5f9_radius_40);
            if(menuParam.getIcon() > 0) {
                imageView.setImageResource(menuParam.getIcon());
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            checked.setVisibility(View.GONE);
        }
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getSelected() {
        return selected;
    }

}
