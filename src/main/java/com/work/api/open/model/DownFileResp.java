/*
 * Holds a Bitmap and, unlike the other responses here, has a setter for that value.
 */
package com.work.api.open.model;

import android.graphics.Bitmap;

public class DownFileResp extends BaseResp {
    private Bitmap bitmap;
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    public Bitmap getBitmap() {
        return bitmap;
    }
}
