package com.workstation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.solriria.personal.R;

/**
 * A view showing a MaterialMenuDrawable. The line colour comes from the XML attribute
 * workstation_menuColor (default @color/workstation_menu_color).
 */
public class MaterialMenuView extends View {
    private final MaterialMenuDrawable mDrawable;

    public MaterialMenuView(Context context) {
        this(context, null);
    }

    public MaterialMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.workstation_MaterialMenuView);
        int color = a.getColor(R.styleable.workstation_MaterialMenuView_workstation_menuColor,
                ContextCompat.getColor(context, R.color.workstation_menu_color));
        a.recycle();
        mDrawable = new MaterialMenuDrawable(context, color);
        mDrawable.setCallback(this);
    }

    public void setState(MaterialMenuDrawable.IconState state) {
        mDrawable.setIconState(state);
    }

    public MaterialMenuDrawable.IconState getState() {
        return mDrawable.getIconState();
    }

    public void setColor(int color) {
        mDrawable.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = mDrawable.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();
        int h = mDrawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mDrawable.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mDrawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mDrawable || super.verifyDrawable(who);
    }
}
