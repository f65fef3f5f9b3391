/*
 * Envelope for the sold-count reply: a numeric code, a message and a Boolean payload, each mapped
 * from a capitalized JSON key. All fields are boxed, so any key the server leaves out reads back
 * as null rather than 0 or false.
 */
package model;

import com.google.gson.annotations.SerializedName;

public class ResponseSoldCount {
    @SerializedName("EmulatorResult")
    private Integer emulatorResult;
    @SerializedName("ResponseCode")
    private Integer responseCode;
    @SerializedName("ResponseMessage")
    private String responseMessage;
    /**
     * The Boolean payload may be null, so test it with Boolean.TRUE.equals rather than unboxing it
     * directly.
     */
    @SerializedName("ResponseData")
    private Boolean responseData;
    @SerializedName("AttachData")
    private Object attachData;


    public Integer getEmulatorResult() {
        return emulatorResult;
    }

    public void setEmulatorResult(Integer emulatorResult) {
        this.emulatorResult = emulatorResult;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public Boolean getResponseData() {
        return responseData;
    }

    public void setResponseData(Boolean responseData) {
        this.responseData = responseData;
    }

    public Object getAttachData() {
        return attachData;
    }

    public void setAttachData(Object attachData) {
        this.attachData = attachData;
    }
}
