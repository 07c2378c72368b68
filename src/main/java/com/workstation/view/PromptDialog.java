/*
 * Wraps an AlertDialog that is built once, in the constructor, with the model's content as its
 * message and two labelled buttons. The button listeners read the callback fields at click time,
 * so setOnClickDialog may be called at any point before a click. The model is kept only for
 * getModel: its title and list are not shown.
 */
package com.workstation.view;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.workstation.model.DialogModel;

/**
 * Message dialog with two buttons (left = negative, right = positive). A button closes the dialog
 * and then runs the callback set for it with setOnClickDialog.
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
        mDialog = new AlertDialog.Builder(context).setMessage(model.getContent())
                .setNegativeButton(left, (dialog, which) -> mLeft.onClick())
                .setPositiveButton(right, (dialog, which) -> mRight.onClick())
                .create();
    }

    /**
     * Returns this so it can be chained onto the constructor call.
     */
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
