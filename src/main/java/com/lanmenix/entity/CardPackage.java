/*
 * Entity for one CARD_PACKAGE row: an account number, an enterprise id and name, and an IsSelf
 * flag kept as text, keyed by packageId.
 */
package com.lanmenix.entity;

public class CardPackage {

    /**
     * Primary key; its name starts in lowercase unlike the other fields, and the DAO's Properties
     * records "packageId" to match.
     */
    private String packageId;

    private String AccNum; //账户号
    private String EPID; //企业id
    private String EPName; //企业名称
    private String IsSelf;

    public CardPackage() {
    }

    public CardPackage(String packageId, String accNum, String EPID, String EPName, String isSelf) {
        this.packageId = packageId;
        AccNum = accNum;
        this.EPID = EPID;
        this.EPName = EPName;
        IsSelf = isSelf;
    }

    public String getAccNum() {
        return AccNum;
    }

    public String getEPID() {
        return EPID;
    }

    public String getEPName() {
        return EPName;
    }

    public String getIsSelf() {
        return IsSelf;
    }

    /**
     * The only package-private accessor in this class; every setter, setPackageId included, is
     * public.
     */
    String getPackageId() {
        return packageId;
    }

    public void setAccNum(String accNum) {
        AccNum = accNum;
    }

    public void setEPID(String EPID) {
        this.EPID = EPID;
    }

    public void setEPName(String EPName) {
        this.EPName = EPName;
    }

    public void setIsSelf(String isSelf) {
        IsSelf = isSelf;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
}
