package com.lorrodor.nblvyou.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorrodor.nblvyou.UrlHelp;
import com.lorrodor.nblvyou.model.MainModel;
import com.lorrodor.nblvyou.util.GetHttpJson;
import com.lorrodor.nblvyou.util.UploadUtil;
import com.lorrodor.nblvyou.util.Utils;
import com.lorrodor.nblvyou.util.choosephoto.ChoosePhotosUtil;
import com.lorrodor.nblvyou.view.IMainView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Drives the WebView for MainActivity. It configures the WebView's settings, intercepts every
 * navigation, and turns custom URL schemes from the page into calls on the view: photo upload,
 * phone call, big-image view, app-store rating and update prompts. MainModel holds the shared
 * state: the start URL from the launch intent, plus the id, user id and photo type parsed from the
 * last upload link. Photos chosen or taken through ChoosePhotosUtil come back through dataParse
 * and are uploaded with those fields. A 200 status is then reported as success.
 */
public class MainPresenter implements UploadUtil.UploadCallback, GetHttpJson.HttpCallback {
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always just shows the toast.
     */
    private long exitTime = 0;
    private ChoosePhotosUtil cpu = new ChoosePhotosUtil();
    String mac = "";

    public MainPresenter(Activity activity) {
        // Throws ClassCastException unless the activity implements IMainView. The mac value is
        // later appended to the home page URL as the hyuid parameter.
        this.iMainView = (IMainView) activity;
        this.activity = activity;
        mac = Utils.getLocalMacAddressFromIp(activity);
        System.out.println("sss" + mac);
    }

    public void setWebViewClient(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        String dir = activity.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // 设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // 只允许本站页面定位
                String host = Uri.parse(origin).getHost();
                // Grants location only when the requesting origin's host matches the host of
                // baseUrl or pushOpenUrl. The last argument, false, means the decision is not
                // remembered, so each prompt is decided again.
                callback.invoke(origin, Uri.parse(UrlHelp.baseUrl).getHost().equals(host)
                        || Uri.parse(UrlHelp.pushOpenUrl).getHost().equals(host), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        webView.setWebViewClient(webViewClient);

        // The url extra stored by getData wins. Without it, the home page loads with the hyuid
        // parameter, so getData must run first.
        if (mainModel.getUrl() != null) {
            webView.loadUrl(mainModel.getUrl());
        } else {
            webView.loadUrl(UrlHelp.homeUrl + "?hyuid=" + mac);
        }
        System.out.println("ssshttp://app.tour-site.example/web/mobile/login.html?hyuid=" + mac);
    }

    /**
     * Field initializers run in textual order, but this client only reads iMainView and mainModel
     * when a callback fires. By then the constructor has set both.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            iMainView.webViewLoading();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            iMainView.webViewLoadFinish();
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            System.out.println("正在加载的url:" + url);
            if (url.contains("upload://")) {
                mainModel.setPhototype(url.split("//")[1]);
                String id = url.split("//")[2];
                String userId = url.split("//")[3];
                mainModel.setId(id);
                mainModel.setUserId(userId);
                if (!"undefined".equals(id)) {
                    iMainView.alertPicUpload();
                } else {
                    iMainView.waitingForLoading();
                }
            } else if (url.contains("tel:")) {

                // tel:12345 splits on the colon to give the number 12345, which is then confirmed
                // in a dialog before dialing.
                String phoneNum = url.split(":")[1];
                iMainView.callPhone(phoneNum);
            } else if (url.contains("bigimage://")) {
                String bigImageUrl = url.substring(11);
                iMainView.showBigImage(bigImageUrl);
            } else if (url.contains("loginsuccess://")) {
                // login callback: nothing to load
            } else if (url.contains("score://")) {
                String mAddress = "market://details?id=com.lorrodor.nblvyou";
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse(mAddress));
                iMainView.score(marketIntent);
            } else if (!url.substring(0, Math.min(10, url.length())).contains("updateapp")) {
                System.out.println("加载页面");
                webView.loadUrl(url);
            }
            if (url.contains("updateapp://")) {
                String data = url.split("app://")[1];
                String curVersion = Utils.getVersionName(activity);
                String newVersion = data.split("&")[0].split("=")[1];
                String updateUrl = data.split("&", 2)[1].split("=", 2)[1];
                // Any version string that differs from the installed one triggers the prompt, not
                // only a higher one. The address must start with http or https, in any letter
                // case.
                if (!newVersion.equals(curVersion) && updateUrl.matches("(?i)https?://.*")) {
                    iMainView.showUpdate(updateUrl);
                }
            }
            // Always returning true keeps the WebView from navigating by itself. Plain pages load
            // only through the explicit loadUrl above, and scheme links load nothing.
            return true;

        }
    };

    public void getData(Intent intent) {
        mainModel.setUrl(intent.getStringExtra("url"));
    }

    public void goBack(WebView webView, Activity activity) {
        String tempUrl = webView.getUrl();
        // A null URL or any of these top-level pages goes straight to the exit check instead of
        // moving back in history. Other pages go back while history exists.
        if (tempUrl == null || tempUrl.contains("index_4.html") || tempUrl.contains("index.html")
                || tempUrl.contains("publish_list.html") || tempUrl.contains("myorder.html")
                || tempUrl.contains("login.html")) {

            exitApp(activity);
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                exitApp(activity);
            }
        }
    }

    public void alertChoosePhoto(Activity activity, boolean isSingle) {
        cpu.alertChoosePhoto(activity, isSingle);
    }

    /**
     * Request codes 4 or 6 upload the file at the fixed PHOTO_DIR/picName path. Code 5 uploads the
     * first entry of the imgPath string array extra. Any result other than RESULT_OK is ignored.
     */
    public void dataParse(int requestCode, int resultCode, Intent data) {
        // 资源处理(比如图片地址)
        if ((requestCode == 4 || requestCode == 6)
                && resultCode == Activity.RESULT_OK) {
            String picPath = ChoosePhotosUtil.PHOTO_DIR + "/"
                    + ChoosePhotosUtil.picName;
            uploadPhoto(picPath);
        }
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            String picPath = data.getStringArrayExtra("imgPath")[0];
            uploadPhoto(picPath);
        }
    }

    private void cutImg(Intent data, int flag) {
        Uri uri = null;
        // Flag 1 crops the first selected image path. Any other flag crops the file at the fixed
        // PHOTO_DIR/picName location.
        if (flag == 1) {
            String picPath = data.getStringArrayExtra("imgPath")[0];
            File out = new File(picPath);
            uri = Uri.fromFile(out);

        } else {
            File out = new File(ChoosePhotosUtil.PHOTO_DIR, ChoosePhotosUtil.picName);
            uri = Uri.fromFile(out);
        }
        cpu.crop(uri);
    }

    public void uploadPhoto(String picPath) {
        if ("".equals(picPath)) {
            iMainView.imageErr();
        } else {
            Map<String, String> para = new HashMap<>();
            para.put("id", mainModel.getId());
            para.put("uid", mainModel.getUserId());
            para.put("phototype", mainModel.getPhototype());
            cpu.upLoadImg(para, picPath, UrlHelp.uploadUrl, this);
        }
    }

    private void takePhoto(int requestCode, Intent data) {
        // doPhoto returns an empty string when no image was produced. A non-empty path is uploaded
        // only for request code 6.
        String picPath = cpu.doPhoto(requestCode, data);
        if ("".equals(picPath)) {
            iMainView.imageErr();
        } else if (requestCode == 6) {
            Map<String, String> para = new HashMap<>();
            para.put("id", mainModel.getId());
            para.put("uid", mainModel.getUserId());
            para.put("phototype", mainModel.getPhototype());
            cpu.upLoadImg(para, picPath, UrlHelp.uploadUrl, this);
        }
    }

    //调用客服电话
    public void callCustomerService(final Activity activity, final String phoneNum) {
        new AlertDialog.Builder(activity).setTitle("系统提示")
                .setMessage("确定拨打电话:" + phoneNum + "吗?")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + phoneNum));
                                activity.startActivity(intent);
                            }
                        }).setNegativeButton("取消", null).show();
    }

    //退出程序
    private void exitApp(Activity activity) {
        // A second press within 2000 ms of the toast finishes the activity and ends the process. A
        // slower press shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(activity, "再次点击退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            activity.finish();
            System.exit(0);
        }
    }

    @Override
    public void doUploadCallback(int status) {
        // Only status 200 is treated as success. Other statuses produce no feedback.
        if (status == 200) {
            iMainView.uploadSuccess();
        }
    }

    @Override
    public void doHttpCallback(String Method, String Json, boolean isSuccess) {

    }

    private IMainView iMainView;
    /**
     * Created once per presenter, so the start URL and the upload fields persist across
     * navigations until overwritten.
     */
    private MainModel mainModel = new MainModel();
    Activity activity;

    public void takePhoto() {
        cpu.takePhoto();
    }

    public void pickPhoto() {
        cpu.pickPhoto();
    }
}
