/*
 * Declares a cross-process index builder and the Binder plumbing behind it. A client calls
 * asInterface on an IBinder and gets either the local object or a Proxy. Each Proxy method writes
 * the interface token and its arguments into a Parcel, sends a numbered transaction, and rethrows
 * any remote exception from the reply. On the serving side, Stub.onTransact checks the token,
 * reads the arguments in the same order, calls the matching method and writes the reply. Both
 * sides must agree on the transaction codes and the argument layout.
 */
package com.elnovex.recognizer.latest.impl.remote.search;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.elnovex.recognizer.latest.impl.remote.Strokes;

/**
 * IIndexBuilder的远程接口.
 *
 */
public interface IIndexBuilder extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements
            IIndexBuilder {

        /**
         * Interface token written at the start of every Proxy call and checked by enforceInterface
         * in onTransact; a call whose token differs is refused instead of being dispatched.
         */
        private static final java.lang.String DESCRIPTOR = "com.elnovex.recognizer.latest.impl.remote.search.IIndexBuilder";


        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on its own binder
            // returns it, which lets asInterface skip the Proxy within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IIndexBuilder interface,
         * generating a proxy if needed.
         */
        public static IIndexBuilder asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A matching local interface means the binder lives in this process, so calls go
            // straight to the object without parcels; otherwise a Proxy marshals every call.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IIndexBuilder))) {
                return ((IIndexBuilder) iin);
            }
            return new Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }


        /**
         * Each code is an offset from FIRST_CALL_TRANSACTION, and Proxy and Stub must share the
         * numbering: FIRST_CALL_TRANSACTION + 3 always means buildIndex on both sides. Reordering
         * these constants changes which method a given code runs.
         */
        static final int TRANSACTION_setProperties = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_addStroke = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_clear = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_buildIndex = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_dispose = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_buildIndexToFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);


        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR and skips
                // enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setProperties: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg0;
                    // A leading int says whether a Bundle follows: 0 means null, and any other
                    // value means a Bundle was written, matching the layout used by
                    // Proxy.setProperties.
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.setProperties(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addStroke: {
                    data.enforceInterface(DESCRIPTOR);
                    Strokes _arg0;
                    // Uses the same presence flag as the Bundle, so a null Strokes arrives as null
                    // and is passed on to addStroke unchanged.
                    if ((0 != data.readInt())) {
                        _arg0 = Strokes.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.addStroke(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clear: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clear();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_buildIndex: {
                    data.enforceInterface(DESCRIPTOR);
                    // writeNoException must come before the bytes, because the Proxy calls
                    // readException first and then createByteArray.
                    byte[] _res = this.buildIndex();
                    reply.writeNoException();
                    reply.writeByteArray(_res);
                    return true;
                }
                case TRANSACTION_dispose: {
                    data.enforceInterface(DESCRIPTOR);
                    this.dispose();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_buildIndexToFile: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.buildIndexToFile(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling, which covers the
            // framework's own transactions.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IIndexBuilder {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            public android.os.IBinder asBinder() {
                return remote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void setProperties(android.os.Bundle properties) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 followed by the Bundle, or only 0 for null; this is the layout
                    // onTransact expects.
                    if ((properties != null)) {
                        _data.writeInt(1);
                        properties.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_setProperties, _data, _reply, 0);
                    // Throws here any exception the serving side recorded in the reply, so remote
                    // failures reach the caller as exceptions.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addStroke(Strokes strokes) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((strokes != null)) {
                        _data.writeInt(1);
                        strokes.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_addStroke, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clear() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_clear, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] buildIndex() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_buildIndex, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, in the same order the serving side wrote the
                    // reply.
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void dispose() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_dispose, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void buildIndexToFile(String file) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The path has no presence flag because writeString and readString carry null
                    // themselves.
                    _data.writeString(file);
                    remote.transact(Stub.TRANSACTION_buildIndexToFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }



    /**
     * 参考 {IndexBuilder#addStroke(FloatArrayStroke)}
     */
    void addStroke(Strokes strokes) throws android.os.RemoteException;
    /**
     * 清除已加载的笔迹
     *
     * @throws android.os.RemoteException 过程调用异常
     */
    void clear() throws android.os.RemoteException;

    /**
     * 生成索引数据
     *
     * @return 生成的索引数据，一般为待存储文件字节数组
     * @throws android.os.RemoteException 过程调用异常
     */
    byte[] buildIndex() throws android.os.RemoteException;

    /**
     * 释放索引资源
     *
     * @throws android.os.RemoteException 过程调用异常
     */
    void dispose() throws android.os.RemoteException;

    /**
     * 生成索引数据并保存至指定文件
     *
     * @param indexFileName 文件路径
     * @throws android.os.RemoteException
     */
    void buildIndexToFile(java.lang.String indexFileName) throws android.os.RemoteException;

    /**
     * Sends settings as a Bundle; null is allowed on the wire because of the presence flag written
     * before it.
     */
    void setProperties(Bundle properties) throws RemoteException;


}
