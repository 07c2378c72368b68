/*
 * Chained setters only store values in fields. onInitView applies them when it builds the view:
 * the content, the button labels and whether the cancel button shows. It then sends both button
 * clicks to onClick, which picks the confirm or cancel listener by the id of the clicked view.
 */
package com.solriria.personal.dialog;

import android.view.View;
import android.widget.TextView;

import com.solriria.personal.R;

/**
 * Message dialog with a confirm and a cancel button. Both buttons dismiss it before calling
 * their listener. All setters return this dialog, so they chain before show().
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 0 means no resource id was set. A non-null mContent takes precedence over it.
     */
    private int mContentResId;
    private String mContent;
    private int mConfirmTextResId;
    private int mCancelTextResId;
    private boolean isHiddenCancel;
    /**
     * Starts as true and is reported through the isCanceledOnTouchOutside override, so a dialog
     * closes on an outside touch unless a caller turns this off.
     */
    private boolean isCanceledOnTouchOutside = true;
    private View.OnClickListener onConfirmListener;
    private View.OnClickListener onCancelListener;

    @Override
    public void onInitView() {
        super.onInitView();
        TextView content = findViewById(R.id.content);
        TextView confirm = findViewById(R.id.confirm);
        TextView cancel = findViewById(R.id.cancel);
        // Each caller sets the content once, as a string or as a resource id.
        if (mContent != null) {
            // If both a string and a resource id were set, the string wins. If neither was set,
            // the text from the layout stays.
            content.setText(mContent);
        } else if (mContentResId != 0) {
            content.setText(mContentResId);
        }
        // A label id of 0 keeps the text the layout already has. The same holds for the cancel
        // label below.
        if (mConfirmTextResId != 0) {
            confirm.setText(mConfirmTextResId);
        }
        if (mCancelTextResId != 0) {
            cancel.setText(mCancelTextResId);
        }
        // This is set on every init, so a dialog reused with setHiddenCancel(false) shows the
        // button again.
        cancel.setVisibility(isHiddenCancel ? View.GONE : View.VISIBLE);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public ConfirmDialog setContent(int contentResId) {
        this.mContentResId = contentResId;
        return this;
    }

    public ConfirmDialog setContent(String content) {
        this.mContent = content;
        return this;
    }

    public ConfirmDialog setOnConfirmListener(View.OnClickListener listener) {
        this.onConfirmListener = listener;
        return this;
    }

    public ConfirmDialog setOnCancelListener(View.OnClickListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public ConfirmDialog setHiddenCancel(boolean hiddenCancel) {
        this.isHiddenCancel = hiddenCancel;
        return this;
    }

    public ConfirmDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.isCanceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public ConfirmDialog setConfirmTextResId(int confirmTextResId) {
        this.mConfirmTextResId = confirmTextResId;
        return this;
    }

    public ConfirmDialog setCancelTextResId(int cancelTextResId) {
        this.mCancelTextResId = cancelTextResId;
        return this;
    }

    /**
     * This narrows the return type to ConfirmDialog so this setter chains like the others.
     */
    @Override
    public ConfirmDialog setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
        return this;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return isCanceledOnTouchOutside;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Any clicked view that is not the confirm view counts as cancel. A missing listener makes
        // that click only dismiss.
        if (v.getId() == R.id.confirm) {
            if (onConfirmListener != null) {
                onConfirmListener.onClick(v);
            }
        } else if (onCancelListener != null) {
            onCancelListener.onClick(v);
        }
    }
}
