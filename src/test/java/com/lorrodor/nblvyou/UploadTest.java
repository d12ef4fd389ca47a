package com.lorrodor.nblvyou;

import static com.lorrodor.nblvyou.MainActivityTest.openLink;
import static com.lorrodor.nblvyou.MainActivityTest.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.lorrodor.nblvyou.util.choosephoto.ChoosePhotosUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * The order matters: it is compared as an array with what the activity requests.
     */
    static final String[] PHOTO_PERMISSIONS =
            {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    HttpServer site;
    File siteFolder;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // External storage must report as mounted for the photo folder to be usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        siteFolder = Files.createTempDirectory("site").toFile();
        site = TestHelp.startSite(siteFolder);
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        TestHelp.stopSite(site);
    }

    static void tap(int buttonId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(buttonId).performClick();
    }

    @Test
    public void cameraPhotoIsUploadedAndPageRefreshed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        // The assertions below show how this link maps to fields: "head" becomes phototype, 12
        // becomes id and 7 becomes uid.
        openLink(activity, "upload://head//12//7");
        tap(R.id.btn_take_photo);

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 4 is the one the activity uses for the camera.
        assertEquals(4, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        assertEquals(ChoosePhotosUtil.PHOTO_DIR, photo.getParentFile());
        // No real camera runs, so the test writes a 64 by 48 JPEG at the path the activity passed
        // as EXTRA_OUTPUT.
        TestHelp.writeJpeg(photo, 64, 48);

        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The upload runs off the main thread. The refreshimg() call is its last visible step, so
        // waiting for it means the server already has the file.
        TestHelp.waitFor(() -> "javascript:refreshimg()".equals(shadowOf(webView(activity)).getLastLoadedUrl()));
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(siteFolder, photo.getName()).toPath()));
        assertEquals("12", UploadServer.lastFields.get("id"));
        assertEquals("7", UploadServer.lastFields.get("uid"));
        assertEquals("head", UploadServer.lastFields.get("phototype"));
    }

    @Test
    public void missingPermissionsAreAskedForThenTheCameraStarts() {
        openLink(activity, "upload://head//12//7");
        tap(R.id.btn_take_photo);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PHOTO_PERMISSIONS, request.requestedPermissions);
        // the system's permission screen, and no camera yet
        assertEquals(request.requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Nothing else is queued, so the camera waits for the answer.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        // The permission answer is delivered by hand, as the system would, and the camera then
        // starts with code 4.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(4, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void refusedUploadsLeaveThePageAlone() throws Exception {
        // An id of "undefined" is refused with a toast, and no dialog opens.
        openLink(activity, "upload://head//undefined//7");
        assertEquals("请等待数据加载完成!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        openLink(activity, "upload://head//12//7");
        Intent picked = new Intent().putExtra("imgPath", new String[]{""});
        // Code 5 is the picked-image result. An empty path is rejected with a toast.
        activity.onActivityResult(5, Activity.RESULT_OK, picked);
        assertEquals("选择的图片错误", ShadowToast.getTextOfLatestToast());
        // Remembers the current address to show later that a failed upload doesn't refresh the
        // page.
        String page = shadowOf(webView(activity)).getLastLoadedUrl();

        // With the server stopped, the upload of a real file must fail.
        site.stop(0);
        File photo = TestHelp.writeJpeg(new File(siteFolder, "gone.jpg"), 8, 8);
        activity.onActivityResult(5, Activity.RESULT_OK, picked.putExtra("imgPath", new String[]{photo.getPath()}));
        // A failure leaves nothing to wait for, so the test sleeps briefly and idles to let any
        // late result arrive before checking.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, shadowOf(webView(activity)).getLastLoadedUrl());
    }
}
