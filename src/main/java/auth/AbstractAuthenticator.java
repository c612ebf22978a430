package auth;

import android.os.CancellationSignal;

/**
 * @ClassName: AbstractAuthenticator
 * @Description: 认证器基类
 * - 持有用于取消认证的CancellationSignal
 */

public abstract class AbstractAuthenticator {
    /**
     * Each authenticator holds one signal at a time, shared by authenticate calls and by cancel
     * until it is cancelled; the next authenticate call then gets a new one.
     */
    private CancellationSignal cancellationSignal = new CancellationSignal();

    AbstractAuthenticator() { }

    void cancel() { cancellationSignal.cancel(); }

    boolean isCanceled() { return cancellationSignal.isCanceled(); }

    CancellationSignal getCancellationSignal() {
        if (cancellationSignal.isCanceled()) {
            cancellationSignal = new CancellationSignal();
        }
        return cancellationSignal;
    }
}
