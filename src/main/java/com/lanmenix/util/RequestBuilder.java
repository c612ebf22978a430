/*
 * Keeps the builder names used by older screens and turns each into a signed parameter string.
 * Most methods forward to a ServiceRequests or Command builder. The rest pass field names and
 * values in matching order to ServiceRequests.buildSignedRequest. Methods that carry a password
 * first encrypt it with Encrypt.desEncrypt, using the random number passed as key. Nothing is
 * stored between calls.
 */
package com.lanmenix.util;

import com.lanmenix.dao.DataAccess;

/**
 * 最早版本页面的请求参数：同一接口交给ServiceRequests的构造（签名同为Time + Sign）。
 */
public class RequestBuilder {
    /**
     * buildGetRandomNumber, buildRandomNumber, getRandomNumber, randomNumberPacket and
     * buildRandomNumberRequest all build the same random-number query.
     */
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
        // Names and values go to buildSignedRequest by position, so a new field must be added to
        // both lists at the same place.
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

    public static String getRandomNumber() {
        return ServiceRequests.queryRandomNumber();
    }

    public static String randomNumberPacket() {
        return ServiceRequests.queryRandomNumber();
    }

    public static String buildRandomNumberRequest() {
        return ServiceRequests.queryRandomNumber();
    }

    /* 扫码：与Command同一接口、同一参数 */
    public static String deductMoneyPacket(String accNum, String businessId, String cardAccNum, String deviceNum,
                                           String money, String durationId, String password, String key, String optNum) {
        // Arguments pass to Command.deductMoneyCommand unchanged and in the same order.
        return Command.deductMoneyCommand(accNum, businessId, cardAccNum, deviceNum, money, durationId, password, key, optNum);
    }

    public static String qrPayPacket(String accNum, String orderNum, String cardAccNum, String password, String key) {
        return Command.QRPayCommand(accNum, orderNum, cardAccNum, password, key);
    }

    public static String orderByNumPacket(String accNum, String orderNum, String cardAccNum) {
        return Command.getOrderByNumCommand(accNum, orderNum, cardAccNum);
    }

    public static String deviceInfoPacket(String accNum, String businessId, String deviceNum, String cardAccNum) {
        return Command.getDeviceInfoCommand(accNum, businessId, deviceNum, cardAccNum);
    }

    public static String qrTransferPacket(String outAccNum, String outCardAccNum, String outWalletNum, String inAccNum,
                                          String inCardAccNum, String password, String money, String key) {
        return Command.QRTransferCommand(outAccNum, outCardAccNum, outWalletNum, inAccNum, inCardAccNum, password, money, key);
    }

    public static String qrTransferWalletPacket(String accNum) {
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum"}, accNum);
    }

    public static String getInWalletNew(String accNum, String outCardAccNum, String outWalletNum) {
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum", "OutCardAccNum", "OutWalletNum"},
                accNum, outCardAccNum, outWalletNum);
    }

    public static String cardTransfer(String outAccNum, String outCardAccNum, String outWalletNum, String inAccNum,
                                      String inCardAccNum, String inWalletNum, String money, String code,
                                      String deviceType, String codeType, String imei) {
        // The eleven names and eleven values line up one to one; the amount is sent under
        // MonTrans.
        return ServiceRequests.buildSignedRequest(new String[]{"OutAccNum", "OutCardAccNum", "OutWalletNum", "InAccNum",
                        "InCardAccNum", "InWalletNum", "MonTrans", "Code", "DeviceType", "CodeType", "IMEI"},
                outAccNum, outCardAccNum, outWalletNum, inAccNum, inCardAccNum, inWalletNum, money, code, deviceType,
                codeType, imei);
    }

    public static String buildPasswordQuestion() {
        return ServiceRequests.queryRandomQuestion();
    }

    public static String buildCheckPwdAnswer(String usrNumber, String type, String questionId, String answer) {
        // The Command builder receives the user number, the question id and the answer.
        return Command.checkPwdAnswerCommand(usrNumber, questionId, answer);
    }

    /** 签约银行卡：type为卡类型，token为银行卡密码，key为随机数；机构取默认机构 */
    public static String signBankCardPacket(String accNum, String bankNum, String bankCardNum, String bankCardType,
                                            String token, String imei, String seed, String code, String key) {
        // The institution is read from DataAccess.getDefaultEpID() at call time and placed second,
        // before the bank and card fields.
        return Command.signBankCardCommand(accNum, DataAccess.getDefaultEpID(), bankNum, bankCardNum, bankCardType,
                token, key);
    }

    public static String buildNewsAnswer(String newsNum) {
        return ServiceRequests.buildSignedRequest(new String[]{"NewsNum"}, newsNum);
    }

    /** 当天的会议考勤记录：type为"0"，日期为yyyyMMdd */
    public static String buildMeetingRecordQuery(String accNum, String type, String beginDate, String endDate) {
        // Type is what separates the two meeting queries; the dates are sent exactly as given.
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum", "Type", "BeginDate", "EndDate"},
                accNum, type, beginDate, endDate);
    }

    /** 当天的会议：type为"1"，日期为yyyyMMdd */
    public static String buildMeetingQuery(String accNum, String type, String beginDate, String endDate) {
        // Shares buildMeetingRecordQuery's request, so only the type value the caller passes tells
        // them apart.
        return buildMeetingRecordQuery(accNum, type, beginDate, endDate);
    }

    /** 考勤记录：flag为"1"时只查date那一天，否则查date（yyyyMM）那个月；分页同queryRecordRange */
    public static String buildEventRecord(String accNum, String flag, String date, String beginRecNum,
                                          String endRecNum, String allRecSum) {
        // The six names and six values are paired in the order written.
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum", "Flag", "Date", "BeginRecNum", "EndRecNum",
                "AllRecSum"}, accNum, flag, date, beginRecNum, endRecNum, allRecSum);
    }

    /** 一个月（yyyyMM）的考勤结果 */
    public static String buildCheckResult(String accNum, String month) {
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum", "Month"}, accNum, month);
    }

    /* 缴费、提现、退款、上网账号注册：当前接口没有的请求，取常用字段名；密码以随机数DES加密 */
    public static String buildPendingItemQuery(String accNum) {
        // Produces the same AccNum-only signed request as getWalletMoney and
        // qrTransferWalletPacket.
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum"}, accNum);
    }

    public static String getPendingFeeList(String accNum, String itemNum) {
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum", "ItemNum"}, accNum, itemNum);
    }

    /** listNums为逗号分隔的账单号，action为"1"缴费、"2"拒缴；code为旧接口的字段，当前接口没有 */
    public static String payFeeList(String accNum, String listNums, String walletNum, String cardAccNum, String action,
                                    String password, String deviceId, String code, String clientIp, String key) {
        // The password is DES-encrypted with key before signing, and deviceId is sent under IMEI.
        // The eight names match the eight values in order.
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum", "ListNum", "WalletNum", "CardAccNum", "Action",
                        "Password", "IMEI", "ClientIP"}, accNum, listNums, walletNum, cardAccNum, action,
                Encrypt.desEncrypt(password, key), deviceId, clientIp);
    }

    public static String getTransferOutWallet(String accNum) {
        // The wallet detail is queried for DataAccess's default institution.
        return ServiceRequests.queryEpidDetail(accNum, DataAccess.getDefaultEpID());
    }

    public static String getPayAccInfo(String cardNum, String itemNum) {
        return ServiceRequests.buildSignedRequest(new String[]{"CardNum", "ItemNum"}, cardNum, itemNum);
    }

    /** imei、seed、code为旧接口的字段，当前接口没有 */
    public static String buildPayFeeItem(String accNum, String itemNum, String cardNum, String money, String walletNum,
                                         String cardAccNum, String password, String imei, String seed, String code,
                                         String key) {
        // Seven names and seven values in matching order, with the password DES-encrypted with
        // key.
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum", "ItemNum", "CardNum", "Money", "WalletNum",
                "CardAccNum", "Password"}, accNum, itemNum, cardNum, money, walletNum, cardAccNum,
                Encrypt.desEncrypt(password, key));
    }

    public static String queryAccPersonalise(String accNum, String suppKey) {
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum", "Suppkey"}, accNum, suppKey);
    }

    public static String buildUpdateAccPersonalise(String accNum, String suppKey, String suppValue) {
        // The field names keep the spelling Suppkey and Suppvalue; queryAccPersonalise builds the
        // read of one key and this builds the write of its value.
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum", "Suppkey", "Suppvalue"}, accNum, suppKey,
                suppValue);
    }

    public static String getRegInfo(String accNum, String itemNum) {
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum", "ItemNum"}, accNum, itemNum);
    }

    /** 提现到银行卡：字段同银行卡转账（BankTransfer），type为TransInterfaceType */
    public static String buildWithdraw(String accNum, String bankCardNum, String cardAccNum, String walletNum,
                                       String money, String type, String password, String key) {
        // The amount goes under MonTrans, type under TransInterfaceType, and the DES-encrypted
        // password last; there are seven names and seven values.
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum", "BankCardNum", "CardAccNum", "WalletNum",
                        "MonTrans", "TransInterfaceType", "Password"}, accNum, bankCardNum, cardAccNum, walletNum, money,
                type, Encrypt.desEncrypt(password, key));
    }

    /**
     * buildRefBankQuery and buildRefBankCardQuery produce identical parameters from the account
     * number.
     */
    public static String buildRefBankQuery(String accNum) {
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum"}, accNum);
    }

    public static String buildRefBankCardQuery(String accNum) {
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum"}, accNum);
    }

    /** 随机数为旧接口的字段，当前接口没有 */
    public static String buildRefundmentRequest(String accNum, String bankCardNum, String key, String terminalId) {
        // terminalId is sent under the IMEI field.
        return ServiceRequests.buildSignedRequest(new String[]{"AccNum", "BankCardNum", "IMEI"}, accNum, bankCardNum,
                terminalId);
    }
}
