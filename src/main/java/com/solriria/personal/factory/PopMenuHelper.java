package com.solriria.personal.factory;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A popup menu from a menu resource, anchored to a view. The menu is built by the first showMenu
 * and reused; getMenu returns it (null before the first showMenu).
 */
public class PopMenuHelper {
    private final int mMenuRes;
    private final View mAnchor;
    private final PopupMenu.OnMenuItemClickListener mListener;
    private PopupMenu mMenu;

    public PopMenuHelper(int menuRes, View anchor, PopupMenu.OnMenuItemClickListener listener) {
        mMenuRes = menuRes;
        mAnchor = anchor;
        mListener = listener;
    }

    public void showMenu(Context context) {
        if (mMenu == null) {
            mMenu = new PopupMenu(context, mAnchor);
            mMenu.inflate(mMenuRes);
            mMenu.setOnMenuItemClickListener(mListener);
        }
        mMenu.show();
    }

    public PopupMenu getMenu() {
        return mMenu;
    }
}
