/*
 * Reserves the divider thickness to the right of each item. The line is drawn over the list's
 * height minus its top and bottom padding, starting just past the item's right margin.
 */
package com.pull.refresh.divider;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical line to the right of each item of a horizontal list, as high as the list's content
 * area.
 */
public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {

    protected VerticalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    protected void setItemOffsets(Rect outRect, int size) {
        outRect.set(0, 0, size, 0);
    }

    @Override
    protected void getDividerBound(Rect bound, RecyclerView parent, View child, int size) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Adding the translation keeps the line beside an item while it animates sideways. With
        // right 200, margin 0 and translationX -2.4, the left edge is 200 + 0 - 2 = 198.
        int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
        bound.set(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
