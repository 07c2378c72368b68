package com.workstation.view;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.workstation.model.DialogModel;

/**
 * Message dialog with up to two buttons (left = negative, right = positive). A button closes the
 * dialog and then runs the callback set for it.
 */
public class PromptDialog {

    public interface OnClick {
        void onClick();
    }

    private final DialogModel mModel;
    private final AlertDialog mDialog;
    private OnClick mLeft;
    private OnClick mRight;

    public PromptDialog(Context context, DialogModel model, String left, String right) {
        mModel = model;
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(model.getContent());
        if (!TextUtils.isEmpty(model.getTitle())) builder.setTitle(model.getTitle());
        if (left != null) builder.setNegativeButton(left, (dialog, which) -> {
            if (mLeft != null) mLeft.onClick();
        });
        if (right != null) builder.setPositiveButton(right, (dialog, which) -> {
            if (mRight != null) mRight.onClick();
        });
        mDialog = builder.create();
    }

    public PromptDialog setOnClickDialog(OnClick left, OnClick right) {
        mLeft = left;
        mRight = right;
        return this;
    }

    public DialogModel getModel() {
        return mModel;
    }

    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
