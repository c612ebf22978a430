/*
 * Response that adds an empty data object to code and message; only toString reads it, printing
 * its default object string or null.
 */
package app.data.response;

import androidx.annotation.NonNull;

public class CancelBathCodeResponse extends BaseResponse{

    private CancelBathCodeData data;

    @NonNull
    @Override
    public String toString() {
        return "CanCelBathCodeResponse{" +
                "data=" + data +
                '}';
    }

    private class CancelBathCodeData {

    }
}
