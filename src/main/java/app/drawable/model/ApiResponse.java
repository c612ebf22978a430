/*
 * Top-level reply of "getOrderByMac": the server's code and message plus a data object describing
 * the device's unfinished order. It is read-only after parsing.
 */
package app.drawable.model;

/** "getOrderByMac" 应答. */
public class ApiResponse {
    private String code;
    private String message;
    private ResponseData data;

    public String getCode() { return code; }
    public String getMessage() { return message; }
    public ResponseData getData() { return data; }
}
