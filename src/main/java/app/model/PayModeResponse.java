/*
 * Reply listing the available payment mode codes as strings, with a code, a message and a hint
 * text, all read-only after parsing.
 */
package app.model;

import java.util.List;

/** "getPayInforMode" 应答: 可用的支付方式代码. */
public class PayModeResponse {
    private String code;
    private String message;
    private String hint;
    private List<String> modes;

    public String getCode() { return code; }
    public String getMessage() { return message; }
    public String getHint() { return hint; }
    public List<String> getModes() { return modes; }
}
