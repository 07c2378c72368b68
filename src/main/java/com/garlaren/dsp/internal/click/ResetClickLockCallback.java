/*
 * Frees the owning app handler's click lock once the scheme URL launch reports, whatever its
 * outcome.
 */
package com.garlaren.dsp.internal.click;

public class ResetClickLockCallback implements ClickLauncher.ClickCallback {
    public final RetryDownloadCallback retryCallback;

    public ResetClickLockCallback(RetryDownloadCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    @Override
    public void onResult(int errorCode, boolean success, int code, String message) {
        retryCallback.downloadCallback.handler.isProcessing = false;
    }
}
