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
}
