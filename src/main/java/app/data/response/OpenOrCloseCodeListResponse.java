/*
 * Response whose data object holds a device id string and an untyped List<Object>, so callers must
 * cast its elements. toString prints the data object's default string or null.
 */
package app.data.response;

import androidx.annotation.NonNull;

import java.util.List;

public class OpenOrCloseCodeListResponse extends BaseResponse {

    private OpenOrCloseCodeListData data;

    public OpenOrCloseCodeListData getData() {
        return this.data;
    }





    public class OpenOrCloseCodeListData {

        private List<Object> list;

        public List<Object> getList() {
            return this.list;
        }

        private String devId;

        public String getDevId() {
            return this.devId;
        }

    }

    @NonNull
    @Override
    public String toString() {
        return "OpenOrCloseCodeResponse{" +
                "data=" + data +
                '}';
    }
}
