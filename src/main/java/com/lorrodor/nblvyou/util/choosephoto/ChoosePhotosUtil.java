/*
 * Drives picking an image for a host activity: alertChoosePhoto shows a bottom dialog whose
 * buttons check permissions, then start the camera (request 4) or the in-app gallery (request 5).
 * The host passes the request code and Intent to doPhoto, which for a camera shot shrinks and
 * rewrites the file and returns its path; crop starts a system crop (request 6) whose bitmap
 * doPhoto saves under the user id. alertChoosePhoto must run first, since it sets activity and fh,
 * and the host activity must implement PermissionUtils.PermissionGrant because it is cast to that.
 * The static picName carries the camera file name from takePhoto to doPhoto.
 */
package com.lorrodor.nblvyou.util.choosephoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorrodor.nblvyou.R;
import com.lorrodor.nblvyou.util.FilesHelp;
import com.lorrodor.nblvyou.util.PermissionUtils;
import com.lorrodor.nblvyou.util.UploadUtil;
import com.lorrodor.nblvyou.util.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ChoosePhotosUtil {
    Activity activity;
    Uri photoUri;

    Button btn;
    public AlertDialog dlg;
    /**
     * Shared by every instance; takePhoto creates it with any missing parents.
     */
    public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/nbheyipictures");
    /**
     * Set by takePhoto and read by doPhoto for request 4; being static, the last shot's name wins
     * across instances.
     */
    public static String picName = "";

    FilesHelp fh;

    private boolean isSingle;

    /**
     * 弹出框选择照片
     */
    public void alertChoosePhoto(Activity activity, boolean isSingle) {
        this.activity = activity;
        this.isSingle = isSingle;

        LayoutInflater inflater = LayoutInflater.from(activity);
        fh = new FilesHelp();

        View alertView = inflater.inflate(R.layout.alert_select_pic, null);

        dlg = new android.app.AlertDialog.Builder(activity).setView(alertView)
                .show();
        Window window = dlg.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The window content is replaced with the layout, so the buttons found below come from
        // this view, not from alertView.
        window.setContentView(R.layout.alert_select_pic);

        btn = dlg.findViewById(R.id.btn_take_photo);
        btn.setOnClickListener(listener);

        btn = dlg.findViewById(R.id.btn_pick_photo);
        btn.setOnClickListener(listener);

        btn = dlg.findViewById(R.id.btn_cancel);
        btn.setOnClickListener(listener);
    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        showCameraPermission();
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        String status = Environment.getExternalStorageState();

        if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
            try {
                if (!PHOTO_DIR.exists())
                    PHOTO_DIR.mkdirs();// 创建照片的存储目录

                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                picName = "";
                // One-second resolution, so two shots within the same second share a file name.
                picName = timeStampFormat.format(new Date())+".jpg";
                File out = new File(PHOTO_DIR, picName);
                Uri uri = Uri.fromFile(out);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

                // Request code 4 must match the camera branch in doPhoto.
                activity.startActivityForResult(intent, 4);

            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "没有找到相机", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.e("拍照", "takePhoto: "+e.getMessage());
            }
        } else {
            Toast.makeText(activity, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 选择照片
     */
    public void pickPhoto() {
        Intent intent = new Intent(activity, GallerActivity.class);
        intent.putExtra("isSingle", isSingle);
        // Request code 5; the gallery receives isSingle so it can return after one tap.
        activity.startActivityForResult(intent, 5);
    }

    /**
     * 关闭弹窗
     */
    public void photoDone(ImageView iv) {
        // iv is not used; this only dismisses the dialog.
        dlg.dismiss();
    }

    /**
     * 回调处理图片保存
     */
    public String doPhoto(int requestCode, Intent data) {
        // Gallery results are not handled here and fall through to the empty-string return.
        if (requestCode == 5) // 从相册返回的数据
        {
        } else if (requestCode == 4) // 从相机返回的数据
        {
            String FilePath = PHOTO_DIR + "/" + picName;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes at one eighth of each dimension, e.g. 4000x3000 becomes 500x375, a 64-fold
            // cut in pixels.
            opts.inSampleSize = 8;
            opts.inJustDecodeBounds = false;
            Bitmap mbitmap = BitmapFactory.decodeFile(FilePath, opts);
            mbitmap = CompressImage.comp(mbitmap);

            File file = new File(FilePath);
            // The smaller image overwrites the original shot at the same path, so the returned
            // path points to it.
            try (FileOutputStream out = new FileOutputStream(file)) {
                mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                System.out.println("存在" + file.exists());
                // On a write error the catch prints it and control falls to the final return,
                // giving an empty string.
                return FilePath;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 6) // 从剪切返回的数据
        {

            // crop set return-data true, so the cropped bitmap arrives in the "data" extra.
            Bitmap bm = data.getParcelableExtra("data");
            try {

                // saveImgFile catches IOException itself, so only other failures, such as a null
                // bitmap, reach this catch.
                fh.saveImgFile(activity, bm, UserInfo.userId + ".jpg", fh.SDCardRoot);
            } catch (Exception e) {
                System.out.println("裁剪出错");
                return "";
            }
            return fh.SDCardRoot + "/" + UserInfo.userId + ".jpg";
        }
        return "";
    }

    /**
     * 剪切
     *
     * @param uri
     */
    public void crop(Uri uri) {
        if (uri == null) {
            // A null uri falls back to the photoUri field.
            uri = photoUri;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Square 1:1 crop scaled to 250x250 pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, 6);
    }

    /**
     * 上传图片
     *
     * @param picPath   图片路径(全路径)
     * @param uploadUrl 上传图片接口
     */
    public void upLoadImg(Map<String, String> params, String picPath,
                          String uploadUrl, UploadUtil.UploadCallback uploadCallback) {
        // Registers the callback only when one is given, then uploads the file under form field
        // "file" with params.
        UploadUtil uploadUtil = UploadUtil.getInstance(activity, 1);
        if (uploadCallback != null)
            uploadUtil.setUpLoadDoneCallback(uploadCallback);
        uploadUtil.uploadFile(picPath, "file", uploadUrl, params);
    }

    /**
     * 处理按钮事件
     * 权限码: 4 相机, 8 写存储卡
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_take_photo:

                    boolean isGranted = PermissionUtils.checkSelfPermission(activity,
                            PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE);

                    boolean isGranted2 = PermissionUtils.checkSelfPermission(activity, PermissionUtils.CODE_CAMERA);

                    // Taking a photo needs both storage write and camera permission.
                    if (isGranted2 && isGranted) {
                        takePhoto();
                    } else {

                        if (!isGranted2 && !isGranted) {
                            // When both are missing they are requested together; break leaves the
                            // switch, so the dialog is still dismissed below.
                            PermissionUtils.requestMultiPermissions(activity, (PermissionUtils.PermissionGrant) activity);
                            break;
                        }

                        if (!isGranted2) {
                            showCameraPermission();
                        }

                        if (!isGranted) {
                            showSDCardPermission();
                        }
                    }
                    break;
                case R.id.btn_pick_photo:
                    if (PermissionUtils.checkSelfPermission(activity, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE)) {
                        pickPhoto();
                    } else {
                        showSDCardPermission();
                    }
                    break;
                case R.id.btn_cancel:
                    break;

            }
            // Runs for every button, so the dialog closes whether or not the action started.
            dlg.dismiss();
        }
    };

    /**
     * 请求相机权限
     */
    public void showCameraPermission() {
        // The cast throws ClassCastException if the activity does not implement PermissionGrant.
        PermissionUtils.requestPermission(activity, PermissionUtils.CODE_CAMERA,
                (PermissionUtils.PermissionGrant) activity);
    }

    /**
     * 请求存储卡写入权限
     */
    private void showSDCardPermission() {
        PermissionUtils.requestPermission(activity, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE,
                (PermissionUtils.PermissionGrant) activity);
    }
}
