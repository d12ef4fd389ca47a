/*
 * Shrinks a bitmap so its longer side is at most 480 pixels, keeping the aspect ratio.
 */
package com.lorrodor.nblvyou.util.choosephoto;

import android.graphics.Bitmap;

/**
 * 压缩图片
 */
public class CompressImage {
    /**
     * 长边的最大像素
     */
    private static final int MAX_SIDE = 480;

    /**
     * 按比例缩小到长边不超过 MAX_SIDE, 已经够小的图片原样返回
     */
    public static Bitmap comp(Bitmap image) {
        int longSide = Math.max(image.getWidth(), image.getHeight());
        if (longSide <= MAX_SIDE) {
            return image;
        }
        // Example: 4000x3000 gives a scale of 0.12 and a result of 480x360. Images already small
        // enough come back as the same object.
        float scale = (float) MAX_SIDE / longSide;
        return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
                Math.round(image.getHeight() * scale), true);
    }
}
