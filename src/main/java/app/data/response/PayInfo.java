package app.data.response;

import java.io.Serializable;

public class PayInfo implements Serializable {

    public int count;
    public String name;

}
