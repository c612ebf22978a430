package app.data.response;

import java.io.Serializable;

public class PayResultParams implements Serializable {
    public String orderNo;
    public String result;
    // "deviceInfo": code, data (设备列表, 本身是 JSON)
    public String code;
    public String data;
    public com.google.gson.JsonElement params;

}
