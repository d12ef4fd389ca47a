package com.lorrodor.nblvyou;

import static com.lorrodor.nblvyou.MainActivityTest.webView;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, and prints the address its WebView opened:
 * mvn -B -q test -Dtest=StartApp [-Durl=ADDRESS]. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The extra is set only when -Durl is given; otherwise the login page with the MAC is
        // opened.
        if (System.getProperty("url") != null) {
            intent.putExtra("url", System.getProperty("url"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Prints rather than asserts, so the run fails only if startup throws.
        System.out.println("WebView opened: " + shadowOf(webView(activity)).getLastLoadedUrl());
    }
}
