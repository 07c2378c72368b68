/*
 * Base screen for a searchable, letter-indexed list: subclasses supply the adapter and fetch data
 * in requestListData, then hand results to setNewData. filledListData sorts items by one sort
 * letter, derived lazily from each item's name spelling with "★" as the fallback. It records the
 * first position of each letter in mLetterMap and mLetters, which feed the quick side bar;
 * touching a letter scrolls to that first position, and sticky headers group the rows. Every text
 * change, search key press, pull-down refresh or reload result calls requestListData. clearSearch
 * detaches the text watcher while it clears the field, so clearing does not trigger an extra
 * request.
 */
package com.solriria.personal.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.R;
import com.solriria.personal.adapter.StickyRecyclerAdapter;
import com.solriria.personal.utils.CharacterParser;
import com.solriria.personal.utils.Constants;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.pull.refresh.PullToRefreshBase;
import com.pull.refresh.divider.HorizontalDividerItemDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.work.api.open.model.client.OpenStickyData;
import com.work.util.KeyboardUtils;
import com.work.util.StringUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * T is the list item type, which carries a sort name and sort letter; A is the adapter subclass
 * that getAdapter must return.
 */
public abstract class StickyRecyclerActivity <T extends OpenStickyData, A extends StickyRecyclerAdapter<T>> extends BaseActivity
        implements OnQuickSideBarTouchListener, TextView.OnEditorActionListener,
        BaseQuickAdapter.OnItemClickListener, TextWatcher {
    private QuickSideBarView      mQuickSideBarView;
    private QuickSideBarTipsView  mQuickSideBarTipsView;
    private TextView              mHeaderCount;
    private ImageView             mHeaderIcon;
    private RecyclerView          mRecyclerView;
    protected A                   mAdapter;
    protected CharacterParser     mCharacterParser;
    /**
     * Maps each sort letter to the adapter position of its first item; it is rebuilt on every
     * filledListData.
     */
    private HashMap<String, Integer> mLetterMap;
    private List<String> mLetters;
    protected EditText mSearch;

    {
        // Created at construction so that clearLetter and addLetter never see null collections.
        mLetterMap = new HashMap<>();
        mLetters = new ArrayList<>();
    }

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        mQuickSideBarView = findViewById(R.id.side_bar);
        mQuickSideBarTipsView = findViewById(R.id.side_bar_tips);
        mSearch = findViewById(R.id.search);
        mHeaderIcon = findViewById(R.id.header_icon);
        mHeaderCount = findViewById(R.id.header_count);
        RelativeLayout relativeLayout = findViewById(R.id.container);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.search_layout);
        // Index 0 places the refresh list beneath the other children in drawing order, and the
        // BELOW rule keeps it under the search bar.
        relativeLayout.addView(createRefreshRecyclerView(), 0, layoutParams);
        mRecyclerView = getRecyclerView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        // The base getAdapter returns null and the next line dereferences it, so a subclass must
        // override it.
        mAdapter = getAdapter();
        mAdapter.setOnItemClickListener(this);
        // The sticky header decoration wraps the same adapter, so headers follow whatever data the
        // adapter holds.
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecoration);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.background_color)
                .build());
        mCharacterParser = new CharacterParser();
        // Runs before any data arrives, so the header count reflects an empty adapter at first.
        updateCount();
        mSearch.setOnEditorActionListener(this);
        mSearch.setHint(getSearchHint());
        // The text watcher is attached after the hint is set; from here on, each edit to the field
        // calls requestListData.
        mSearch.addTextChangedListener(this);

        updateHeader();
        mQuickSideBarView.setOnQuickSideBarTouchListener(this);
        setMore(false);
        // The first load either goes through the pull-refresh animation, which ends in
        // onPullDownToRefresh, or requests directly with the current search text.
        if (isPullDownLoad()) {
            doPullRefreshing();
        } else {
            requestListData(mSearch.getText().toString().trim());
        }
    }

    protected void updateHeader() {
        // -1 is the "no icon" sentinel, so the header icon is left unchanged unless a subclass
        // overrides getHeaderCountIcon.
        if (getHeaderCountIcon() != -1) {
            mHeaderIcon.setImageResource(getHeaderCountIcon());
        }
        updateCount();
    }

    @DrawableRes
    protected int getHeaderCountIcon() {
        return -1;
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        mQuickSideBarTipsView.setText(letter, position, y);
        // Letters with no recorded position, for example ones missing from the current data, only
        // update the tip text and do not scroll.
        int pos = -1;
        if (mLetterMap.containsKey(letter)) {
            Integer index = mLetterMap.get(letter);
            if (index != null) {
                pos = index;
                LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
                if (layoutManager != null) {
                    // An offset of 0 puts the first item of that letter at the very top of the
                    // list.
                    layoutManager.scrollToPositionWithOffset(pos, 0);
                }
            }
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        //可以自己加动画效果渐显渐隐
        mQuickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            showProgressLoading();
            requestListData(mSearch.getText().toString().trim());
            KeyboardUtils.hideSoftInput(mSearch);
        }
        // Returning false leaves the default editor action handling in place after the search
        // runs.
        return false;
    }

    /**
     * Empty hook; subclasses load data for the given trimmed search text and pass the results to
     * setNewData.
     */
    protected void requestListData(String name) {}

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        super.onPullDownToRefresh(refreshView);
        // A pull-down refresh drops the current filter, so it always requests the full list with
        // an empty string.
        clearSearch();
        requestListData(mSearch.getText().toString().trim());
    }

    protected void clearSearch() {
        // Without detaching the watcher, setText(null) would fire afterTextChanged and send a
        // second request.
        mSearch.removeTextChangedListener(this);
        mSearch.setText(null);
        mSearch.addTextChangedListener(this);
        KeyboardUtils.hideSoftInput(mSearch);
    }

    protected void updateCount() {
        if (mAdapter != null && getResCount() != -1) {
            int count =  mAdapter.getItemCount() - 2 < 0 ? 0 : mAdapter.getItemCount() - 1;
            // -1 from getResCount means no count text is shown; otherwise the string resource gets
            // the count as its format argument.
            String text = getString(getResCount(), count);
            SpannableString spannableString = StringUtils.getTextHeight(text, String.valueOf(count),
                    ContextCompat.getColor(this,
                            R.color.color_2da0f0));
            setHeaderCount(spannableString);
        }
    }

    @StringRes
    protected int getResCount() {
        return -1;
    }

    protected void setHeaderCount(SpannableString spannableString) {
        mHeaderCount.setText(spannableString);
    }

    protected void setHeaderCount(SpannableStringBuilder spannableString) {
        mHeaderCount.setText(spannableString);
    }

    protected void filledListData(List<T> clientLinks) {
        clearLetter();
        // Sort letters are compared with a China-locale collator, and items are compared only by
        // their letter.
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(clientLinks, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                // Sort letters are filled on demand during comparison; chineseToPy skips items
                // that already have one.
                chineseToPy(o1);
                chineseToPy(o2);
                if (collator.compare(o1.getSortLetter(), o2.getSortLetter()) < 0) {
                    return -1;
                } else if (collator.compare(o1.getSortLetter(), o2.getSortLetter()) > 0){
                    return 1;
                }
                return 0;
            }
        });
        // Because Collections.sort is stable, items with the same letter keep their incoming
        // order, and each letter's first index is its group start.
        int i = 0;
        for (T t : clientLinks) {
            // A one-item list is never compared, so its letter is filled here.
            chineseToPy(t);
            // Only the first occurrence of a letter is stored. For example, sorted letters A, A, B
            // give mLetterMap A→0, B→2 and mLetters [A, B].
            addLetter(t.getSortLetter(), i++);
        }
        // The side bar shows only the letters present in the data, in sorted order.
        mQuickSideBarView.setLetters(mLetters);
        mAdapter.setNewData(clientLinks);
    }

    protected void chineseToPy(@NonNull T t) {
        // An existing sort letter is kept, so the spelling is worked out at most once per item
        // while its letter stays set.
        if (TextUtils.isEmpty(t.getSortLetter())) {
            sortName(t, t.getSortName());
        }
    }

    protected void sortName(@NonNull T t, String name) {
        // A null or empty name, an empty spelling, or a first character outside A–Z all produce
        // the "★" group.
        if (TextUtils.isEmpty(name)) {
            t.setSortLetter("★");
            return;
        }
        String pinyin = mCharacterParser.getSpelling(name);
        if (pinyin.isEmpty()) {
            t.setSortLetter("★");
            return;
        }
        // For example, if getSpelling returns "zhang", sortString is "Z", which matches [A-Z], so
        // the item goes under Z.
        String sortString = pinyin.substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            t.setSortLetter(sortString.toUpperCase());
        } else {
            t.setSortLetter("★");
        }
    }

    private void addLetter(String letter, int position) {
        // Keeps the first position for each letter; later items with the same letter are skipped.
        if (!mLetterMap.containsKey(letter)) {
            mLetterMap.put(letter, position);
            mLetters.add(letter);
        }
    }

    private void clearLetter() {
        if (mLetterMap != null) {
            mLetterMap.clear();
        }
        if (mLetters != null) {
            mLetters.clear();
        }
    }

    @Override
    public int onCustomContentId() {
        return R.layout.activity_sticky_recycler;
    }

    @Override
    public boolean isPullUpLoad() {
        return true;
    }

    /**
     * 重写此方法可替换列表样式
     * @return RecyclerView.Adapter
     */
    protected A getAdapter() {
        // Returning null here makes onInitValue fail, so subclasses must override it.
        return null;
    }

    @Override
    public void onResult(RequestWork requestWork, ResponseWork response) throws Exception {
        super.onResult(requestWork, response);
    }

    /**
     * Ignored when no adapter exists. Otherwise it sorts and indexes the list, replaces the
     * adapter data, then refreshes the header count.
     */
    protected void setNewData(List<T> clientLinks) {
        if (mAdapter != null) {
            filledListData(clientLinks);
            updateCount();
        }
    }

    protected void clearData() {
        if (mAdapter != null) {
           // Clears only the adapter; mLetterMap and the side bar letters keep their previous
           // contents until the next filledListData.
           mAdapter.clear();
        }
    }

    @StringRes
    protected int getSearchHint() {
        return R.string.app_name;
    }

    @Override
    public View onCustomTitleRight(TextView titleRight) {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.nav_add);
        return imageView;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only in pick mode, when the launching Intent sets the "StickyRecyclerActivity" flag,
        // does a tap return the tapped item in the result Intent and close the screen.
        if (getIntent().getBooleanExtra("StickyRecyclerActivity", false)) {
            T t = mAdapter.getItem(position);
            setResult(RESULT_CANCELED, new Intent().putExtra("StickyRecyclerActivity", t));
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of Constants.ReloadCode reloads the list by the same route as the first load;
        // the direct route clears the search text first.
        if (resultCode == Constants.ReloadCode) {
            if (isPullDownLoad()) {
                doPullRefreshing();
            } else {
                clearSearch();
                requestListData(mSearch.getText().toString().trim());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Each completed edit starts a new request with the trimmed text, including an empty
        // string when the field is cleared.
        requestListData(s.toString().trim());
    }
}
