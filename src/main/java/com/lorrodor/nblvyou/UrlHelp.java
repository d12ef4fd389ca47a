/*
 * Holds the fixed server addresses the app uses: the home page, the upload endpoint, and a few
 * other pages and services. homeUrl and uploadUrl are built on baseUrl.
 */
package com.lorrodor.nblvyou;

public class UrlHelp {
    public static final String baseUrl = "http://app.tour-site.example/";
    public static final String homeUrl = baseUrl + "web/mobile/login.html";

    public static final String pushOpenUrl = "http://www.news-site.example/web/mobile/publish/publish_mainlook.html?";
    public static final String pushOpenUrl_order = "http://www.news-site.example/web/mobile/order/purchase-order.html?";
    public static final String BaiduPush = "http://push.notify-host.example/app_push_web/Push/push_editUser.action";
    public static final String uploadUrl = baseUrl + "api/mobile/uploadFilephoto.aspx";
}
