/*
 * Decides for each item whether it gets a divider and how thick that divider is, and leaves the
 * orientation to subclasses. getItemOffsets reserves space through setItemOffsets, and onDraw
 * fills the rectangle that getDividerBound computes. Both paths use the same hasDivider and
 * sizeAt, so the reserved gap and the painted line always match for a position. The generic
 * Builder gathers colour, fixed size and an optional provider, and each subclass builder's build()
 * passes it to the concrete decoration.
 */
package com.pull.refresh.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solriria.personal.R;

/**
 * Solid divider after every item but the last. The thickness is fixed or asked per position from
 * a SizeProvider; subclasses place it below (horizontal) or to the right (vertical) of an item.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    public interface SizeProvider {
        int dividerSize(int position, RecyclerView parent);
    }

    private final Paint mPaint = new Paint();
    private final int mSize;
    private final SizeProvider mSizeProvider;

    protected FlexibleDividerDecoration(Builder<?> builder) {
        mPaint.setColor(builder.mColor);
        mSize = builder.mSize;
        mSizeProvider = builder.mSizeProvider;
    }

    /**
     * Sets the space the divider of an item takes.
     */
    protected abstract void setItemOffsets(Rect outRect, int size);

    /**
     * Sets the rectangle the divider of the child is drawn in.
     */
    protected abstract void getDividerBound(Rect bound, RecyclerView parent, View child, int size);

    /**
     * A provider, when set, replaces the fixed size for every position, so a builder's size is
     * then ignored.
     */
    private int sizeAt(int position, RecyclerView parent) {
        return mSizeProvider != null ? mSizeProvider.dividerSize(position, parent) : mSize;
    }

    /**
     * With 5 items, positions 0 to 3 get a divider and position 4 does not. A view that is being
     * removed reports NO_POSITION and gets none, and with no adapter no item gets one.
     */
    private boolean hasDivider(int position, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasDivider(position, parent)) {
            setItemOffsets(outRect, sizeAt(position, parent));
        } else {
            // Items without a divider reserve no space, so the last item sits flush with the end
            // of the list.
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        Rect bound = new Rect();
        // Only the currently attached children are visited, so dividers are painted just for items
        // that are laid out on screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!hasDivider(position, parent)) continue;
            getDividerBound(bound, parent, child, sizeAt(position, parent));
            c.drawRect(bound, mPaint);
        }
    }

    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder<T>> {
        protected final Context mContext;
        private int mColor;
        private int mSize;
        private SizeProvider mSizeProvider;

        public Builder(Context context) {
            mContext = context;
            mColor = ContextCompat.getColor(context, R.color.workstation_divider);
            // Defaults to one density-scaled pixel and never goes below 1. A density of 2.75 gives
            // 3 px, and a density of 0.4 rounds to 0 and is raised to 1.
            mSize = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        }

        public T color(@ColorInt int color) {
            mColor = color;
            // The self-type parameter makes chained calls on a subclass builder return that
            // subclass, so its build() stays callable at the end of the chain.
            return (T) this;
        }

        public T colorResId(@ColorRes int colorId) {
            return color(ContextCompat.getColor(mContext, colorId));
        }

        public T sizeResId(@DimenRes int sizeId) {
            mSize = mContext.getResources().getDimensionPixelSize(sizeId);
            return (T) this;
        }

        public T sizeProvider(SizeProvider provider) {
            mSizeProvider = provider;
            return (T) this;
        }
    }
}
