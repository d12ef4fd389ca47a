/*
 * Shows one picture full screen. onCreate takes the "url" extra and downloads and decodes the
 * image on a new thread. It then hands the bitmap to the UI thread to set on the ImageView. A
 * failed download only prints the stack trace, and the view stays empty.
 */
package com.lorrodor.nblvyou;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.lorrodor.nblvyou.view.IBigImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 显示大图: 从 intent 的 "url" 地址加载图片
 */
public class BigImageActivity extends Activity implements IBigImageView {
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        imageView = findViewById(R.id.big_image);

        final String url = getIntent().getStringExtra("url");
        // The download runs off the main thread because Android refuses network access there. The
        // bitmap must come back through runOnUiThread, since views may only be changed on the UI
        // thread.
        new Thread() {
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
