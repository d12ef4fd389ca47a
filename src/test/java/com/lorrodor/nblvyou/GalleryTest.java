package com.lorrodor.nblvyou;

import static com.lorrodor.nblvyou.MainActivityTest.openLink;
import static com.lorrodor.nblvyou.MainActivityTest.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorrodor.nblvyou.util.choosephoto.GallerActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import stubs.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /** The device's picture store: lists the picture files it is given. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so setUp can fill it before each test; Robolectric creates the provider instance
         * itself.
         */
        static File[] pictures;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column is offered, one row per file in array order. Uri, projection,
            // selection and sort order are all ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (File picture : pictures) {
                cursor.addRow(new Object[]{picture.getPath()});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    File camera;
    HttpServer site;

    @Before
    public void setUp() throws Exception {
        File root = Files.createTempDirectory("sdcard").toFile();
        camera = new File(root, "DCIM");
        // b.jpg is 800x600, so its cell is decoded at half size, 400 wide. The two 40x30 files
        // stay 40 wide, and Download holds only one picture, so DCIM is the largest folder.
        MediaStoreProvider.pictures = new File[]{
                TestHelp.writeJpeg(new File(root, "Download/a.jpg"), 40, 30),
                TestHelp.writeJpeg(new File(camera, "b.jpg"), 800, 600),
                TestHelp.writeJpeg(new File(camera, "c.jpg"), 40, 30)};
        // Registered under the "media" authority that MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // uses, so the gallery's query reaches this provider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    }

    @After
    public void tearDown() {
        // Runs after every test; site stays null in the test that starts no server.
        TestHelp.stopSite(site);
    }

    /** Checks the width the picture at position is shown with, taps it and gives back the result. */
    private static String[] pick(Intent start, int position, int shownWidth) {
        GallerActivity gallery = Robolectric.buildActivity(GallerActivity.class, start).setup().get();
        GridView grid = gallery.findViewById(R.id.id_gridView);
        // Two cells, because only the DCIM folder with b.jpg and c.jpg is shown.
        assertEquals(2, grid.getAdapter().getCount());
        ImageView image = grid.getAdapter().getView(position, null, grid).findViewById(R.id.id_item_image);
        assertEquals(shownWidth, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        return shadowOf(gallery).getResultIntent().getStringArrayExtra("imgPath");
    }

    @Test
    public void pickPhotoLeadsThroughTheGalleryToTheUpload() throws Exception {
        site = TestHelp.startSite(Files.createTempDirectory("site").toFile());
        // With storage permission already granted, the pick-photo button must lead straight to the
        // gallery, with no permission dialog in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The link carries the upload parameters separated by "//"; later the upload server must
        // receive "12" as the id field.
        openLink(activity, "upload://head//12//7");
        UploadTest.tap(R.id.btn_pick_photo);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Code 5 marks the gallery pick. The result is fed back under the same intent so
        // MainActivity matches it to that request.
        assertEquals(5, started.requestCode);
        assertEquals(GallerActivity.class.getName(), started.intent.getComponent().getClassName());
        String[] picked = pick(started.intent, 1, 40);
        assertArrayEquals(new String[]{camera + "/c.jpg"}, picked);

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("imgPath", picked));
        // The upload finishes on a background thread, so the test polls until the web view is told
        // to run refreshimg().
        TestHelp.waitFor(() -> "javascript:refreshimg()".equals(shadowOf(webView(activity)).getLastLoadedUrl()));
        assertEquals("12", UploadServer.lastFields.get("id"));
    }

    @Test
    public void secondPickReturnsOnlyTheNewPicture() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GallerActivity.class)
                .putExtra("isSingle", true);
        pick(start, 0, 400);
        assertArrayEquals(new String[]{camera + "/c.jpg"}, pick(start, 1, 40));
    }
}
