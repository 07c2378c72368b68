/*
 * Bottom-anchored, full-width form for creating or editing a geofence: name, radius, two alarm
 * checkboxes, a group and a time mode with optional enter and leave windows. Callers configure it
 * through setters before it is shown. setOpenFence switches to edit mode and prefills the fields,
 * while setGroups supplies the groups offered in a nested ExpenseReportDialog. onInitValue applies
 * this state, fills the radius and renders the time summary. Confirm only forwards the click; the
 * listener reads the values back through fenceName, fenceRadius, fenceAlarm, groupCode and
 * isFenceTime1.
 */
package com.solriria.personal.dialog;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solriria.personal.R;
import com.solriria.personal.adapter.ExpenseReportDialog;
import com.solriria.personal.model.MenuParam;
import com.solriria.personal.utils.DateUtil;
import com.work.api.open.model.OpenGroup;
import com.work.api.open.model.client.OpenFence;
import com.work.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FenceAddDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTitle;
    private EditText mFenceName;
    private EditText mFenceRadius;
    private CheckBox mAlarm1;
    private CheckBox mAlarm2;
    private RadioButton mFenceTime1;
    private RadioButton mFenceTime2;
    private TextView mGroupName;
    private TextView mEnterContent;
    private TextView mOutContent;

    private List<OpenGroup> mGroups;

    /**
     * Shown in the radius field unless setRadius or a fence being edited replaces it.
     */
    private int mRadius = 1000;

    private TextWatcher mRadiusWatcher;
    private View.OnClickListener onConfirmListener;

    private ExpenseReportDialog mGroupDialog;

    /**
     * Stays true once set, so the edit title and the hidden group row survive any later
     * onInitValue call.
     */
    private boolean isEditor;
    private OpenFence mOpenFence;
    /**
     * mFenceTimeLayout and mSearchView are host views that this dialog toggles when the second
     * time option is picked.
     */
    private View mFenceTimeLayout;
    private View mSearchView;
    private String mEnterBeginTime;
    private String mEnterEndTime;
    private String mOutBeginTime;
    private String mOutEndTime;

    @Override
    public float onDimAmount() {
        return 0.2f;
    }

    @Override
    public int onGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mTitle = findViewById(R.id.title);
        mFenceName = findViewById(R.id.fence_name);
        mFenceRadius = findViewById(R.id.fence_radius);
        mAlarm1 = findViewById(R.id.fence_alarm_1);
        mAlarm2 = findViewById(R.id.fence_alarm_2);
        mGroupName = findViewById(R.id.group_name);
        mFenceTime1 = findViewById(R.id.fence_time_1);
        mFenceTime2 = findViewById(R.id.fence_time_2);
        mEnterContent = findViewById(R.id.enter_content);
        mOutContent = findViewById(R.id.out_content);
    }

    @Override
    public float widthRatio() {
        return 1f;
    }

    @Override
    public void onInitValue() {
        super.onInitValue();
        mFenceTime1.setOnClickListener(this);
        mFenceTime2.setOnClickListener(this);
        View groupLayout = findViewById(R.id.group_layout);
        groupLayout.setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);

        if(mOpenFence != null) {
            mEnterBeginTime = mOpenFence.getEnterBeginTime();
            mEnterEndTime = mOpenFence.getEnterEndTime();
            mOutBeginTime = mOpenFence.getOutBeginTime();
            mOutEndTime = mOpenFence.getOutEndTime();
            mFenceName.setText(mOpenFence.getFenceName());
            mFenceName.setSelection(mFenceName.getText().length());
            mRadius = mOpenFence.getRadius();
            int alarm = mOpenFence.getAlarm();
            // Bit 1 maps to the first checkbox and bit 2 to the second; for example 3 checks both.
            mAlarm1.setChecked((alarm & 1) > 0);
            mAlarm2.setChecked((alarm & 2) > 0);
            // Cleared after copying, so a later onInitValue does not overwrite the user's edits
            // with the fence's values.
            mOpenFence = null;
            isEditor = true;
        }
        if(isEditor) {
            mTitle.setText(R.string.activity_fenceditor);
            groupLayout.setVisibility(View.GONE);
        }
        mFenceRadius.setText(String.valueOf(mRadius));
        // Attached after setText so that writing the initial radius does not trigger the caller's
        // watcher.
        mFenceRadius.addTextChangedListener(mRadiusWatcher);
        loadGroupSpanner();
        updateFenceTime();
    }

    /**
     * Called from both setGroups and onInitValue. It returns early until the view and the groups
     * both exist, so whichever comes last builds the menu. The menu is built once, and a later
     * setGroups call does not rebuild it.
     */
    private void loadGroupSpanner() {
        if(mGroupName == null || mGroups == null) return;
        if(mGroupDialog == null) {
            List<MenuParam> menuParams = new ArrayList<>();
            for (OpenGroup group : mGroups) {
                menuParams.add(new MenuParam(group.getGroupName(), group));
            }
            mGroupDialog = new ExpenseReportDialog().setMenu(menuParams).setTitle(R.string.label_group_title);
            // Picking an entry records the group on the label and closes the picker.
            mGroupDialog.setMenuParamCallback(param -> {
                setGroupName((OpenGroup) param.getObj());
                mGroupDialog.dismiss();
            });
        }
        // Without a chosen group, fall back to the dialog's current entry or the first group
        if(mGroupName.getTag() == null) {
            OpenGroup group = (OpenGroup) mGroupDialog.menuParam().getObj();
            setGroupName(group == null ? mGroups.get(0) : group);
        }
    }

    public void updateFenceTime() {
        // With no enter begin time, the summaries stay hidden and the second time option is left
        // unchecked.
        if (TextUtils.isEmpty(mEnterBeginTime)) return;
        mFenceTime2.setChecked(true);
        // An end time before the begin time falls on the next day
        String inTime = DateUtil.getLongTime(mEnterBeginTime) > DateUtil.getLongTime(mEnterEndTime)
                ? getString(R.string.text_enter_time, mEnterBeginTime, "+1/" + mEnterEndTime)
                : getString(R.string.text_enter_time, mEnterBeginTime, mEnterEndTime);
        mEnterContent.setText(inTime);
        mEnterContent.setVisibility(View.VISIBLE);
        // The leave window uses the same next-day rule, with the text_out_time format.
        String outTime = DateUtil.getLongTime(mOutBeginTime) > DateUtil.getLongTime(mOutEndTime)
                ? getString(R.string.text_out_time, mOutBeginTime, "+1/" + mOutEndTime)
                : getString(R.string.text_out_time, mOutBeginTime, mOutEndTime);
        mOutContent.setText(outTime);
        mOutContent.setVisibility(View.VISIBLE);
    }

    /**
     * Only stores the times; call updateFenceTime to show them.
     */
    public void setFenceTime(String mEnterBeginTime, String mEnterEndTime, String mOutBeginTime, String mOutEndTime) {
        this.mEnterBeginTime = mEnterBeginTime;
        this.mEnterEndTime = mEnterEndTime;
        this.mOutBeginTime = mOutBeginTime;
        this.mOutEndTime = mOutEndTime;
    }

    /**
     * The tag holds the chosen OpenGroup. groupCode reads it, and loadGroupSpanner treats a
     * non-null tag as an existing choice.
     */
    private void setGroupName(OpenGroup group) {
        mGroupName.setVisibility(View.VISIBLE);
        mGroupName.setText(group.getGroupName());
        mGroupName.setTag(group);
    }

    public boolean isFenceTime1() {
        return mFenceTime1.isChecked();
    }

    public FenceAddDialog setRadius(int radius) {
        mRadius = radius;
        return this;
    }

    public FenceAddDialog setOnConfirmListener(View.OnClickListener listener) {
        this.onConfirmListener = listener;
        return this;
    }

    public FenceAddDialog setRadiusWatcher(TextWatcher radiusWatcher) {
        mRadiusWatcher = radiusWatcher;
        return this;
    }

    public FenceAddDialog setOpenFence(OpenFence openFence) {
        this.mOpenFence = openFence;
        return this;
    }

    public void setGroups(List<OpenGroup> groups) {
        this.mGroups = groups;
        loadGroupSpanner();
    }

    public FenceAddDialog setFenceTimeLayout(View fenceTimeLayout) {
        this.mFenceTimeLayout = fenceTimeLayout;
        return this;
    }

    public FenceAddDialog setSearchView(View searchView) {
        this.mSearchView = searchView;
        return this;
    }

    /**
     * Shows the hint as an error when the field is empty but still returns the empty string, so
     * the caller must check it; fenceRadius behaves the same and returns unparsed text.
     */
    public String fenceName() {
        String text = mFenceName.getText().toString();
        if(TextUtils.isEmpty(text)) {
            ToastUtil.error(getDialogContext(), mFenceName.getHint().toString());
        }
        return text;
    }

    public String fenceRadius() {
        String text = mFenceRadius.getText().toString();
        if(TextUtils.isEmpty(text)) {
            ToastUtil.error(getDialogContext(), mFenceRadius.getHint().toString());
        }
        return text;
    }

    /**
     * Returns -1 after a toast when neither box is checked. Traced: only the first checked gives
     * 1. Only the second first falls to 3, then is corrected to 2. Both checked gives 3.
     */
    public int fenceAlarm() {
        if(!mAlarm1.isChecked() && !mAlarm2.isChecked()) {
            ToastUtil.error(getDialogContext(), R.string.toast_fence_select_none);
            return -1;
        }
        int alarm = 0;
        if(mAlarm1.isChecked() && !mAlarm2.isChecked()) {
            alarm = 1;
        } else {
            alarm = 3;
        }
        if(mAlarm2.isChecked() && !mAlarm1.isChecked()) {
            alarm = 2;
        }
        return alarm;
    }

    /**
     * Null when no group was ever chosen, for example when setGroups was never called.
     */
    public Long groupCode() {
        OpenGroup openGroup = (OpenGroup) mGroupName.getTag();
        if(openGroup != null) {
            return openGroup.getCode();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_layout:
                // Does nothing when groups were never supplied, because the picker is built only
                // by loadGroupSpanner.
                if(mGroupDialog != null) {
                    mGroupDialog.show(getChildFragmentManager(), "group");
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                if(onConfirmListener != null) {
                    onConfirmListener.onClick(v);
                }
                break;
            case R.id.fence_time_1:
                // Hides the summaries but keeps the stored times.
                mOutContent.setVisibility(View.GONE);
                mEnterContent.setVisibility(View.GONE);
                break;
            case R.id.fence_time_2:
                // Requires setFenceTimeLayout and setSearchView to have been called; it closes
                // this form and reveals the host's time layout in place of its search view.
                dismiss();
                mFenceTimeLayout.setVisibility(View.VISIBLE);
                mSearchView.setVisibility(View.GONE);
                break;
        }
    }
}
