/*
 * Response carrying code and message plus one device detail object under data.
 */
package app.data.response;

import app.bath.core.model.DeviceDetail;

public class DeviceDetailResponse extends BaseResponse {

    private DeviceDetail data;

    public DeviceDetail getData() {
        return this.data;
    }


}
