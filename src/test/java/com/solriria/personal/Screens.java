package com.solriria.personal;

import static org.junit.Assert.fail;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Finding and tapping what a user sees on the app's screens. */
final class Screens {

    private Screens() {
    }

    /** Lays the list out tall enough for every row, then taps the row whose title reads title. */
    static void tapRow(RecyclerView list, String title) {
        row(list, title).performClick();
    }

    /** The row whose title reads title, with the list laid out tall enough for every row. */
    static View row(RecyclerView list, String title) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.title);
            if (text != null && title.contentEquals(text.getText())) {
                return row;
            }
        }
        fail("no row " + title);
        return null;
    }

    /** The list laid out tall enough for every row. */
    static RecyclerView laidOut(RecyclerView list) {
        int width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY);
        list.measure(width, height);
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
