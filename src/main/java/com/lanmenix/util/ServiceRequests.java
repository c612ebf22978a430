/*
 * Builds form-style, signed parameter strings for server calls. Each public method names its keys
 * and passes values in the same order to buildSignedRequest, which puts a "Time" timestamp first.
 * buildQueryString then URL-encodes each value and ends with a "Sign" parameter computed from the
 * raw keys and values. Passwords (with the caller's key) and, in two methods, phone numbers (with
 * a built-in key) go through Encrypt.desEncrypt first, so both the string and its signature carry
 * the encrypted text. The class keeps no state between calls.
 */
package com.lanmenix.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ServiceRequests {
    public static String queryAccount(String accNum) {
        return buildSignedRequest(new String[]{"AccNum"}, accNum);
    }

    public static String bindBusinessDevice(String accNum, String businessId, String deviceNum, String cardAccNum) {
        return buildSignedRequest(new String[]{"AccNum", "BusinessId", "DeviceNum", "CardAccNum"}, accNum, businessId, deviceNum, cardAccNum);
    }

    public static String queryCardRecords(String accNum, String cardAccNum, String beginRecNum, String count) {
        return buildSignedRequest(new String[]{"AccNum", "CardAccNum", "BeginRecNum", "Count"}, accNum, cardAccNum, beginRecNum, count);
    }

    public static String sendTypedRequest(String type, String params) {
        // Params is a single value, so any separators inside it are URL-encoded rather than split
        // into separate keys.
        return buildSignedRequest(new String[]{"Type", "Params"}, type, params);
    }

    public static String queryEpid(String accNum, String epid) {
        return buildSignedRequest(new String[]{"AccNum", "EPID"}, accNum, epid);
    }

    public static String queryAccountDetail(String accNum) {
        // Gives output identical to queryAccount's for the same input; nothing in the string tells
        // the two apart.
        return buildSignedRequest(new String[]{"AccNum"}, accNum);
    }

    public static String queryNews(String accNum, String newsNum) {
        return buildSignedRequest(new String[]{"AccNum", "NewsNum"}, accNum, newsNum);
    }

    public static String queryRecords(String accNum, String beginRecNum, String count) {
        return buildSignedRequest(new String[]{"AccNum", "BeginRecNum", "Count"}, accNum, beginRecNum, count);
    }

    public static String queryRecordRange(String accNum, String beginRecNum, String endRecNum, String allRecSum) {
        return buildSignedRequest(new String[]{"AccNum", "BeginRecNum", "EndRecNum", "AllRecSum"}, accNum, beginRecNum, endRecNum, allRecSum);
    }

    public static String authorizeCard(String accNum, String authCode, String cardAccNum) {
        // The authorization code is sent as plain text, unlike the passwords elsewhere in this
        // class.
        return buildSignedRequest(new String[]{"AccNum", "AuthCode", "CardAccNum"}, accNum, authCode, cardAccNum);
    }

    public static String queryOrder(String accNum, String orderNum, String cardAccNum) {
        return buildSignedRequest(new String[]{"AccNum", "OrderNum", "CardAccNum"}, accNum, orderNum, cardAccNum);
    }

    public static String createPaymentUrl(String accNum, String epid, String cardAccNum, String inEWalletNum, String monTrans, String payChannelId, String childChannelId) {
        // Appends two fixed values the caller cannot set, PayOrigin "2" and a fixed callback Url
        // string, after the seven arguments so that they line up with the last two keys.
        return buildSignedRequest(new String[]{"AccNum", "EPID", "CardAccNum", "InEWalletNum", "MonTrans", "PayChannelId", "ChildChannelId", "PayOrigin", "Url"}, accNum, epid, cardAccNum, inEWalletNum, monTrans, payChannelId, childChannelId, "2", "callback://lanmenixPayCallBack");
    }

    static String queryPayOrigin(String epid) {
        // Sends only EPID and the same fixed PayOrigin "2" that createPaymentUrl uses.
        return buildSignedRequest(new String[]{"EPID", "PayOrigin"}, epid, "2");
    }

    public static String transferToEWallet(String accNum, String cardAccNum, String epid, String inEWalletNum, String monTrans, String url) {
        // Unlike createPaymentUrl, the Url comes from the caller and no PayOrigin is sent.
        return buildSignedRequest(new String[]{"AccNum", "CardAccNum", "EPID", "InEWalletNum", "MonTrans", "Url"}, accNum, cardAccNum, epid, inEWalletNum, monTrans, url);
    }

    public static String queryServerStatus() {
        // A null key array with no values yields just Time=T&Sign=S. Every no-argument builder in
        // this class returns that same form, so nothing but the timestamp and signature differs
        // between them.
        return buildSignedRequest(null);
    }

    public static String queryCardBalance(String accNum, String cardAccNum) {
        return buildSignedRequest(new String[]{"AccNum", "CardAccNum"}, accNum, cardAccNum);
    }

    public static String queryEpidStatus(String accNum, String epid) {
        return buildSignedRequest(new String[]{"AccNum", "EPID"}, accNum, epid);
    }

    public static String queryDefault() {
        return buildSignedRequest(null);
    }

    public static String queryEpidInfo(String accNum, String epid) {
        return buildSignedRequest(new String[]{"AccNum", "EPID"}, accNum, epid);
    }

    public static String queryBankList() {
        return buildSignedRequest(null);
    }

    /**
     * Fourteen digits, year down to second, in the device's default time zone; Locale.CHINA fixes
     * the digit form, not the zone. Each call makes its own SimpleDateFormat, so no formatter is
     * shared across threads.
     */
    private static String currentTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    public static String queryWallet(String accNum, String epid, String walletNum) {
        return buildSignedRequest(new String[]{"AccNum", "EPID", "WalletNum"}, accNum, epid, walletNum);
    }

    static String queryEpidBalance(String accNum, String epid) {
        return buildSignedRequest(new String[]{"AccNum", "EPID"}, accNum, epid);
    }

    public static String queryHomeInfo() {
        return buildSignedRequest(null);
    }

    static String queryEpidDetail(String accNum, String epid) {
        return buildSignedRequest(new String[]{"AccNum", "EPID"}, accNum, epid);
    }

    public static String registerUser(String usrNumber, String epid, String loginType, String password, String msgCode, String deviceModel, String appVersion, String netType, String osVersion, String imei) {
        // Twelve keys but ten arguments: DeviceNum is fixed to "0" and OSType to "1", each placed
        // at that key's position in the value list. The password goes as given and is not
        // encrypted here.
        return buildSignedRequest(new String[]{"UsrNumber", "EPID", "LoginType", "Password", "MsgCode", "DeviceNum", "DeviceModel", "OSType", "APPVersion", "NetType", "OSVersion", "IMEI"}, usrNumber, epid, loginType, password, msgCode, "0", deviceModel, "1", appVersion, netType, osVersion, imei);
    }

    public static String buildQrCode(String accNum, String type, String cardNum, String deviceNum, String readerNum, String qrTime) {
        // qrTime is sent as its own value, separate from the Time parameter that
        // buildSignedRequest adds.
        return buildSignedRequest(new String[]{"AccNum", "Type", "CardNum", "DeviceNum", "ReaderNum", "QRTime"}, accNum, type, cardNum, deviceNum, readerNum, qrTime);
    }

    public static String bindDevice(String accNum, String imei) {
        return buildSignedRequest(new String[]{"AccNum", "IMEI"}, accNum, imei);
    }

    public static String transferToAccount(String outAccNum, String outCardAccNum, String outWalletNum, String inAccNum, String inCardAccNum, String password, String money, String key) {
        // The argument order differs from the key order: money is passed before the encrypted
        // password so that each value sits under Money and Password. The key argument encrypts
        // only the password.
        return buildSignedRequest(new String[]{"OutAccNum", "OutCardAccNum", "OutWalletNum", "InAccNum", "InCardAccNum", "Money", "Password"}, outAccNum, outCardAccNum, outWalletNum, inAccNum, inCardAccNum, money, Encrypt.desEncrypt(password, key));
    }

    public static String changePassword(String accNum, String oldPassword, String newPassword, String key) {
        // Both the old and the new password are encrypted with the same key.
        return buildSignedRequest(new String[]{"AccNum", "OldPassword", "NewPassword"}, accNum, Encrypt.desEncrypt(oldPassword, key), Encrypt.desEncrypt(newPassword, key));
    }

    public static String manageCard(String accNum, String cardAccNum, String epid, String opt) {
        return buildSignedRequest(new String[]{"AccNum", "CardAccNum", "EPID", "Opt"}, accNum, cardAccNum, epid, opt);
    }

    public static String rechargeWallet(String cardAccNum, String deviceNum, String money, String walletNum, String optNum, String businessId, String durationId, String password, String key) {
        // Sends no AccNum. The card account number comes first and the encrypted password last,
        // matching the key list.
        return buildSignedRequest(new String[]{"CardAccNum", "DeviceNum", "Money", "WalletNum", "OptNum", "BusinessId", "DurationID", "Password"}, cardAccNum, deviceNum, money, walletNum, optNum, businessId, durationId, Encrypt.desEncrypt(password, key));
    }

    public static String payByCard(String accNum, String cardAccNum, String epid, String bankCardNum, String inEWalletNum, String monTrans, String password, String key) {
        // TransInterfaceType is fixed to "2" and placed before the encrypted password to match the
        // key order.
        return buildSignedRequest(new String[]{"AccNum", "CardAccNum", "EPID", "BankCardNum", "InEWalletNum", "MonTrans", "TransInterfaceType", "Password"}, accNum, cardAccNum, epid, bankCardNum, inEWalletNum, monTrans, "2", Encrypt.desEncrypt(password, key));
    }

    public static String setSecurityQuestion(String accNum, String questionId, String questionContent, String answer, String password, String key) {
        // Only the password is encrypted; the question content and the answer go as plain,
        // URL-encoded text.
        return buildSignedRequest(new String[]{"AccNum", "QuestionID", "QuestionContent", "Answer", "Password"}, accNum, questionId, questionContent, answer, Encrypt.desEncrypt(password, key));
    }

    public static String verifyPassword(String accNum, String password, String key) {
        String encryptedPassword = Encrypt.desEncrypt(password, key);
        return buildSignedRequest(new String[]{"AccNum", "Password"}, accNum, encryptedPassword);
    }

    public static String payOrder(String accNum, String orderNum, String cardAccNum, String password, String key) {
        // The order number and card account go as plain text; only the password is encrypted.
        return buildSignedRequest(new String[]{"AccNum", "OrderNum", "CardAccNum", "Password"}, accNum, orderNum, cardAccNum, Encrypt.desEncrypt(password, key));
    }

    public static String resetPasswordByQuestion(String usrNumber, String questionId, String answer, String epid) {
        // Carries no password, only the question ID and the answer.
        return buildSignedRequest(new String[]{"UsrNumber", "QuestionID", "Answer", "EPID"}, usrNumber, questionId, answer, epid);
    }

    public static String changeCardPassword(String cardAccNum, String epid, String optType, String password, String key) {
        String encryptedPassword = Encrypt.desEncrypt(password, key);
        return buildSignedRequest(new String[]{"CardAccNum", "EPID", "OptType", "Password"}, cardAccNum, epid, optType, encryptedPassword);
    }

    public static String publishMessage(String accNum, String title, String content, String pic) {
        // Each value is URL-encoded however long it is, so a "+" in title, content or pic becomes
        // %2B.
        return buildSignedRequest(new String[]{"AccNum", "Title", "Content", "Pic"}, accNum, title, content, pic);
    }

    public static String resetPassword(String usrNumber, String epid, String newPassword, String questionId, String answer, String key) {
        // Encrypts only the new password; the security answer stays plain.
        return buildSignedRequest(new String[]{"UsrNumber", "EPID", "NewPassword", "QuestionID", "Answer"}, usrNumber, epid, Encrypt.desEncrypt(newPassword, key), questionId, answer);
    }

    // Prepends the current "Time" parameter and builds the signed query string.
    static String buildSignedRequest(String[] keys, String... values) {
        // Values pair with keys by position and must match them in count, since the query-string
        // loop reads values[i] for each key. Example: keys {"AccNum"} with value "123" give
        // allKeys {"Time","AccNum"} and allValues {T,"123"}, then Time=T&AccNum=123&Sign=S.
        String[] allKeys;
        if (keys == null) {
            // A null key array still gets one slot for Time. Calling buildSignedRequest(null)
            // binds null to keys and leaves values as an empty array, not null.
            allKeys = new String[1];
        } else {
            allKeys = new String[keys.length + 1];
            // Copies the keys into index 1 onward, leaving slot 0 for Time.
            System.arraycopy(keys, 0, allKeys, 1, keys.length);
        }
        allKeys[0] = "Time";

        String[] allValues = new String[values.length + 1];
        allValues[0] = currentTimestamp();
        // With no values the copy is skipped and only the timestamp remains.
        if (allValues.length > 1) System.arraycopy(values, 0, allValues, 1, values.length);

        String result = buildQueryString(allKeys, allValues);

        AppHelper.ignore(result);
        return result;
    }

    public static String resetPasswordBySms(String usrNumber, String epid, String newPassword, String smsCode, String key) {
        // Encrypts NewPassword the same way as resetPassword, but sends SMSCode in place of
        // QuestionID and Answer.
        return buildSignedRequest(new String[]{"UsrNumber", "EPID", "NewPassword", "SMSCode"}, usrNumber, epid, Encrypt.desEncrypt(newPassword, key), smsCode);
    }

    public static String payDuration(String accNum, String businessId, String cardAccNum, String deviceNum, String money, String durationId, String password, String key, String optNum) {
        // The encrypted password sits seventh, before OptNum, following the key order rather than
        // the argument order.
        return buildSignedRequest(new String[]{"AccNum", "BusinessId", "CardAccNum", "DeviceNum", "Money", "DurationId", "Password", "OptNum"}, accNum, businessId, cardAccNum, deviceNum, money, durationId, Encrypt.desEncrypt(password, key), optNum);
    }

    public static String searchRecords(String accNum, String cardAccNum, String keywords, String beginRecNum, String count) {
        // Keywords is URL-encoded with the rest, so spaces in it become "+".
        return buildSignedRequest(new String[]{"AccNum", "CardAccNum", "Keywords", "BeginRecNum", "Count"}, accNum, cardAccNum, keywords, beginRecNum, count);
    }

    public static String downloadFile(String fileId) {
        return buildSignedRequest(new String[]{"FileID"}, fileId);
    }

    public static String queryPhone(String phoneNum) {
        // The phone number is encrypted with a built-in key string instead of a caller-supplied
        // key; sendMsgCode does the same.
        return buildSignedRequest(new String[]{"PhoneNum"}, Encrypt.desEncrypt(phoneNum, "PLACEHOLDER_KEY_24_CHARS"));
    }

    public static String queryUser(String userNumber, String epid) {
        return buildSignedRequest(new String[]{"UserNumber", "EPID"}, userNumber, epid);
    }

    public static String queryAccountEpid(String accNum, String epid) {
        return buildSignedRequest(new String[]{"AccNum", "EPID"}, accNum, epid);
    }

    /**
     * Keys are appended as they are, and only values are URL-encoded; for example, "a b&c" becomes
     * a+b%26c. Java always supports UTF-8, so the catch does not fire in practice.
     */
    private static String buildQueryString(String[] keys, String[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.length; ++i)
            try {
                builder.append(keys[i]);
                builder.append("=");
                builder.append(URLEncoder.encode(values[i], "UTF-8"));
                builder.append("&");
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
            }

        // The signature covers the unencoded values, not the encoded text written above, and its
        // keys include Time. Sign itself is appended without encoding.
        return builder.append("Sign=").append(Encrypt.getReqSign(keys, values)).toString();
    }

    public static String payBankCard(String accNum, String epid, String bankNum, String bankCardNum, String bankCardType, String password, String key) {
        // The encrypted password is the last of six values; the bank number, card number and card
        // type stay plain.
        return buildSignedRequest(new String[]{"AccNum", "EPID", "BankNum", "BankCardNum", "BankCardType", "Password"}, accNum, epid, bankNum, bankCardNum, bankCardType, Encrypt.desEncrypt(password, key));
    }

    public static String queryAccountStatus(String accNum) {
        return buildSignedRequest(new String[]{"AccNum"}, accNum);
    }

    public static String bindBankCard(String accNum, String epid, String bankCardNum, String password, String key) {
        return buildSignedRequest(new String[]{"AccNum", "EPID", "BankCardNum", "Password"}, accNum, epid, bankCardNum, Encrypt.desEncrypt(password, key));
    }

    public static String querySweepId(String mainSweptIdType, String mainSweptIdNo, String beSweptIdNo) {
        return buildSignedRequest(new String[]{"MainSweptIdType", "MainSweptIdNo", "BeSweptIdNo"}, mainSweptIdType, mainSweptIdNo, beSweptIdNo);
    }

    public static String uploadPhoto(String accNum, String photo) {
        return buildSignedRequest(new String[]{"AccNum", "Photo"}, accNum, photo);
    }

    public static String queryAccountInfo(String accNum) {
        return buildSignedRequest(new String[]{"AccNum"}, accNum);
    }

    public static String transferBetweenCards(String accNum, String epid, String outCardAccNum, String inCardAccNum, String outEWalletNum, String inEWalletNum, String monTrans, String password, String key) {
        String encryptedPassword = Encrypt.desEncrypt(password, key);
        // Encrypts the password first, then lists the card and wallet numbers in out-then-in order
        // ahead of the amount.
        return buildSignedRequest(new String[]{"AccNum", "EPID", "OutCardAccNum", "InCardAccNum", "OutEWalletNum", "InEWalletNum", "MonTrans", "Password"}, accNum, epid, outCardAccNum, inCardAccNum, outEWalletNum, inEWalletNum, monTrans, encryptedPassword);
    }

    public static String queryUserInfo(String usrNumber) {
        return buildSignedRequest(new String[]{"UsrNumber"}, usrNumber);
    }

    public static String queryBalance(String accNum) {
        return buildSignedRequest(new String[]{"AccNum"}, accNum);
    }

    public static String queryHistory(String accNum, String beginRecNum, String count) {
        return buildSignedRequest(new String[]{"AccNum", "BeginRecNum", "Count"}, accNum, beginRecNum, count);
    }

    public static String queryCardHistory(String accNum, String cardAccNum, String beginRecNum, String count) {
        return buildSignedRequest(new String[]{"AccNum", "CardAccNum", "BeginRecNum", "Count"}, accNum, cardAccNum, beginRecNum, count);
    }

    static String queryCardEpid(String accNum, String epid) {
        // Three keys with two arguments: CardAccNum is fixed to "0" between accNum and epid.
        return buildSignedRequest(new String[]{"AccNum", "CardAccNum", "EPID"}, accNum, "0", epid);
    }

    public static String queryEpidRecord(String accNum, String epid) {
        return buildSignedRequest(new String[]{"AccNum", "EPID"}, accNum, epid);
    }

    public static String queryBroadcast(String broadcastNum) {
        return buildSignedRequest(new String[]{"BroadcastNum"}, broadcastNum);
    }

    public static String queryBusiness(String businessNum) {
        return buildSignedRequest(new String[]{"BusinessNum"}, businessNum);
    }

    public static String queryEpidHistory(String accNum, String epid, String beginRecNum, String count) {
        return buildSignedRequest(new String[]{"AccNum", "EPID", "BeginRecNum", "Count"}, accNum, epid, beginRecNum, count);
    }

    public static String queryAccountSummary(String accNum) {
        return buildSignedRequest(new String[]{"AccNum"}, accNum);
    }

    public static String queryEpidAccount(String accNum, String epid) {
        return buildSignedRequest(new String[]{"AccNum", "EPID"}, accNum, epid);
    }

    public static String queryRandomNumber() {
        // Another no-argument builder; like queryDefault and queryQuestions, its output differs
        // only by timestamp and signature.
        return buildSignedRequest(null);
    }

    public static String buildRandomRequest() {
        return buildSignedRequest(null);
    }

    public static String generateRandomNumber() {
        return buildSignedRequest(null);
    }

    public static String getRandomNumberParams() {
        return buildSignedRequest(null);
    }

    public static String getRandomRequest() {
        return buildSignedRequest(null);
    }

    public static String queryQuestions() {
        return buildSignedRequest(null);
    }

    public static String queryRandomQuestion() {
        return buildSignedRequest(null);
    }

    public static String queryCardPackage(String accNum) {
        return buildSignedRequest(new String[]{"AccNum"}, accNum);
    }

    public static String sendMsgCode(String phoneNum) {
        // Uses the same built-in key as queryPhone to encrypt the number.
        return buildSignedRequest(new String[]{"PhoneNum"}, Encrypt.desEncrypt(phoneNum, "PLACEHOLDER_KEY_24_CHARS"));
    }

    public static String reportLost(String cardAccNum, String epid, String optType, String password, String key) {
        // Builds the same key set and password encryption as changeCardPassword.
        return buildSignedRequest(new String[]{"CardAccNum", "EPID", "OptType", "Password"}, cardAccNum, epid, optType, Encrypt.desEncrypt(password, key));
    }

    public static String setPasswordProtect(String accNum, String questionId, String questionContent, String answer, String password, String key) {
        return buildSignedRequest(new String[]{"AccNum", "QuestionID", "QuestionContent", "Answer", "Password"}, accNum, questionId, questionContent, answer, Encrypt.desEncrypt(password, key));
    }

    public static String queryOtherPayUrl(String accNum, String cardAccNum, String epid, String inEWalletNum, String monTrans, String url) {
        // Uses the same keys and order as transferToEWallet.
        return buildSignedRequest(new String[]{"AccNum", "CardAccNum", "EPID", "InEWalletNum", "MonTrans", "Url"}, accNum, cardAccNum, epid, inEWalletNum, monTrans, url);
    }
}
