package auth;

/**
 * @ClassName: AuthResultListener
 * @Description: 认证结果监听类
 */

public interface AuthResultListener {
    void onError();
    /**
     * onAttemptFailed marks one rejected attempt, and authentication goes on. onError ends it.
     */
    void onAttemptFailed();
    void onSucceeded();
}
