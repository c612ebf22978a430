/*
 * Response whose data object wraps a list of water appointment items, reached through
 * getData().getList(); either step may return null.
 */
package app.data.response;

import app.core.base.model.WaterAppointItem;

import java.util.List;

public class BookingListResponse extends BaseResponse {


    private BookingListData data;

    public BookingListData getData() {
        return data;
    }



    public class BookingListData {

        private List<WaterAppointItem> list;

        public List<WaterAppointItem> getList() {
            return list;
        }

    }


}
