/*
 * Robolectric tests of ImageActivity's download button and tap-to-close. The picture is fetched
 * from the test server's static files, written through the media store, and passed to the media
 * scanner; tests check the toast, the inserted row's display name and the saved file. A missing
 * file must produce the failure toast and no media-store insert. `galleryWritesFiles` must be
 * registered before the click so the write has a stream to go to.
 */
package com.solriria.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.solriria.personal.activity.ImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/** The image viewer: saving a picture the server serves into the gallery; a tap closes it. */
public class ImageActivityTest extends AppTest {

    /**
     * `launcherImageActivity` starts the viewer from the application context; the test takes that
     * started intent and builds the activity from it so the URL extra matches what the app sends.
     */
    private static ImageActivity open(String url) {
        ImageActivity.launcherImageActivity(RuntimeEnvironment.getApplication(), url);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
    }

    /**
     * Robolectric's media store keeps the rows, but on JDK 17 it cannot open a row's file stream; the
     * first image row's stream here writes to the file that row names, as the media store would.
     */
    private static void galleryWritesFiles(ContentResolver resolver) {
        // Row id 1 is the first row inserted into the images table, the row this single download
        // creates.
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        shadowOf(resolver).registerOutputStreamSupplier(row, () -> {
            // The stream is opened only after the insert, so the row's DATA column already names
            // the target path.
            try (Cursor c = resolver.query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                c.moveToFirst();
                File file = new File(c.getString(0));
                // The target folder may not exist yet under Robolectric's storage.
                file.getParentFile().mkdirs();
                return new FileOutputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    @Test
    public void downloadSavesTheServersPictureToTheGallery() {
        // The server's host name ends in the API path; swapping that suffix yields a URL for a
        // static file on the same server.
        String url = server.getHostName().replace("interface?method=", "icons/3_2.png");
        ImageActivity viewer = open(url);
        galleryWritesFiles(viewer.getContentResolver());
        viewer.findViewById(R.id.down_img).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片已保存到系统相册", ShadowToast.getTextOfLatestToast());
        // The first insert's DISPLAY_NAME is the file name taken from the URL.
        assertEquals("3_2.png", shadowOf(viewer.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // Only the prefix is checked, since the stored path may add to the display name.
        assertTrue(saved.getName().startsWith("3_2.png"));
        // A non-empty file shows the bytes really went through the registered stream.
        assertTrue(saved.length() > 0);

        // The banner's first child is its pager; tapping the shown page closes the viewer.
        ViewPager pages = (ViewPager) ((ViewGroup) viewer.findViewById(R.id.banner)).getChildAt(0);
        pages.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void missingPictureIsReportedAndNothingSaved() {
        // `gone.png` is not served, so the download fails before anything is written.
        ImageActivity viewer = open(server.getHostName().replace("interface?method=", "icons/gone.png"));
        viewer.findViewById(R.id.down_img).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片下载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(viewer.getContentResolver()).getInsertStatements().isEmpty());
    }
}
