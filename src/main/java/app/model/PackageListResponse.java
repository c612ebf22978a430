/*
 * Reply of "czquery" with a code, a message and the recharge packages, each a PackageInfo.
 */
package app.model;

import java.util.List;

/** "czquery" 应答: 充值套餐. */
public class PackageListResponse {
    private String code;
    private String message;
    private List<PackageInfo> packages;

    public String getCode() { return code; }
    public String getMessage() { return message; }
    public List<PackageInfo> getPackages() { return packages; }
}
