package com.work.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The app's storage folder and file paths of Uris.
 */
public class FileUtils {
    private final Context mContext;

    public FileUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The app's external files folder (internal files folder when there is no external storage),
     * created if missing.
     */
    public String getStorageDirectory() {
        File dir = mContext.getExternalFilesDir(null);
        if (dir == null) dir = mContext.getFilesDir();
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The file path of a file: or content: Uri, or null when the provider gives none.
     */
    public static String getUriPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (RuntimeException e) {
            // The provider does not know the column or the Uri.
        }
        return null;
    }
}
