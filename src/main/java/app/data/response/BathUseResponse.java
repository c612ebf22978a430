/*
 * Response carrying code and message plus one use-code string.
 */
package app.data.response;

public class BathUseResponse extends BaseResponse {

    private String useCode;

    public String getUseCode() {
        return this.useCode;
    }

}
