package study.pedagogy.partner.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope fields every API answer carries. A Java class so that Kotlin callers can use both
 * {@code res.isSuccess} and {@code res.isSuccess()}.
 */
public class BaseResponse {

    @SerializedName("responseCode")
    private Integer responseCode;

    @SerializedName("responseMessage")
    private String responseMessage;

    public Integer getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    /** True when responseCode is 2xx. */
    public boolean isSuccess() {
        return responseCode != null && responseCode >= 200 && responseCode < 300;
    }

    /** Same as {@link #isSuccess()}; the model shows nothing, showError is for the screens' own check. */
    public boolean isSuccess(boolean showError) {
        return isSuccess();
    }
}
