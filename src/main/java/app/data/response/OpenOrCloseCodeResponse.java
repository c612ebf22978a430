/*
 * Response whose data object carries a code string and a process string, both read-only; toString
 * prints the data object's default string or null.
 */
package app.data.response;

import androidx.annotation.NonNull;

public class OpenOrCloseCodeResponse extends BaseResponse {

    private CodeData data;

    public CodeData getData() {
        return this.data;
    }




    public class CodeData {

        private String code;

        public String getCode() {
            return this.code;
        }

        private String process;

        public String getProcess() {
            return this.process;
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
