/*
 * Response whose public data field carries a code and a URL, both with getters and setters. The
 * field has no getter, so callers read it directly.
 */
package app.data.response;

public class BathCodeResponse extends BaseResponse {

    public BathCodeData data;

    public  class BathCodeData{

        private String code;

        public String getCode() {
            return this.code;
        }

        private String url;

        public String getUrl() {
            return this.url;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }
}
