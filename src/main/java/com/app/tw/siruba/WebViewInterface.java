/*
 * Bridges page JavaScript to the app: MainActivity registers one instance as JSInterface, and the
 * annotated methods run on a WebView background thread, so those that touch the dialog or WebView
 * post through runOnUiThread. Scans are launched through zxing IntentIntegrator, so results arrive
 * in MainActivity.onActivityResult. OpenCamera and OpenHrefLink share the barcode and target path
 * with that activity through Common.Barcode and Common.Href. The remaining methods fetch a PDF
 * into the SirubaPDF folder and open it through FileProvider, or write base64 data to a named file
 * on external storage.
 */
package com.app.tw.siruba;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import worker.Common;
import worker.Downloader;

/**
 * Holds the activity, WebView and dialog that MainActivity created, so bridge calls can post UI
 * work and script calls back to the same page.
 */
public class WebViewInterface {

    private Activity activity;
    private WebView SirubaWebView;
    private ProgressDialog viewDialog;

    public WebViewInterface(Activity a, WebView web, ProgressDialog d) {
        activity = a;
        SirubaWebView = web;
        viewDialog = d;
    }

    @JavascriptInterface
    public void showToast() {
        Toast.makeText(activity, "123", Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void OpenCamera(String href) {
        // Stored first so TransferDataR can prefix it to the barcode. The indexOf test is greater
        // than 0, so a href that begins with the marker does not count as the registration flow.
        Common.Href = href;
        if (href.indexOf("Product/ScanQrCode/")>0){    //Main.html註冊流程
            Common.Href = "/SirubaApp/Product/ProductInfo/";
            IntentIntegrator integrator = new IntentIntegrator(Common.currentActivity);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
            integrator.setPrompt(" "); // 這裡是在掃描下方的文字
            integrator.setBeepEnabled(true);   //掃到的音效
            integrator.setOrientationLocked(true); //鎖定掃描方向
            integrator.initiateScan();
        }else{
            // Outside registration, a remembered non-empty barcode is sent to the page without
            // scanning, an empty one does nothing, and only a null one starts a scan.
            if(Common.Barcode != null){
                if(!Common.Barcode.equals("")){
                    // loadUrl has to run on the UI thread, while bridge calls arrive on a
                    // background thread.
                    activity.runOnUiThread(() -> {
                        SirubaWebView.loadUrl("javascript:TransferDataR(\"" + Common.JsString(Common.Href + Common.Barcode) + "\")");
                    });
                }
            }else{
                IntentIntegrator integrator = new IntentIntegrator(Common.currentActivity);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
                integrator.setPrompt(" "); // 這裡是在掃描下方的文字
                integrator.setBeepEnabled(true);   //掃到的音效
                integrator.setOrientationLocked(true); //鎖定掃描方向
                integrator.initiateScan();
            }

        }


    }
    @JavascriptInterface
    public void OpenHrefLink(String hlink) {
        // Links containing BASE64 in any letter case are fetched as a PDF. Otherwise the third
        // '/'-separated segment is taken as the barcode: '/Product/123/x' splits to [, Product,
        // 123, x] and stores 123, then Common.baseUrl plus the link is loaded. With fewer than
        // three segments, such as 'Product/123', nothing happens.
        if(hlink.toUpperCase().contains("BASE64")){
            cargaDescripcion(hlink);
        }
             else{
            String Check =hlink.split("/").length > 2 ? hlink.split("/")[2] : "";
            if(!Check.equals("")){
                Common.Barcode=hlink.split("/")[2];
                activity.runOnUiThread(() -> {
                    SirubaWebView.loadUrl(Common.baseUrl + hlink);
                });
            }
            }


    }
    /**
     * Every file already in SirubaPDF, including the test.txt MainActivity creates, is deleted
     * first so only the newest PDF is kept. The new name carries the current time to the second,
     * and both branches leave an empty file of that name for Downloader.DownloadFile to fill
     * before showPdf opens it.
     */
    public void cargaDescripcion(String url){
        Date date = new Date() ;
        String fileName="siruba_"+new SimpleDateFormat("yyyyMMddHHmmss").format(date)+".pdf";
        Log.d("CargaDescripcion", "Antes del directorio");
        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File directory = new File(storagePath,"SirubaPDF");
        if(directory.isDirectory()){
            String[] children = directory.list();
            for (int i = 0; i < children.length; i++){
                new File(directory, children[i]).delete();
            }
        }
        directory.mkdir();
        File file = new File(directory, fileName);
        try{
            if (file.exists()) {
                Log.d("CargaDescripcion", "File 1 not detected, creating new...");
                file.createNewFile();
            }else{
                Log.d("CargaDescripcion", "File 1 detected, deleting it and creating new...");
                file.delete();
                file.createNewFile();
            }

        }
        catch (IOException e){
            e.printStackTrace();
        }
        Downloader.DownloadFile(url,file);
        Log.d("CargaDescripcion", "Despues de descargarlo");

        showPdf(fileName);
    }
    /**
     * The path must match the one cargaDescripcion wrote. getUriForFile throws
     * IllegalArgumentException unless a FileProvider with the package name plus ".provider"
     * authority covers the file.
     */
    public void showPdf(String fileName) {
        Log.d("showPdf", "Entramos en show pdf");
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SirubaPDF/"+fileName);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileProvider.getUriForFile(activity,activity.getApplicationContext().getPackageName()+".provider",file),"application/pdf");
        activity.startActivity(intent);
    }

    /**
     * Builds the scan intent itself and starts it with request code 1117 instead of calling
     * initiateScan, so the result takes MainActivity's network-checked registration branch rather
     * than the IntentIntegrator branch.
     */
    @JavascriptInterface
    public void RegisterQr() {
        IntentIntegrator integrator = new IntentIntegrator(Common.currentActivity);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setPrompt(" "); // 這裡是在掃描下方的文字
        integrator.setBeepEnabled(true);   //掃到的音效
        integrator.setOrientationLocked(true); //鎖定掃描方向
        Intent intent = integrator.createScanIntent();
        activity.startActivityForResult(intent, 1117);
    }

    @JavascriptInterface
    public void ShowLoading() {

        activity.runOnUiThread(()->{
            viewDialog.show();
        });
    }

    @JavascriptInterface
    public void DisableLoading() {
        activity.runOnUiThread(()->{
            viewDialog.dismiss();
        });
    }

    /**
     * Canonical paths resolve '..' and symbolic links before the prefix test, and the appended
     * separator keeps a sibling such as /sdcard2 from matching /sdcard. For example, a name of
     * '../x' resolves outside the directory and yields false.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    @JavascriptInterface
    public void FileDown(String url, String base64, String name) {
        InputStream inputStream = null;
        byte[] data;
        FileOutputStream outputStream = null;
        try {

            data = Base64.decode(base64, Base64.DEFAULT);
            inputStream = new ByteArrayInputStream(data);
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdCardDir = Environment.getExternalStorageDirectory();
                File file = new File(sdCardDir, name);
                if (!isInsideDirectory(sdCardDir, file)) {
                    throw new IOException("Invalid file name: " + name);
                }
                outputStream = new FileOutputStream(file);
            }
            int read = 0;
            byte[] bytes = new byte[1024];

            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failing close on one still lets the other
            // close.
            try {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
