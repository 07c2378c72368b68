/*
 * Single callback that hands back the MenuParam of the clicked menu entry.
 */
package com.solriria.personal.inter;

import com.solriria.personal.model.MenuParam;

public interface OnMenuParamCallbackListener {

    void onMenuClick(MenuParam menuParam);

}
