/*
 * Callbacks for a group tree: a menu item picked for a group, and a vehicle's tree node being
 * checked or unchecked, with its new state passed as checked.
 */
package com.solriria.personal.inter;

import android.view.MenuItem;

import com.solriria.personal.view.treeview.model.TreeNode;
import com.work.api.open.model.client.OpenGroupNode;
import com.work.api.open.model.client.OpenVehicle;

public interface OnGroupMenuItemClickListener {

    void onGroupMenuItemClick(OpenGroupNode selectGroup, MenuItem item);

    void onNodeChecked(TreeNode treeNode, OpenVehicle vehicle, boolean checked);
}
