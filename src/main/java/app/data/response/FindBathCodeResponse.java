package app.data.response;

import androidx.annotation.NonNull;

public class FindBathCodeResponse extends BaseResponse {

    private FindBathCodeData data;

    public FindBathCodeData getData() {
        return this.data;
    }

    public class FindBathCodeData {

        private String code;

        public String getCode() {
            return this.code;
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
