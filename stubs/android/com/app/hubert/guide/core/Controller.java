// Stand-in for NewbieGuide's Controller: show() puts the guide page over the activity (a dimmed layer
// added to the decor view, with the page's layout and an outline around each highlighted view)
// unless this label's guide was already shown (kept in SharedPreferences "NewbieGuide"). A tap on a
// highlighted view runs its options' click listener; any other tap closes the guide (the app's page
// allows it). remove() takes the layer away.
package com.app.hubert.guide.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;

import java.util.Map;

public class Controller {

    private final Builder mBuilder;
    private GuideLayout mLayout;

    Controller(Builder builder) {
        mBuilder = builder;
    }

    public void show() {
        SharedPreferences sp = mBuilder.activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        if (sp.getInt(mBuilder.label, 0) > 0) return;
        sp.edit().putInt(mBuilder.label, 1).apply();
        mLayout = new GuideLayout(mBuilder.activity, mBuilder.page);
        ((ViewGroup) mBuilder.activity.getWindow().getDecorView()).addView(mLayout,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        if (mLayout != null && mLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) mLayout.getParent()).removeView(mLayout);
        }
        mLayout = null;
    }

    @SuppressLint("ViewConstructor")
    private class GuideLayout extends FrameLayout {

        private final GuidePage mPage;
        private final Paint mOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] mLocation = new int[2];

        GuideLayout(Context context, GuidePage page) {
            super(context);
            mPage = page;
            setWillNotDraw(false);
            setBackgroundColor(0xb2000000);
            setClickable(true);
            mOutline.setStyle(Paint.Style.STROKE);
            mOutline.setColor(Color.WHITE);
            mOutline.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            LayoutInflater.from(context).inflate(page.layoutRes, this, true);
        }

        // The highlighted view's bounds in this layer's coordinates.
        private RectF rectOf(View view) {
            getLocationOnScreen(mLocation);
            int left = mLocation[0], top = mLocation[1];
            view.getLocationOnScreen(mLocation);
            float x = mLocation[0] - left, y = mLocation[1] - top;
            return new RectF(x, y, x + view.getWidth(), y + view.getHeight());
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            for (View view : mPage.highlights.keySet()) {
                canvas.drawRect(rectOf(view), mOutline);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return true;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) return true;
            for (Map.Entry<View, HighlightOptions> entry : mPage.highlights.entrySet()) {
                if (rectOf(entry.getKey()).contains(event.getX(), event.getY())) {
                    entry.getValue().onClickListener.onClick(entry.getKey());
                    return true;
                }
            }
            remove();
            return true;
        }
    }
}
