/*
 * Wraps a blocking OkHttp call in an RxJava Observable that does nothing until subscribed, then
 * makes the request on the io scheduler and streams the body line by line.
 */
package worker;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import okio.BufferedSource;
import rx.Observable;
import rx.schedulers.Schedulers;

public class RxOkHttp {
    // Runs the call off the main thread when subscribed and emits each line of the answer's body.
    public static Observable<String> streamLines(OkHttpClient client, Request request) {
        return Observable.<String>create(subscriber -> {
            try {
                Response response = client.newCall(request).execute();
                // A non-successful answer closes its body, which releases the connection, and then
                // errors with the response attached; no lines are emitted.
                if (!response.isSuccessful()) {
                    response.body().close();
                    subscriber.onError(new FailedResponseException(response));
                    return;
                }
                try (BufferedSource source = response.body().source()) {
                    String line;
                    // The isUnsubscribed check stops reading once the subscriber leaves; the
                    // try-with-resources closes the source either way.
                    while (!subscriber.isUnsubscribed() && (line = source.readUtf8Line()) != null) {
                        subscriber.onNext(line);
                    }
                }
                subscriber.onCompleted();
            } catch (IOException e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io());
    }
}
