package com.lanmenix.util;

/**
 * 最早版本页面的请求参数：同一接口交给ServiceRequests的构造（签名同为Time + Sign）。
 */
public class RequestBuilder {
    public static String buildGetRandomNumber() {
        return ServiceRequests.queryRandomNumber();
    }

    public static String buildRandomNumber() {
        return ServiceRequests.queryRandomNumber();
    }

    public static String buildAccCardInfo(String accNum, String type) {
        return ServiceRequests.queryAccountStatus(accNum);
    }

    public static String getWalletMoney(String accNum) {
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum"}, accNum);
    }

    public static String buildGetCardPickNotice(String accNum) {
        return ServiceRequests.queryAccount(accNum);
    }

    public static String buildPasswordQuestionRequest() {
        return ServiceRequests.queryRandomQuestion();
    }

    /** type、flag为旧接口的字段，当前接口没有 */
    public static String buildModifyAccPassword(String accNum, String type, String flag, String oldPassword,
                                                String newPassword, String key) {
        return ServiceRequests.changePassword(accNum, oldPassword, newPassword, key);
    }

    public static String buildModifyPassword(String accNum, String type, String flag, String oldPassword,
                                             String newPassword, String key) {
        return ServiceRequests.changePassword(accNum, oldPassword, newPassword, key);
    }

    public static String buildModifyCardName(String cardAccNum, String cardName) {
        return ServiceRequests.buildSignedRequest(new String[]{"CardAccNum", "CardName"}, cardAccNum, cardName);
    }

    public static String buildGetPayHistory(String accNum, String beginRecNum, String endRecNum, String allRecSum) {
        return ServiceRequests.queryRecordRange(accNum, beginRecNum, endRecNum, allRecSum);
    }
}
