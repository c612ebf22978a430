/*
 * Immutable status and code pair that AppUtils saves as JSON under "setting_info" and reads back.
 */
package app.drawable.model;

/** 洗澡使用码的设置: status "1" = 开启, code 三位数字. */
public class SettingInfo {
    private String status;
    private String code;

    /**
     * Values are stored as given: saveBathUseCode passes "0" with an empty code, or "1" with the
     * code.
     */
    public SettingInfo(String status, String code) {
        this.status = status;
        this.code = code;
    }

    public String getStatus() { return status; }
    public String getCode() { return code; }
}
