/*
 * The app's start in its host, Robolectric standing for the device; not a test, so the test run leaves it out.
 * README: mvn -q test -Dtest=StartApp -Dscan="TEXT ..."
 * It starts the server stand-in (stubs/appserver) on loopback and points Common's URLs at it, launches the
 * manifest's launcher activity with the permissions that it asks for granted, then for each text does what the
 * page and the camera do for RegisterQr, and prints what the WebView was last told to load and any toast.
 */
import static org.robolectric.Shadows.shadowOf;

import com.app.tw.siruba.Device;
import com.app.tw.siruba.MainActivity;
import com.sun.net.httpserver.HttpServer;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import worker.Common;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer server = AppServer.start(0, AppServer.DATA);
        String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Common.apiBaseUrl = host + "AppManagerment/";
        Common.baseUrl = host + "App";
        MainActivity activity = Device.launch(Device.PERMISSIONS);
        System.out.println("started " + activity.getLocalClassName() + ", WebView: " + shadowOf(Device.web(activity)).getLastLoadedUrl());
        for (String text : System.getProperty("scan", "").trim().split("\\s+")) {
            if (text.isEmpty()) {
                continue;
            }
            ShadowToast.reset();
            Device.bridge(activity).RegisterQr();
            Device.scan(activity, text);
            Device.awaitLoaded();
            String toast = ShadowToast.getTextOfLatestToast();
            System.out.println(text + " -> WebView: " + shadowOf(Device.web(activity)).getLastLoadedUrl()
                    + (toast == null ? "" : ", toast: " + toast));
        }
        server.stop(0);
    }
}
