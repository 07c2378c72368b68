/*
 * A DialogFragment base whose subclasses plug in through overridable hooks. onCreateView inflates
 * either the subclass's layout id or one found by ContentLayout, and onViewCreated then hands
 * control to the subclass's set-up hooks. onStart shapes the window from widthRatio, onGravity,
 * onDimAmount, getBackgroundColor and the two flag fields. The flags are read at each start, so
 * setFlagNotFocusable and setBackgroundTransparent only need to be called before the dialog is
 * shown. findViewById searches the inflated root, so it works only from onInitView onward.
 */
package com.solriria.personal.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.workstation.android.ContentLayout;

/**
 * Base of the app's dialogs. The layout is onCustomContentId() or, when that is 0, the one named
 * after the class: ConfirmDialog -> dialog_confirm, MapVehicleInfoDialog -> dialog_map_vehicle_info.
 * onInitView() and onInitValue() run each time the view is created; the window hooks are applied
 * each time the dialog starts.
 */
public class BaseDialog extends DialogFragment {

    private View mRootView;
    private Context mContext;
    /**
     * Set by setFlagNotFocusable and read in onStart.
     */
    private boolean isNotFocusable;
    /**
     * Set by setBackgroundTransparent; it overrides getBackgroundColor in onStart.
     */
    private boolean isTransparent;
    /**
     * Called after DialogFragment's own dismiss handling has run.
     */
    private OnDismissListener mOnDismissListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept after detach, so a late network result can still show its toast.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar; a theme of 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = onCustomContentId();
        if (layoutId == 0) {
            // ContentLayout is consulted only when the subclass returns 0.
            layoutId = ContentLayout.find(getDialogContext(), getClass());
        }
        mRootView = inflater.inflate(layoutId, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitView();
        onInitValue();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a dialog or window there is nothing to shape, for example before the dialog is
        // created.
        if (getDialog() == null || getDialog().getWindow() == null) return;
        // Dialog.setCanceledOnTouchOutside(true) would also undo setCancelable(false).
        getDialog().setCanceledOnTouchOutside(isCancelable() && isCanceledOnTouchOutside());
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(isTransparent ? Color.TRANSPARENT : getBackgroundColor()));
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is a fraction of the screen width; a 1080-pixel screen with the default 0.8
        // gives 864 pixels. The height always wraps the content.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * widthRatio());
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = onGravity();
        params.dimAmount = onDimAmount();
        window.setAttributes(params);
        // Adding the dim flag is what lets dimAmount take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (isNotFocusable) {
            // Touches outside the dialog go to the window behind it (the map).
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    public void onInitView() {
    }

    public void onInitValue() {
    }

    public int onCustomContentId() {
        return 0;
    }

    public float widthRatio() {
        return 0.8f;
    }

    public int onGravity() {
        return Gravity.CENTER;
    }

    public float onDimAmount() {
        return 0.5f;
    }

    public int getBackgroundColor() {
        return Color.WHITE;
    }

    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    public void setFlagNotFocusable() {
        isNotFocusable = true;
    }

    public void setBackgroundTransparent() {
        isTransparent = true;
    }

    public <T extends View> T findViewById(int id) {
        // Returns null before onCreateView has inflated the root.
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    public Context getDialogContext() {
        return mContext;
    }

    public boolean isShow() {
        // False before the dialog exists and after it is dismissed.
        return getDialog() != null && getDialog().isShowing();
    }

    public BaseDialog setOnDismissListener(OnDismissListener listener) {
        this.mOnDismissListener = listener;
        return this;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    public interface OnDismissListener {
        void onDismiss(DialogInterface d);
    }
}
