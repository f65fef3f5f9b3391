/*
 * Robolectric tests of the JavaScript interface that the WebView exposes, called as the page would
 * through Device.bridge. Scanning steps start the scanner for a result and answer it through
 * Device.scan. The tests then read the last loaded URL, the static Common.Barcode, files on
 * external storage and started intents.
 */
package com.app.tw.siruba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.util.Base64;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import worker.Common;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * OpenCamera on this page is expected to start the scanner every time, even when
     * Common.Barcode already holds a serial, and the repeated scans below rely on that.
     */
    private static final String SCAN_PAGE = "http://app-server.example/App/Product/ScanQrCode/";
    /**
     * A PDF header line, enough to compare saved bytes against.
     */
    private static final byte[] PDF = "%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII);
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        // Cleared because it is static and would carry one test's serial into the next.
        Common.Barcode = null;
        activity = Device.launch(Device.PERMISSIONS);
    }

    private String lastLoaded() {
        return shadowOf(Device.web(activity)).getLastLoadedUrl();
    }

    @Test
    public void openCameraScansAndHandsTheBarcodeToThePage() {
        Device.bridge(activity).OpenCamera(SCAN_PAGE);
        ShadowActivity.IntentForResult scanner = Device.scan(activity, "http://qr.siruba.com/?SN1001");
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        assertEquals(CaptureActivityAnyOrientation.class.getName(), scanner.intent.getComponent().getClassName());
        // The text after the query mark is expected under the product info path, inside a
        // TransferDataR call.
        assertEquals("javascript:TransferDataR(\"/SirubaApp/Product/ProductInfo/SN1001\")", lastLoaded());
        Device.bridge(activity).OpenCamera(SCAN_PAGE);
        Device.scan(activity, "http://qr.siruba.com/?SN\"1%22");
        // A quote in the scanned text must arrive escaped as \" and a percent sign re-encoded as
        // %25, so %22 reaches the script as %2522 rather than as a second quote.
        assertEquals("javascript:TransferDataR(\"/SirubaApp/Product/ProductInfo/SN\\\"1%2522\")", lastLoaded());
    }

    @Test
    public void aDataMatrixGivesItsSerialAndOtherTextsNothing() {
        Device.bridge(activity).OpenCamera(SCAN_PAGE);
        // A link with an /m/sn/ segment yields the part after it.
        Device.scan(activity, "https://dm.example/m/sn/SN1002");
        assertEquals("javascript:TransferDataR(\"/SirubaApp/Product/ProductInfo/SN1002\")", lastLoaded());
        Device.bridge(activity).OpenCamera(SCAN_PAGE);
        Device.scan(activity, "https://other.example/m/SN1003");
        Device.bridge(activity).OpenCamera(SCAN_PAGE);
        // Neither this text nor the one above sets a serial: one lacks the sn segment and the
        // other the query mark, so Common.Barcode keeps SN1002.
        Device.scan(activity, "http://qr.siruba.com/SN1003");
        assertEquals("SN1002", Common.Barcode);
        Device.bridge(activity).OpenCamera(SCAN_PAGE);
        // Showing the dialog again proves that a cancelled scan, null text, dismisses it.
        ShadowDialog.getLatestDialog().show();
        Device.scan(activity, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openCameraElsewhereSendsTheBarcodeOrScans() {
        // With no barcode known, a page other than the scan page starts the scanner; once
        // Common.Barcode is set, the same call appends the serial to the page path and starts
        // nothing.
        Device.bridge(activity).OpenCamera("/SirubaApp/Product/Manual/");
        assertEquals(CaptureActivityAnyOrientation.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        Common.Barcode = "SN1001";
        Device.bridge(activity).OpenCamera("/SirubaApp/Product/Manual/");
        assertEquals("javascript:TransferDataR(\"/SirubaApp/Product/Manual/SN1001\")", lastLoaded());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The serial SN\1" must reach the script as SN\\1\", with each backslash and quote
        // preceded by a backslash.
        Common.Barcode = "SN\\1\"";
        Device.bridge(activity).OpenCamera("/SirubaApp/Product/Manual/");
        assertEquals("javascript:TransferDataR(\"/SirubaApp/Product/Manual/SN\\\\1\\\"\")", lastLoaded());
    }

    @Test
    public void theScannerScreenOpensWithTheCaptureLayout() {
        Device.bridge(activity).OpenCamera(SCAN_PAGE);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Builds the scanner from the very intent OpenCamera started, to check that it inflates
        // the ZXing barcode view.
        CaptureActivityAnyOrientation scanner = Robolectric.buildActivity(CaptureActivityAnyOrientation.class, scan).setup().get();
        assertNotNull(scanner.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner));
    }

    @Test
    public void aBase64LinkIsSavedAsAPdfAndOpened() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "SirubaPDF");
        File old = new File(folder, "siruba_old.pdf");
        // The older PDF must be gone after the save, leaving exactly one file that holds the
        // decoded bytes.
        assertTrue(old.createNewFile());
        Device.bridge(activity).OpenHrefLink("data:application/pdf;base64," + Base64.encodeToString(PDF, Base64.NO_WRAP));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(PDF, Files.readAllBytes(saved[0].toPath()));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer must get the file through the app's content provider, not as a file URI.
        assertEquals("content://com.app.tw.siruba.provider/SirubaPDF/" + saved[0].getName(), view.getDataString());
    }

    @Test
    public void anotherLinkLoadsItsPage() {
        // A /Product/ path must set Common.Barcode to its last segment and load it on baseUrl;
        // /Home loads nothing, so the earlier URL stays.
        Device.bridge(activity).OpenHrefLink("/Product/SN1001");
        assertEquals("SN1001", Common.Barcode);
        assertEquals(Common.baseUrl + "/Product/SN1001", lastLoaded());
        Device.bridge(activity).OpenHrefLink("/Home");
        assertEquals(Common.baseUrl + "/Product/SN1001", lastLoaded());
    }

    @Test
    public void fileDownSavesUnderItsNameAndRefusesAWayOut() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        String data = Base64.encodeToString(PDF, Base64.DEFAULT);
        // The name is used as given under external storage, but a name that climbs out with ../
        // must not create the file in the parent directory.
        Device.bridge(activity).FileDown("", data, "manual.pdf");
        assertArrayEquals(PDF, Files.readAllBytes(new File(storage, "manual.pdf").toPath()));
        Device.bridge(activity).FileDown("", data, "../manual.pdf");
        assertFalse(new File(storage.getParentFile(), "manual.pdf").exists());
    }

    @Test
    public void theLoadingDialogAndToastFollowThePage() {
        // DisableLoading hides the latest dialog and ShowLoading shows it again; showToast must
        // toast a fixed 123.
        Device.bridge(activity).DisableLoading();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Device.bridge(activity).ShowLoading();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Device.bridge(activity).showToast();
        assertEquals("123", ShadowToast.getTextOfLatestToast());
    }
}
