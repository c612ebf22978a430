/*
 * Builds the form-encoded request bodies the client posts to the server. Each public factory pairs
 * a fixed list of parameter names with the caller's values and hands both to creator. Factories
 * that take a key first encrypt the password with Encrypt.desEncrypt. creator adds a Time
 * timestamp and a Sign digest. generateReq URL-encodes every pair as "&name=value". getSignString
 * computes the digest as an MD5 over the values in sorted-name order, followed by MD5_KEY. The
 * class holds no state beyond that constant, so the factories can be called in any order.
 */
package com.lanmenix.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class Command {
    // Appended to the end of the string that getSignString hashes, so changing it changes every
    // Sign value produced here.
    private static final String MD5_KEY = "YOUR_SIGN_KEY";

    // Sends only Time and Sign. With a single argument, creator(null) receives null keys and an
    // empty varargs array, so no other fields follow.
    public static String getRandomNumberCommand() {
        return creator(null);
    }

    // The eleven names and eleven values must stay in the same order. DeviceNum is always sent as
    // "0" and OSType as "1", whatever the arguments. The password goes in as given, unlike the
    // factories that take a key.
    public static String loginCommand(String usrNumber, String loginType, String password, String msgCode,
                                      String deviceModel, String appVersion, String netType,
                                      String osVersion, String IMEI) {
        return creator(new String[]{"UsrNumber", "LoginType", "Password", "MsgCode", "DeviceNum",
                        "DeviceModel", "OSType", "APPVersion", "NetType", "OSVersion", "IMEI"},
                usrNumber, loginType, password, msgCode, "0", deviceModel, "1",
                appVersion, netType, osVersion, IMEI);
    }

    // This one and the other AccNum-only factories produce bodies of the same shape for the same
    // account number. Only Time and Sign differ, because they come from the clock.
    public static String getCardPackageInfoCommand(String accNum) {
        return creator(new String[]{"AccNum"}, accNum);
    }

    public static String getAccPicCommand(String accNum) {
        return creator(new String[]{"AccNum"}, accNum);
    }

    public static String sendMsgCodeCommand(String phoneNum) {
        return creator(new String[]{"PhoneNum"}, phoneNum);
    }

    public static String getAccInfoCommand(String accNum) {
        return creator(new String[]{"AccNum"}, accNum);
    }

    public static String getAccCardInfoCommand(String accNum) {
        return creator(new String[]{"AccNum"}, accNum);
    }

    public static String getCardPicCommand(String accNum, String EPID) {
        return creator(new String[]{"AccNum", "EPID"}, accNum, EPID);
    }

    // Package-private, unlike most factories, so only classes in this package can build this body.
    static String getWalletMoneyCommand(String accNum, String EPID) {
        return creator(new String[]{"AccNum", "EPID"}, accNum, EPID);
    }

    // Pattern shared by every factory that takes a key: the plain password is replaced by
    // Encrypt.desEncrypt(password, key) before creator runs. Both the Password field and the Sign
    // digest are therefore computed from the encrypted text.
    public static String reportLostCommand(String cardAccNum, String EPID, String optType,
                                           String password, String key) {
        String passwordEncrypt = Encrypt.desEncrypt(password, key);
        return creator(new String[]{"CardAccNum", "EPID", "OptType", "Password"},
                cardAccNum, EPID, optType, passwordEncrypt);
    }

    // Only the new password is encrypted; QuestionID and Answer go out as given.
    public static String resetAccPasswordCommand(String usrNumber, String newPassword, String questionID,
                                                 String answer, String key) {
        newPassword = Encrypt.desEncrypt(newPassword, key);
        return creator(new String[]{"UsrNumber", "NewPassword", "QuestionID", "Answer"},
                usrNumber, newPassword, questionID, answer);
    }

    // Old and new passwords are each encrypted separately with the same key.
    public static String modifyAccPasswordCommand(String accNum, String oldPassword, String newPassword,
                                                  String key) {
        oldPassword = Encrypt.desEncrypt(oldPassword, key);
        newPassword = Encrypt.desEncrypt(newPassword, key);
        return creator(new String[]{"AccNum", "OldPassword", "NewPassword"},
                accNum, oldPassword, newPassword);
    }

    // Same body shape as getRandomNumberCommand: just Time and Sign.
    public static String getPasswordQuestionCommand() {
        return creator(null);
    }

    public static String passwordProtectCommand(String accNum, String questionID, String questionContent,
                                                String answer, String password, String key) {
        password = Encrypt.desEncrypt(password, key);
        return creator(new String[]{"AccNum", "QuestionID", "QuestionContent", "Answer", "Password"},
                accNum, questionID, questionContent, answer, password);
    }

    public static String checkPwdAnswerCommand(String usrNumber, String questionID, String answer) {
        return creator(new String[]{"UsrNumber", "QuestionID", "Answer"},
                usrNumber, questionID, answer);
    }

    // Photo is sent as the caller's string, URL-encoded like every other value, with no other
    // transformation here.
    public static String uploadAccPhotoCommand(String accNum, String photo) {
        return creator(new String[]{"AccNum", "Photo"}, accNum, photo);
    }

    static String checkPasswordCommand(String accNum, String password, String key) {
        String passwordEncrypt = Encrypt.desEncrypt(password, key);
        return creator(new String[]{"AccNum", "Password"}, accNum, passwordEncrypt);
    }

    // BeginRecNum and Count are passed through as strings; no range or number check happens here.
    public static String getNoticeCommand(String accNum, String beginRecNum, String count) {
        return creator(new String[]{"AccNum", "BeginRecNum", "Count"}, accNum, beginRecNum, count);
    }

    public static String getBroadcastAffixCommand(String broadcastNum) {
        return creator(new String[]{"BroadcastNum"}, broadcastNum);
    }

    public static String downloadFileCommand(String fileID) {
        return creator(new String[]{"FileID"}, fileID);
    }

    public static String getAdviceCommand(String accNum, String beginRecNum, String count) {
        return creator(new String[]{"AccNum", "BeginRecNum", "Count"}, accNum, beginRecNum, count);
    }

    public static String getNewsPicCommand(String accNum, String newsNum) {
        return creator(new String[]{"AccNum", "NewsNum"}, accNum, newsNum);
    }

    public static String getCardPickNoticeCommand(String accNum) {
        return creator(new String[]{"AccNum"}, accNum);
    }

    public static String commitAdviceCommand(String accNum, String title, String content, String pic) {
        return creator(new String[]{"AccNum", "Title", "Content", "Pic"},
                accNum, title, content, pic);
    }

    public static String setDefaultCommand(String accNum, String EPID) {
        return creator(new String[]{"AccNum", "EPID"}, accNum, EPID);
    }

    // Names and values line up by position only. Swapping two arguments would send each under the
    // other's name without any error.
    public static String getDealRec(String accNum, String cardAccNum, String EPID, String walletNum,
                                    String typeNum, String beginRecNum, String count) {
        return creator(new String[]{"AccNum", "CardAccNum", "EPID", "WalletNum", "TypeNum", "BeginRecNum", "Count"},
                accNum, cardAccNum, EPID, walletNum, typeNum, beginRecNum, count);
    }

    public static String getDealDetailCommand(String payRecNum) {
        return creator(new String[]{"PayRecNum"}, payRecNum);
    }

    public static String getDealSumCommand(String accNum, String month, String EPID) {
        return creator(new String[]{"AccNum", "Month", "EPID"}, accNum, month, EPID);
    }

    public static String censusCtWalletCommand(String accNum, String month, String EPID) {
        return creator(new String[]{"AccNum", "Month", "EPID"}, accNum, month, EPID);
    }

    static String getTransferOutWalletCommand(String accNum, String EPID) {
        return creator(new String[]{"AccNum", "EPID"}, accNum, EPID);
    }

    static String getOtherPayTypesCommand(String accNum) {
        return creator(new String[]{"AccNum"}, accNum);
    }

    // PayOrigin is fixed to "2" and Url to a constant callback string, so callers supply only the
    // first five fields.
    public static String getOtherPayTypeParam(String accNum, String cardAccNum, String inEWalletNum,
                                              String monTrans, String payChannelId) {
        return creator(new String[]{"AccNum", "CardAccNum", "InEWalletNum", "MonTrans", "PayChannelId",
                        "PayOrigin", "Url"},
                accNum, cardAccNum, inEWalletNum, monTrans, payChannelId, "2", "callback://lanmenixPayCallBack");
    }

    public static String getQRTransferWalletCommand(String accNum, String EPID) {
        return creator(new String[]{"AccNum", "EPID"}, accNum, EPID);
    }

    public static String getH5UrlCommand(String type, String params) {
        return creator(new String[]{"Type", "Params"}, type, params);
    }

    public static String getTransferInWalletCommand(String accNum, String EPID, String walletNum) {
        return creator(new String[]{"AccNum", "EPID", "WalletNum"}, accNum, EPID, walletNum);
    }

    public static String walletTransferCommand(String accNum, String EPID, String outCardAccNum,
                                               String inCardAccNum, String outEWalletNum,
                                               String inEWalletNum, String monTrans,
                                               String password, String key) {
        String passwordEncrypt = Encrypt.desEncrypt(password, key);
        return creator(new String[]{"AccNum", "EPID", "OutCardAccNum", "InCardAccNum",
                        "OutEWalletNum", "InEWalletNum", "MonTrans", "Password"},
                accNum, EPID, outCardAccNum, inCardAccNum, outEWalletNum, inEWalletNum,
                monTrans, passwordEncrypt);
    }

    public static String getBindedBankCardCommand(String accNum, String EPID) {
        return creator(new String[]{"AccNum", "EPID"}, accNum, EPID);
    }

    public static String getHistoryBankCardCommand(String accNum, String EPID) {
        return creator(new String[]{"AccNum", "EPID"}, accNum, EPID);
    }

    public static String getCardAuthorityCommand(String accNum, String EPID, String beginRecNum, String count) {
        return creator(new String[]{"AccNum", "EPID", "BeginRecNum", "Count"},
                accNum, EPID, beginRecNum, count);
    }

    public static String getBusinessPhotoCommand(String businessNum) {
        return creator(new String[]{"BusinessNum"}, businessNum);
    }

    // CardAccNum is always sent as "0" here, so only accNum and EPID vary.
    static String getBankTransferWalletCommand(String accNum, String EPID) {
        return creator(new String[]{"AccNum", "CardAccNum", "EPID"}, accNum, "0", EPID);
    }

    // TransInterfaceType is fixed to "2". It sits just before Password in both lists so names and
    // values stay in step.
    public static String bankTransferCommand(String accNum, String cardAccNum, String EPID,
                                             String bankCardNum, String inEWalletNum, String monTrans,
                                             String password, String key) {
        password = Encrypt.desEncrypt(password, key);
        return creator(new String[]{"AccNum", "CardAccNum", "EPID", "BankCardNum", "InEWalletNum",
                        "MonTrans", "TransInterfaceType", "Password"},
                accNum, cardAccNum, EPID, bankCardNum, inEWalletNum, monTrans, "2", password);
    }

    public static String getOptRecCommand(String accNum, String beginRecNum, String endRecNum, String allRecSum) {
        return creator(new String[]{"AccNum", "BeginRecNum", "EndRecNum", "AllRecSum"},
                accNum, beginRecNum, endRecNum, allRecSum);
    }

    public static String getSignableBankCommand(String accNum, String EPID) {
        return creator(new String[]{"AccNum", "EPID"}, accNum, EPID);
    }

    public static String getVersionInfoCommand() {
        return creator(null);
    }

    public static String getLoginStatusCommand(String accNum) {
        return creator(new String[]{"AccNum"}, accNum);
    }

    public static String signBankCardCommand(String accNum, String EPID, String bankNum, String bankCardNum,
                                             String bankCardType, String password, String key) {
        password = Encrypt.desEncrypt(password, key);
        return creator(new String[]{"AccNum", "EPID", "BankNum", "BankCardNum", "BankCardType", "Password"},
                accNum, EPID, bankNum, bankCardNum, bankCardType, password);
    }

    public static String unsignBankCardCommand(String accNum, String EPID, String bankCardNum,
                                               String password, String key) {
        password = Encrypt.desEncrypt(password, key);
        return creator(new String[]{"AccNum", "EPID", "BankCardNum", "Password"},
                accNum, EPID, bankCardNum, password);
    }

    public static String applyForCardCommand(String accNum, String cardAccNum, String EPID, String opt) {
        return creator(new String[]{"AccNum", "CardAccNum", "EPID", "Opt"},
                accNum, cardAccNum, EPID, opt);
    }

    public static String getEPsCommand(String accNum, String cardAccNum,
                                       String beginRecNum, String count) {
        return creator(new String[]{"AccNum", "CardAccNum", "BeginRecNum", "Count"},
                accNum, cardAccNum, beginRecNum, count);
    }

    public static String searchEPsCommand(String accNum, String cardAccNum, String keywords,
                                          String beginRecNum, String count) {
        return creator(new String[]{"AccNum", "CardAccNum", "Keywords", "BeginRecNum", "Count"},
                accNum, cardAccNum, keywords, beginRecNum, count);
    }

    public static String getAuditingRecordCommand(String accNum, String cardAccNum, String beginRecNum,
                                                  String count) {
        return creator(new String[]{"AccNum", "CardAccNum", "BeginRecNum", "Count"},
                accNum, cardAccNum, beginRecNum, count);
    }

    public static String getQRCodeCommand(String accNum, String cardAccNum) {
        return creator(new String[]{"AccNum", "CardAccNum"}, accNum, cardAccNum);
    }

    public static String getDeviceInfoCommand(String accNum, String businessId, String deviceNum,
                                              String cardAccNum) {
        return creator(new String[]{"AccNum", "BusinessId", "DeviceNum", "CardAccNum"},
                accNum, businessId, deviceNum, cardAccNum);
    }

    public static String getOrderByNumCommand(String accNum, String orderNum, String cardAccNum) {
        return creator(new String[]{"AccNum", "OrderNum", "CardAccNum"},
                accNum, orderNum, cardAccNum);
    }

    public static String getOrderByCodeCommand(String accNum, String authCode, String cardAccNum) {
        return creator(new String[]{"AccNum", "AuthCode", "CardAccNum"},
                accNum, authCode, cardAccNum);
    }

    public static String QRPayCommand(String accNum, String orderNum, String cardAccNum,
                                      String password, String key) {
        String passwordEncrypt = Encrypt.desEncrypt(password, key);
        return creator(new String[]{"AccNum", "OrderNum", "CardAccNum", "Password"},
                accNum, orderNum, cardAccNum, passwordEncrypt);
    }

    public static String deductMoneyCommand(String accNum, String businessId, String cardAccNum,
                                            String deviceNum, String money, String durationId,
                                            String password, String key, String optNum) {
        String passwordEncrypt = Encrypt.desEncrypt(password, key);
        return creator(new String[]{"AccNum", "BusinessId", "CardAccNum", "DeviceNum", "Money",
                        "DurationId", "Password", "OptNum"},
                accNum, businessId, cardAccNum, deviceNum, money,
                durationId, passwordEncrypt, optNum);
    }

    // Money is sixth among the names but seventh in the parameter list. The value list follows the
    // name order, not the parameter order.
    public static String QRTransferCommand(String outAccNum, String outCardAccNum, String outWalletNum,
                                           String inAccNum, String inCardAccNum, String password,
                                           String money, String key) {
        String passwordEncrypt = Encrypt.desEncrypt(password, key);
        return creator(new String[]{"OutAccNum", "OutCardAccNum", "OutWalletNum", "InAccNum",
                        "InCardAccNum", "Money", "Password"},
                outAccNum, outCardAccNum, outWalletNum, inAccNum, inCardAccNum, money, passwordEncrypt);
    }

    public static String QREventCommand(String accNum, String type, String cardNum,
                                         String deviceNum, String readerNum, String QRTime) {
        return creator(new String[]{"AccNum", "Type", "CardNum",
                        "DeviceNum", "ReaderNum", "QRTime"},
                accNum, type, cardNum, deviceNum, readerNum, QRTime);
    }

    // Builds the final body from the caller's names and values. The name array grows by two (Time
    // and Sign in front), but the value array grows by one: only the timestamp is added, because
    // generateReq computes Sign itself. Precondition: values has one entry per key, in the same
    // order. With fewer values, generateReq indexes past the end of the array. With more, the
    // extras are silently dropped. With null keys, any values are dropped.
    private static String creator(String[] keys, String... values) {
        String[] signedKeys;
        if (keys == null) {
            signedKeys = new String[2];
        } else {
            signedKeys = new String[keys.length + 2];
            // Caller names start at index 2, leaving slots 0 and 1 for Time and Sign.
            System.arraycopy(keys, 0, signedKeys, 2, keys.length);
        }

        signedKeys[0] = "Time";
        signedKeys[1] = "Sign";

        String[] signedValues = new String[values.length + 1];
        // The timestamp is taken once here and used both as the Time field and in the signature,
        // so the two always agree.
        signedValues[0] = getTime();

        if (signedValues.length > 1) {
            System.arraycopy(values, 0, signedValues, 1, values.length);
        }

        StringBuilder stringBuilder = generateReq(signedKeys, signedValues);
        // generateReq puts "&" before every pair, including the first. Dropping it yields a body
        // like "Time=...&Sign=...&AccNum=42".
        stringBuilder.deleteCharAt(0);
        String req = stringBuilder.toString();
        // The finished body, including any encrypted password, is logged through Utility.printLog
        // before it is returned.
        Utility.printLog(req);

        return req;
    }

    // Computes the signature first, from the unencoded values, and only then URL-encodes each pair
    // in UTF-8. A null value makes URLEncoder.encode throw a NullPointerException, which is not
    // caught here.
    private static StringBuilder generateReq(String[] keys, String[] values) {
        StringBuilder stringBuilder = new StringBuilder();
        String sign = getSignString(keys, values);

        // values has no entry for "Sign", so values after index 1 are shifted by one
        for (int i = 0; i < keys.length; i++) {
            try {
                stringBuilder.append(i == 0 ? "&" + keys[i] + "=" + URLEncoder.encode(values[i], "UTF-8") :
                        i == 1 ? "&" + keys[i] + "=" + URLEncoder.encode(sign, "UTF-8") :
                                "&" + keys[i] + "=" + URLEncoder.encode(values[i - 1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // A pair whose encoding fails is left out, and the loop carries on with the rest.
                e.printStackTrace();
            }
        }

        return stringBuilder;
    }

    // Formats the current time as yyyyMMddHHmmss, 14 digits. Calendar.MONTH counts from 0, hence
    // the +1, and %02d pads single digits, so month 3 and second 7 become "03" and "07". The
    // locale does not pick the time zone; the device's default zone is used.
    private static String getTime() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hourAtDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        StringBuilder calendarString = new StringBuilder();
        calendarString.append(year)
                .append(String.format(Locale.CHINA, "%02d", month))
                .append(String.format(Locale.CHINA, "%02d", day))
                .append(String.format(Locale.CHINA, "%02d", hourAtDay))
                .append(String.format(Locale.CHINA, "%02d", minute))
                .append(String.format(Locale.CHINA, "%02d", second));

        return calendarString.toString();
    }

    // MD5 of the values ordered by their sorted key names, each followed by "|", plus the sign key
    private static String getSignString(String[] keys, String[] values) {
        // temp holds the names without Sign, so temp[j] pairs with values[j]. Time sits at 0, and
        // the caller's names, starting at keys[2], move down by one.
        String[] temp = new String[keys.length - 1];
        for (int i = 0; i < keys.length; i++) {
            if (i == 0) {
                temp[i] = keys[i];
            }

            if (i > 1) {
                temp[i - 1] = keys[i];
            }
        }

        String[] sortedKeys = new String[temp.length];
        System.arraycopy(temp, 0, sortedKeys, 0, temp.length);
        // Arrays.sort uses case-sensitive natural String order. Example with names AccNum and
        // EPID: temp is [Time, AccNum, EPID] and sorts to [AccNum, EPID, Time]. The hashed text is
        // then accValue|epidValue|timeValue| followed by MD5_KEY.
        Arrays.sort(sortedKeys);
        StringBuilder stringBuilder = new StringBuilder();

        for (String key : sortedKeys) {
            // Each sorted name is found again by a linear search through temp. With a duplicate
            // name, the first matching value is used for both occurrences. A null value
            // contributes the text "null|".
            for (int i = 0; i < sortedKeys.length; i++) {
                if (key.equals(temp[i])) {
                    stringBuilder.append(values[i] + "|");
                    break;
                }
            }
        }

        // The key follows the last "|" directly, with no separator.
        stringBuilder.append(MD5_KEY);
        return app.util.Md5Util.md5(stringBuilder.toString());
    }
}
