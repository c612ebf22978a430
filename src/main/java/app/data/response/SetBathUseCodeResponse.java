/*
 * Response that adds an empty data object to code and message; toString prints it or null.
 */
package app.data.response;

import androidx.annotation.NonNull;

public class SetBathUseCodeResponse extends BaseResponse {

    private SetBathUseData data;

    @NonNull
    @Override
    public String toString() {
        return "SetBathUseCodeResponse{" +
                "data=" + data +
                '}';
    }

    private class SetBathUseData {
    }
}
