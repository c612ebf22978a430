package auth;

/**
 * @ClassName: AuthResultListener
 * @Description: 认证结果监听类
 */

public interface AuthResultListener {
    void onError();
    /**
     * onFailed2 marks one rejected attempt, and authentication goes on. onError ends it.
     */
    void onFailed2();
    void onSuccess2();
}
