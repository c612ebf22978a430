/*
 * Entity that AdvicePicDao maps to ADVICE_PIC: a picture string keyed by PicId, plus the number of
 * the feedback item it belongs to.
 */
package com.lanmenix.entity;

public class AdvicePic {

    private String PicId; //反馈信息ID，唯一标识
    private String Pic; //图片
    private String NewsNum; //反馈信息编号

    public AdvicePic() {
    }

    public AdvicePic(String picId, String pic, String newsNum) {
        PicId = picId;
        Pic = pic;
        NewsNum = newsNum;
    }

    /**
     * This getter, setNewsNum and setPicId are package-private, so only classes in this package,
     * such as the DAO, use them.
     */
    String getNewsNum() {
        return NewsNum;
    }

    public String getPic() {
        return Pic;
    }

    public String getPicId() {
        return PicId;
    }

    void setNewsNum(String newsNum) {
        NewsNum = newsNum;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    void setPicId(String picId) {
        PicId = picId;
    }

}
