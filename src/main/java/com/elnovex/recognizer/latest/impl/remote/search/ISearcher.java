/*
 * Defines a binder contract for running a search in another process, along with the code that
 * carries calls across it. Stub decodes incoming transactions and calls the abstract methods that
 * a subclass implements. Proxy encodes the same calls into Parcels and sends them through a remote
 * IBinder. Each call writes the interface token first and then its arguments, and each reply
 * carries an exception header followed by any return value. As SearcherImpl uses it, a client sets
 * a query, then either index bytes or an index file path, calls run, reads getResult, and finishes
 * with dispose.
 */
package com.elnovex.recognizer.latest.impl.remote.search;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISearcher extends IInterface {

    /**
     * Server-side base class: a subclass such as ISearcherStub supplies the seven operations, and
     * this class routes each transaction code to one of them.
     */
    abstract static class Stub extends Binder implements ISearcher {

        /**
         * Proxy writes this token and enforceInterface checks it, so both ends must use the
         * identical string or every call fails the check.
         */
        private static final String DESCRIPTOR = "com.elnovex.recognizer.latest.impl.remote.search.ISearcher";

        public Stub() {
            // Registers this object as the local implementation so that queryLocalInterface can
            // find it when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when the binder lives in this
         * process. Otherwise it returns a Proxy that marshals every call over the binder.
         */
        public static ISearcher asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ISearcher)
                return (ISearcher) iInterface;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case TRANSACTION_setProperties: {
                data.enforceInterface(DESCRIPTOR);
                Bundle arg0;
                // A leading int says whether a Bundle follows: 0 means null and any other value
                // means a Bundle was written, matching Proxy.setProperties.
                if (data.readInt() != 0) {
                    arg0 = Bundle.CREATOR.createFromParcel(data);
                } else {
                    arg0 = null;
                }
                setProperties(arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setIndex: {
                data.enforceInterface(DESCRIPTOR);
                // createByteArray returns null when the sender wrote a null array, so setIndex can
                // receive null.
                byte[] index = data.createByteArray();
                setIndex(index);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setIndexFile: {
                data.enforceInterface(DESCRIPTOR);
                setIndexFile(data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setQuery: {
                data.enforceInterface(DESCRIPTOR);
                setQuery(data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_run: {
                data.enforceInterface(DESCRIPTOR);
                this.run();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getResult: {
                data.enforceInterface(DESCRIPTOR);
                ParcelableSearchResult _result = this.getResult();
                reply.writeNoException();
                // Writes 1 followed by the result, or just 0 for null. Flag 1 is
                // Parcelable.PARCELABLE_WRITE_RETURN_VALUE, since the object is being returned.
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_dispose: {
                data.enforceInterface(DESCRIPTOR);
                this.dispose();
                reply.writeNoException();
                return true;
            }
            // Answers the framework's descriptor query with the token alone; no enforceInterface
            // is done here because no token is sent for this code.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Stub and Proxy share these offsets from FIRST_CALL_TRANSACTION, so both sides must agree
         * on every number. setIndexFile takes the last slot (+6) even though it is declared in a
         * different position.
         */
        static final int TRANSACTION_setProperties = (IBinder.FIRST_CALL_TRANSACTION);

        static final int TRANSACTION_setIndex = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_setQuery = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_run = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_getResult = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_dispose = (IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_setIndexFile = (IBinder.FIRST_CALL_TRANSACTION + 6);

        private static class Proxy implements ISearcher {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setProperties(Bundle properties) throws RemoteException {
                // Both Parcels come from the shared pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (properties != null) {
                        data.writeInt(1);
                        properties.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_setProperties, data, reply, 0);
                    // Rethrows on this side any exception the service wrote into the reply header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setIndex(byte[] index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null array is encoded with a length of -1, which the Stub turns back into
                    // null.
                    data.writeByteArray(index);
                    remote.transact(Stub.TRANSACTION_setIndex, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setQuery(String query) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    remote.transact(Stub.TRANSACTION_setQuery, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void run() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_run, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ParcelableSearchResult getResult() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ParcelableSearchResult _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getResult, data, reply, 0);
                    reply.readException();

                    // Mirrors the Stub's 1/0 marker: 0 gives a null result, and any other value
                    // makes CREATOR read the score and occurrences.
                    if (reply.readInt() != 0) {
                        _result = ParcelableSearchResult.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void dispose() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_dispose, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setIndexFile(String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    remote.transact(Stub.TRANSACTION_setIndexFile, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * ISearcherStub's implementation ignores the Bundle.
     */
    public abstract void setProperties(Bundle properties) throws RemoteException;

    /**
     * SearcherImpl sends either this or setIndexFile in a run, never both.
     */
    public abstract void setIndex(byte[] indexData) throws RemoteException;

    public abstract void setQuery(String query) throws RemoteException;

    public abstract void run() throws RemoteException;

    public abstract ParcelableSearchResult getResult() throws RemoteException;

    public abstract void dispose() throws RemoteException;

    /**
     * Only the path string crosses the binder; ISearcherStub hands it to
     * Searcher.setIndex(String).
     */
    public abstract void setIndexFile(String path) throws RemoteException;
}
