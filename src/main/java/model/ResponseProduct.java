/*
 * Gson target for a product answer: a numeric response code and a ResponseData payload, each read
 * through its getter.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class ResponseProduct {
    @SerializedName("ResponseCode")
    private Integer responseCode;
    @SerializedName("ResponseData")
    private ResponseData responseData;


    public Integer getResponseCode() {
        return responseCode;
    }

    public ResponseData getResponseData() {
        return responseData;
    }
}
