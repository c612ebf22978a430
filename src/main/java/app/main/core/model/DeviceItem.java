/*
 * One area or building row with both ids and a display name.
 */
package app.main.core.model;

/** 区域 / 楼栋的一行 ("yetc"). */
public class DeviceItem {
    private int buildingId;
    private int areaId;
    private String name;

    public int getBuildingId() { return buildingId; }
    public int getAreaId() { return areaId; }
    public String getName() { return name; }
}
