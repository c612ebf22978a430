/*
 * Response that adds an empty data object to code and message; toString prints it or null.
 */
package app.data.response;

import androidx.annotation.NonNull;

public class IssueBookingCodeResponse extends BaseResponse {

    private IssueBookingCodeData data;

    @NonNull
    @Override
    public String toString() {
        return "IssueBookingCodeResponse{" +
                "data=" + data +
                '}';
    }

    private class IssueBookingCodeData {
    }
}
