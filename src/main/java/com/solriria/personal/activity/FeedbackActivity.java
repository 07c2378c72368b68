/*
 * Feedback form with a type choice, text and up to three photos. Submitting uploads any local
 * photo through OSSHelper, one per pass. Each successful upload swaps in the returned path and
 * calls onClick again, and the request goes out only when no photo path lacks an "http" start.
 * When type 3 (account cancellation) was chosen, success shows a confirm dialog whose dismissal
 * signs the user out and opens login. Other types simply close the screen.
 */
package com.solriria.personal.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.solriria.personal.R;
import com.solriria.personal.adapter.OtherImageAdapter;
import com.solriria.personal.dialog.ConfirmDialog;
import com.solriria.personal.factory.GalleryImageFactory;
import com.solriria.personal.factory.OSSHelper;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.pull.refresh.divider.VerticalDividerItemDecoration;
import com.work.api.open.Solriria;
import com.work.api.open.model.AddFeedbackReq;
import com.work.util.ToastUtil;

import java.util.List;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup mTypeGroup;

    private EditText mContent;
    private OtherImageAdapter mImageAdapter;
    private OSSHelper mOSSHelper;

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        RecyclerView imageListView = findViewById(R.id.recycler_view);
        // The third argument reverses the layout, so items are laid out from the right edge.
        imageListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true));
        imageListView.addItemDecoration(new VerticalDividerItemDecoration.Builder(this)
                .color(Color.TRANSPARENT)
                .sizeResId(R.dimen.dp_10)
                .build());
        // The limit of 3 matches the three picture fields AddFeedbackReq carries.
        mImageAdapter = GalleryImageFactory.onSelectMultiImage(3);
        imageListView.setAdapter(mImageAdapter);
        mTypeGroup = findViewById(R.id.type_group);
        mContent = findViewById(R.id.content);
        // A true boolean extra keyed by this class's simple name preselects type 3.
        if (this.getIntent().getBooleanExtra(FeedbackActivity.class.getSimpleName(), false)) {
            mTypeGroup.check(R.id.select_type_3);
        }
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Also called with a null view after each upload, so it ignores the view and rebuilds
        // everything from the current form and photo list.
        String content = mContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.error(this, mContent.getHint().toString());
            return;
        }
        showProgressLoading(false, null, 0, false);
        // Unused picture slots are sent as empty strings.
        String pic1 = "";
        String pic2 = "";
        String pic3 = "";
        List<PhotoInfo> photoInfos = mImageAdapter.getImageDataList();
        if (photoInfos != null && photoInfos.size() > 0) {
            pic1 = photoInfos.get(0).getPhotoPath();
            if (photoInfos.size() > 1) {
                pic2 = photoInfos.get(1).getPhotoPath();
            }
            if (photoInfos.size() > 2) {
                pic3 = photoInfos.get(2).getPhotoPath();
            }
        }
        // A path not starting with "http" is treated as a local file not yet uploaded. Only one
        // upload starts per pass. With two local photos, pass one uploads photo 0, pass two
        // uploads photo 1, and pass three sends the request.
        if (!TextUtils.isEmpty(pic1) && !pic1.startsWith("http")) { // 未上传图片
            onUploadImage(photoInfos.get(0));
            return;
        }
        if (!TextUtils.isEmpty(pic2) && !pic2.startsWith("http")) { // 未上传图片
            onUploadImage(photoInfos.get(1));
            return;
        }
        if (!TextUtils.isEmpty(pic3) && !pic3.startsWith("http")) { // 未上传图片
            onUploadImage(photoInfos.get(2));
            return;
        }
        AddFeedbackReq req = new AddFeedbackReq();
        req.setContent(content);
        // If no button is checked, the type is left unset.
        if (mTypeGroup.getCheckedRadioButtonId() == R.id.select_type_1) {
            req.setType(1);
        } else if (mTypeGroup.getCheckedRadioButtonId() == R.id.select_type_2) {
            req.setType(2);
        } else if (mTypeGroup.getCheckedRadioButtonId() == R.id.select_type_3) {
            req.setType(3);
        }
        req.setPic1(pic1);
        req.setPic2(pic2);
        req.setPic3(pic3);
        Solriria.getSession().addFeedback(req, this);
    }

    private void onUploadImage(PhotoInfo photoInfo) {
        // One helper is reused. Its listener is replaced on every upload, so the callback updates
        // the photo being sent now.
        if (mOSSHelper == null) {
            mOSSHelper = new OSSHelper(this);
        }
        mOSSHelper.setOnOSSUploadFileListener(new OSSHelper.OnOSSUploadFileListener() {
            @Override
            public void onSuccess(String source, String objectKey) {
                if (photoInfo != null) {
                    // The local path is replaced, so the next pass checks the uploaded value
                    // instead of the file.
                    photoInfo.setPhotoPath(source);
                }
                onClick(null);
            }

            @Override
            public void onError() {
                // On error only a toast is shown. No further pass runs until the user taps submit
                // again.
                ToastUtil.error(FeedbackActivity.this, R.string.toast_file_upload_error);
            }
        });
        mOSSHelper.asyncPut(photoInfo.getPhotoPath());
    }

    @Override
    public void onResult(RequestWork reqObj, ResponseWork resObj) throws Exception {
        super.onResult(reqObj, resObj);
        if (resObj.isSuccess()) {
            // Only the feedback request's success is handled here.
            if (reqObj instanceof AddFeedbackReq) { // 意见反馈
                ToastUtil.success(this, R.string.toast_feedback_success);
                if (mTypeGroup.getCheckedRadioButtonId() == R.id.select_type_3) { // 注销账户
                    new ConfirmDialog()
                            .setContent(R.string.text_cancel_account)
                            .setHiddenCancel(false)
                            .setOnDismissListener(dialog -> {
                                quitUser();
                                launchLoginForResultActivity();
                            })
                            .show(getSupportFragmentManager(), "cancel_account");
                } else {
                    finish();
                }
            }
        } else {
            ToastUtil.warning(this, resObj.getMessage());
        }
    }
}
