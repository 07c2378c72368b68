/*
 * Edits the notice settings, stored in SharedUtils under three keys: an on/off flag, the chosen
 * channels joined by commas ("app", "sms"), and optional text. The stored values are restored on
 * start. Toggling the switch shows or hides the channel checkboxes and the text field. Turning it
 * on calls MainActivity.openNoticeService, and turning it off stops KeepAliveService. Submit saves
 * and closes, unless the switch is on with no channel ticked. The other button opens the system
 * notification-listener settings.
 */
package com.solriria.personal.activity;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;

import com.solriria.personal.KeepAliveService;
import com.solriria.personal.R;
import com.work.util.SharedUtils;
import com.work.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * SharedUtils keys shared by the three settings read and written here.
     */
    public static final String NOTICE_OPEN = "notice_open";
    public static final String NOTICE_CHECKED = "notice_checked";
    public static final String NOTICE_CONTENT = "notice_content";

    private View mTipsView, mCheckedView;
    private SwitchCompat mNotice;
    private AppCompatCheckBox mApp, mSms;
    private EditText mContent;

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        setTitleName(R.string.label_open_notice);
        mTipsView = findViewById(R.id.tips_view);
        mNotice = findViewById(R.id.switch_notice);
        mCheckedView = findViewById(R.id.checked_layout);
        mApp = findViewById(R.id.checked_app);
        mSms = findViewById(R.id.checked_sms);
        mContent = findViewById(R.id.content);
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();

        // Listeners are attached before the stored values are restored, so each setChecked below
        // fires onCheckedChanged and brings the views in line. mNotice is restored before mSms so
        // the sms handler sees the switch state.
        mNotice.setOnCheckedChangeListener(this);
        mApp.setOnCheckedChangeListener(this);
        mSms.setOnCheckedChangeListener(this);

        findViewById(R.id.open_notice_setting).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);

        mNotice.setChecked(SharedUtils.getBoolean(NOTICE_OPEN, false));
        String checked = SharedUtils.getString(NOTICE_CHECKED);

        // With nothing stored, both checkboxes keep their layout defaults.
        if (!TextUtils.isEmpty(checked)) {
            // A substring test on the joined string; "app,sms" ticks both boxes.
            mApp.setChecked(checked.contains("app"));
            mSms.setChecked(checked.contains("sms"));
        }

        mContent.setText(SharedUtils.getString(NOTICE_CONTENT));
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.open_notice_setting) {
            // ACTION_NOTIFICATION_LISTENER_SETTINGS exists only from API 22, so on older devices
            // the button does nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return;
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        } else {
            // The switch state is written before the channel check, so it stays saved even when
            // the error toast returns early.
            SharedUtils.putData(NOTICE_OPEN, mNotice.isChecked());

            List<String> list = new ArrayList<>();

            if (mApp.isChecked()) {
                list.add("app");
            }

            if (mSms.isChecked()) {
                list.add("sms");
            }

            if (mNotice.isChecked() && list.isEmpty()) {
                ToastUtil.error(this, R.string.toast_open_notice_error);
                return;
            }

            // Both ticked gives "app,sms"; none ticked (switch off) stores an empty string.
            SharedUtils.putData(NOTICE_CHECKED, TextUtils.join(",", list.toArray(new String[]{})));

            String content = mContent.getText().toString();
            // Empty text removes the key instead of storing "".
            if (TextUtils.isEmpty(content)) {
                SharedUtils.removeData(NOTICE_CONTENT);
            } else {
                SharedUtils.putData(NOTICE_CONTENT, content);
            }
            ToastUtil.success(this, R.string.toast_open_notice_success);
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton == mNotice) {
            mCheckedView.setVisibility(isChecked ? View.VISIBLE : View.GONE);

            if (isChecked) {
                MainActivity.openNoticeService(this);
                // The text field shows only while both the switch and the sms box are on.
                if (mSms.isChecked()) {
                    mContent.setVisibility(View.VISIBLE);
                }
                mTipsView.setVisibility(View.VISIBLE);
            } else {
                mTipsView.setVisibility(View.GONE);
                mContent.setVisibility(View.GONE);

                try {
                    //停止KeepAliveService
                    stopService(new Intent(this, KeepAliveService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (compoundButton == mSms) {
                // The app checkbox changes no visibility; only sms controls the text field.
                mContent.setVisibility(isChecked && mNotice.isChecked() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
