/*
 * Builds a picture grid from the device media store. onCreate clears the shared selection and
 * groups every image path by its parent folder. It keeps the folder with the most pictures and
 * passes its file names, folder path and "isSingle" extra to MyAdapter. With no pictures or no
 * cursor, the list is empty and the folder is null.
 */
package com.lorrodor.nblvyou.util.choosephoto;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;

import com.lorrodor.nblvyou.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册: 显示图片最多的文件夹中的图片
 */
public class GallerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galler);
        // 每次打开相册重新选择
        MyAdapter.mSelectedImage.clear();

        Map<String, List<String>> folders = new HashMap<>();
        String biggest = null;
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                File picture = new File(cursor.getString(0));
                String dir = picture.getParent();
                if (dir == null) {
                    continue;
                }
                List<String> names = folders.get(dir);
                if (names == null) {
                    names = new ArrayList<>();
                    folders.put(dir, names);
                }
                names.add(picture.getName());
                // The largest folder is tracked while counting, and a tie keeps the folder that
                // reached the count first. For example, with two pictures each in A and B, A wins
                // if its second picture came first.
                if (biggest == null || names.size() > folders.get(biggest).size()) {
                    biggest = dir;
                }
            }
            cursor.close();
        }

        // Each folder keeps only file names, so the folder path is passed alongside them.
        List<String> names = biggest == null ? new ArrayList<String>() : folders.get(biggest);
        GridView gridView = findViewById(R.id.id_gridView);
        gridView.setAdapter(new MyAdapter(this, this, names, R.layout.grid_item, biggest,
                getIntent().getBooleanExtra("isSingle", false)));
    }
}
