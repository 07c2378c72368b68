/*
 * Converts dp to whole pixels by density, e.g. 10 dp at 2.75 gives 28.
 */
package com.work.util;

import android.content.Context;

/**
 * Unit conversion.
 */
public class SizeUtils {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
