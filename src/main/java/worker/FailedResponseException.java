/*
 * Carries an OkHttp Response, and because it extends Throwable directly, a catch (Exception) block
 * will not catch it.
 */
package worker;

import com.squareup.okhttp.Response;

public class FailedResponseException extends Throwable {
    public Response getRespData() {
        return respData;
    }

    public void setRespData(Response respData) {
        this.respData = respData;
    }

    public Response respData;
    public FailedResponseException(Response r){
        setRespData(r);
    }
}
