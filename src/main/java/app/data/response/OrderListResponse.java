/*
 * Response whose data object wraps a list of order items, reached through getData().getList();
 * either step may return null.
 */
package app.data.response;

import app.model.OrderItem;

import java.util.List;

public class OrderListResponse extends BaseResponse {

    private OrderListData data;

    public OrderListData getData() {
        return this.data;
    }



    public class OrderListData {

        public List<OrderItem> getList() {
            return this.list;
        }

        private List<OrderItem> list;

    }
}
