/*
 * Response that adds an empty data object to code and message; only toString reads it.
 */
package app.data.response;

import androidx.annotation.NonNull;

public class ForgetCodeResponse extends BaseResponse {

    private ForgetCodeData data;

    @NonNull
    @Override
    public String toString() {
        return "ForgetCodeResponse{" +
                "data=" + data +
                '}';
    }

    private class ForgetCodeData {

    }
}
