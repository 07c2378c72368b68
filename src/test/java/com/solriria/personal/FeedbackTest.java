/*
 * Drives the feedback screen against the test server. An empty submit is refused with the content
 * hint as a toast. A picture is added through the gallery and the system picker. A file missing at
 * upload time is reported, and the retry stores the feedback and the unchanged image on the
 * server. A second test goes from the settings row for closing the account through the same screen
 * to the login screen. The old token is then refused by the server.
 */
package com.solriria.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.solriria.personal.activity.FeedbackActivity;
import com.solriria.personal.activity.LoginActivity;
import com.solriria.personal.activity.SettingActivity;
import com.solriria.personal.adapter.OtherImageAdapter;
import com.solriria.personal.factory.UserService;
import com.solriria.personal.model.UserApi;
import com.work.api.open.ApiClient;
import com.work.api.open.Solriria;
import com.work.api.open.model.BaseResp;
import com.work.api.open.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.finalteam.galleryfinal.PickerActivity;

/** Feedback with a picture uploaded to the server's OSS endpoint, and closing the account. */
public class FeedbackTest extends AppTest {

    /**
     * The most recent "feedback" record on the server; with no records, get(-1) throws.
     */
    private static Map<String, Object> lastFeedback() {
        List<Map<String, Object>> all = server.records("feedback");
        return all.get(all.size() - 1);
    }

    @Test
    public void feedbackNeedsContentAndSendsThePictureThroughOss() throws Exception {
        User user = signIn();
        ((SolririaApplication) RuntimeEnvironment.getApplication()).pushDataInit();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = screen.findViewById(R.id.content);
        screen.findViewById(R.id.submit).performClick();
        // With no content typed, submit shows the content field's hint as the toast and leaves the
        // screen open.
        assertEquals(content.getHint().toString(), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // The user adds a picture: the gallery opens the system picker, which hands back a PNG.
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        // Writes a real 64x48 PNG into the app's files directory, so the picker can hand back a
        // file URI that the screen can read and upload.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        RecyclerView images = Screens.laidOut(screen.findViewById(R.id.recycler_view));
        // With no pictures yet, the first child of the image list is the tile that opens the
        // gallery; after a pick the list holds two children.
        images.getChildAt(0).performClick();
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, gallery).setup().get();
        // The gallery's picker starts a GET_CONTENT request for a result, and the test answers it
        // with the PNG's file URI as if the user had chosen it.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        await(() -> Screens.laidOut(images).getChildCount() == 2);

        content.setText("地图上车辆图标太小");
        screen.findViewById(R.id.select_type_1).performClick();
        // The picked file is gone before the upload: the screen says so and stays usable.
        File picked = new File(((OtherImageAdapter) images.getAdapter()).getImageDataList().get(0).getPhotoPath());
        // Moves the screen's own copy of the picture onto the PNG path; REPLACE_EXISTING is needed
        // because photo.png already exists there.
        Files.move(picked.toPath(), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
        screen.findViewById(R.id.submit).performClick();
        // The upload fails on the missing file with the file-error toast, and no progress dialog
        // is left showing, so the user can try again.
        assertEquals(screen.getString(R.string.toast_file_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Puts the picture back from the PNG; this plain copy succeeds only because the move above
        // left the target path empty.
        Files.copy(png.toPath(), picked.toPath());
        screen.findViewById(R.id.submit).performClick();
        // The screen finishes only once the feedback has been accepted, so finishing marks a
        // successful send.
        await(screen::isFinishing);
        // The picture is small enough to go up as it is, and the user's file stays.
        assertTrue(picked.exists());
        assertEquals(screen.getString(R.string.toast_feedback_success), ShadowToast.getTextOfLatestToast());
        Map<String, Object> sent = lastFeedback();
        assertEquals(user.getPhone(), sent.get("phone"));
        assertEquals("地图上车辆图标太小", sent.get("content"));
        assertEquals(1, sent.get("type"));
        String picture = (String) sent.get("pic1");
        // The picture URL must point at the test server: its host setting with "interface?method="
        // removed is the URL's prefix; reading the URL must give back the PNG's exact bytes.
        assertTrue(picture, picture.startsWith(server.getHostName().replace("interface?method=", "")));
        try (InputStream in = new URL(picture).openStream()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void accountCloseSignsOutForGood() {
        User user = signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The account-closing row in settings starts the feedback screen, which the test then
        // builds from that intent.
        Screens.tapRow(settings.getRecyclerView(), "注销账号");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.content)).setText("不再使用");
        screen.findViewById(R.id.submit).performClick();
        // Submitting the reason shows the "cancel_account" fragment, by which time the server has
        // a feedback record of type 3.
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("cancel_account") != null);
        assertEquals(3, lastFeedback().get("type"));
        screen.getSupportFragmentManager().findFragmentByTag("cancel_account").getView().findViewById(R.id.confirm).performClick();
        // Idles the looper once, so the confirm's follow-up work has run before the login screen
        // and the cleared token are checked.
        await(() -> true);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(UserService.getInstance().getUser().getToken());
        ((UserApi) ApiClient.getApiConfig().getParamObj()).setToken(user.getToken());
        // The old token is set back by hand; the server answering countMsg with code -1 shows the
        // closed account's token no longer works.
        assertEquals(-1, ((BaseResp) call(l -> Solriria.getSession().countMsg(l))).getCode());
    }
}
