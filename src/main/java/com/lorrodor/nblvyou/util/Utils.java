/*
 * Static helpers for three jobs. One returns the hardware address of the first interface holding a
 * non-loopback IPv4 address. Another returns the installed version name. The third shows a confirm
 * dialog that hands a bundle to a callback. The two lookups return an empty string instead of
 * throwing when they fail.
 */
package com.lorrodor.nblvyou.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class Utils {

    /**
     * 本机IP所在网卡的MAC地址(十六进制), 没有时为""
     */
    public static String getLocalMacAddressFromIp(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The first interface with a non-loopback IPv4 address decides the result. If
                    // that interface has no hardware address, "" is returned without trying the
                    // others.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        byte[] mac = ni.getHardwareAddress();
                        if (mac == null) {
                            return "";
                        }
                        StringBuilder hex = new StringBuilder();
                        for (byte b : mac) {
                            // Masking with 0xFF stops sign extension, so byte -1 prints as "ff".
                            // Six bytes give a 12-character string with no separators.
                            hex.append(String.format("%02x", b & 0xFF));
                        }
                        return hex.toString();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 当前版本名
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 提示框, 确定时回调dialogOK(bundle)
     */
    public static void alertDialog(String message, final Bundle bundle, Context context,
                                   final DialogCallback dialogCallback) {
        new AlertDialog.Builder(context).setTitle("系统提示")
                .setMessage(message)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the confirm button calls back; cancel just closes the
                                // dialog. The bundle is passed on exactly as given, null included.
                                dialogCallback.dialogOK(bundle);
                            }
                        }).setNegativeButton("取消", null).show();
    }

    public interface DialogCallback {
        void dialogOK(Bundle bundle);
    }
}
