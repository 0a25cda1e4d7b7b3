/*
 * Binder interface for asking the install referrer service for referrer details. Calls cross
 * processes and may throw RemoteException.
 */
package referrer;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/** Binder interface of Play Store's install referrer service (com.google.android.finsky.externalreferrer.IGetInstallReferrerService). */
public interface InstallReferrerInterface extends IInterface {
    Bundle getInstallReferrer(Bundle clientParams) throws RemoteException;
}
