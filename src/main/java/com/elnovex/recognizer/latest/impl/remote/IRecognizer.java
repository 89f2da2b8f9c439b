/*
 * Defines a Binder interface to a recognition engine together with both of its ends. Proxy turns
 * each call into a transaction that carries the interface token and the arguments, and
 * Stub.onTransact decodes it on the receiving side and calls the matching method. Both ends must
 * agree on the transaction codes and on the layout: a nullable Parcelable is sent as the int flag
 * 1 followed by the object, or as 0 alone.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IRecognizer extends IInterface {

	public static abstract class Stub extends Binder implements IRecognizer {

		private static final String DESCRIPTOR = "com.elnovex.recognizer.latest.impl.remote.IRecognizer";

		/**
		 * These numbers identify each call on the wire, so both sides must use the same values.
		 */
		static final int TRANSACTION_setProperties = 1;
		static final int TRANSACTION_addStroke = 2;
		static final int TRANSACTION_clear = 3;
		static final int TRANSACTION_getResult = 4;
		static final int TRANSACTION_dispose = 5;

		public Stub() {
			// attachInterface registers this object under DESCRIPTOR, which lets
			// queryLocalInterface find it within the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IRecognizer asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A caller in the same process gets the Stub itself and calls it directly; any other
			// caller goes through a Proxy over Binder.
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if (((iface != null) && (iface instanceof IRecognizer))) {
				return (IRecognizer) iface;
			}
			return new IRecognizer.Stub.Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				// Answers the framework's query for the interface descriptor.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_setProperties: {
				// enforceInterface checks the token written by the Proxy and throws
				// SecurityException if it does not match.
				data.enforceInterface(DESCRIPTOR);
				Bundle _arg0;
				// A flag of 0 means the caller passed null.
				if ((0 != data.readInt())) {
					_arg0 = Bundle.CREATOR.createFromParcel(data);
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
			case TRANSACTION_getResult: {
				data.enforceInterface(DESCRIPTOR);
				ResultImpl _result = this.getResult();
				reply.writeNoException();
				if ((_result != null)) {
					reply.writeInt(1);
					// PARCELABLE_WRITE_RETURN_VALUE marks the object being written as a return
					// value.
					_result.writeToParcel(reply,
							Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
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
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements IRecognizer {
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
			public void setProperties(Bundle props) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((props != null)) {
						_data.writeInt(1);
						props.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					remote.transact(TRANSACTION_setProperties, _data, _reply, 0);
					// Rethrows any exception reported by the remote side before the reply is used.
					_reply.readException();
				} finally {
					// Both parcels come from Parcel.obtain, so they are recycled in finally even
					// when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void addStroke(Strokes strokes) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((strokes != null)) {
						_data.writeInt(1);
						strokes.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					remote.transact(TRANSACTION_addStroke, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void clear() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_clear, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public ResultImpl getResult() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ResultImpl _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getResult, _data, _reply, 0);
					_reply.readException();
					// Mirrors the Stub's flag: 0 means the service returned null.
					if ((0 != _reply.readInt())) {
						_result = ResultImpl.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void dispose() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_dispose, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	/**
	 * Interface methods are implicitly public even though no modifier is written.
	 */
	abstract void setProperties(Bundle props) throws RemoteException;

	abstract void addStroke(Strokes strokes) throws RemoteException;

	abstract void clear() throws RemoteException;

	abstract ResultImpl getResult() throws RemoteException;

	abstract void dispose() throws RemoteException;
}
