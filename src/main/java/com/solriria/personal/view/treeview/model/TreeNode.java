package com.solriria.personal.view.treeview.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree shown by AndroidTreeView: a value, its children, selection and expansion
 * state, and the holder that draws it.
 */
public class TreeNode {
    private final List<TreeNode> mChildren = new ArrayList<>();
    private Object mValue;
    private boolean mSelected;
    private boolean mExpanded;
    private BaseNodeViewHolder<?> mViewHolder;

    public TreeNode(Object value) {
        mValue = value;
    }

    /**
     * The invisible top node; its children are the first level of the tree.
     */
    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode addChild(TreeNode child) {
        mChildren.add(child);
        return this;
    }

    public TreeNode addChildren(List<TreeNode> children) {
        for (TreeNode child : children) {
            addChild(child);
        }
        return this;
    }

    public List<TreeNode> getChildren() {
        return mChildren;
    }

    public boolean isLeaf() {
        return mChildren.isEmpty();
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder<?> holder) {
        mViewHolder = holder;
        holder.mNode = this;
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return mViewHolder;
    }

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    /**
     * Draws one node. getView builds, once, the node's row (createNodeView) above a container for
     * its children's views.
     */
    public abstract static class BaseNodeViewHolder<E> {
        protected final Context context;
        protected TreeNode mNode;
        private LinearLayout mView;
        private View mNodeView;
        private LinearLayout mItemsView;
        private int mContainerStyle;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /**
         * Redraws the row from the node; the default does nothing.
         */
        public void updateView() {
        }

        @SuppressWarnings("unchecked")
        public View getView() {
            if (mView == null) {
                mView = new LinearLayout(context);
                mView.setOrientation(LinearLayout.VERTICAL);
                mNodeView = createNodeView(mNode, (E) mNode.getValue());
                mView.addView(mNodeView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mItemsView = new LinearLayout(context, null, 0, mContainerStyle);
                mItemsView.setOrientation(LinearLayout.VERTICAL);
                mItemsView.setVisibility(View.GONE);
                mView.addView(mItemsView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return mView;
        }

        /**
         * The row; AndroidTreeView asks for it after getView.
         */
        public View getNodeView() {
            return mNodeView;
        }

        /**
         * The children's container; AndroidTreeView asks for it after getView.
         */
        public ViewGroup getNodeItemsView() {
            return mItemsView;
        }

        /**
         * Style (padding, background) of the children's container; set before getView.
         */
        public void setContainerStyle(int style) {
            mContainerStyle = style;
        }
    }
}
