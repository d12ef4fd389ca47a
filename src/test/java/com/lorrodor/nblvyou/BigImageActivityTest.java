package com.lorrodor.nblvyou;

import static com.lorrodor.nblvyou.MainActivityTest.openLink;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BigImageActivityTest {

    @Test
    public void bigImageLinkShowsThePictureFromTheSite() throws Exception {
        File siteFolder = Files.createTempDirectory("site").toFile();
        TestHelp.writeJpeg(new File(siteFolder, "a.jpg"), 120, 90);
        HttpServer site = TestHelp.startSite(siteFolder);
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            openLink(activity, "bigimage://http://app.tour-site.example/upload/a.jpg");
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(BigImageActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("http://app.tour-site.example/upload/a.jpg", started.getStringExtra("url"));

            BigImageActivity big = Robolectric.buildActivity(BigImageActivity.class, started).setup().get();
            ImageView image = big.findViewById(R.id.big_image);
            // The download runs on a background thread, so the test polls for a BitmapDrawable
            // instead of checking right after setup.
            TestHelp.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
            assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        } finally {
            TestHelp.stopSite(site);
        }
    }
}
