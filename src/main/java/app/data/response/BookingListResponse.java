package app.data.response;

import app.bath.core.model.BookingItem;

import java.util.List;

public class BookingListResponse extends BaseResponse {


    private BookingListData data;

    public BookingListData getData() {
        return data;
    }



    public class BookingListData {

        private List<BookingItem> list;

        public List<BookingItem> getList() {
            return list;
        }

    }


}
