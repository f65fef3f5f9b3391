/*
 * Robolectric tests of the main activity as a user meets it. Each test launches through Device,
 * with or without permissions granted. It then calls the WebView client, the download listener,
 * the buttons and the back key directly. Results are read from the shadows: loaded URLs, started
 * intents, dialogs, toasts and visibility.
 */
package com.app.tw.siruba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import worker.Common;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Set by launch() and read by the same test afterwards; every test launches its own activity.
     */
    private MainActivity activity;
    private WebView web;

    /**
     * Grants all permissions and returns the client the activity installed, so a test can fire its
     * callbacks as the WebView would.
     */
    private WebViewClient launch() throws Exception {
        activity = Device.launch(Device.PERMISSIONS);
        web = Device.web(activity);
        return shadowOf(web).getWebViewClient();
    }

    @Test
    public void startOpensTheWebApp() throws Exception {
        launch();
        // Common's static baseUrl must be exactly the first URL loaded, and the loading dialog
        // must already be up.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Common);
        assertEquals(Common.baseUrl, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getUseWideViewPort());
        assertTrue(web.getSettings().getLoadWithOverviewMode());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Device.bridge(activity) != null);
        // Startup is expected to leave a test.txt file in the PDF folder on the external storage
        // that Device.launch mounts.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SirubaPDF/test.txt").isFile());
    }

    @Test
    public void withoutCameraItAsksAndADenialCloses() throws Exception {
        // Nothing granted, so the activity must request all three permissions in the order of
        // Device.PERMISSIONS.
        MainActivity denied = Device.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertArrayEquals(Device.PERMISSIONS, request.requestedPermissions);
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
    }

    @Test
    public void theRationaleAsksOnOkAndClosesOnNo() throws Exception {
        // With a camera rationale due, the activity shows a dialog instead of requesting, and the
        // request only follows the positive button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        MainActivity asks = Device.launch();
        assertNull(shadowOf(asks).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(Device.PERMISSIONS, shadowOf(asks).getLastRequestedPermission().requestedPermissions);

        // A second launch shows the rationale again, and the negative button must finish that
        // activity.
        MainActivity closes = Device.launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closes.isFinishing());
    }

    @Test
    public void theDialogShowsWhileAPageLoads() throws Exception {
        WebViewClient client = launch();
        // Hiding the WebView first proves that onPageFinished makes it visible, not merely that it
        // stayed so.
        web.setVisibility(View.GONE);
        client.onPageStarted(web, Common.baseUrl, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(web, Common.baseUrl);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void aFailedPageIsLoadedAgainByRefresh() throws Exception {
        WebViewClient client = launch();
        String page = Common.baseUrl + "/Product";
        // A main-frame host-lookup error for a subpage must be remembered in Common.FailingUrl,
        // and the WebView must stay hidden after that page finishes.
        client.onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(page); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        client.onPageFinished(web, page);
        assertEquals(page, Common.FailingUrl);
        assertEquals(View.GONE, web.getVisibility());

        // Refresh must reload exactly the failed URL with the dialog showing, and a clean finish
        // then shows the WebView.
        activity.findViewById(R.id.refreshBtn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        client.onPageFinished(web, page);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void linksGoToTheirApps() throws Exception {
        WebViewClient client = launch();
        // A mailto link must start ACTION_SENDTO; the off-site link and the download path that
        // follow must open by ACTION_VIEW with the same URL.
        client.shouldOverrideUrlLoading(web, "mailto:service@example.com");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        for (String link : new String[]{"http://video.example/watch?v=1", Common.baseUrl + "/DownloadFile/7"}) {
            client.shouldOverrideUrlLoading(web, link);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link, view.getDataString());
        }
        // An ordinary page under baseUrl stays in the WebView and starts no activity.
        client.shouldOverrideUrlLoading(web, Common.baseUrl + "/Product");
        assertEquals(Common.baseUrl + "/Product", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aDownloadGoesToAViewer() throws Exception {
        launch();
        String file = Common.baseUrl + "/Files/manual.pdf";
        shadowOf(web).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file, view.getDataString());
        assertEquals("application/*", view.getType());
    }

    @Test
    public void backGoesBackInTheWebView() throws Exception {
        launch();
        // With history available, back must call goBack once and leave the activity running.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theLocaleButtonShowsTheLocale() throws Exception {
        launch();
        // The toast must equal Locale.getDefault().toString(), for example en_US.
        activity.findViewById(R.id.button).performClick();
        assertEquals(Locale.getDefault().toString(), ShadowToast.getTextOfLatestToast());
    }
}
