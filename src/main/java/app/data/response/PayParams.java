/*
 * Serializable payment parameters: order number, subject and a raw Gson JSON element.
 */
package app.data.response;

import java.io.Serializable;

public class PayParams implements Serializable {
    public String orderNo;
    public String subject;
    public com.google.gson.JsonElement params;

}
