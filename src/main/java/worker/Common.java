package worker;

import android.app.Activity;
import android.app.Application;

public class Common extends Application {
    public static String apiBaseUrl = "http://app-server.example/AppManagerment/";
    public static String baseUrl = "http://app-server.example/App";
    public static String Barcode;
    public static String FailingUrl;
    public static String Href;
    public static Activity currentActivity;

    // Text for a "..." string in a javascript: URL: escapes the string's \ and ", and the URL's %.
    public static String JsString(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("%", "%25");
    }
}
