/*
 * Robolectric tests of QR registration against a local HTTP server built from the product data
 * file. Before each test the server starts on a free port and Common.apiBaseUrl is pointed at it.
 * register() drives one round, then waits for the loading dialog to close before reading the
 * WebView. The last test checks RxOkHttp on its own.
 */
package com.app.tw.siruba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpServer;

import appserver.AppServer;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.observers.TestSubscriber;
import worker.Common;
import worker.FailedResponseException;
import worker.RxOkHttp;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        server = AppServer.start(0, AppServer.DATA);
        Common.apiBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/AppManagerment/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    // The page calls RegisterQr(), the scanner answers with text; returns what the page was last told.
    private String register(String text) throws Exception {
        // Reset so that a toast from an earlier round cannot pass for this one's.
        ShadowToast.reset();
        MainActivity activity = Device.launch(Device.PERMISSIONS);
        Device.bridge(activity).RegisterQr();
        ShadowActivity.IntentForResult scanner = Device.scan(activity, text);
        // Registration uses its own request code, unlike OpenCamera's IntentIntegrator code.
        assertEquals(1117, scanner.requestCode);
        assertEquals(CaptureActivityAnyOrientation.class.getName(), scanner.intent.getComponent().getClassName());
        Device.awaitLoaded();
        return shadowOf(Device.web(activity)).getLastLoadedUrl();
    }

    @Test
    public void anUnsoldProductGoesToThePage() throws Exception {
        assertEquals("javascript:TransferRegisterData(\"SN1001_OV\")", register("http://qr.siruba.com/?id=SN1001"));
    }

    @Test
    public void soldUnknownUnreadableAndOffline() throws Exception {
        // A sold serial gets an error message call. An unknown one falls back to baseUrl with the
        // failure toast, and so do texts lacking an id query and a cancelled scan.
        assertEquals("javascript:TransferErrorMsg(\"此產品重復註冊！\")", register("https://dm.example/m/sn/SN1002"));
        assertEquals(Common.baseUrl, register("http://qr.siruba.com/?id=SN9999"));
        assertEquals("查詢失敗!", ShadowToast.getTextOfLatestToast());
        register("SN1001");
        assertEquals("查詢失敗!", ShadowToast.getTextOfLatestToast());
        register("http://qr.siruba.com/SN1001");
        assertEquals("查詢失敗!", ShadowToast.getTextOfLatestToast());
        register(null);
        assertEquals("查詢失敗!", ShadowToast.getTextOfLatestToast());
        // The new handler answers ResponseCode 9999 to every call, which must close the dialog and
        // show the failure toast.
        server.removeContext("/");
        server.createContext("/", exchange -> {
            byte[] answer = "{\"ResponseCode\":9999}\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        register("http://qr.siruba.com/?id=SN1001");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("查詢失敗!", ShadowToast.getTextOfLatestToast());
        // Once the server is stopped the connection fails, and a different toast is expected.
        server.stop(0);
        register("http://qr.siruba.com/?id=SN1001");
        assertEquals("網路異常!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerThatFailsEndsInFailedResponseException() {
        TestSubscriber<String> lines = new TestSubscriber<>();
        // The server answers 404 for api/None, and the Observable must report that as its first
        // error, with the response attached.
        RxOkHttp.streamLines(new OkHttpClient(), new Request.Builder().url(Common.apiBaseUrl + "api/None").build())
                .subscribe(lines);
        lines.awaitTerminalEvent();
        Throwable error = lines.getOnErrorEvents().get(0);
        assertTrue(error instanceof FailedResponseException);
        assertEquals(404, ((FailedResponseException) error).getRespData().code());
    }
}
