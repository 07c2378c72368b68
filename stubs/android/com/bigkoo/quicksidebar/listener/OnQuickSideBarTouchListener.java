// Stand-in for QuickSideBar's touch listener: the touched letter (its index and centre y in the bar)
// and whether a finger is on the bar.
package com.bigkoo.quicksidebar.listener;

public interface OnQuickSideBarTouchListener {
    void onLetterChanged(String letter, int position, float y);

    void onLetterTouching(boolean touching);
}
