package app.data.response;

/** "getGivenMoney" 应答: code "0" 成功, "7" 登录失效; count 赠送金额 (元). */
public class GivenMoneyResponse {
    public String code;
    public String message;
    public int count;
}
