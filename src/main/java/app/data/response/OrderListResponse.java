package app.data.response;

import java.util.List;

public class OrderListResponse extends BaseResponse {

    private OrderListData data;

    public OrderListData getData() {
        return this.data;
    }



    public class OrderListData {

        public List<Object> getList() {
            return this.list;
        }

        private List<Object> list;

    }
}
