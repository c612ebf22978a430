package app.data.response;

import java.io.Serializable;

public class PayOrderParams implements Serializable{
    public String subject;
    public String orderNo;
    public String body;
    // "accountInfo": code, data (用户, 本身是 JSON), message
    public String code;
    public String data;
    public String message;
    public com.google.gson.JsonObject payData;




}
