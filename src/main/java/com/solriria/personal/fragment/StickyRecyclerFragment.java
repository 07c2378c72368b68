/*
 * Base for searchable, letter-indexed lists: a subclass supplies the adapter, fetches data in
 * requestListData and hands results to setNewData. Each result list is sorted by its items' sort
 * letters, an index of each letter's first position is rebuilt and fed to the quick side bar, and
 * touching a letter scrolls the list to that position. Search text edits, the keyboard search
 * action, pull-down refresh and a ReloadCode activity result all end in requestListData, and the
 * header shows an item count when a subclass provides a count string.
 */
package com.solriria.personal.fragment;

import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * T supplies the sort name and caches its sort letter; A must be a StickyRecyclerAdapter of T so
 * the sticky header decoration can be built from it.
 */
abstract public class StickyRecyclerFragment<T extends OpenStickyData, A extends StickyRecyclerAdapter<T>>
        extends BaseFragment
        implements OnQuickSideBarTouchListener, TextWatcher, TextView.OnEditorActionListener,
        BaseQuickAdapter.OnItemClickListener {

    protected CharacterParser mCharacterParser;
    private QuickSideBarView mQuickSideBarView;
    private QuickSideBarTipsView mQuickSideBarTipsView;

    protected A mAdapter;

    private RecyclerView mRecyclerView;
    private EditText mSearch;

    private ImageView mHeaderIcon;
    private TextView mHeaderCount;

    public void onInitView() throws Exception {
        super.onInitView();

        mQuickSideBarView = findViewById(R.id.side_bar);
        mQuickSideBarTipsView = findViewById(R.id.side_bar_tips);
        mSearch = findViewById(R.id.search);
        mHeaderIcon = findViewById(R.id.header_icon);
        mHeaderCount = findViewById(R.id.header_count);

        // Adds the refresh list at child index 0 of container, below search_layout, so any other
        // children of container are drawn over it.
        RelativeLayout container = findViewById(R.id.container);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.search_layout);
        View view = createRefreshRecyclerView();
        container.addView(view, 0, params);

        // The recycler view is read after createRefreshRecyclerView has built it and gets a
        // vertical linear layout, which onLetterChanged relies on when it casts the layout
        // manager.
        mRecyclerView = getRecyclerView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void onInitValue() throws Exception {
        super.onInitValue();

        // getAdapter must be overridden to return a non-null adapter here, since it is used at
        // once.
        mAdapter = getAdapter();
        mAdapter.setOnItemClickListener(this);

        StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mActivity)
                .colorResId(R.color.background_color).build());

        mCharacterParser = new CharacterParser();

        // updateCount runs again in updateHeader; both calls return early when getResCount is -1.
        updateCount();
        mSearch.setOnEditorActionListener(this);
        mSearch.setHint(getSearchHint());
        mSearch.addTextChangedListener(this);
        updateHeader();

        mQuickSideBarView.setOnQuickSideBarTouchListener(this);

        setMore(false);

        // The initial load goes through pull refresh when enabled; otherwise it requests with the
        // current search text.
        if (isPullDownLoad()) {
            doPullRefreshing();
        } else {
            String search = mSearch.getText().toString().trim();
            requestListData(search);
        }
    }

    protected void updateHeader() {
        if (getHeaderCountIcon() != -1) mHeaderIcon.setImageResource(getHeaderCountIcon());
        updateCount();
    }

    protected int getHeaderCountIcon() {
        return -1;
    }

    protected int getSearchHint() {
        return R.string.app_name;
    }

    /**
     * Index state rebuilt by filledListData: each sort letter mapped to the position of its first
     * item, and the letters in list order for the side bar.
     */
    private final HashMap<String, Integer> mLetterMap = new HashMap<>();
    private final List<String> mLetters = new ArrayList<>();

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        mQuickSideBarTipsView.setText(letter, position, y);

        // Letters with no item are ignored; a known one scrolls its first item to the top with
        // zero offset.
        if (mLetterMap.containsKey(letter)) {
            Integer letterPosition = mLetterMap.get(letter);
            if (letterPosition != null) {
                LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                if (manager != null) manager.scrollToPositionWithOffset(letterPosition, 0);
            }
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        mQuickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit issues a request with the trimmed text, so code that changes mSearch text
        // must detach this watcher first, as clearSearch does.
        requestListData(s.toString().trim());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action triggers a request; returning false leaves the event unconsumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            showProgressLoading(false, false);
            requestListData(mSearch.getText().toString().trim());
            KeyboardUtils.hideSoftInput(mSearch);
        }
        return false;
    }

    protected void requestListData(String keyword) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase base) {
        super.onPullDownToRefresh(base);
        // Clears the search so the refresh always requests with an empty keyword.
        clearSearch();
        requestListData(mSearch.getText().toString().trim());
    }

    private void clearSearch() {
        //清除search的监听，不触发evn请求
        mSearch.removeTextChangedListener(this);
        mSearch.setText(null);
        mSearch.addTextChangedListener(this);
        KeyboardUtils.hideSoftInput(mSearch);
    }

    protected int getResCount() {
        return -1;
    }

    protected void updateCount() {
        // Example: with 12 items the count resource is formatted with 12, and the string, "12" and
        // color_2da0f0 go to StringUtils.getTextHeight.
        if (mAdapter == null || getResCount() == -1) return;
        String string;
        int number = mAdapter.getData().size();
        string = getString(getResCount(), number);
        SpannableString text = StringUtils.getTextHeight(string,
                String.valueOf(number), ContextCompat.getColor(mActivity, R.color.color_2da0f0));
        setHeaderCount(text);
    }

    protected void setHeaderCount(SpannableString spannable) {
        mHeaderCount.setText(spannable);
    }

    protected void setHeaderCount(SpannableStringBuilder spannable) {
        mHeaderCount.setText(spannable);
    }

    protected void filledListData(List<T> items) {
        clearLetter();

        // Sorts items in place with a Collator for Locale.CHINA on sort letters, computing any
        // missing letter lazily inside the comparator.
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(items, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                chineseToPy(o1);
                chineseToPy(o2);
                if (collator.compare(o1.getSortLetter(), o2.getSortLetter()) < 0) {
                    return -1;
                } else if (collator.compare(o1.getSortLetter(), o2.getSortLetter()) > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // Example: sorted letters A, A, B, ★ yield the map {A=0, B=2, ★=3} and side bar letters A,
        // B, ★.
        int index = 0;
        for (T item : items) {
            chineseToPy(item);
            addLetter(item.getSortLetter(), index);
            index++;
        }
        mQuickSideBarView.setLetters(mLetters);
        mAdapter.setNewData(items);
    }

    protected void chineseToPy(T item) {
        // A sort letter already set is kept, so each item is converted at most once.
        if (TextUtils.isEmpty(item.getSortLetter()))
            sortName(item, item.getSortName());
    }

    protected void sortName(T item, String name) {
        if (TextUtils.isEmpty(name)) {
            item.setSortLetter("★");
            return;
        }
        // Uses the first character of the spelling from mCharacterParser: a spelling starting with
        // z gives Z, while an empty name, an empty spelling or a non-letter start gives ★.
        String pinyin = mCharacterParser.getSpelling(name);
        if (pinyin.length() == 0) {
            item.setSortLetter("★");
            return;
        }
        String sortLetterString = pinyin.substring(0, 1).toUpperCase();
        if (sortLetterString.matches("[A-Z]")) {
            item.setSortLetter(sortLetterString.toUpperCase());
        } else {
            item.setSortLetter("★");
        }
    }

    /**
     * 添加索引数据
     */
    private void addLetter(String letter, int index) {
        if (!mLetterMap.containsKey(letter)) {
            mLetterMap.put(letter, index);
            mLetters.add(letter);
        }
    }

    /**
     * 清空索引数据
     */
    private void clearLetter() {
        // Cleared before each fill so that positions from an earlier list never remain.
        if (mLetterMap != null) mLetterMap.clear();
        if (mLetters != null) mLetters.clear();
    }

    @Override
    public boolean isPullUpLoad() {
        return true;
    }

    @Override
    public int onCustomContentId() {
        return R.layout.activity_sticky_recycler;
    }

    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        super.onResult(request, response);

    }

    protected void setNewData(List<T> result) {
        if (mAdapter != null) {
            // Updates the count after the fill so it matches the new list; without an adapter
            // nothing happens.
            filledListData(result);
            updateCount();
        }
    }

    protected void clearData() {
        // Only the adapter is cleared; the letter index, side bar and header count keep their last
        // values.
        if (mAdapter != null) mAdapter.clear();
    }

    protected A getAdapter() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On ReloadCode, pull refresh reloads when enabled, and the return avoids a second
        // request; otherwise the search is cleared and the list is requested with an empty
        // keyword.
        if (resultCode == Constants.ReloadCode) {
            if (isPullDownLoad()) {
                doPullRefreshing();
                return;
            }
            clearSearch();
            requestListData(mSearch.getText().toString().trim());
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }
}
