/*
 * Entity for the CARD_PIC table: a certificate picture string and its version, keyed by picId.
 */
package com.lanmenix.entity;

public class CardPic {

    private String picId;

    private String Pic; //证件图片
    private String PicVersion; //证件图片版本

    public CardPic() {
    }

    public CardPic(String picId, String Pic, String picVersion) {
        this.picId = picId;
        this.Pic = Pic;
        this.PicVersion = picVersion;
    }

    public String getPic() {
        return Pic;
    }

    /**
     * getPicId, setPicId and setPicVersion are package-private, so outside this package the id and
     * version can only be set through the three-argument constructor.
     */
    String getPicId() {
        return picId;
    }

    public String getPicVersion() {
        return PicVersion;
    }

    public void setPic(String pic) {
        this.Pic = pic;
    }

    void setPicId(String picId) {
        this.picId = picId;
    }

    void setPicVersion(String picVersion) {
        this.PicVersion = picVersion;
    }

}
