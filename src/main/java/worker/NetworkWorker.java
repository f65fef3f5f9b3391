/*
 * Posts a JSON body {"Key": key} to two product endpoints under Common.apiBaseUrl and turns each
 * reply into an Observable of parsed model objects. The client, media type and Gson instance are
 * static and set only by init(), so init() must run before either request method. Otherwise gson
 * is null and toJson throws NullPointerException. Both requests use 15-second connect and read
 * timeouts.
 */
package worker;

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.concurrent.TimeUnit;

import model.RequestByKey;
import model.ResponseProduct;
import model.ResponseSoldCount;

import rx.Observable;

public class NetworkWorker {
    private static MediaType mediaType;
    private static OkHttpClient client;
    private static Gson gson;

    /**
     * Calling this again replaces the shared client, so later requests use the new instance.
     */
    public static void init() {
        mediaType = MediaType.parse("application/json; charset=utf-8");
        client = new OkHttpClient();
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(15, TimeUnit.SECONDS);
        gson = new Gson();
    }

    public Observable<ResponseProduct> RequestProduct(String key) {

        RequestByKey requestByKey = new RequestByKey();
        requestByKey.setKey(key);
        String requestBodyJson = gson.toJson(requestByKey);
        RequestBody body = RequestBody.create(mediaType,requestBodyJson);
        Request request = new Request.Builder()
                .url( Common.apiBaseUrl+"api/Product/GetProduct/")
                .post(body)
                .build();
        // Each string emitted by RxOkHttp.streamLines is parsed separately into a ResponseProduct.
        return RxOkHttp.streamLines(client, request).map(s -> gson.fromJson(s, ResponseProduct.class));
    }

    public Observable<ResponseSoldCount> RequestSoldRecordCount(String key){
        RequestByKey requestByKey = new RequestByKey();
        requestByKey.setKey(key);
        String requestBodyJson = gson.toJson(requestByKey);
        RequestBody body = RequestBody.create(mediaType,requestBodyJson);
        Request request = new Request.Builder()
                .url( Common.apiBaseUrl+"api/Product/CountSold/")
                .post(body)
                .build();
        return RxOkHttp.streamLines(client, request).map(s -> gson.fromJson(s, ResponseSoldCount.class));
    }

}
