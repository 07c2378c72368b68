/*
 * Renders one tree row for a group node: a label with the group's name and total, a checkbox tied
 * to the node's selection, and a button that opens a popup menu. Checkbox taps and menu choices go
 * to an optional listener set through a chainable setter. createNodeView inflates the row, wires
 * the views and calls updateView, which can later be called again to refresh the label and
 * checkbox from the node.
 */
package com.solriria.personal.view.treeview.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solriria.personal.R;
import com.solriria.personal.factory.PopMenuHelper;
import com.solriria.personal.inter.OnGroupMenuItemClickListener;
import com.solriria.personal.view.treeview.model.TreeNode;
import com.work.api.open.model.client.OpenGroupNode;

public class MapTreeGroupHolder extends TreeNode.BaseNodeViewHolder<OpenGroupNode> {

    private PopMenuHelper mMenu;
    private TextView mName;
    private CheckBox mChecked;

    private final LayoutInflater mInflater;
    private OnGroupMenuItemClickListener onGroupMenuItemClickListener;

    public MapTreeGroupHolder(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    public MapTreeGroupHolder setOnGroupMenuItemClickListener(OnGroupMenuItemClickListener onGroupMenuItemClickListener) {
        this.onGroupMenuItemClickListener = onGroupMenuItemClickListener;
        return this;
    }

    @Override
    public View createNodeView(final TreeNode node, OpenGroupNode value) {
        // Built once per call; the view fields are overwritten, so the holder keeps references
        // only to the most recent row it created.
        View view = mInflater.inflate(R.layout.holder_map_tree_group, null, false);
        mName = view.findViewById(R.id.name);
        mChecked = view.findViewById(R.id.checked);
        mChecked.setChecked(mNode.isSelected());
        mChecked.setOnClickListener(v -> {
            // The node's selection is updated before the listener is told, so a listener that
            // reads node.isSelected() sees the new state.
            node.setSelected(mChecked.isChecked());
            if (onGroupMenuItemClickListener != null) {
                onGroupMenuItemClickListener.onNodeChecked(node, value, mChecked.isChecked());
            }
        });
        View iv_more = view.findViewById(R.id.more);
        iv_more.setOnClickListener(v -> {
            // The popup helper is created on the first tap and reused for later taps, so the menu
            // and its item handler are built only once.
            if (mMenu == null) {
                mMenu = new PopMenuHelper(R.menu.map_group, iv_more, item -> {
                    if (onGroupMenuItemClickListener != null) {
                        // The group is read from the holder's node when the item is chosen, not
                        // from the value passed to createNodeView.
                        onGroupMenuItemClickListener.onGroupMenuItemClick((OpenGroupNode) mNode.getValue(), item);
                    }
                    return false;
                });
            }
            mMenu.showMenu(mInflater.getContext());
        });
        // Must run after the view fields are assigned, since updateView uses mName and mChecked
        // without a null check.
        updateView();
        return view;

    }

    @Override
    public void updateView() {
        super.updateView();
        OpenGroupNode group = (OpenGroupNode) mNode.getValue();
        // For a group named "Fleet" with a total of 12 the label reads "Fleet(12)".
        String nodeName = group.getName() + "(" + group.getTotal() + ")";
        mName.setText(nodeName);
        mChecked.setChecked(mNode.isSelected());
    }

}
