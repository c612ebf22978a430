/*
 * Response that adds an empty data object to code and message; toString prints it or null.
 */
package app.data.response;

import androidx.annotation.NonNull;

public class ModifyUseCodeResponse extends BaseResponse {

    private ModifyUseCodeData data;

    @NonNull
    @Override
    public String toString() {
        return "ModifiUseCodeResponse{" +
                "data=" + data +
                '}';
    }

    private class ModifyUseCodeData {


    }
}
