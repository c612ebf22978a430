/*
 * Reply of "yetc" with a code and the area or building rows.
 */
package app.main.core.model;

import java.util.List;

/** "yetc" 应答. */
public class DeviceListResponse {
    private String code;
    private List<DeviceItem> list;

    public String getCode() { return code; }
    public List<DeviceItem> getList() { return list; }
}
