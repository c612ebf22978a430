/*
 * Entity for BUSINESS_PHOTO: an archive photo string and its version, keyed by the business
 * number.
 */
package com.lanmenix.entity;

public class BusinessPhoto {

    private String BusinessNum; //企业编号

    private String Photo; //档案照片
    private String PhotoVersion; //档案照片版本

    public BusinessPhoto() {
    }

    public BusinessPhoto(String businessNum, String photo, String photoVersion) {
        BusinessNum = businessNum;
        Photo = photo;
        PhotoVersion = photoVersion;
    }

    /**
     * Package-private, like setBusinessNum and setPhotoVersion, so only classes in this package,
     * such as BusinessPhotoDao, reach these members.
     */
    String getBusinessNum() {
        return BusinessNum;
    }

    public String getPhoto() {
        return Photo;
    }

    public String getPhotoVersion() {
        return PhotoVersion;
    }

    void setBusinessNum(String businessNum) {
        BusinessNum = businessNum;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    void setPhotoVersion(String photoVersion) {
        PhotoVersion = photoVersion;
    }

}
