// Stand-in for QuickSideBar's QuickSideBarView: a column of letters (A-Z and # until setLetters),
// centred vertically. Touching it reports the letter under the finger, each time it changes,
// and the touching state.
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a fixed-style column of letters and reports touches. It reads no custom XML attributes,
 * unlike the library, whose colours, text size and item height can be set in the layout, so here
 * the text stays grey (black when chosen), 12dp high, in 16dp rows.
 */
public class QuickSideBarView extends View {

    private List<String> mLetters = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mItemHeight;
    private int mChoose = -1;
    private OnQuickSideBarTouchListener mListener;

    public QuickSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (char c = 'A'; c <= 'Z'; c++) mLetters.add(String.valueOf(c));
        mLetters.add("#");
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = 16 * density;
        mPaint.setTextSize(12 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Keeps the list itself, so later changes to it show on the next redraw. */
    public void setLetters(List<String> letters) {
        mLetters = letters;
        invalidate();
    }

    public void setOnQuickSideBarTouchListener(OnQuickSideBarTouchListener listener) {
        mListener = listener;
    }

    private float startY() {
        return (getHeight() - mItemHeight * mLetters.size()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(i == mChoose ? Color.BLACK : Color.GRAY);
            float centre = startY() + mItemHeight * i + mItemHeight / 2;
            canvas.drawText(mLetters.get(i), getWidth() / 2f, centre - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = (int) Math.floor((event.getY() - startY()) / mItemHeight);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != mChoose && index >= 0 && index < mLetters.size()) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onLetterChanged(mLetters.get(index), index, startY() + mItemHeight * index + mItemHeight / 2);
                    }
                    invalidate();
                }
                if (mListener != null && event.getAction() == MotionEvent.ACTION_DOWN) mListener.onLetterTouching(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mListener != null) mListener.onLetterTouching(false);
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (mItemHeight * 1.5f), widthMeasureSpec);
        int height = resolveSize((int) (mItemHeight * mLetters.size()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
