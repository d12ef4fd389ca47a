/*
 * Binds each image name in a folder to a grid item and toggles its selection in mSelectedImage, a
 * static list shared by every adapter that stores full paths built as dirPath + "/" + name.
 * Tapping an item adds or removes its path and updates the check mark and darkening; in single
 * mode the tap also finishes the activity with the selected paths as its result.
 */
package com.lorrodor.nblvyou.util.choosephoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.lorrodor.nblvyou.R;

import java.util.LinkedList;
import java.util.List;

public class MyAdapter extends CommonAdapter<String> {
    /**
     * 用户选择的图片
     */
    public static List<String> mSelectedImage = new LinkedList<String>();

    /**
     * 文件夹路径
     */
    private String mDirPath;
    Activity activity;
    private boolean isSingle;

    public MyAdapter(Activity activity, Context context, List<String> mDatas, int itemLayoutId, String dirPath, boolean isSingle) {
        super(context, mDatas, itemLayoutId);
        mDirPath = dirPath;
        this.activity = activity;
        this.isSingle = isSingle;
    }

    /**
     * Each bind first resets the item to placeholder, unselected mark and no filter, then
     * reapplies the selected look at the end, so only this path's state shows whatever the view
     * held before.
     */
    @Override
    public void convert(final ViewHolder helper, final String item) {
        //设置no_pic
        helper.setImageResource(R.id.id_item_image, R.mipmap.ico_nopic);
        //设置no_selected
        helper.setImageResource(R.id.id_item_select,
                R.mipmap.ico_ok0);
        //设置图片
        helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

        final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

        mImageView.setColorFilter(null);
        //设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            //选择，则将图片变暗，反之则反之
            @Override
            public void onClick(View v) {

                // 已经选择过该图片
                if (mSelectedImage.contains(mDirPath + "/" + item)) {
                    // Removes by string equality, so the path must be built exactly as when it was
                    // added.
                    mSelectedImage.remove(mDirPath + "/" + item);
                    mSelect.setImageResource(R.mipmap.ico_ok0);
                    mImageView.setColorFilter(null);
                } else {
                    // 未选择该图片
                    mSelectedImage.add(mDirPath + "/" + item);
                    mSelect.setImageResource(R.mipmap.ico_ok1);
                    // ARGB colour with alpha 0x77, a translucent black that darkens the selected
                    // image.
                    mImageView.setColorFilter(Color.parseColor("#77000000"));
                }

                // In single mode the first tap returns at once; the array holds everything in
                // mSelectedImage, which GallerActivity empties when it opens.
                if (isSingle) {
                    String[] strImgPath = new String[mSelectedImage.size()];
                    for (int i = 0; i < mSelectedImage.size(); i++) {
                        strImgPath[i] = mSelectedImage.get(i);
                    }
                    // Puts the paths on the activity's own launching Intent under "imgPath" and
                    // returns that as the result.
                    Intent intent = activity.getIntent();
                    intent.putExtra("imgPath", strImgPath);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }

            }
        });


        /**
         * 已经选择过的图片，显示出选择过的效果
         */
        if (mSelectedImage.contains(mDirPath + "/" + item)) {
            mSelect.setImageResource(R.mipmap.ico_ok1);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }

    }
}
