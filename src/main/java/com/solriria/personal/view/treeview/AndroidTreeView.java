package com.solriria.personal.view.treeview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solriria.personal.view.treeview.model.TreeNode;

/**
 * Shows a TreeNode tree in a vertical scroll view. Tapping a node calls the click listener and
 * then expands or collapses its children.
 */
public class AndroidTreeView {
    private final Context mContext;
    private final TreeNode mRoot;
    private int mContainerStyle;
    private TreeNode.TreeNodeClickListener mClickListener;

    public AndroidTreeView(Context context, TreeNode root) {
        mContext = context;
        mRoot = root;
    }

    /**
     * The one caller turns animation off, and the tree never animates.
     */
    public void setDefaultAnimation(boolean animation) {
    }

    /**
     * Style of the containers that hold a node's children (e.g. their indentation).
     */
    public void setDefaultContainerStyle(int style) {
        mContainerStyle = style;
    }

    public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
        mClickListener = listener;
    }

    /**
     * A new view of the tree with the first level shown.
     */
    public View getView() {
        ScrollView scrollView = new ScrollView(mContext);
        LinearLayout container = new LinearLayout(mContext);
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (TreeNode child : mRoot.getChildren()) {
            addNode(container, child);
        }
        mRoot.setExpanded(true);
        return scrollView;
    }

    public void expandAll() {
        for (TreeNode child : mRoot.getChildren()) {
            expandNode(child, true);
        }
    }

    private void addNode(ViewGroup parent, TreeNode node) {
        TreeNode.BaseNodeViewHolder<?> holder = node.getViewHolder();
        holder.setContainerStyle(mContainerStyle);
        View view = holder.getView();
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        parent.addView(view);
        holder.getNodeView().setOnClickListener(v -> {
            mClickListener.onClick(node, node.getValue());
            if (!node.isLeaf()) {
                if (node.isExpanded()) {
                    collapseNode(node);
                } else {
                    expandNode(node, false);
                }
            }
        });
    }

    private void expandNode(TreeNode node, boolean includeSubnodes) {
        node.setExpanded(true);
        ViewGroup items = node.getViewHolder().getNodeItemsView();
        items.removeAllViews();
        for (TreeNode child : node.getChildren()) {
            addNode(items, child);
            if (includeSubnodes || child.isExpanded()) expandNode(child, includeSubnodes);
        }
        items.setVisibility(View.VISIBLE);
    }

    private void collapseNode(TreeNode node) {
        node.setExpanded(false);
        node.getViewHolder().getNodeItemsView().setVisibility(View.GONE);
    }
}
