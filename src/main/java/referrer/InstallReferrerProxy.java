/*
 * Client side of a binder call. getInstallReferrer writes an interface token and the caller's
 * Bundle, sends them to the wrapped binder as transaction 1, and reads back either nothing or a
 * Bundle. Both parcels are taken from the pool on each call and recycled before it returns.
 */
package referrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class InstallReferrerProxy implements InstallReferrerInterface, IInterface {
    public final IBinder binder;

    public InstallReferrerProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public final Bundle getInstallReferrer(Bundle clientParams) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
        // The 1 tells the receiver that a non-null Bundle follows; a null clientParams fails on
        // the next line.
        data.writeInt(1);
        clientParams.writeToParcel(data, 0);
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(InstallReferrerStub.TRANSACTION_getInstallReferrer, data, reply, 0);
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            // On a failure the reply is recycled before rethrowing, and data is recycled in every
            // case.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        // A leading 0 in the reply means the remote side returned null; otherwise the rest of the
        // reply is read as a Bundle.
        Bundle result = reply.readInt() == 0 ? null : Bundle.CREATOR.createFromParcel(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
