/*
 * Holds the saved user, where several fields name the same value. normalize takes the first
 * non-empty value of each group of synonyms and writes it into every member of the group, so any
 * page can read its own name for it. AppUtils.getUserInfo calls normalize after parsing.
 */
package app.model;

/**
 * 用户 ("adminInfo" 中的 "user_info", 或 "accountInfo" 应答的 data). 各页面用不同的字段名读同一个值,
 * normalize 把同义字段互相补齐.
 */
public class UserInfo {
    /**
     * Synonym groups are projectId/prjId, accId/accountId, accountType/userType,
     * freeBalance/giftBalance, the phone group and the credential group. userId, groupId,
     * operatorId, isUser, cardStatus, cashMoney and giveMoney stand alone.
     */
    public int userId;
    public int projectId;
    public int prjId;
    public String projectName;
    public int accId;
    public int accountId;
    public int groupId;
    public int operatorId;
    public String phone;
    public String telPhone;
    public String telphone;
    public String account;
    public String loginName;
    /** 登录凭据的两段 ("<第一段>,<第二段>"), 各页面的名字不同. */
    public String loginCode;
    public String loginCodePrefix;
    public String loginCodeSuffix;
    public String loginKey;
    public String loginToken;
    public String loginPassword;
    public String token;
    public String code;
    public String secretCode;
    public int isUser;
    public int cardStatus;
    public int accountType;
    public int userType;
    public int balance;
    public int freeBalance;
    public int giftBalance;
    public int moneyYuan;
    public int moneyFen;
    public String cashMoney;
    public String giveMoney;

    /**
     * Returns the first value that is neither null nor empty, in argument order, or null when
     * there is none.
     */
    private static String first(String... values) {
        for (String v : values) {
            if (v != null && v.length() > 0) return v;
        }
        return null;
    }

    /**
     * Returns the first non-zero value, or 0 when all are 0, so a real value of 0 cannot be told
     * apart from a missing one.
     */
    private static int first(int... values) {
        for (int v : values) {
            if (v != 0) return v;
        }
        return 0;
    }

    /** 同义字段取第一个有值的. */
    public UserInfo normalize() {
        // When both are set and differ, the first argument wins: projectId 3 and prjId 7 give 3 in
        // both.
        projectId = prjId = first(projectId, prjId);
        accId = accountId = first(accId, accountId);
        accountType = userType = first(accountType, userType);
        freeBalance = giftBalance = first(freeBalance, giftBalance);
        // Only when both display amounts are missing are they taken from balance and the already
        // merged freeBalance. Example: balance 500 and giftBalance 20 give moneyYuan 500 and
        // moneyFen 20.
        if (moneyYuan == 0 && moneyFen == 0) {
            moneyYuan = balance;
            moneyFen = freeBalance;
        }
        // All six phone-side names get the first non-empty one, or all become null together.
        phone = telPhone = telphone = account = loginName = loginCodePrefix = first(phone, telPhone, telphone, account, loginName, loginCodePrefix);
        String second = first(loginCode, loginKey, loginToken, loginPassword, token, code, secretCode, loginCodeSuffix);
        // The credential group is merged the same way, so afterwards loginCodeSuffix and token
        // hold the same value.
        loginCode = loginKey = loginToken = loginPassword = token = code = secretCode = loginCodeSuffix = second;
        return this;
    }
}
