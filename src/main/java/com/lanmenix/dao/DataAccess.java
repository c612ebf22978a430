/*
 * Keeps local data behind static getters and setters. Global settings go through GlobalDataDAO by
 * name, and per-account values go through UserDataDAO keyed by the account number from getAccNum.
 * Cards, pictures and request results go through their own DAOs. Booleans are stored as "1" or "0"
 * and read as true only for "1", so a missing value reads as false. The account number is worked
 * out again from the stored login replies on every per-account call, so saving a new AccountLogin
 * result changes which account's values all later calls see.
 */
package com.lanmenix.dao;

import com.lanmenix.entity.AdvicePic;
import com.lanmenix.entity.AdvicePicDao;
import com.lanmenix.entity.BusinessPhoto;
import com.lanmenix.entity.CardPackage;
import com.lanmenix.entity.CardPackageDao;
import com.lanmenix.entity.CardPic;
import com.lanmenix.util.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地数据的统一入口。全局值存于Global表，当前账户的值存于UserData表（键为账户号加名称），
 * 请求结果、卡包、图片存于各自的表。
 */
public class DataAccess {

    /**
     * Private, because the class holds only static members.
     */
    private DataAccess() {
    }

    private static String global(String key) {
        return GlobalDataDAO.getGlobalData(key);
    }

    private static String user(String key) {
        // Keyed by the current account, so the same key gives different values after another
        // account logs in.
        return UserDataDAO.getUserData(getAccNum(), key);
    }

    private static void saveUser(String key, String value) {
        UserDataDAO.saveUserData(getAccNum(), key, value);
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    private static int toInt(String value) {
        // Missing or empty values read as 0; any other non-numeric text makes parseInt throw
        // NumberFormatException.
        return (value == null || value.equals("")) ? 0 : Integer.parseInt(value);
    }

    /* ---------- 登录与会话 ---------- */

    /** 当前账户号，取自最近一次登录应答；重新登录被拒时仍是已保存的成功登录的账户 */
    public static String getAccNum() {
        // When readField gives null for the latest AccountLogin reply, the saved reply of the last
        // successful login is used instead.
        String accNum = ResponseParser.readField(getRequestResult("AccountLogin"), "AccNum");
        return accNum != null ? accNum : ResponseParser.readField(global("LoginResult"), "AccNum");
    }

    /** 最近一次登录应答的Code */
    public static String getLoginCode() {
        // Reads the latest login attempt, unlike getIsPwdDefault and getSecurityStatus, which read
        // the saved successful login.
        return ResponseParser.readField(getRequestResult("AccountLogin"), "Code");
    }

    public static boolean isLogin() {
        return "1".equals(global("LoginStatus"));
    }

    public static void setLoginStatus(boolean login) {
        GlobalDataDAO.saveGlobalData("LoginStatus", flag(login));
    }

    public static String getLoginNum() {
        return global("LoginNum");
    }

    public static void saveLoginNum(String loginNum) {
        GlobalDataDAO.saveGlobalData("LoginNum", loginNum);
    }

    public static String getLoginType() {
        return global("LoginType");
    }

    public static void saveLoginType(String loginType) {
        GlobalDataDAO.saveGlobalData("LoginType", loginType);
    }

    /** 保存登录成功的应答 */
    public static void saveLoginResult(String result) {
        GlobalDataDAO.saveGlobalData("LoginResult", result);
    }

    public static String getIsPwdDefault() {
        return ResponseParser.readField(global("LoginResult"), "IsDefaultPWD");
    }

    public static String getSecurityStatus() {
        return ResponseParser.readField(global("LoginResult"), "QuestionSetted");
    }

    /** 保存的登录密码（自动登录与支付校验用） */
    public static String getPassword() {
        return global("Password");
    }

    public static void savePassword(String password) {
        GlobalDataDAO.saveGlobalData("Password", password);
    }

    public static String getSessionID() {
        return global("SessionID");
    }

    public static void saveSessionID(String sessionId) {
        GlobalDataDAO.saveGlobalData("SessionID", sessionId);
    }

    public static String getServerAddress() {
        return global("ServerAddress");
    }

    public static void saveServerAddress(String address) {
        GlobalDataDAO.saveGlobalData("ServerAddress", address);
    }

    public static String getRequestResult(String requestName) {
        return RequestResultDAO.getRequestResult(requestName);
    }

    public static void saveRequestResult(String requestName, String result) {
        RequestResultDAO.saveRequestResult(requestName, result);
    }

    /** 系统参数：仅手机号登录、登录需短信验证码、登录状态保持时间 */
    public static void saveSysParams(String onlyPhoneNum, String msgCode, String loginStatusTime) {
        // Each value is stored as given; the readers below treat only "1" as on.
        GlobalDataDAO.saveGlobalData("OnlyPhoneNum", onlyPhoneNum);
        GlobalDataDAO.saveGlobalData("MsgCode", msgCode);
        GlobalDataDAO.saveGlobalData("LoginStatusTime", loginStatusTime);
    }

    public static boolean isLoginNeedMsgCode() {
        return "1".equals(global("MsgCode"));
    }

    public static boolean isOnlyPhoneLogin() {
        return "1".equals(global("OnlyPhoneNum"));
    }

    public static String loginKeepTime() {
        return global("LoginStatusTime");
    }

    public static boolean isNeedCheckLoginStatus() {
        return "1".equals(global("CheckLoginStatus"));
    }

    public static void setCheckLoginStatusFlag(boolean check) {
        GlobalDataDAO.saveGlobalData("CheckLoginStatus", flag(check));
    }

    /** 0：跟随系统，1：中文，2：英文 */
    public static int getLanguage() {
        // A missing value gives 0, the follow-system setting.
        return toInt(global("Language"));
    }

    public static void saveLanguage(int language) {
        GlobalDataDAO.saveGlobalData("Language", language + "");
    }

    public static boolean isGpsStatusPrompted() {
        return "1".equals(global("GpsPrompt"));
    }

    public static void saveGpsPrompt() {
        GlobalDataDAO.saveGlobalData("GpsPrompt", "1");
    }

    /** 登录使用单位 */
    public static String getDefaultEpID() {
        return global("DefaultEP");
    }

    public static void saveDefaultEP(String epId) {
        GlobalDataDAO.saveGlobalData("DefaultEP", epId);
    }

    /* ---------- 卡包与卡图片 ---------- */

    private static List<CardPackage> ownCards() {
        // Rows are keyed as account number, "#", EPID, so the prefix match selects only this
        // account's cards, and rowid keeps them in insertion order.
        return SessionHolder.getCardPackageDao().queryBuilder()
                .where(CardPackageDao.Properties.PackageId.like(getAccNum() + "#%"))
                .orderRaw("rowid").list();
    }

    private static HashMap<String, String> toMap(CardPackage card) {
        HashMap<String, String> map = new HashMap<>();
        map.put("AccNum", card.getAccNum());
        map.put("EPID", card.getEPID());
        map.put("EPName", card.getEPName());
        map.put("IsSelf", card.getIsSelf());
        return map;
    }

    public static ArrayList<HashMap<String, String>> getCardPackage() {
        ArrayList<HashMap<String, String>> cards = new ArrayList<>();
        for (CardPackage card : ownCards()) {
            cards.add(toMap(card));
        }
        return cards;
    }

    /** 以服务器返回的卡包替换当前账户的卡包，并保存其中的默认卡 */
    public static void saveCardPackage(ArrayList<HashMap<String, String>> cards) {
        String accNum = getAccNum();
        CardPackageDao dao = SessionHolder.getCardPackageDao();
        // Deleting first removes cards the server no longer returns.
        dao.deleteInTx(ownCards());
        for (HashMap<String, String> card : cards) {
            String epId = card.get("EPID");
            // The key includes the account, so two accounts can hold the same EPID; if the input
            // repeats an EPID, the last entry is kept.
            dao.insertOrReplace(new CardPackage(accNum + "#" + epId, card.get("AccNum"), epId,
                    card.get("EPName"), card.get("IsSelf")));
            // With several default cards the last one wins; with none, the previously saved
            // default card stays.
            if ("1".equals(card.get("IsDefault"))) {
                saveDefaultCard(epId);
            }
        }
    }

    public static HashMap<String, String> getCard(String epId) {
        for (CardPackage card : ownCards()) {
            // A linear scan of this account's cards, returning null when the EPID is not among
            // them.
            if (card.getEPID() != null && card.getEPID().equals(epId)) {
                return toMap(card);
            }
        }
        return null;
    }

    public static String getCardPic(String epId) {
        // Card pictures are keyed by EPID alone, so all accounts share them.
        CardPic cardPic = SessionHolder.getCardPicDao().load(epId);
        return cardPic == null ? null : cardPic.getPic();
    }

    public static int getCardPicVersion(String epId) {
        CardPic cardPic = SessionHolder.getCardPicDao().load(epId);
        // Returns 0 when no picture is stored; a non-numeric stored version throws.
        return cardPic == null ? 0 : toInt(cardPic.getPicVersion());
    }

    public static void saveCardPic(String epId, String pic, String picVersion) {
        // Overwrites the picture and its version together for that EPID.
        SessionHolder.getCardPicDao().insertOrReplace(new CardPic(epId, pic, picVersion));
    }

    public static String getDefaultCardID() {
        return user("DefaultCard");
    }

    public static void saveDefaultCard(String epId) {
        saveUser("DefaultCard", epId);
    }

    /** 默认银行卡号，没有时为"0" */
    public static String getDefBankCard() {
        String card = user("DefBankCard");
        return card == null ? "0" : card;
    }

    public static void saveDefBankCard(String bankCardNum) {
        saveUser("DefBankCard", bankCardNum);
    }

    /* ---------- 图片 ---------- */

    /** 一条意见的图片，每项含PicId、Pic */
    public static ArrayList<HashMap<String, String>> getAdvicePics(String newsNum) {
        ArrayList<HashMap<String, String>> pics = new ArrayList<>();
        List<AdvicePic> list = SessionHolder.getAdvicePicDao().queryBuilder()
                .where(AdvicePicDao.Properties.NewsNum.eq(newsNum)).orderRaw("rowid").list();
        for (AdvicePic advicePic : list) {
            HashMap<String, String> map = new HashMap<>();
            map.put("PicId", advicePic.getPicId());
            map.put("Pic", advicePic.getPic());
            pics.add(map);
        }
        return pics;
    }

    public static void saveAdvicePics(String newsNum, ArrayList<HashMap<String, String>> pics) {
        // Stored pictures of this item that are missing from the list are kept, not removed.
        for (HashMap<String, String> pic : pics) {
            SessionHolder.getAdvicePicDao().insertOrReplace(
                    new AdvicePic(pic.get("PicId"), pic.get("Pic"), newsNum));
        }
    }

    public static String getBusinessPhoto(String businessNum) {
        BusinessPhoto photo = SessionHolder.getBusinessPhotoDao().load(businessNum);
        return photo == null ? null : photo.getPhoto();
    }

    public static int getBusinessVersion(String businessNum) {
        BusinessPhoto photo = SessionHolder.getBusinessPhotoDao().load(businessNum);
        // Returns 0 when no photo is stored.
        return photo == null ? 0 : toInt(photo.getPhotoVersion());
    }

    public static void saveBusinessPhoto(String businessNum, String photo, String photoVersion) {
        SessionHolder.getBusinessPhotoDao().insertOrReplace(new BusinessPhoto(businessNum, photo, photoVersion));
    }

    public static String getUserPhoto(String accNum) {
        // Takes an explicit account number, so it can read any account's photo, not only the
        // current account's.
        return UserDataDAO.getUserData(accNum, "Photo");
    }

    public static void saveUserPhoto(String accNum, String photo) {
        UserDataDAO.saveUserData(accNum, "Photo", photo);
    }

    /* ---------- 解锁与指纹 ---------- */

    public static boolean isUseShapeUnlock() {
        return "1".equals(user("ShapeUnlock"));
    }

    public static void setShapeUnlockStatus(boolean use) {
        // Stored per account, so each account keeps its own unlock setting.
        saveUser("ShapeUnlock", flag(use));
    }

    public static String getShapeKey() {
        return user("ShapeKey");
    }

    public static void saveShapeKey(String key) {
        saveUser("ShapeKey", key);
    }

    /** 手势解锁错误次数加一，返回新的次数 */
    public static int addShapeErrorTimes() {
        // A missing count starts at 0; a stored "2" becomes "3" and 3 is returned.
        int times = toInt(user("ShapeErrorTimes")) + 1;
        saveUser("ShapeErrorTimes", times + "");
        return times;
    }

    public static void clearShapeErrorTimes() {
        saveUser("ShapeErrorTimes", "0");
    }

    public static boolean isUseFingerPrintUnlock() {
        return "1".equals(user("FingerPrintUnlock"));
    }

    public static void setFingerPrintUnlockStatus(boolean use) {
        saveUser("FingerPrintUnlock", flag(use));
    }

    public static boolean isUseFingerPrintPay() {
        return "1".equals(user("FingerPrintPay"));
    }

    public static void setFingerPrintPayStatus(boolean use) {
        saveUser("FingerPrintPay", flag(use));
    }
}
