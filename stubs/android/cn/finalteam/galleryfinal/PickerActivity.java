// Stand-in part of GalleryFinal: an invisible activity that opens the system image picker
// (ACTION_GET_CONTENT for images, several at once when more than one may be chosen), copies each
// chosen image into a cache file, and hands the already chosen photos plus the new files (up to the
// maximum) to GalleryFinal's pending callback. Cancelling or a failed copy reports onHandlerFailure.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Unlike GalleryFinal, which shows its own photo grid, this works only from the static request
 * code, config and callback that GalleryFinal.open sets just before starting it. It reads them
 * before finish() and calls back after it. With maxSize 3 and two photos already chosen, only the
 * first picked image is copied and added.
 */
public class PickerActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, GalleryFinal.sFunctionConfig.getMaxSize() > 1);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int code = GalleryFinal.sRequestCode;
        GalleryFinal.OnHandlerResultCallback callback = GalleryFinal.sCallback;
        finish();
        List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty()) {
            callback.onHandlerFailure(code, "cancelled");
            return;
        }
        FunctionConfig config = GalleryFinal.sFunctionConfig;
        List<PhotoInfo> result = new ArrayList<>(config.getSelected());
        try {
            for (int i = 0; i < uris.size() && result.size() < config.getMaxSize(); i++) {
                PhotoInfo info = new PhotoInfo();
                info.setPhotoPath(copyToCache(uris.get(i), i).getAbsolutePath());
                result.add(info);
            }
        } catch (IOException e) {
            callback.onHandlerFailure(code, e.getMessage());
            return;
        }
        callback.onHandlerSuccess(code, result);
    }

    private File copyToCache(Uri uri, int index) throws IOException {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File dir = new File(getCacheDir(), "galleryfinal");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + index + "." + (ext == null ? "jpg" : ext));
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("cannot read " + uri);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
        return file;
    }
}
