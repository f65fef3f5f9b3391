/*
 * Hosts one WebView that loads Common.baseUrl and runs the app's pages, with one progress dialog
 * shown while pages load and while scan lookups run. onCreate requests camera and storage
 * permissions and creates a SirubaPDF folder on external storage. It then wires a WebView client:
 * mailto, video and DownloadFile links go to outside apps, and a failed load hides the WebView and
 * records its URL for the refresh button. It also adds a download listener and the JSInterface
 * bridge. Scans started from the page come back through onActivityResult: request code 1117 checks
 * the code over the network before calling page JavaScript, while other zxing scans push the code
 * straight into TransferDataR. State is shared with WebViewInterface through the static fields of
 * Common (FailingUrl, Barcode, Href, currentActivity) and the single dialog.
 */
package com.app.tw.siruba;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;

import worker.Common;
import worker.Downloader;
import worker.NetworkWorker;

public class MainActivity extends AppCompatActivity {
    private int SCANNER_REQUEST_CODE = 9800;
    private WebView SirubaWebView;
    private ImageView refreshBtn;
    private Button button;
    /**
     * One indeterminate dialog for the whole activity: shown on each page start and by the refresh
     * button, dismissed when a page finishes and after scan lookups, and also handed to
     * WebViewInterface so page script can show and hide it.
     */
    private ProgressDialog dialog;

    /**
     * Created in findViews after NetworkWorker.init; only the request code 1117 branch of
     * onActivityResult uses it, for the sold-count and product lookups.
     */
    private NetworkWorker networkWorker;

    /**
     * Request code sent with the camera and both storage permissions, and the only code
     * onRequestPermissionsResult acts on.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA_AND_STORAGE = 100;

    public interface InterfaceLinserTest {
        public void myinterface();
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout.
     * Besides finding views it starts the first load of Common.baseUrl, publishes this activity as
     * Common.currentActivity so scans launched from WebViewInterface report back to
     * onActivityResult here, shows the loading dialog and prepares NetworkWorker.
     */
    private void findViews() {
        // Cleared first because onPageFinished only reveals the WebView while FailingUrl is empty;
        // a value left over in this shared field would keep the page hidden.
        Common.FailingUrl = "";
        button = findViewById(R.id.button);
        SirubaWebView = findViewById(R.id.SirubaWebView);
        refreshBtn = findViewById(R.id.refreshBtn);
        SirubaWebView.loadUrl(Common.baseUrl);
        SirubaWebView.getSettings().setUseWideViewPort(true);
        SirubaWebView.getSettings().setLoadWithOverviewMode(true);
        // JavaScript is needed both for the page to call JSInterface and for the javascript: URLs
        // this activity loads after a scan.
        SirubaWebView.getSettings().setJavaScriptEnabled(true);


        Common.currentActivity = this;

        // Shown at once to cover the first page load; onPageFinished dismisses it and
        // onPageStarted shows it again for later navigations.
        dialog = ProgressDialog.show(this, "讀取中", "請稍等...", true);
        // init is called on the class before the instance used for the lookups is created.
        NetworkWorker.init();
        networkWorker = new NetworkWorker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        findViews();

        //檢查權限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage("需要的權限")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Accepting the rationale sends the same three-permission request
                                // as the direct branch below.
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_CAMERA_AND_STORAGE);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the rationale closes the activity without asking.
                                finish();
                            }
                        }).show();
            } else {

                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_CAMERA_AND_STORAGE);
                //*** 要在onRequestPermissionsResult設定按下權限管理內的允許,不允許...要做的事
                // MY_PERMISSIONS_REQUEST_CAMERA_AND_STORAGE是自訂的常數，之後會用到
            }
        }
        //建立pdf資料夾
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SirubaPDF";
        File direct = new File(path);
        // mkdirs returns false both when the folder already exists and when it cannot be made;
        // either case is only logged.
        boolean success = direct.mkdirs();
        if (!success) {
            Log.i("Test", "This path is already exist: " + direct.getAbsolutePath());
        }
        String fileName = "test.txt";
        File file = new File(path+"/"+fileName);
        try {
            // The file is only created once write permission is already held. Because the request
            // above is answered asynchronously, on a first launch this is skipped and the file is
            // made on a later launch.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                success = file.createNewFile();
                if (!success) {
                    Log.i("Test", "This file is already exist: " + file.getAbsolutePath());
                }
            }

        } catch (Exception e) {
            e.printStackTrace(); //如果終端機打印出此條訊息，表明沒有建立文件成功
        }
        // Reloads the URL recorded by onReceivedError and then clears it, so that when the retried
        // load finishes onPageFinished shows the WebView again.
        refreshBtn.setOnClickListener((view) -> {
            dialog.show();
            SirubaWebView.loadUrl(Common.FailingUrl);
            Common.FailingUrl = "";
        });

        SirubaWebView.setWebChromeClient(new WebChromeClient());
        SirubaWebView.setWebViewClient(new WebViewClient() {
            // Always returns true, so the WebView never follows a link by itself. Mailto links
            // open a mail app through ACTION_SENDTO, and URLs containing "watch?" or
            // "/DownloadFile/" go to an outside viewer through ACTION_VIEW. Everything else is
            // loaded in this WebView by hand, which fires onPageStarted and the dialog again.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse(url));
                    startActivity(mIntent);
                } else if (url.contains("watch?")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else if (url.contains("/DownloadFile/")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    view.loadUrl(url); // 在目前的webview中開啟
                }
                return true;
            }
            // Names the file from the current time to the second and creates an empty file of that
            // name in SirubaPDF, since both branches end in createNewFile. Downloader.DownloadFile
            // then writes the url into it and showPdf opens it. Two calls within one second reuse
            // the same name.
            public void cargaDescripcion(WebView view,String url) {
                Date date = new Date() ;
                String fileName="siruba_"+ new SimpleDateFormat("yyyyMMddHHmmss").format(date)+".pdf";
                Log.d("CargaDescripcion", "Antes del directorio");
                String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                File directory = new File(storagePath, "SirubaPDF");
                directory.mkdir();
                File file = new File(directory, fileName);
                try {
                    if (file.exists()) {
                        Log.d("CargaDescripcion", "File 1 not detected, creating new...");
                        file.createNewFile();
                    }else{
                        Log.d("CargaDescripcion", "File 1 detected, deleting it and creating new...");
                        file.delete();
                        file.createNewFile();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                Downloader.DownloadFile(url,file);
                Log.d("CargaDescripcion", "Despues de descargarlo");

                showPdf(fileName);
            }
            // Rebuilds the path cargaDescripcion used and hands it to a PDF viewer as a content
            // URI from the FileProvider whose authority is the package name plus ".provider"; the
            // read-grant flag lets the viewer open that URI.
            public void showPdf(String fileName) {
                Log.d("showPdf", "Entramos en show pdf");
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SirubaPDF/" + fileName);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(MainActivity.this, getApplicationContext().getPackageName() + ".provider", file), "application/pdf");
                startActivity(intent);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // the default implementation cancels the load on an invalid certificate
                super.onReceivedSslError(view, handler, error);
                error.getCertificate();
            }

            // The shared dialog is shown for every navigation; super is only reached if the dialog
            // was never created.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (dialog != null) {
                    dialog.show();
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            // After a failure the WebView stays hidden, because onReceivedError has set
            // FailingUrl; only a retry through the refresh button, which clears it, brings the
            // page back.
            @Override
            public void onPageFinished(WebView view, String url) {
                dialog.dismiss();
                if (Common.FailingUrl.equals("")) {
                    SirubaWebView.setVisibility(View.VISIBLE);
                }
            }

            // Newer API form of the error callback; it forwards code, description and URL to the
            // four-argument overload so both forms record the failure in one place.
            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                onReceivedError(view,
                        rerr.getErrorCode(), rerr.getDescription().toString(),
                        req.getUrl().toString());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The recorded URL is what the refresh button reloads.
                Common.FailingUrl = failingUrl;
                SirubaWebView.setVisibility(View.GONE);
            }
        });
        SirubaWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    if (fileName.endsWith("mpg") || fileName.endsWith("mp4")) {
                        intent.setDataAndType(uri, "video/*");
                    } else if (fileName.endsWith("mp3")) {
                        intent.setDataAndType(uri, "audio/*");
                    } else if (fileName.endsWith("bmp") || fileName.endsWith("gif")
                            || fileName.endsWith("jpg") || fileName.endsWith("png")) {
                        intent.setDataAndType(uri, "image/*");
                    } else if (fileName.endsWith("txt") || fileName.endsWith("html")) {
                        intent.setDataAndType(uri, "text/*");
                    } else if (fileName.endsWith("pdf")) {
                        intent.setDataAndType(uri, "application/*");
                    } else {    //other undefined file
                        intent.setDataAndType(uri, "application/*");
                    }

                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Shows the default locale's identifier, such as zh_TW, as a long toast.
        button.setOnClickListener((view) -> {
            Toast.makeText(this, Locale.getDefault().toString(), Toast.LENGTH_LONG).show();
        });

        // Exposed to page script as window.JSInterface; it gets this WebView and the same dialog,
        // so page script can drive the loading indicator and get scan results pushed back into the
        // page.
        SirubaWebView.addJavascriptInterface(new WebViewInterface(MainActivity.this, SirubaWebView, dialog), "JSInterface");

    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA_AND_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    finish();
                }
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and leaves the activity only when there is
        // none.
        if (SirubaWebView.canGoBack()) {
            SirubaWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Parsed up front but used only after the 1117 branch; IntentIntegrator returns null for
        // any request code other than its own, which sends those results to super.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        String scanContent = "";

        // 1117 is the code RegisterQr starts its scan with. This branch checks the product over
        // the network before handing it to the page, and it always returns before the
        // IntentIntegrator path below.
        if (requestCode == 1117) {
            if (resultCode == Activity.RESULT_OK) {

                String scanResult = data.getStringExtra("SCAN_RESULT");
                String[] qrParts = scanResult.replace('$', '=').split("=");
                String[] pathParts = scanResult.split("/");
                if (qrParts.length > 1 && qrParts[0].contains("qr.siruba.com")) {
                    scanContent = qrParts[1];
                }
                if (pathParts.length > 5 && pathParts[4].equals("sn")) {    //datamatrix
                    scanContent = pathParts[5];
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled scan leaves scanContent empty, so after this dismiss the else branch
                // below also dismisses and shows the failure toast.
                dialog.dismiss();
            }
            if(!scanContent.equals("")){
                dialog.show();

                // A final copy is needed because scanContent is reassigned above and so cannot be
                // captured by the lambdas.
                final String code = scanContent;

                // Two chained lookups, each observed on the main thread because the callbacks
                // touch the dialog, toasts and WebView. Response code 9994 from the sold-count
                // request reports a duplicate registration to the page, 0 goes on to the product
                // request, and any other code or a network error ends in a toast.
                networkWorker.RequestSoldRecordCount(scanContent)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                    (responseSoldCount) -> {
                                        if(responseSoldCount.getResponseCode() ==  9994){
                                            dialog.dismiss();
                                            SirubaWebView.loadUrl("javascript:TransferErrorMsg(\"此產品重復註冊！\")");
                                            return;
                                        }
                                        if(responseSoldCount.getResponseCode().intValue() == 0) {
                                            networkWorker.RequestProduct(code)
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe((responseProduct) -> {
                                                        dialog.dismiss();
                                                        if (responseProduct.getResponseCode().intValue() == 0) {
                                                            if (responseProduct.getResponseData() != null) {
                                                                // The page receives barcode and cat2 joined by '_',
                                                                // passed through Common.JsString before being placed
                                                                // inside the quoted script argument; a null
                                                                // ResponseData is treated as a failed query.
                                                                SirubaWebView.loadUrl("javascript:TransferRegisterData(\"" + Common.JsString(responseProduct.getResponseData().getBarcode() + "_" + responseProduct.getResponseData().getCat2()) + "\")");
                                                            } else {
                                                                Toast.makeText(this, "查詢失敗!", Toast.LENGTH_LONG).show();
                                                            }
                                                        } else {
                                                            Toast.makeText(this, "查詢失敗!", Toast.LENGTH_LONG).show();
                                                        }
                                                    }, (e) -> {
                                                        dialog.dismiss();
                                                        Toast.makeText(this, "網路異常!", Toast.LENGTH_LONG).show();
                                                    });
                                        } else {
                                            dialog.dismiss();
                                            Toast.makeText(this, "查詢失敗!", Toast.LENGTH_LONG).show();
                                        }
                                    },(e) -> {
                                        dialog.dismiss();
                                        Toast.makeText(this, "網路異常!", Toast.LENGTH_LONG).show();
                                    });

            }
            else{
                dialog.dismiss();
                Toast.makeText(this,"查詢失敗!",Toast.LENGTH_LONG).show();
            }
            return;
        }


        // Reached for scans started by IntentIntegrator; a null getContents means the user left
        // the scanner, so only the dialog is closed.
        if (scanningResult != null) {
            if (scanningResult.getContents() == null) {
                dialog.dismiss();
            } else {
                // Unlike the 1117 branch, this splits on '?', so everything after the first '?'
                // (with '$' already turned to '=') is kept whole: 'A?k$v' becomes [A, k=v] and the
                // barcode is k=v.
                String[] qrParts = scanningResult.getContents().replace('$', '=').split("[?]");

                String[] pathParts = scanningResult.getContents().split("/");
                if (qrParts.length > 1 && qrParts[0].contains("qr.siruba.com")) {
                    scanContent = qrParts[1];    //取代後的編碼
                    // Kept in Common.Barcode so a later OpenCamera call from the page can reuse it
                    // without scanning; the page gets Common.Href, set by OpenCamera before the
                    // scan, followed by the barcode.
                    Common.Barcode = scanContent;
                    SirubaWebView.loadUrl("javascript:TransferDataR(\"" + Common.JsString(Common.Href + Common.Barcode) + "\")");
                }
                // The data-matrix path check is independent of the QR check, so text matching both
                // sends TransferDataR twice, the second time with the path value.
                if (pathParts.length > 5){
                    if (pathParts[4].equals("sn")) {    //datamatrix
                        scanContent = pathParts[5];
                        Common.Barcode = scanContent;
                        SirubaWebView.loadUrl("javascript:TransferDataR(\"" + Common.JsString(Common.Href + Common.Barcode) + "\")");
                    }
                 }
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every orientation case is empty; only the superclass call has any effect.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
            case Configuration.ORIENTATION_SQUARE:
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                break;
        }
    }


}
