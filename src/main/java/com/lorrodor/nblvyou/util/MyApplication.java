/*
 * Application subclass whose static fields hold process-wide strings, all starting empty and
 * shared across screens.
 */
package com.lorrodor.nblvyou.util;

import android.app.Application;

/**
 * 全局变量
 *
 */
public class MyApplication extends Application
{
    public static String discussionFatherId = "";
    // 百度云推送id
    public static String baiduPush_appid = "";
    public static String baiduPush_userId = "";
    public static String baiduPush_channelId = "";
    public static String baiduPush_requestId = "";

    @Override
    public void onCreate()
    {
        super.onCreate();
    }
}
