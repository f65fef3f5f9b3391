package com.app.tw.siruba;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

// Does the device's part, and no more, for the tests and the start: launches the manifest's launcher activity,
// reaches the page's bridge and hands back the scanner's result (the camera is a device).
public final class Device {
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static MainActivity launch(String... granted) throws ClassNotFoundException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(granted);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(main, launcher).setup().get();
    }

    public static WebView web(Activity activity) {
        return activity.findViewById(R.id.SirubaWebView);
    }

    public static WebViewInterface bridge(Activity activity) {
        return (WebViewInterface) shadowOf(web(activity)).getJavascriptInterface("JSInterface");
    }

    // The scanner's answer to the activity that it was started for: the text scanned, or null for a cancelled scan.
    public static ShadowActivity.IntentForResult scan(Activity activity, String text) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = text == null ? null : new Intent().putExtra("SCAN_RESULT", text);
        shadowOf(activity).receiveResult(started.intent, text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        return started;
    }

    // Runs the main looper until the loading dialog is gone, as the server's answers arrive.
    public static void awaitLoaded() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 1000 && dialog.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
