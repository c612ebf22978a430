/*
 * Response whose data object carries one code string; both the data and its code have getters and
 * setters, and toString prints the data object's default string or null.
 */
package app.data.response;

import androidx.annotation.NonNull;

public class FindBathCodeResponse extends BaseResponse {

    private FindBathCodeData data;

    public FindBathCodeData getData() {
        return this.data;
    }

    public void setData(FindBathCodeData data) {
        this.data = data;
    }

    public class FindBathCodeData {

        private String code;

        public String getCode() {
            return this.code;
        }

        public void setCode(String code) {
            this.code = code;
        }

    }

    @NonNull
    @Override
    public String toString() {
        return "FindBathCodeResponse{" +
                "data=" + data +
                '}';
    }
}
