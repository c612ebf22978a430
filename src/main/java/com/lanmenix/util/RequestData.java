/*
 * Static adapters that turn older call names and argument lists into request strings by forwarding
 * them to ServiceRequests and Command. Nothing is stored, and each method returns whatever its
 * builder returns.
 */
package com.lanmenix.util;

import com.lanmenix.dao.DataAccess;

/**
 * 最早版本页面的请求参数（另一组名字）：同一接口交给ServiceRequests/Command的构造。
 * 旧接口多出的字段（证件类型、设备码等）当前接口没有，不再发送。
 */
public class RequestData {
    public static String randomNumber() {
        return ServiceRequests.queryRandomNumber();
    }

    public static String passwordQuestion() {
        return ServiceRequests.queryRandomQuestion();
    }

    public static String passwordProtect(String activityId, String accNum, String questionId, String questionContent,
                                         String answer, String password, String imei, String code, String key) {
        return ServiceRequests.setPasswordProtect(accNum, questionId, questionContent, answer, password, key);
    }

    public static String resetAccPassword(String usrNumber, String type, String optType, String newPassword,
                                          String questionId, String answer, String key) {
        // The enterprise ID is not a parameter here; it is read from DataAccess.getDefaultEpID()
        // each time the method runs.
        return ServiceRequests.resetPassword(usrNumber, DataAccess.getDefaultEpID(), newPassword, questionId, answer, key);
    }

    public static String broadcastAffix(String broadcastNum) {
        return Command.getBroadcastAffixCommand(broadcastNum);
    }

    public static String buildRandomNumberParam() {
        // Builds the same request string as randomNumber.
        return ServiceRequests.queryRandomNumber();
    }

    /** 上网账号注册：regInfo为各项的JSON；随机数为旧接口的字段，当前接口没有 */
    public static String buildRegNetAccParam(String accNum, String itemNum, String regInfo, String key) {
        // The name array and the values pair by position: AccNum gets accNum, ItemNum gets itemNum
        // and RegInfo gets regInfo.
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum", "ItemNum", "RegInfo"}, accNum, itemNum, regInfo);
    }
}
