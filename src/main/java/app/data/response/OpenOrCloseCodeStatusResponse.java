/*
 * Response that adds an empty, field-less data object to code and message; toString prints it or
 * null.
 */
package app.data.response;

import androidx.annotation.NonNull;

public class OpenOrCloseCodeStatusResponse extends BaseResponse {

    private OpenOrCloseCodeStatusData data;

    @NonNull
    @Override
    public String toString() {
        return "OpenOrCloseCodeResponse{" +
                "data=" + data +
                '}';
    }

    private class OpenOrCloseCodeStatusData {


    }
}
