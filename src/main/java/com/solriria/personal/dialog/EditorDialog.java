/*
 * Generic one-line input dialog with a title, a hint and cancel and confirm buttons. It defaults
 * to numeric input of at most 6 characters with the map-refresh title and hint. Callers override
 * these through setters before the view is built, because onInitView applies them. On confirm, the
 * trimmed text is handed to the caller's listener through the clicked view's tag, and the dialog
 * stays open.
 */
package com.solriria.personal.dialog;

import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solriria.personal.R;
import com.solriria.personal.activity.WebHighActivity;

public class EditorDialog extends BaseDialog implements View.OnClickListener{
    private EditText mEditor;

    private int mTitleResId = R.string.text_map_refresh_timer;

    private int mEditorHintResId = R.string.hint_map_refresh_setting;

    /**
     * Applied as a LengthFilter in onInitView; -1 leaves the field without a length filter.
     */
    private int maxLength = 6;

    private int inputType = InputType.TYPE_CLASS_NUMBER;

    private String mDefaultValue;

    private View.OnClickListener onConfirmListener;

    @Override
    public void onInitView() {
       super.onInitView();
        TextView mTitle = findViewById(R.id.title);
        mEditor = findViewById(R.id.editor);

        mTitle.setText(mTitleResId);
        mEditor.setHint(mEditorHintResId);
        if(maxLength != -1) {
            mEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        mEditor.setInputType(inputType);
        // The title resource alone decides whether the recording tips and the documentation link
        // are shown.
        if(mTitleResId == R.string.label_sound_title) {
            findViewById(R.id.record_tips).setVisibility(View.VISIBLE);
            View docText = findViewById(R.id.doc_text);
            docText.setVisibility(View.VISIBLE);
            docText.setOnClickListener(this);
        }
    }

    @Override
    public void onInitValue() {
        super.onInitValue();
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        if(!TextUtils.isEmpty(mDefaultValue)) {
            mEditor.setText(mDefaultValue);
            // Puts the cursor after the preloaded text so typing appends to it.
            mEditor.setSelection(mEditor.getText().toString().length());
        }
    }

    public EditorDialog setTitleResId(int mTitleResId) {
        this.mTitleResId = mTitleResId;
        return this;
    }

    public EditorDialog setEditorHintResId(int mEditorHintResId) {
        this.mEditorHintResId = mEditorHintResId;
        return this;
    }

    public EditorDialog setDefaultValue(String mDefaultValue) {
        this.mDefaultValue = mDefaultValue;
        return this;
    }

    public int getEditorHintResId() {
        return mEditorHintResId;
    }

    public EditorDialog setOnConfirmListener(View.OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    /**
     * Not chainable and read only in onInitView, so call it before the dialog is shown;
     * setInputType follows the same rule.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    /**
     * Valid only after onInitView has bound mEditor.
     */
    public String value() {
        return mEditor.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                if(onConfirmListener != null) {
                    // The listener reads the value with v.getTag(). Closing the dialog is left to
                    // the listener.
                    v.setTag(value());
                    onConfirmListener.onClick(v);
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.doc_text:
                WebHighActivity.startWebView(getDialogContext(), "https://doc.portal.example/record/#%E5%A6%82%E4%BD%95%E6%89%8B%E5%8A%A8%E5%8F%91%E8%B5%B7%E5%BD%95%E9%9F%B3");
                break;
        }
    }
}
