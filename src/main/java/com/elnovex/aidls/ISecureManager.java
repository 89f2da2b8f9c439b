/*
 * Carries fourteen calls between processes over Binder: most take a string or a boolean, and most
 * return a boolean. On the caller's side, asInterface hands back either the local Stub object or a
 * Proxy that wraps a remote IBinder. Each Proxy method writes the interface token and its
 * arguments into a Parcel, then sends the Parcel with a fixed transaction code. Stub.onTransact
 * reads the arguments back in the same order and calls the abstract method that a subclass
 * implements. It then writes a no-exception marker and the result. Both sides must agree on the
 * descriptor, the codes and the field order.
 */
package com.elnovex.aidls;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method can throw RemoteException when it is called through a Proxy, for example if the
 * remote process has died. When the object comes from asInterface in the same process, the call is
 * a direct Java call.
 */
public interface ISecureManager extends IInterface {
    public abstract boolean setGlobalPrivatePassword(String psw)
            throws RemoteException;

    public abstract boolean isGlobalPrivateLoginValid()
            throws RemoteException;

    /**
     * The boolean crosses the process boundary as an int: 1 for true, 0 for false.
     */
    public abstract void setGlobalPrivateLoginValid(boolean vaild)
            throws RemoteException;

    public abstract boolean checkGlobalPrivatePassword(String psw)
            throws RemoteException;

    public abstract boolean isGlobalPrivatePassword()
            throws RemoteException;

    public abstract boolean setVirtualSecurePassword(String psw)
            throws RemoteException;

    public abstract boolean isVirtualSecureLoginValid()
            throws RemoteException;

    public abstract void setVirtualSecureLoginValid(boolean vaild)
            throws RemoteException;

    public abstract boolean checkVirtualSecurePassword(String psw)
            throws RemoteException;

    public abstract boolean isVirtualSecurePassword()
            throws RemoteException;

    /**
     * The int is passed through unchanged in both directions, so its meaning is set entirely by
     * the implementing class.
     */
    public abstract void disableStatusbar(int disable)
            throws RemoteException;

    public abstract boolean setAppLockPassword(String psw)
            throws RemoteException;

    public abstract boolean checkAppLockPassword(String psw)
            throws RemoteException;

    public abstract boolean isAppLockPassword()
            throws RemoteException;

    /**
     * A server subclass implements the fourteen methods and returns this object from its service
     * binding. onTransact turns each incoming transaction into one of those calls.
     */
    public static abstract class Stub extends Binder implements
            ISecureManager {

        private static class Proxy implements ISecureManager {
            /**
             * Binder for the object in the other process, set once in the constructor and used by
             * every call.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ISecureManager.Stub.DESCRIPTOR;
            }

            /**
             * With flags 0 the transact call is synchronous, so reply is filled by the time it
             * returns. For example, if the server's method returns true, the server writes 0 for
             * no exception and then 1. readException consumes the 0 and readInt yields 1, which
             * becomes true.
             */
            public boolean setGlobalPrivatePassword(String psw)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first because the server's enforceInterface reads it
                    // before any argument.
                    data.writeInterfaceToken(ISecureManager.Stub.DESCRIPTOR);
                    data.writeString(psw);
                    this.mRemote.transact(TRANSACTION_setGlobalPrivatePassword, data, reply, 0);
                    // Rethrows any exception the server wrote into the reply. It must run before
                    // readInt, because the exception header sits ahead of the result.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // The finally block returns both Parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * This call sends no arguments: the data Parcel holds only the interface token.
             */
            public boolean isGlobalPrivateLoginValid()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISecureManager.Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isGlobalPrivateLoginValid, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No result is read back, but readException still runs so that a server-side failure
             * reaches the caller.
             */
            public void setGlobalPrivateLoginValid(boolean vaild)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISecureManager.Stub.DESCRIPTOR);
                    // Encodes the flag as 1 or 0; the server treats any nonzero int as true.
                    data.writeInt(vaild ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setGlobalPrivateLoginValid, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same layout as setGlobalPrivatePassword, a single string in and a boolean out, but
             * it is sent under its own transaction code.
             */
            public boolean checkGlobalPrivatePassword(String psw)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISecureManager.Stub.DESCRIPTOR);
                    data.writeString(psw);
                    this.mRemote.transact(TRANSACTION_checkGlobalPrivatePassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isGlobalPrivatePassword()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISecureManager.Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isGlobalPrivatePassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The four string-taking calls that return a boolean differ only in their transaction
             * code.
             */
            public boolean setVirtualSecurePassword(String psw)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISecureManager.Stub.DESCRIPTOR);
                    data.writeString(psw);
                    this.mRemote.transact(TRANSACTION_setVirtualSecurePassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isVirtualSecureLoginValid()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISecureManager.Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isVirtualSecureLoginValid, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Mirrors setGlobalPrivateLoginValid, sending its flag as 1 or 0 under code 8.
             */
            public void setVirtualSecureLoginValid(boolean vaild)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISecureManager.Stub.DESCRIPTOR);
                    data.writeInt(vaild ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setVirtualSecureLoginValid, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean checkVirtualSecurePassword(String psw)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISecureManager.Stub.DESCRIPTOR);
                    data.writeString(psw);
                    this.mRemote.transact(TRANSACTION_checkVirtualSecurePassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isVirtualSecurePassword()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISecureManager.Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isVirtualSecurePassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the int exactly as given, with no range check on either side, and reads back
             * no result.
             */
            public void disableStatusbar(int disable)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISecureManager.Stub.DESCRIPTOR);
                    data.writeInt(disable);
                    this.mRemote.transact(TRANSACTION_disableStatusbar, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setAppLockPassword(String psw)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISecureManager.Stub.DESCRIPTOR);
                    data.writeString(psw);
                    this.mRemote.transact(TRANSACTION_setAppLockPassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean checkAppLockPassword(String psw)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISecureManager.Stub.DESCRIPTOR);
                    data.writeString(psw);
                    this.mRemote.transact(TRANSACTION_checkAppLockPassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Last call of the set: no arguments, one boolean back, code 14.
             */
            public boolean isAppLockPassword()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISecureManager.Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isAppLockPassword, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Each code must be unique and must match between the Proxy methods and the cases in
         * onTransact. The codes run 1 to 14 in the order of the interface's declarations.
         * Renumbering one side alone would route calls to the wrong method.
         */
        static final int TRANSACTION_checkAppLockPassword = 13;

        static final int TRANSACTION_checkGlobalPrivatePassword = 4;

        static final int TRANSACTION_checkVirtualSecurePassword = 9;

        static final int TRANSACTION_disableStatusbar = 11;

        static final int TRANSACTION_isAppLockPassword = 14;

        static final int TRANSACTION_isGlobalPrivateLoginValid = 2;

        static final int TRANSACTION_isGlobalPrivatePassword = 5;

        static final int TRANSACTION_isVirtualSecureLoginValid = 7;

        static final int TRANSACTION_isVirtualSecurePassword = 10;

        static final int TRANSACTION_setAppLockPassword = 12;

        static final int TRANSACTION_setGlobalPrivateLoginValid = 3;

        static final int TRANSACTION_setGlobalPrivatePassword = 1;

        static final int TRANSACTION_setVirtualSecureLoginValid = 8;

        static final int TRANSACTION_setVirtualSecurePassword = 6;

        /**
         * Sent as the interface token by every Proxy call and checked by enforceInterface on the
         * server. It is also the key under which the constructor registers the local interface, so
         * both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.elnovex.aidls.ISecureManager";

        /**
         * Registers this object under DESCRIPTOR, so that queryLocalInterface in the same process
         * finds it and asInterface can skip the Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is registered under DESCRIPTOR
         * gives that object itself, so calls skip parceling. Any other binder, such as one for
         * another process, is wrapped in a new Proxy.
         */
        public static ISecureManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(ISecureManager.Stub.DESCRIPTOR);
            // The instanceof test keeps a local interface registered under the same descriptor but
            // of an unrelated type from being cast and returned.
            if ((iin != null) && (iin instanceof ISecureManager)) {
                return (ISecureManager) iin;
            }
            return new Proxy(obj);
        }

        /**
         * The Stub is its own binder, unlike Proxy, which returns the remote one.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for every code it handles. Unknown codes go to Binder's default handling.
         * Each handled case reads its arguments in exactly the order the matching Proxy method
         * wrote them.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // Answers a query for the interface name by writing DESCRIPTOR alone. Unlike the
                // other cases, it does not check a token first.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setGlobalPrivatePassword:
                    // Throws SecurityException when the caller's token is not DESCRIPTOR, so a
                    // Parcel meant for another interface never reaches the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = setGlobalPrivatePassword(data.readString());
                    // The no-exception marker must come before the result, because the Proxy reads
                    // the exception header first and the int second.
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_isGlobalPrivateLoginValid:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result1 = isGlobalPrivateLoginValid();
                    reply.writeNoException();
                    reply.writeInt(_result1 ? 1 : 0);
                    return true;
                case TRANSACTION_setGlobalPrivateLoginValid:
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int becomes true. The Proxy sends 1 or 0, so true maps to true
                    // and false to false.
                    setGlobalPrivateLoginValid(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_checkGlobalPrivatePassword:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result2 = checkGlobalPrivatePassword(data
                            .readString());
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case TRANSACTION_isGlobalPrivatePassword:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result3 = isGlobalPrivatePassword();
                    reply.writeNoException();
                    reply.writeInt(_result3 ? 1 : 0);
                    return true;
                case TRANSACTION_setVirtualSecurePassword:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result4 = setVirtualSecurePassword(data
                            .readString());
                    reply.writeNoException();
                    reply.writeInt(_result4 ? 1 : 0);
                    return true;
                case TRANSACTION_isVirtualSecureLoginValid:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result5 = isVirtualSecureLoginValid();
                    reply.writeNoException();
                    reply.writeInt(_result5 ? 1 : 0);
                    return true;
                case TRANSACTION_setVirtualSecureLoginValid:
                    data.enforceInterface(DESCRIPTOR);
                    setVirtualSecureLoginValid(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_checkVirtualSecurePassword:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result6 = checkVirtualSecurePassword(data
                            .readString());
                    reply.writeNoException();
                    reply.writeInt(_result6 ? 1 : 0);
                    return true;
                case TRANSACTION_isVirtualSecurePassword:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result7 = isVirtualSecurePassword();
                    reply.writeNoException();
                    reply.writeInt(_result7 ? 1 : 0);
                    return true;
                case TRANSACTION_disableStatusbar:
                    data.enforceInterface(DESCRIPTOR);
                    // Passes the caller's int straight to the implementation.
                    disableStatusbar(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setAppLockPassword:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result8 = setAppLockPassword(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result8 ? 1 : 0);
                    return true;
                case TRANSACTION_checkAppLockPassword:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result9 = checkAppLockPassword(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result9 ? 1 : 0);
                    return true;
                // Last handled code. Any code outside 1 to 14 and the descriptor query falls to
                // the default branch at the top.
                case TRANSACTION_isAppLockPassword:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result10 = isAppLockPassword();
                    reply.writeNoException();
                    reply.writeInt(_result10 ? 1 : 0);
                    return true;
            }
        }
    }
}
