// Stand-in for QuickSideBar's QuickSideBarTipsView: a bubble showing the touched letter, moved to
// the letter's height in the bar.
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class QuickSideBarTipsView extends FrameLayout {

    private final TextView mTips;

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (56 * density);
        mTips = new TextView(context);
        mTips.setGravity(Gravity.CENTER);
        mTips.setTextColor(Color.WHITE);
        mTips.setTextSize(28);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setShape(GradientDrawable.OVAL);
        bubble.setColor(0xcc2da0f0);
        mTips.setBackground(bubble);
        addView(mTips, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    /** Shows text centred at y (the letter's centre in the bar, which shares this view's top). */
    public void setText(String text, int position, float y) {
        mTips.setText(text);
        mTips.setTranslationY(y - mTips.getLayoutParams().height / 2f);
    }
}
