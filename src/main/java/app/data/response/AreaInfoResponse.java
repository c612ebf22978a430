/*
 * Response that adds a list of order items named arlist to the inherited code and message;
 * toString prints only that list.
 */
package app.data.response;

import app.model.OrderItem;

import java.util.List;

public class AreaInfoResponse extends BaseResponse {

    private List<OrderItem> arlist;


    public List<OrderItem> getArlist() {
        return arlist;
    }

    @Override
    public String toString() {
        return "AreaInfoResponse{" +
                "arlist=" + arlist +
                '}';
    }




}
