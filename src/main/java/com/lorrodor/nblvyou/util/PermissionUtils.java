/*
 * Wraps Android runtime permissions for the camera and external storage, with each integer code
 * mapped to a permission name. A request calls the PermissionGrant at once when everything is
 * already granted; otherwise it asks the system. The activity must pass the system's answer back
 * through requestPermissionsResult with the same code. The callback then fires with that code,
 * either synchronously or after the dialog, but not when any permission is refused.
 */
package com.lorrodor.nblvyou.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限
 * 权限码: 4 相机, 8 写存储卡; 一次申请多个权限时为 100
 */
public class PermissionUtils {
    public static final int CODE_CAMERA = 4;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 8;
    public static final int CODE_MULTI_PERMISSION = 100;

    /**
     * Only codes 4 and 8 map to a permission. CODE_MULTI_PERMISSION or any other value throws, so
     * checkSelfPermission and requestPermission accept just those two codes.
     */
    private static String permissionOf(int requestCode) {
        switch (requestCode) {
            case CODE_CAMERA:
                return Manifest.permission.CAMERA;
            case CODE_WRITE_EXTERNAL_STORAGE:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default:
                throw new IllegalArgumentException("unknown permission code " + requestCode);
        }
    }

    public static boolean checkSelfPermission(Activity activity, int requestCode) {
        return ContextCompat.checkSelfPermission(activity, permissionOf(requestCode))
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 已有权限时直接回调, 否则申请, 结果由Activity的onRequestPermissionsResult交回
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionGrant permissionGrant) {
        if (checkSelfPermission(activity, requestCode)) {
            permissionGrant.onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permissionOf(requestCode)}, requestCode);
        }
    }

    /**
     * 拍照需要的相机和写存储卡权限, 一次申请缺少的
     */
    public static void requestMultiPermissions(Activity activity, PermissionGrant permissionGrant) {
        List<String> missing = new ArrayList<>();
        // Only permissions not yet held are requested. For example, with the camera granted but
        // storage not, the system is asked for WRITE_EXTERNAL_STORAGE alone under code 100.
        for (int requestCode : new int[]{CODE_CAMERA, CODE_WRITE_EXTERNAL_STORAGE}) {
            if (!checkSelfPermission(activity, requestCode)) {
                missing.add(permissionOf(requestCode));
            }
        }
        if (missing.isEmpty()) {
            permissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(activity,
                    missing.toArray(new String[0]), CODE_MULTI_PERMISSION);
        }
    }

    /**
     * 权限申请结果: 全部允许时回调
     */
    public static void requestPermissionsResult(int requestCode, int[] grantResults,
                                                PermissionGrant permissionGrant) {
        // An empty result array counts as not granted, and the callback is skipped.
        if (grantResults.length == 0) {
            return;
        }
        // One refused entry is enough to skip the callback. The request code is passed through
        // unchanged, so a multi request reports 100.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        permissionGrant.onPermissionGranted(requestCode);
    }

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }
}
