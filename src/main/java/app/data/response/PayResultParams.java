package app.data.response;

import java.io.Serializable;

public class PayResultParams implements Serializable {
    public String orderNo;
    public String result;
    public d.e.a.j params;

}
