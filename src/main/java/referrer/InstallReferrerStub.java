/*
 * Declares the transaction code, 1, that the proxy sends for the referrer request.
 */
package referrer;

import android.os.Binder;
import android.os.IInterface;

public abstract class InstallReferrerStub extends Binder implements InstallReferrerInterface, IInterface {
    public static final int TRANSACTION_getInstallReferrer = 1;
}
