package app.data.response;

public class BathCodeResponse extends BaseResponse {

    public BathCodeData data;

    public  class BathCodeData{

        private String code;

        public String getCode() {
            return this.code;
        }

    }
}
