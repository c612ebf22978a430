/*
 * Reply of "xyms" with a code, a message and the list of usage modes.
 */
package app.drawable.model;

import java.util.List;

import app.model.ElectricRate;

/** "xyms" 应答: 使用模式列表. */
public class ModelListResponse {
    private String code;
    private String message;
    private List<ElectricRate> list;

    public String getCode() { return code; }
    public String getMessage() { return message; }
    public List<ElectricRate> getList() { return list; }
    /**
     * Returns the same list as getList.
     */
    public List<ElectricRate> getData() { return list; }
}
