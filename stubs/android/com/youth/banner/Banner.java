// Stand-in for youth Banner 1.x's Banner: a ViewPager with one page per image, each made and loaded
// by the ImageLoader, a number indicator ("2/5", the one style the app asks for) and a tap listener.
// Positions are image indexes. The app turns auto play off, so there is none.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private final ViewPager mPager;
    private final TextView mNumIndicator;
    private final List<ImageView> mViews = new ArrayList<>();
    private List<?> mImages = new ArrayList<>();
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        mPager.setId(View.generateViewId());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mNumIndicator = new TextView(context);
        mNumIndicator.setTextColor(Color.WHITE);
        mNumIndicator.setBackgroundColor(0x66000000);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        mNumIndicator.setPadding(pad * 2, pad, pad * 2, pad);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        lp.setMargins(pad * 2, pad * 2, pad * 2, pad * 2);
        mNumIndicator.setVisibility(GONE);
        addView(mNumIndicator, lp);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        mImages = images == null ? new ArrayList<>() : images;
        return this;
    }

    /**
     * The style is ignored and the number indicator always shows, whereas in youth Banner the
     * value chooses among its indicator styles, such as circles or numbers with a title.
     */
    public Banner setBannerStyle(int style) {
        return this;
    }

    /**
     * The flag is ignored, so even true turns no pages, whereas in youth Banner true moves to the
     * next page on a timer.
     */
    public Banner isAutoPlay(boolean autoPlay) {
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    public Banner start() {
        mViews.clear();
        for (int i = 0; i < mImages.size(); i++) {
            ImageView view = mImageLoader.createImageView(getContext());
            final int position = i;
            view.setOnClickListener(v -> {
                if (mListener != null) mListener.OnBannerClick(position);
            });
            mImageLoader.displayImage(getContext(), mImages.get(i), view);
            mViews.add(view);
        }
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView view = mViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        updateIndicator();
        return this;
    }

    public void setCurrentItem(int item) {
        mPager.setCurrentItem(item, false);
    }

    public int getCurrentItem() {
        return mPager.getCurrentItem();
    }

    private void updateIndicator() {
        mNumIndicator.setVisibility(mViews.isEmpty() ? GONE : VISIBLE);
        mNumIndicator.setText((mPager.getCurrentItem() + 1) + "/" + mViews.size());
    }
}
