/*
 * Response that adds an empty data object to code and message; toString prints it or null.
 */
package app.data.response;

import androidx.annotation.NonNull;

public class SetMachineOrderResponse extends BaseResponse {

    private SetMachineOrderData data;

    @NonNull
    @Override
    public String toString() {
        return "SetMachineOrderResponse{" +
                "data=" + data +
                '}';
    }

    private class SetMachineOrderData {

    }
}
