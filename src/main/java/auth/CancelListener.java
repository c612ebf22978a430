package auth;

/**
 * @ClassName: CancelListener
 * @Description: 取消监听类
 */

public interface CancelListener {
    /**
     * Called when the user backs out, kept separate from AuthResultListener.onError.
     */
    void onCancel();
}
