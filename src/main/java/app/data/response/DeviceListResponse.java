package app.data.response;

import app.bath.core.model.BillItem;

import java.util.List;

public class DeviceListResponse {

    private List<BillItem> list;

    public List<BillItem> getList() {
        return list;
    }


}
