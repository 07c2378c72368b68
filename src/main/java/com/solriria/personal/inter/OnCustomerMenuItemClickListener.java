/*
 * Callbacks for a customer tree: a menu item picked on a customer entry, and a tree node being
 * expanded.
 */
package com.solriria.personal.inter;

import android.view.MenuItem;

import com.solriria.personal.view.treeview.model.TreeNode;
import com.work.api.open.model.client.OpenCustomerTree;

public interface OnCustomerMenuItemClickListener {

    void onGroupMenuItemClick(OpenCustomerTree carCustomerTree, MenuItem item);

    void onGroupExpand(TreeNode treeNode);
}
