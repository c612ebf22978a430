/*
 * Serializable device record that holds the same facts under several field names. getType, getKind
 * and getDeviceKind return the first nonzero type code. normalize copies the chosen type, MAC,
 * name and id into every synonym and returns this for chaining.
 */
package app.data.response;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    public String deviceId;
    public int type;
    public int level;
    public String address;
    public int state;
    public String remark;

    public String deviceName;

    // 各页面用不同的名字读同一台设备 (名称, MAC, 类型, 编号, 项目, 位置)
    public String name;
    public String mac;
    public String deviceMac;
    public String macAddress;
    public int deviceType;
    public int devType;
    public int deviceKind;
    public int devId;
    public int deviceCode;
    public int ownerId;
    public int projectId;
    public String projectName;
    public String projectAddress;
    public int areaId;
    public int buildingId;
    public String buildingName;
    public String unitName;
    public String floorName;
    public String roomName;

    public int getType() {
        // Example: type 0, deviceType 0 and devType 3 give 3; when all four are zero the result is
        // 0.
        return type != 0 ? type : deviceType != 0 ? deviceType : devType != 0 ? devType : deviceKind;
    }

    public int getKind() {
        return getType();
    }

    public int getDeviceKind() {
        return getType();
    }

    /** 同义字段取第一个有值的 (gson 读入之后). */
    public DeviceInfo normalize() {
        // getType() is evaluated before any field is assigned, so the original values decide; each
        // later line likewise reads its fields before overwriting them.
        type = deviceType = devType = deviceKind = getType();
        mac = deviceMac = macAddress = mac != null ? mac : deviceMac != null ? deviceMac : macAddress;
        name = deviceName = name != null ? name : deviceName;
        devId = deviceCode = devId != 0 ? devId : deviceCode;
        return this;
    }
}
