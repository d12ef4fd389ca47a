/*
 * Pins down FilesHelp on the app's private storage. Text files must save, read back, report
 * existence and delete. Images must save and load. Expiry is judged from an image's last-modified
 * time against an age given in a named unit.
 */
package com.lorrodor.nblvyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.lorrodor.nblvyou.util.FilesHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FilesHelpTest {
    final Context context = RuntimeEnvironment.getApplication();
    final FilesHelp files = new FilesHelp();

    @Test
    public void textIsSavedReadExistsAndDeleted() {
        // Reading gives only the first line, "7", of the two-line text. After deletion, existence
        // is false and the read gives "".
        assertTrue(files.saveTextStr("user.txt", "7\nsecond line", context));
        assertEquals("7", files.getTxtFileStr("user.txt", context));
        assertTrue(files.fileIsExists("user.txt", context));

        files.deleteFile("user.txt", context);
        assertFalse(files.fileIsExists("user.txt", context));
        assertEquals("", files.getTxtFileStr("user.txt", context));
    }

    @Test
    public void imagesAreSavedLoadedAndExpireByAge() {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        files.saveImgFile(context, bitmap, "/head.png");
        assertEquals(30, ((BitmapDrawable) files.getImg(context, "/head.png")).getBitmap().getWidth());

        assertFalse(files.ifFileExpiredForImg("/head.png", "seconds", 60, context));
        File saved = new File(context.getFilesDir() + "/head.png");
        // Backdating the file by three days sets up the checks below. 48 hours and 2 days must
        // count as expired, while 3 days and 0 weeks must not. A file that does not exist must
        // count as expired.
        assertTrue(saved.setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
        assertTrue(files.ifFileExpiredForImg("/head.png", "hour", 48, context));
        assertTrue(files.ifFileExpiredForImg("/head.png", "day", 2, context));
        assertFalse(files.ifFileExpiredForImg("/head.png", "day", 3, context));
        assertFalse(files.ifFileExpiredForImg("/head.png", "week", 0, context));
        assertTrue(files.ifFileExpiredForImg("/missing.png", "week", 1, context));
    }
}
