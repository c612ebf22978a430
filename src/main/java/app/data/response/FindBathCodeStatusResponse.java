/*
 * Serializable response for a bath code status lookup. Its data object records the bath code,
 * booking id, consume and order times, an order message and a water name. The constructor always
 * creates the data object, and the data constructor presets most strings to empty. Getters on a
 * fresh instance therefore return empty strings rather than null, except getUpStatusId and
 * getBookId. toString at both levels prints every field.
 */
package app.data.response;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class FindBathCodeStatusResponse extends BaseResponse implements Serializable {

    private FindBathCodeStatusData data;

    public FindBathCodeStatusData getData() {
        return data;
    }

    public FindBathCodeStatusResponse() {
        this.data = new FindBathCodeStatusData();
    }

    public class FindBathCodeStatusData implements Serializable{


        private String upStatusId;

        private String bathCode;

        private String bookId;
        private String consumeDt;
        private String orderMsg;

        public String getBathCode() {
            return bathCode;
        }

        public String getBookId() {
            return bookId;
        }

        public String getConsumeDt() {
            return consumeDt;
        }

        public String getOrderMsg() {
            return orderMsg;
        }

        public String getUpStatusId() {
            return upStatusId;
        }

        public String getWaterName() {
            return waterName;
        }

        /**
         * Returns the order start time; the stop time has no getter and appears only in toString.
         */
        public String getOrderTime() {
            return orderStartDt;
        }

        private String orderStartDt;
        private String orderStopDt;
        private String waterName;

        public FindBathCodeStatusData(){
            this.bathCode = "";
            this.consumeDt = "";
            this.orderMsg = "";
            this.orderStartDt = "";
            this.orderStopDt = "";
            this.waterName = "";
        }


        @NonNull
        @Override
        public String toString() {
            // The labels are fixed text and do not match the field names exactly, so look for
            // these labels, not the field names, in printed output.
            return "Data{" +
                    "UpStatusID='" + upStatusId + '\'' +

                    ", bathCode='" + bathCode + '\'' +
                    ", bookId='" + bookId + '\'' +
                    ", conSumeDT='" + consumeDt + '\'' +
                    ", orderMsg='" + orderMsg + '\'' +
                    ", orderstardt='" + orderStartDt + '\'' +
                    ", orderstopdt='" + orderStopDt + '\'' +
                    ", watername='" + waterName + '\'' +
                    '}';
        }


    }

    @NonNull
    @Override
    public String toString() {
        return "FindBathCodeStatusResponse{" +
                "data=" + data +
                '}';
    }
}
