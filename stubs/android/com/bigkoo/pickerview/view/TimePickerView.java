// Stand-in for PickerView's TimePickerView: a dialog with a NumberPicker per requested field of the
// time of day (hour, minute, second; the app asks for no date fields), starting at the current time.
// OK reports today at the chosen time (fields not shown keep the current time's values) to the
// OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final boolean[] mType;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type) {
        mContext = context;
        mListener = listener;
        mType = type;
    }

    public void show() {
        Calendar calendar = Calendar.getInstance();
        NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        LinearLayout layout = new LinearLayout(mContext);
        layout.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            if (!mType[i]) continue;
            NumberPicker picker = new NumberPicker(mContext);
            picker.setMinValue(calendar.getActualMinimum(FIELDS[i]));
            picker.setMaxValue(calendar.getActualMaximum(FIELDS[i]));
            picker.setValue(calendar.get(FIELDS[i]));
            picker.setFormatter(value -> String.format("%02d", value));
            pickers[i] = picker;
            layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        new AlertDialog.Builder(mContext)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Calendar chosen = Calendar.getInstance();
                    chosen.set(Calendar.MILLISECOND, 0);
                    for (int i = 0; i < FIELDS.length; i++) {
                        if (pickers[i] != null) chosen.set(FIELDS[i], pickers[i].getValue());
                    }
                    mListener.onTimeSelect(chosen.getTime(), null);
                })
                .show();
    }
}
