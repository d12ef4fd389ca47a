/*
 * Inflates one grid item and caches its child views by id. The holder is stored as the root view's
 * tag, so get returns the existing holder for a recycled view instead of inflating again.
 * setImageByUrl decodes a local image file at a size reduced for a 200-pixel cell.
 */
package com.lorrodor.nblvyou.util.choosephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 一项的视图, 缓存其中按id找到的控件
 */
public class ViewHolder {
    /**
     * 网格中图片的目标边长(像素)
     */
    private static final int CELL_SIZE = 200;

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // convertView must have been created by this class, since its tag is cast to ViewHolder.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * The first lookup of an id walks the view tree; later ones hit the SparseArray. An id that is
     * not found is stored as null and searched again on the next call.
     */
    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ((ImageView) getView(viewId)).setImageResource(drawableId);
        return this;
    }

    /**
     * 显示路径处的图片, 按网格大小缩小解码; 解码不了时保留原来的图片
     */
    public ViewHolder setImageByUrl(int viewId, String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode reads only the dimensions, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sampleSize = 1;
        // Keeps halving while both sides would still be at least 200 after the next halving. An
        // 800x600 file stops at sample size 2 (400x300), because 600/4 is 150; a 40x30 file stays
        // at 1.
        while (opts.outWidth / (sampleSize * 2) >= CELL_SIZE
                && opts.outHeight / (sampleSize * 2) >= CELL_SIZE) {
            sampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap != null) {
            ((ImageView) getView(viewId)).setImageBitmap(bitmap);
        }
        return this;
    }
}
