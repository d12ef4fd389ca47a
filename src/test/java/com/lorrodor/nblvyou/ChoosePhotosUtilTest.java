/*
 * Checks ChoosePhotosUtil's camera path. With picName pointing at a 4000x3000 JPEG in PHOTO_DIR,
 * doPhoto with code 4 must return that file's path and rewrite the file at 480x360. crop must then
 * start the system crop action on the same file under request code 6.
 */
package com.lorrodor.nblvyou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lorrodor.nblvyou.util.choosephoto.ChoosePhotosUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChoosePhotosUtilTest {

    @Test
    public void cameraPhotoIsShrunkInPlaceAndCropIsStarted() throws Exception {
        ChoosePhotosUtil.picName = "big.jpg";
        File photo = TestHelp.writeJpeg(new File(ChoosePhotosUtil.PHOTO_DIR, "big.jpg"), 4000, 3000);
        ChoosePhotosUtil choosePhotos = new ChoosePhotosUtil();
        assertEquals(photo.getPath(), choosePhotos.doPhoto(4, null));
        // Decoding only the bounds reads the saved size without loading pixels. 480x360 is
        // 4000x3000 scaled by 480/4000.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        assertEquals(480, bounds.outWidth);
        assertEquals(360, bounds.outHeight);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        choosePhotos.alertChoosePhoto(activity, true);
        choosePhotos.crop(Uri.fromFile(photo));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
    }
}
