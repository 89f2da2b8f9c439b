/*
 * Stand-in for cn.eben.android.services.ISyncStatusService, the AIDL interface of an e-ink
 * device's cloud-sync service (not on this host; binding to it simply fails). Holds the one call
 * CloudSyncAssistant makes, with the usual Stub/Proxy pair.
 */
package cn.eben.android.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISyncStatusService extends IInterface {

    void setItemStatus(String itemId, int status) throws RemoteException;

    /**
     * Unlike a Stub made by the AIDL tool, this one neither attaches itself in a constructor nor
     * overrides onTransact. So asInterface on an in-process Stub still wraps it in a Proxy, and
     * incoming setItemStatus calls are never dispatched.
     */
    abstract class Stub extends Binder implements ISyncStatusService {
        private static final String DESCRIPTOR = "cn.eben.android.services.ISyncStatusService";
        static final int TRANSACTION_setItemStatus = IBinder.FIRST_CALL_TRANSACTION;

        public static ISyncStatusService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISyncStatusService) {
                return (ISyncStatusService) local;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements ISyncStatusService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setItemStatus(String itemId, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(itemId);
                    data.writeInt(status);
                    mRemote.transact(TRANSACTION_setItemStatus, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
