/*
 * Hosts the single WebView that shows the app's web pages and hands all of its logic to
 * MainPresenter, acting as the IMainView the presenter reports back to. Lifecycle and system
 * callbacks (back key, activity results, permission results) are passed straight on to the
 * presenter. Presenter callbacks come back here as toasts, page JavaScript calls or new
 * activities. The update dialog sends its confirmation back through dialogOK.
 */
package com.lorrodor.nblvyou;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.lorrodor.nblvyou.presenter.MainPresenter;
import com.lorrodor.nblvyou.util.PermissionUtils;
import com.lorrodor.nblvyou.util.Utils;
import com.lorrodor.nblvyou.view.IMainView;

public class MainActivity extends AppCompatActivity implements IMainView, Utils.DialogCallback,
        PermissionUtils.PermissionGrant {
    MainPresenter mainPresenter;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        init();
    }

    /**
     * The order matters: the WebView must be found before the presenter configures it. getData
     * must also store the launch intent's url extra in the model before setWebViewClient reads it
     * to choose the first page.
     */
    private void init() {
        mainPresenter = new MainPresenter(this);
        initControls();
        mainPresenter.getData(getIntent());
        mainPresenter.setWebViewClient(webView);
    }

    private void initControls() {
        this.webView = (WebView) findViewById(R.id.main_webview);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so a held key that repeats falls through to the
        // default handling. Returning true stops the activity from closing on its own, leaving
        // exit to the presenter's double-press check.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mainPresenter.goBack(webView, this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mainPresenter.dataParse(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils receives the grant results and reports granted requests back through
        // onPermissionGranted.
        PermissionUtils.requestPermissionsResult(requestCode, grantResults, this);
    }

    //权限允许后继续拍照或选择照片
    @Override
    public void onPermissionGranted(int requestCode) {
        // The storage-permission code resumes picking from the gallery, and any other granted code
        // resumes taking a photo.
        if (requestCode == PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE) {
            mainPresenter.pickPhoto();
        } else {
            mainPresenter.takePhoto();
        }
    }

    @Override
    public void openUrl(String url) {
    }

    @Override
    public void webViewLoading() {
    }

    //加载完成后可以展现页面
    @Override
    public void webViewLoadFinish() {
    }

    @Override
    public void callPhone(String phoneNum) {
        mainPresenter.callCustomerService(this, phoneNum);
    }

    //图片无法加载
    @Override
    public void imageErr() {
        Toast.makeText(getApplicationContext(), "选择的图片错误", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void uploadSuccess() {
        // Calls the page's own refreshimg JavaScript function so the page shows the newly uploaded
        // image.
        webView.loadUrl("javascript:refreshimg()");
    }

    @Override
    public void waitingForLoading() {
        Toast.makeText(this, "请等待数据加载完成!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void alertPicUpload() {
        mainPresenter.alertChoosePhoto(this, true);
    }

    @Override
    public void showBigImage(String bigImageUrl) {
        Intent intent = new Intent(this, BigImageActivity.class);
        intent.putExtra("url", bigImageUrl);
        startActivity(intent);
    }

    @Override
    public void showUpdate(String updateUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("updateUrl", updateUrl);
        // The update URL travels in the bundle so that dialogOK, called back with this activity as
        // the DialogCallback, can read it when the user confirms.
        Utils.alertDialog("发现新版本,请升级!", bundle, this, this);
    }

    @Override
    public void score(Intent marketIntent) {
        startActivity(marketIntent);
    }

    @Override
    public void dialogOK(Bundle bundle) {
        // Opens the update address with a generic VIEW intent, so the system picks the app that
        // handles it.
        String updateUrl = bundle.getString("updateUrl");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(updateUrl));
        startActivity(intent);
    }
}
