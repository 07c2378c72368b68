/*
 * Offers an app update: the static latestAppVersion asks the server for the newest release and,
 * when that release's code is higher than the installed version code, shows this dialog with the
 * release notes and version label. Confirming hands the APK to the system DownloadManager, which
 * saves it in the public Downloads folder, and a main-thread Runnable polls that download once a
 * second to show a percentage. When the download succeeds, the dialog closes and the package
 * installer opens on the saved file. setActivity and setLatestApp must be called before the dialog
 * is shown, because click handling and the initial text both read them.
 */
package com.solriria.personal.dialog;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.solriria.personal.R;
import com.solriria.personal.activity.BaseActivity;
import com.work.api.open.Solriria;
import com.work.api.open.model.GetLatestAppReq;
import com.work.api.open.model.GetLatestAppResp;
import com.work.api.open.model.client.OpenLatestApp;
import com.work.util.AppUtils;
import com.work.util.ToastUtil;
import com.workstation.permission.PermissionsResultAction;

import java.io.File;

public class UpdateAppDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Host activity that supplies permission checks, system services, toasts and the installer
     * launch; it is set through setActivity.
     */
    private BaseActivity mActivity;
    /**
     * Server record of the newest release, holding its notes, version label, numeric code and
     * download URL.
     */
    private OpenLatestApp mLatestApp;

    private TextView mCancel;
    private View mConfirm;
    private TextView mContent;
    /**
     * Shows the version label at first and the download percentage later; the cancel button sets
     * it to null so the poller stops writing to it.
     */
    private TextView mProgress;

    @Override
    public void onInitView() {
        super.onInitView();
        mContent = findViewById(R.id.content);
        mProgress = findViewById(R.id.progress);
        mConfirm = findViewById(R.id.confirm);
        mCancel = findViewById(R.id.cancel);
    }


    @Override
    public void onInitValue() {
        super.onInitValue();
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        // With no record, both text views keep whatever the layout gives them.
        if(mLatestApp != null) {
            String content = mLatestApp.getContent();
            if (!TextUtils.isEmpty(content)) {
                // Lines in the release notes are separated by "######", and each one becomes a
                // line break, so "Fix A######Fix B" shows as two lines.
                content = content.replaceAll("######", "\n");
            }
            mContent.setText(content);
            mProgress.setText(mLatestApp.getVersion());
        }
    }

    public UpdateAppDialog setLatestApp(OpenLatestApp openLatestApp) {
        mLatestApp = openLatestApp;
        return this;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        // A tap outside does not close the dialog, so it closes only through the cancel button or
        // a finished download.
        return false;
    }

    public UpdateAppDialog setActivity(BaseActivity activity) {
        mActivity = activity;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view closes the dialog, and cancel is the only other view given this
        // listener.
        if(v.getId() == R.id.confirm) {
            String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
            // From API 29 on, the download starts without asking for storage write access; on
            // older versions it starts at once only if access was already granted, and otherwise
            // asks and starts when access is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startDownload();
            } else if (mActivity.hasPermission(permissions)) {
                startDownload();
            } else {
                mActivity.onPermissionChecker(permissions, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        startDownload();
                    }

                    @Override
                    public void onDenied(String permission) {
                        // On denial, the toast names the refused permission and the dialog stays
                        // as it is, with confirm still visible.
                        ToastUtil.error(mActivity, permission);
                    }
                });
            }
        }else {
            // Clearing the field lets the polling Runnable keep running after the dialog closes
            // while it skips the progress text; the download itself is not cancelled.
            UpdateAppDialog.this.mProgress = null;
            UpdateAppDialog.this.dismiss();
        }
    }

    /**
     * Set by startDownload and read by installApk, which rebuilds the same path from it.
     */
    private String fileName;
    private void startDownload() {
        // Hiding confirm stops a second enqueue, and cancel now offers to keep downloading in the
        // background.
        mConfirm.setVisibility(View.GONE);
        mCancel.setText(R.string.text_download_background);
        mProgress.setText("0%");
        try {
            // The name is the package name without "com.solriria.", then "_", the release code and
            // ".apk"; a package com.solriria.personal with code 42 would give personal_42.apk.
            fileName = mActivity.getPackageName()
                    .replace("com.solriria.", "")
                    + "_" + mLatestApp.getCode() + ".apk";
            Uri uri = Uri.parse(mLatestApp.getAppUrl());
            File dir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            File file = new File(dir, fileName);
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setTitle(fileName)
                    .setDescription("下载中...")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setAllowedOverMetered(true)
                    .setMimeType("application/vnd.android.package-archive")
                    .setDestinationUri(Uri.fromFile(file));
            DownloadManager downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
            // DOWNLOAD_ID is static, so a download started by an earlier instance is still known
            // here; it is removed from DownloadManager, and this instance's pending poll is
            // dropped, before the new one is queued.
            if(DOWNLOAD_ID > 0) {
                HANDLER.removeCallbacks(mUpdateRun);
                downloadManager.remove(DOWNLOAD_ID);
            }
            DOWNLOAD_ID = downloadManager.enqueue(request);
            // The first poll runs one second after queueing.
            HANDLER.postDelayed(mUpdateRun, 1000);
        }catch (Exception e) {
            e.printStackTrace(System.err);
            // Nothing was queued: the dialog offers the update again.
            ToastUtil.error(mActivity, "download failed!");
            mConfirm.setVisibility(View.VISIBLE);
            mCancel.setText(R.string.layout_update_later);
            mProgress.setText(mLatestApp.getVersion());
        }
    }

    /**
     * Id of the download being watched, shared by every instance; 0 means none, and it goes back
     * to 0 once a download succeeds or fails.
     */
    private static long DOWNLOAD_ID;
    /**
     * Bound to the main looper, so the poll runs on the UI thread and may update views.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    Runnable mUpdateRun = new Runnable() {
        @Override
        public void run() {
            // Stops polling when no download is tracked.
            if(DOWNLOAD_ID <= 0) {
                return;
            }
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(DOWNLOAD_ID);
            DownloadManager downloadManager = (DownloadManager)
                    getDialogContext().getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int bytesSoFar = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int bytesTotal = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                try {
                    // The 100L makes the product a long, so large files cannot overflow an int
                    // before the division; 512 of 2048 bytes gives 51200 / 2048 = 25, shown as
                    // "25%". A total of 0 or less, meaning the size is not yet known, skips the
                    // update.
                    if (bytesTotal > 0 && mProgress != null) {
                        mProgress.setText((int)(((bytesSoFar * 100L) / bytesTotal)) + "%");
                    }
                    // Both end states clear the id and cancel further polls, and only success goes
                    // on to install.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        installApk();
                        DOWNLOAD_ID = 0;
                        HANDLER.removeCallbacks(mUpdateRun);
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        ToastUtil.error(getDialogContext(), "download failed!");
                        DOWNLOAD_ID = 0;
                        HANDLER.removeCallbacks(mUpdateRun);
                    } else { // pending, paused or running: look again
                        HANDLER.postDelayed(this, 1000);
                    }
                }catch (Exception e) {
                    e.printStackTrace(System.err);
                }
            }
            if(cursor != null) {
                cursor.close();
            }
        }
    };

    /**
     * Depends on fileName, so it works only after startDownload has run on this same instance.
     */
    private void installApk() {
        File dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, fileName);
        try {
            // The dialog closes before the installer starts.
            UpdateAppDialog.this.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            // From API 24 on, the installer gets a FileProvider content URI under the authority
            // package name + ".fileProvider" plus a read grant; older versions get a plain file
            // URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mActivity,
                        mActivity.getPackageName() + ".fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Starts the installer in a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        }catch (Exception e) {
            // The toast shows the error message together with the path that was tried.
            ToastUtil.error(mActivity, "安装失败："  + e.getMessage()
                    + ">" + file.getAbsolutePath(), Toast.LENGTH_LONG);
            e.printStackTrace(System.err);
        }
    }

    /**
     * isShowTip does two jobs: it is sent as the request's force flag, and when no dialog is shown
     * it decides whether an up-to-date toast appears.
     */
    public static void latestAppVersion(BaseActivity activity, boolean isShowTip) {
        GetLatestAppReq req = new GetLatestAppReq();
        req.setForce(isShowTip);
        Solriria.getSession().getLatestApp(req, (request, response) -> {
            // Does nothing if the activity is already finishing, so no dialog is attached to a
            // closing screen.
            if (activity.isFinishing()) return;
            OpenLatestApp latestApp = ((GetLatestAppResp) response).getData();
            // A failed request has no app record.
            if (latestApp == null) return;
            AppUtils.AppInfo appInfo = AppUtils.getAppInfo(activity);
            // With installed code 41 and latest 42, the dialog shows; with 42 and 42, only the tip
            // appears, and only when isShowTip is set. App info that cannot be read also falls
            // through to the tip.
            if(appInfo != null && appInfo.getVersionCode() < latestApp.getCode()) {
                new UpdateAppDialog().setActivity(activity)
                        .setLatestApp(latestApp)
                        .show(activity.getSupportFragmentManager(), "update_app");
            } else if(isShowTip) {
                ToastUtil.success(activity, R.string.toast_app_version_up);
            }
        });
    }
}
