/*
 * Binder interface with three calls and no arguments: start, stop and integrity check of the
 * monitor. Stub is the receiving side. It unpacks each transaction code, checks the interface
 * token and calls the matching method. asInterface returns the local object when the binder lives
 * in the same process, and otherwise wraps it in Proxy. Proxy writes the token, sends the code,
 * and rethrows any exception that the other side put in the reply.
 */
package com.lornevan.enote.notepad.logic.monitor.service;

public interface IPageMonitor extends android.os.IInterface {

    /**
     * Start monitor
     */
    public void startMonitor() throws android.os.RemoteException;

    /**
     * Stop monitor
     */
    public void stopMonitor() throws android.os.RemoteException;

    /**
     * integrityCheck monitor
     */
    public void integrityCheck() throws android.os.RemoteException;


    public static abstract class Stub extends android.os.Binder implements IPageMonitor {

        /**
         * Sent as the interface token and checked by enforceInterface, so both sides have to use
         * the same string.
         */
        private static final String DESCRIPTOR = "com.lornevan.enote.notepad.logic.monitor.service.IPageMonitor";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPageMonitor interface, generating a proxy
         * if needed.
         */
        public static IPageMonitor asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from this same process gives back the Stub itself, so calls skip parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPageMonitor))) {
                return ((IPageMonitor) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without calling any method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_startMonitor: {
                    // Throws SecurityException if the caller wrote a different interface token.
                    data.enforceInterface(DESCRIPTOR);
                    this.startMonitor();
                    // Marks success in the reply; Proxy.readException reads this before returning.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_stopMonitor: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopMonitor();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_integrityCheck: {
                    data.enforceInterface(DESCRIPTOR);
                    this.integrityCheck();
                    reply.writeNoException();
                    return true;
                }
            }
            // Any code not listed falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Holds only the remote binder; each call blocks until the remote side replies, because
         * flags are 0.
         */
        private static class Proxy implements IPageMonitor {

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void startMonitor() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_startMonitor, data, reply, 0);
                    // Rethrows the exception the remote side recorded, if there was one.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopMonitor() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopMonitor, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void integrityCheck() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_integrityCheck, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Codes begin at FIRST_CALL_TRANSACTION and follow method order; Stub and Proxy must agree
         * on them.
         */
        static final int TRANSACTION_startMonitor = android.os.IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stopMonitor = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_integrityCheck = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
    }

}
