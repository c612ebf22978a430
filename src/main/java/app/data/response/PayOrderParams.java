package app.data.response;

import java.io.Serializable;

public class PayOrderParams implements Serializable{
    public String subject;
    public String orderNo;
    public String body;
    public d.e.a.n payData;




}
