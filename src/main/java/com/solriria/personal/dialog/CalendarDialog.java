/*
 * Day strings in "yyyy-MM-dd" form carry all selection logic: mStart and mEnd hold the same
 * strings as the grid cells. Because the format is zero-padded, plain string comparison orders
 * them like dates. mMonth, pinned to the 1st, is the month shown; prev, next and the year strip
 * change it, and updateMonth rebuilds the grid and marks the year. Each cell compares its string
 * with mStart and mEnd to paint the ends and the days between them. Tapping a cell calls select,
 * which redraws the grid.
 */
package com.solriria.personal.dialog;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solriria.personal.R;
import com.solriria.personal.activity.BaseActivity;
import com.solriria.personal.adapter.YearAdapter;
import com.work.util.SizeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Month calendar picking a range (the one caller asks for range mode): the first tap picks the
 * start and the second the end (a date before the start restarts the range). The start is today
 * until a tap. Confirm hands the dates to the listener as "yyyy-MM-dd" (the start twice while no
 * end is picked); the listener dismisses the dialog.
 */
public class CalendarDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Zero-padded fields make lexical order equal calendar order, which select and
     * onBindViewHolder rely on.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private static final SimpleDateFormat MONTH = new SimpleDateFormat("yyyy-MM", Locale.CHINA);

    /**
     * The shown month, always on its 1st; adding or subtracting months keeps that day.
     */
    private final Calendar mMonth = Calendar.getInstance();
    private String mStart;
    /**
     * Null while only a start has been picked.
     */
    private String mEnd;
    private TextView mMonthText;
    private final DayAdapter mDayAdapter = new DayAdapter();
    private YearAdapter mYearAdapter;
    private OnCalendarDateListener mListener;

    public static CalendarDialog newInstance(BaseActivity activity, boolean rangeMode) {
        CalendarDialog dialog = new CalendarDialog();
        // Today's date becomes the start, so confirm without a tap returns today for both ends.
        dialog.mStart = DAY.format(new Date());
        return dialog;
    }

    public CalendarDialog() {
        // The grid's leading blanks are counted from this day's weekday, so it has to be the 1st.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mMonthText = findViewById(R.id.month);
        RecyclerView days = findViewById(R.id.days);
        // Seven columns, one per weekday, Sunday first.
        days.setLayoutManager(new GridLayoutManager(getDialogContext(), 7));
        days.setAdapter(mDayAdapter);

        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<String> years = new ArrayList<>();
        // Offers this year and the ten before it, eleven entries in all.
        for (int y = year - 10; y <= year; y++) {
            years.add(String.valueOf(y));
        }
        RecyclerView yearView = findViewById(R.id.years);
        yearView.setLayoutManager(new LinearLayoutManager(getDialogContext(), LinearLayoutManager.HORIZONTAL, false));
        mYearAdapter = new YearAdapter(years);
        mYearAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Only the year changes; the month and day 1 are kept.
            mMonth.set(Calendar.YEAR, Integer.parseInt(mYearAdapter.getItem(position)));
            updateMonth();
        });
        yearView.setAdapter(mYearAdapter);
        // Shows the current year, the last entry, first.
        yearView.scrollToPosition(years.size() - 1);

        findViewById(R.id.prev).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onInitValue() {
        super.onInitValue();
        updateMonth();
    }

    @Override
    public float widthRatio() {
        return 0.9f;
    }

    public void setOnCalendarDateListener(OnCalendarDateListener listener) {
        this.mListener = listener;
    }

    /**
     * Rebuilds the grid: blanks up to the weekday of the 1st (Sunday first), then the days.
     */
    private void updateMonth() {
        mMonthText.setText(MONTH.format(mMonth.getTime()));
        mYearAdapter.setSelectYear(String.valueOf(mMonth.get(Calendar.YEAR)));
        List<String> dates = new ArrayList<>();
        Calendar day = (Calendar) mMonth.clone();
        // Calendar.SUNDAY is 1, so there are DAY_OF_WEEK minus 1 blanks; a month starting on
        // Wednesday (4) gets three.
        for (int i = Calendar.SUNDAY; i < day.get(Calendar.DAY_OF_WEEK); i++) {
            dates.add("");
        }
        // The real length of the shown month, 28 to 31, for example 29 for a leap February.
        int count = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < count; i++) {
            dates.add(DAY.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The field is written directly, since DayAdapter is an inner class of this dialog.
        mDayAdapter.mDates = dates;
        mDayAdapter.notifyDataSetChanged();
    }

    private void select(String date) {
        // With a start and no end, a later or equal tap sets the end, since equal compares as 0,
        // and an earlier tap becomes the new start. Once an end exists, any tap starts a new range
        // with no end.
        if (mEnd != null || date.compareTo(mStart) < 0) {
            mStart = date;
            mEnd = null;
        } else {
            mEnd = date;
        }
        mDayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prev:
                mMonth.add(Calendar.MONTH, -1);
                updateMonth();
                break;
            case R.id.next:
                mMonth.add(Calendar.MONTH, 1);
                updateMonth();
                break;
            case R.id.confirm:
                // mListener is used unchecked, so setOnCalendarDateListener must be called before
                // confirm can be tapped.
                mListener.onSelectRangeDate(mStart, mEnd == null ? mStart : mEnd);
                break;
        }
    }

    private class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> mDates = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    SizeUtils.dp2px(parent.getContext(), 40)));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView view = (TextView) holder.itemView;
            String date = mDates.get(position);
            // Blanks show nothing; otherwise the two characters after position 8 are parsed so
            // "07" shows as 7.
            view.setText(date.isEmpty() ? "" : String.valueOf(Integer.parseInt(date.substring(8))));
            // A blank never equals mStart, and equals(null) is false while no end is picked.
            boolean edge = date.equals(mStart) || date.equals(mEnd);
            // Strict comparisons leave the two ends out; blanks are excluded explicitly because ""
            // sorts before every date.
            boolean inside = !date.isEmpty() && mEnd != null
                    && date.compareTo(mStart) > 0 && date.compareTo(mEnd) < 0;
            if (edge) {
                view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.color_2da0f0));
                view.setTextColor(Color.WHITE);
            } else {
                view.setBackgroundColor(inside ? ContextCompat.getColor(view.getContext(), R.color.background_color) : Color.TRANSPARENT);
                view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.color_333333));
            }
            // Blanks get no listener; clearing it matters because holders are reused across
            // positions.
            view.setOnClickListener(date.isEmpty() ? null : v -> select(date));
        }

        @Override
        public int getItemCount() {
            return mDates.size();
        }
    }

    /**
     * A class, not an interface: overriders call super.onSelectRangeDate first.
     */
    public static class OnCalendarDateListener {
        /**
         * Does nothing by default.
         */
        public void onSelectRangeDate(String start, String end) {
        }
    }
}
