/*
 * Tests two worker helpers without the app screen. The barcode bitmap generator is checked by
 * counting colour changes along its middle row. The two download paths are checked by writing a
 * base64 data URL to external storage and comparing the bytes.
 */
package com.app.tw.siruba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import worker.BarCodeWorker;
import worker.DownLoadThread;
import worker.Downloader;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private static final byte[] DATA = "%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII);
    /**
     * The assertions below require this to decode to exactly DATA.
     */
    private static final String DATA_URL = "data:application/pdf;base64,JVBERi0xLjQK";

    @Test
    public void barcodeGenerateDrawsCode39() {
        Bitmap bars = new BarCodeWorker().BarcodeGenerate("SN1001", 300, 80);
        assertEquals(300, bars.getWidth());
        assertEquals(80, bars.getHeight());
        // The left edge is white margin, so the count of changes starts from a known colour.
        assertEquals(Color.WHITE, bars.getPixel(0, 40));
        int changes = 0;
        for (int x = 1; x < 300; x++) {
            changes += bars.getPixel(x, 40) != bars.getPixel(x - 1, 40) ? 1 : 0;
        }
        assertEquals(80, changes); // *SN1001*: 8 characters of 9 bars and spaces, 7 gaps, between white margins
    }

    @Test
    public void downloadsWriteTheDecodedData() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "saved.pdf");
        Downloader.DownloadFile(DATA_URL, file);
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
        // run() is called directly on the test thread, and it must write to a fixed file name.
        new DownLoadThread(DATA_URL).run();
        assertArrayEquals(DATA, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "csdn_client.apk").toPath()));
    }
}
