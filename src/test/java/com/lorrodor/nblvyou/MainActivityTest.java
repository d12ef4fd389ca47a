/*
 * Drives MainActivity under Robolectric and checks how its WebView reacts: the start address, what
 * its WebViewClient does with each link scheme, which origin is granted geolocation, and what Back
 * does. The helpers fetch the WebView and hand a link straight to the client's
 * shouldOverrideUrlLoading, then run the main looper so that posted work settles before any
 * assertion. Robolectric's shadows record loaded addresses, started intents, dialogs and toasts,
 * and the tests read these back. UploadTest and StartApp reuse the static helpers.
 */
package com.lorrodor.nblvyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrodor.nblvyou.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static WebView webView(MainActivity activity) {
        return (WebView) activity.findViewById(R.id.main_webview);
    }

    /**
     * Feeds the address to the client as if the page had followed a link. The return value is
     * ignored; only the recorded effects are checked.
     */
    static void openLink(MainActivity activity, String url) {
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, url);
        // Running the main looper lets dialogs, toasts and loads that the client posts take place
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(AlertDialog dialog) {
        // The positive button's click handler is what starts the activity, so idling afterwards
        // makes sure the started intent is recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startOpensLoginPageWithMacOrTheGivenUrl() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String mac = Utils.getLocalMacAddressFromIp(activity);
        // The address must be a whole number of lowercase hex pairs with no separators. The value
        // is passed as the failure message so a mismatch shows what came back.
        assertTrue(mac, mac.matches("([0-9a-f]{2})*"));
        // With no "url" extra, the login page is loaded with the address appended as hyuid.
        assertEquals("http://app.tour-site.example/web/mobile/login.html?hyuid=" + mac,
                shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(webView(activity).getSettings().getJavaScriptEnabled());
        assertTrue(webView(activity).getSettings().getDomStorageEnabled());

        // A "url" extra on the starting intent replaces the default login address.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("url", "http://app.tour-site.example/web/mobile/order.html");
        MainActivity withUrl = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        assertEquals("http://app.tour-site.example/web/mobile/order.html",
                shadowOf(webView(withUrl)).getLastLoadedUrl());
    }

    @Test
    public void pageLinksLoadDialUpdateAndScore() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        openLink(activity, "http://app.tour-site.example/web/mobile/index.html");
        assertEquals("http://app.tour-site.example/web/mobile/index.html",
                shadowOf(webView(activity)).getLastLoadedUrl());

        // A tel: link first asks the user. Only confirming starts ACTION_DIAL, and the data is the
        // same tel: URI.
        openLink(activity, "tel:10086");
        AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定拨打电话:10086吗?", shadowOf(dial).getMessage().toString());
        confirm(dial);
        Intent dialIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dialIntent.getAction());
        assertEquals("tel:10086", dialIntent.getDataString());

        // Everything after "url=" is expected to be kept whole, including its own "?" and "&v=2".
        // Confirming opens that address with ACTION_VIEW.
        openLink(activity, "updateapp://version=9.9&url=http://x.example/get?file=a.apk&v=2");
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本,请升级!", shadowOf(update).getMessage().toString());
        confirm(update);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://x.example/get?file=a.apk&v=2", view.getDataString());

        // An update offer naming the installed version, and one whose address is a file: URI, both
        // show no dialog.
        openLink(activity, "updateapp://version=" + Utils.getVersionName(activity) + "&url=http://x.example/a.apk");
        openLink(activity, "updateapp://version=9.9&url=file:///sdcard/a.apk");
        // The same object proves that neither link opened a new dialog.
        assertSame(update, ShadowAlertDialog.getLatestAlertDialog());

        openLink(activity, "loginsuccess://");
        assertEquals("http://app.tour-site.example/web/mobile/index.html",
                shadowOf(webView(activity)).getLastLoadedUrl());

        openLink(activity, "score://");
        // The first queued start is the store page for this package.
        assertEquals("market://details?id=com.lorrodor.nblvyou",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void geolocationIsGrantedToTheSiteOnly() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        Map<String, Boolean> granted = new HashMap<>();
        // Stands in for the WebView's callback. It records the allow flag per origin and ignores
        // retain.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> granted.put(origin, allow);
        chrome.onGeolocationPermissionsShowPrompt("http://app.tour-site.example/", callback);
        chrome.onGeolocationPermissionsShowPrompt("http://other.example/", callback);
        assertEquals(true, granted.get("http://app.tour-site.example/"));
        assertEquals(false, granted.get("http://other.example/"));
    }

    @Test
    public void backToastsOnRootPageAndGoesBackElsewhere() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Only the key-down event is sent, which is what onKeyDown handles.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // On the first page, Back is consumed and shows the exit hint instead of finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Clearing the toast lets the null check at the end prove that the second Back showed
        // none.
        ShadowToast.reset();
        // The test builds a two-entry history itself, the start page and then the detail page, so
        // the WebView can go back.
        shadowOf(webView(activity)).pushEntryToHistory(shadowOf(webView(activity)).getLastLoadedUrl());
        openLink(activity, "http://app.tour-site.example/web/mobile/detail.html");
        shadowOf(webView(activity)).pushEntryToHistory("http://app.tour-site.example/web/mobile/detail.html");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Exactly one goBack call, with no toast, means Back went back in the page's history.
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
