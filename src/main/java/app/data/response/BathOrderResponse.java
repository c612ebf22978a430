/*
 * Response carrying code and message plus a single order number string.
 */
package app.data.response;

public class BathOrderResponse extends BaseResponse {

    private String orderNo;

    public String getOrderNo() {
        return this.orderNo;
    }


}
