/*
 * Response for a bath status query. Beyond code and message, it holds a status text, a status time
 * and a nested data object. The nested object carries a name, a code, an integer count, and rate,
 * order and order-number strings, each exposed through a read-only getter.
 */
package app.data.response;

public class BathStatusInfo extends BaseResponse {

    private BathStatusData data;

    private String statusText;

    private String statusTime;

    public BathStatusData getData() {
        return this.data;
    }

    public String getStatusText() {
        return this.statusText;
    }

    public String getStatusTime() {
        return this.statusTime;
    }








    public class BathStatusData {


        public String getName() {
            return this.name;
        }

        public String getCode() {
            return this.code;
        }

        public int getCount() {
            return this.count;
        }

        private String name;
        private String code;
        /**
         * Primitive, so it reads 0 until set.
         */
        private int count;
        private String rateData;
        private String orderData;
        private String orderNo;

        public String getRateData() {
            return this.rateData;
        }

        public String getOrderData() {
            return this.orderData;
        }

        public String getOrderNo() {
            return this.orderNo;
        }

    }
}
