/*
 * Handles the result of the deep link launch from AppClickHandler.doClick: success or a user
 * cancel frees the click lock, and any other failure falls back to the landing page with a
 * RetryDownloadCallback.
 */
package com.garlaren.dsp.internal.click;

public class DownloadCallback implements ClickLauncher.ClickCallback {
    public final ClickHandler.AppClickHandler handler;
    public final boolean needConfirm;

    public DownloadCallback(ClickHandler.AppClickHandler handler, boolean needConfirm) {
        this.handler = handler;
        this.needConfirm = needConfirm;
    }

    @Override
    public void onResult(int errorCode, boolean success, int code, String message) {
        ClickLauncher launcher = handler.clickLauncher;
        if (launcher == null) {
            handler.isProcessing = false;
            return;
        }

        if (!success && code != ClickLauncher.ERROR_CODE_CANCELED) {
            launcher.openLandingPage(new RetryDownloadCallback(this));
        } else {
            handler.isProcessing = false;
        }
    }
}
