package auth;

import android.os.CancellationSignal;

/**
 * @ClassName: AbstractAuthenticator
 * @Description: 认证器基类
 * - 持有用于取消认证的CancellationSignal
 */

public abstract class AbstractAuthenticator {
    /**
     * Each authenticator holds one signal, shared by every authenticate call and by cancel.
     */
    private CancellationSignal cancellationSignal = new CancellationSignal();

    AbstractAuthenticator() { }

    void cancel() { cancellationSignal.cancel(); }

    CancellationSignal getCancellationSignal() { return cancellationSignal; }
}
