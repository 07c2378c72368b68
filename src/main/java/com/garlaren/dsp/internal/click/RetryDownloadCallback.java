/*
 * Handles the landing page result, the second fallback step of an app click. Success or a cancel
 * frees the lock; other failures go to the download flow, or to the scheme URL when no appLink is
 * set.
 */
package com.garlaren.dsp.internal.click;

import com.garlaren.dsp.internal.util.Logger;

public class RetryDownloadCallback implements ClickLauncher.ClickCallback {
    public final DownloadCallback downloadCallback;

    public RetryDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void onResult(int errorCode, boolean success, int code, String message) {
        ClickHandler.AppClickHandler handler = downloadCallback.handler;
        ClickLauncher launcher = handler.clickLauncher;
        if (launcher == null) {
            handler.isProcessing = false;
            return;
        }

        if (!success && code != ClickLauncher.ERROR_CODE_CANCELED) {
            if (launcher.isDeepLinkEnabled()) {
                // A confirm-flagged click on an allowed ad hands over to the dialog, whose
                // callbacks free the lock.
                if (downloadCallback.needConfirm && downloadCallback.handler.isAdAllowed()) {
                    downloadCallback.handler.showConfirmDialog();
                    return;
                }

                // These run in order: install a finished download, leave a running one alone, or
                // else start downloading; each path frees the lock.
                if (launcher.isInstallable() && !launcher.isDownloadRunning()) {
                    Logger.d(ClickHandler.TAG, "downloaded");
                    launcher.install(handler.resultCallback);
                    handler.isProcessing = false;
                    return;
                }

                if (ClickHandler.AppClickHandler.STATE_DOWNLOADING.equals(handler.buttonText)) {
                    Logger.d(ClickHandler.TAG, "downloading...");
                    handler.isProcessing = false;
                    return;
                }

                launcher.startDownload(null);
                handler.setButtonText(ClickHandler.AppClickHandler.STATE_DOWNLOADING);
                handler.isProcessing = false;
            } else {
                launcher.openSchemeUrl(new ResetClickLockCallback(this));
            }
        } else {
            handler.isProcessing = false;
        }
    }
}
