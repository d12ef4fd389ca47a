/*
 * Runs GetHttpJson against a loopback server and records each callback as "name|json|success". Two
 * paths must call back normally: a GET and a POST. Two failure paths must show a toast and leave
 * the callback uncalled: an empty answer and no active network.
 */
package com.lorrodor.nblvyou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lorrodor.nblvyou.util.GetHttpJson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetHttpJsonTest {
    /** Answers "/empty" with nothing and anything else with the method and the request body. */
    HttpServer server;
    String base;
    final Context context = RuntimeEnvironment.getApplication();
    final List<String> calls = new ArrayList<>();
    final GetHttpJson http = new GetHttpJson();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress to build
        // base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/empty") ? new byte[0]
                    : (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body, so "/empty" gives a truly empty
            // response.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        http.setCallbackListener((name, json, isSuccess) -> calls.add(name + "|" + json + "|" + isSuccess));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getAndPostHandTheAnswerToTheCallback() throws Exception {
        http.httpJson(context, "list", base + "/list");
        TestHelp.waitFor(() -> calls.size() == 1);
        http.httpPostJson(context, "save", base + "/save", "id=12&uid=7");
        TestHelp.waitFor(() -> calls.size() == 2);
        // A GET sends no body, so its echo is "GET " with a trailing space. The POST echoes its
        // form string unchanged.
        assertEquals("list|GET |true", calls.get(0));
        assertEquals("save|POST id=12&uid=7|true", calls.get(1));
    }

    @Test
    public void emptyAnswerAndNoNetworkToastInsteadOfCallingBack() throws Exception {
        http.httpJson(context, "list", base + "/empty");
        TestHelp.waitFor(() -> "服务器出现异常".equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, httpPostJson must toast synchronously, which is why the next
        // assertion needs no wait.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        http.httpPostJson(context, "save", base + "/save", "id=12");
        assertEquals("无法连接网络!", ShadowToast.getTextOfLatestToast());
        // Sleeping and then draining the main looper gives any stray background callback time to
        // land before checking that none arrived.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, calls.size());
    }
}
