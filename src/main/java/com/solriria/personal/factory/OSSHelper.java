/*
 * Uploads a local file or a base64 data string to OSS and reports the resulting URL on the main
 * thread. asyncPut is the entry point: data strings go straight to upload, while files are
 * checked, compressed with Luban when their suffix marks an image, and then put. The OSS client is
 * built lazily: the first put requests an image config from the server, and onResult builds the
 * client from it and restarts the same upload. Finished uploads post a message to a main-looper
 * Handler, which dismisses the activity's progress and calls the listener.
 */
package com.solriria.personal.factory;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.solriria.personal.R;
import com.solriria.personal.activity.BaseActivity;
import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.Solriria;
import com.work.api.open.model.GetImageConfigResp;
import com.work.api.open.model.client.OpenImageConfig;
import com.work.util.FileUtils;
import com.work.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class OSSHelper implements OnResultDataListener {

    /**
     * Optional; read on the main thread only when an upload finishes, so it can be set after the
     * upload starts.
     */
    private OnOSSUploadFileListener onOSSUploadFileListener;
    private final FileUtils mFile;

    /**
     * Carries the uploaded URL and path from the SDK callback to the Handler.
     */
    static class OSSUpload {
        String fileUrl;
        String filePath;

        OSSUpload(String fileUrl, String filePath) {
            this.fileUrl = fileUrl;
            this.filePath = filePath;
        }
    }

    /**
     * Null until the first successful config response; createOssClient uses it to decide whether
     * an upload can start now.
     */
    private OSS mOss;
    /**
     * Bucket, endpoint and credentials from the config response, read on every put and every token
     * request.
     */
    private OpenImageConfig mConfig;
    /**
     * Object keys come from the upload time: a month folder, a day folder and a name down to the
     * millisecond, followed by the file's suffix.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMM/dd/HHmmssSSS", Locale.getDefault());
    private final BaseActivity mActivity;
    private final Handler mHandler;

    public OSSHelper(BaseActivity activity) {
        mActivity = activity;
        mFile = new FileUtils(activity);
        // Bound to the main looper, so whatever thread the SDK reports from, the listener and
        // dismissProgress run on the main thread. Every message dismisses progress first; what 0
        // carries an OSSUpload and -1 means failure.
        mHandler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);

                activity.dismissProgress();
                switch (message.what) {
                    case 0:
                        OSSUpload upload = (OSSUpload) message.obj;
                        if (onOSSUploadFileListener != null) { // 不判断文件是否存在
                            onOSSUploadFileListener.onSuccess(upload.fileUrl, upload.filePath);
                        }
                        break;
                    case -1:
                        if (onOSSUploadFileListener != null) {
                            onOSSUploadFileListener.onError();
                        }
                        break;
                }
            }
        };
    }

    /**
     * 取得配置
     *
     * @return
     */
    private boolean createOssClient(String filePath, boolean isBase64) {
        // With no client yet, this only starts the config request, handing over the path and flag
        // so onResult can resume; the caller then returns without uploading.
        if (mOss == null) {
            Solriria.getSession().getImageConfig(this, filePath, isBase64);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onResult(RequestWork requestWork, ResponseWork responseWork) throws Exception {
        mActivity.onResult(requestWork, responseWork);
        if (responseWork instanceof GetImageConfigResp) {
            if (responseWork.isSuccess()) {
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
                conf.setSocketTimeout(15 * 1000); // socket超时15秒
                conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
                conf.setMaxErrorRetry(2); // 失败后重试2次
                mConfig = ((GetImageConfigResp) responseWork).getData();
                mOss = new OSSClient(mActivity, mConfig.getEndPoint(), new OSSFederationCredentialProvider() {
                    @Override
                    public OSSFederationToken getFederationToken() {
                        return new OSSFederationToken(mConfig.getKeyId(), mConfig.getKeySecret(), mConfig.getToken(), mConfig.getExpiration());
                    }
                }, conf);
                // Positions 0 and 1 are the path and flag that createOssClient passed to
                // getImageConfig.
                String filePath = (String) responseWork.getPositionParams(0);
                boolean isBase64 = (boolean) responseWork.getPositionParams(1);
                if (isBase64) {
                    asyncPutBase64(filePath);
                } else {
                    // A file path goes back through asyncPut, so it is checked and run through
                    // compression again before the now-present client uploads it.
                    asyncPut(filePath);
                }
            }
        }
    }

    /**
     * 上传至阿里OSS
     *
     * @param filePath
     */
    public void asyncPut(String filePath) {
        // A "data:" string is base64 image data, not a path, so it skips the file checks and
        // compression.
        if (filePath.startsWith("data:")) {
            asyncPutBase64(filePath);
        } else {
            // Empty paths and missing files show an error toast and take down the caller's
            // progress; the listener is not called.
            if (TextUtils.isEmpty(filePath)) { // 不处理非数据
                ToastUtil.error(mActivity, R.string.toast_file_error);
                mActivity.dismissProgress();
            } else {
                File f = new File(filePath);
                if (!f.exists()) {
                    ToastUtil.error(mActivity, R.string.toast_file_error);
                    mActivity.dismissProgress();
                } else {
                    lubanCompress(filePath);
                }
            }
        }
    }

    /**
     * 处理base64
     *
     * @param filePath
     */
    private void asyncPutBase64(String filePath) {
        // Base64 data is not a file on disk, so nothing is deleted after upload.
        putOss(filePath, true, false);
    }

    /**
     * 上传到OSS
     *
     * @param filePath
     */
    private void putOss(String filePath, boolean isBase64, boolean delFile) {
        // Returns at once when the client is missing; the upload restarts from onResult.
        if (createOssClient(filePath, isBase64)) {
            String fileName = fileName(filePath);
            PutObjectRequest request;
            if (isBase64) { // 处理base64
                String base64 = filePath;
                // The data-URI header is cut only when the string starts with "data:" and has a
                // comma; a bare base64 string is decoded as a whole.
                int index = filePath.indexOf(",");
                if (index != -1) { // 去掉"data:image/图片格式;base64"前缀
                    if (filePath.startsWith("data:")) {
                        base64 = filePath.substring(index);
                    }
                }
                byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                request = new PutObjectRequest(mConfig.getBucket(), fileName, bytes);
            } else {
                request = new PutObjectRequest(mConfig.getBucket(), fileName, filePath);
            }
            request.setProgressCallback((host, currentSize, totalSize) -> {
                long progress = currentSize * 100 / totalSize;
            });
            mOss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // The reported URL is the config endpoint followed by the object key from
                    // fileName.
                    String url = mConfig.getEndPoint() + request.getObjectKey();
                    Message message = mHandler.obtainMessage();
                    message.what = 0;
                    message.obj = new OSSUpload(url, filePath);
                    mHandler.sendMessage(message);
                    // Deletion runs after the success message is posted, and only for a compressed
                    // copy (delFile true) with an image suffix; a failed delete is ignored. For
                    // such a copy, the path handed to the listener may already be gone.
                    try {
                        if (delFile) {
                            if (isImageFile(filePath)) { // 只删除图片
                                File file = new File(filePath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // Either exception may be null; both are only logged before the failure
                    // message is sent.
                    if (clientException != null) {
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        serviceException.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(-1);
                }
            });
        }
    }

    /**
     * 判断是否图片文件
     *
     * @param photoPath
     * @return
     */
    public static boolean isImageFile(String photoPath) {
        // Compares the text after the last dot, ignoring case: "photo.JPG" gives "JPG" and counts
        // as an image, "clip.mp4" does not, and a path with no dot has an empty suffix and does
        // not.
        int index = photoPath.lastIndexOf(".");
        String suffix = "";
        if (index != -1) {
            suffix = photoPath.substring(index + 1);
        }
        return "jpg".equalsIgnoreCase(suffix) ||
                "jpeg".equalsIgnoreCase(suffix) ||
                "png".equalsIgnoreCase(suffix) ||
                "webp".equalsIgnoreCase(suffix) ||
                "gif".equalsIgnoreCase(suffix);
    }

    /**
     * 处理照片大小
     *
     * @param filePath
     */
    private void lubanCompress(String filePath) {
        // Progress is shown before any work and is dismissed by the Handler when the put finishes.
        mActivity.showProgressLoading(false, false);
        // Files without an image suffix are uploaded as they are and never deleted.
        if (!isImageFile(filePath)) {
            putOss(filePath, false, false);
        } else {
            Luban.with(mActivity)
                    .load(filePath)
                    .ignoreBy(100)
                    .setTargetDir(mFile.getStorageDirectory())
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            // A file under ignoreBy comes back as it is: the user's own, kept.
                            putOss(file.getAbsolutePath(), false, !file.getAbsolutePath().equals(new File(filePath).getAbsolutePath()));
                        }

                        @Override
                        public void onError(Throwable e) {
                            // If compression fails, the original file is uploaded and kept.
                            putOss(filePath, false, false);
                        }
                    }).launch();
        } // end
    }

    /**
     * 根据filePath取出文件名
     *
     * @param filePath
     * @return
     */
    private String fileName(String filePath) {
        // The suffix runs from the last dot, dot included: "/photos/a.png" gives a key ending in
        // ".png". With no dot, as in a data URI, the key ends in ".jpg".
        int index = filePath.lastIndexOf(".");
        String suffix = null;
        if (index != -1) {
            suffix = filePath.substring(index);
        }
        String fileName = mDateFormat.format(System.currentTimeMillis());
        if (!TextUtils.isEmpty(suffix)) {
            fileName += suffix;
        } else {
            fileName += ".jpg";
        }
        return fileName;
    }

    /**
     * May be left null; results then only dismiss progress.
     */
    public void setOnOSSUploadFileListener(OnOSSUploadFileListener onOSSUploadFileListener) {
        this.onOSSUploadFileListener = onOSSUploadFileListener;
    }

    /**
     * onSuccess gets the public URL and the uploaded path, which for an image is the compressed
     * copy; onError follows a failed put. Neither runs for asyncPut's file-error toasts or for a
     * failed config request.
     */
    public interface OnOSSUploadFileListener {

        void onSuccess(String fileUrl, String filePath);

        void onError();

    }

}
