/*
 * Holder for a list of bill items; it does not extend BaseResponse.
 */
package app.data.response;

import app.core.base.model.BillItem;

import java.util.List;

public class DeviceListResponse {

    private List<BillItem> list;

    public List<BillItem> getList() {
        return list;
    }


}
