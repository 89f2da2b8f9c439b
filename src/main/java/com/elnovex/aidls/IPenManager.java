/*
 * A Binder interface to a service that reports and sets pens per package name. It covers the
 * current pen index, its colour and width, the number of pens, and all pens' colours and widths at
 * once. Callers get an IPenManager from asInterface. A remote call goes through Proxy, which
 * writes the interface token and the arguments into a Parcel in a fixed order, sends the method's
 * transaction code, and reads back any exception and then the result. The service extends Stub,
 * whose onTransact reads the same fields in the same order, calls the matching method and writes
 * the reply.
 */
package com.elnovex.aidls;

/**
 * The system pen manager: the pen each package has chosen, its colour and width.
 * Written as the Java that the aidl tool makes for this interface.
 */
public interface IPenManager extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.elnovex.aidls.IPenManager {
		/**
		 * Sent as the interface token at the start of every call and checked by enforceInterface
		 * on the receiving side.
		 */
		private static final java.lang.String DESCRIPTOR = "com.elnovex.aidls.IPenManager";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.elnovex.aidls.IPenManager interface, generating a proxy if needed.
		 */
		public static com.elnovex.aidls.IPenManager asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// Returns the object itself only when it lives in this process; otherwise a Proxy is
			// built around the binder.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.elnovex.aidls.IPenManager))) {
				return ((com.elnovex.aidls.IPenManager) iin);
			}
			return new com.elnovex.aidls.IPenManager.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			// Each case mirrors one Proxy method. A code not listed here goes to
			// Binder.onTransact, which handles only the framework's standard codes.
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_requestPen: {
					// Rejects a parcel whose token is not this descriptor, before any argument is
					// read.
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					// Booleans travel as ints: Proxy writes 1 or 0, and any nonzero value reads as
					// true.
					boolean _arg1 = (0 != data.readInt());
					this.requestPen(_arg0, _arg1);
					// The no-exception marker must come before the result, because Proxy calls
					// readException before reading the value.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getCurrentPen: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					int _result = this.getCurrentPen(_arg0);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_getCurrentPenColor: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					int _result = this.getCurrentPenColor(_arg0);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_getCurrentPenWidth: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					float _result = this.getCurrentPenWidth(_arg0);
					reply.writeNoException();
					reply.writeFloat(_result);
					return true;
				}
				case TRANSACTION_getPenCount: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					int _result = this.getPenCount(_arg0);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_setSinglePen: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					// index, color and width are read in exactly the order Proxy.setSinglePen
					// writes them; swapping two reads would silently mix up the values.
					int _arg1 = data.readInt();
					int _arg2 = data.readInt();
					float _arg3 = data.readFloat();
					this.setSinglePen(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setCurrentPen: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					int _arg1 = data.readInt();
					int _arg2 = data.readInt();
					float _arg3 = data.readFloat();
					this.setCurrentPen(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setAllPen: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					// Each array arrives as a length followed by its elements. A length of -1,
					// written for a null array, yields null.
					int[] _arg1 = data.createIntArray();
					float[] _arg2 = data.createFloatArray();
					this.setAllPen(_arg0, _arg1, _arg2);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getAllPen: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					// These arrays are out parameters. Only their lengths are sent, with -1
					// meaning null, and the service receives fresh zeroed arrays of those sizes to
					// fill. For example, a caller passing int[4] and float[4] makes the service
					// fill a new int[4] and float[4].
					int _arg1_length = data.readInt();
					int[] _arg1 = _arg1_length < 0 ? null : new int[_arg1_length];
					int _arg2_length = data.readInt();
					float[] _arg2 = _arg2_length < 0 ? null : new float[_arg2_length];
					this.getAllPen(_arg0, _arg1, _arg2);
					reply.writeNoException();
					// The filled arrays are written after the no-exception marker, and Proxy
					// copies them into the caller's own arrays.
					reply.writeIntArray(_arg1);
					reply.writeFloatArray(_arg2);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.elnovex.aidls.IPenManager {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void requestPen(String packageName, boolean isLocked) throws android.os.RemoteException {
				// Parcels come from a pool and are recycled in finally, so they are returned even
				// when transact or readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeInt(isLocked ? 1 : 0);
					// Flags 0 make the call synchronous, so the caller blocks until the service
					// has written its reply.
					mRemote.transact(Stub.TRANSACTION_requestPen, _data, _reply, 0);
					// Rethrows an exception the service wrote into the reply; otherwise it
					// consumes the no-exception marker.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getCurrentPen(String packageName) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					mRemote.transact(Stub.TRANSACTION_getCurrentPen, _data, _reply, 0);
					_reply.readException();
					// The result is read only after readException, matching the order the stub
					// writes.
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getCurrentPenColor(String packageName) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					mRemote.transact(Stub.TRANSACTION_getCurrentPenColor, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public float getCurrentPenWidth(String packageName) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				float _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					mRemote.transact(Stub.TRANSACTION_getCurrentPenWidth, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readFloat();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getPenCount(String packageName) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					mRemote.transact(Stub.TRANSACTION_getPenCount, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setSinglePen(String packageName, int index, int color, float width) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					// Written in the order the stub's setSinglePen case reads them.
					_data.writeInt(index);
					_data.writeInt(color);
					_data.writeFloat(width);
					mRemote.transact(Stub.TRANSACTION_setSinglePen, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setCurrentPen(String packageName, int index, int color, float width) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					// Uses the same field order as setSinglePen, but under a different transaction
					// code.
					_data.writeInt(index);
					_data.writeInt(color);
					_data.writeFloat(width);
					mRemote.transact(Stub.TRANSACTION_setCurrentPen, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setAllPen(String packageName, int[] colors, float[] widths) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					// Each array goes as its length and then its elements; a null array goes as
					// -1.
					_data.writeIntArray(colors);
					_data.writeFloatArray(widths);
					mRemote.transact(Stub.TRANSACTION_setAllPen, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void getAllPen(String packageName, int[] colors, float[] widths) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					// Only sizes are sent here, so the service knows how big to make the arrays it
					// fills.
					if ((colors == null)) {
						_data.writeInt(-1);
					} else {
						_data.writeInt(colors.length);
					}
					if ((widths == null)) {
						_data.writeInt(-1);
					} else {
						_data.writeInt(widths.length);
					}
					mRemote.transact(Stub.TRANSACTION_getAllPen, _data, _reply, 0);
					_reply.readException();
					// Copies the reply into the caller's existing arrays, so the returned lengths
					// must match the lengths sent above.
					_reply.readIntArray(colors);
					_reply.readFloatArray(widths);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes are FIRST_CALL_TRANSACTION plus the method's position. Inserting or reordering a
		 * method shifts every later code, so caller and service must be built from the same
		 * definition.
		 */
		static final int TRANSACTION_requestPen = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getCurrentPen = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getCurrentPenColor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getCurrentPenWidth = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getPenCount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_setSinglePen = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_setCurrentPen = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_setAllPen = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getAllPen = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
	}

	/**
	 * isLocked crosses the process boundary as 1 or 0.
	 */
	public void requestPen(String packageName, boolean isLocked) throws android.os.RemoteException;

	public int getCurrentPen(String packageName) throws android.os.RemoteException;

	public int getCurrentPenColor(String packageName) throws android.os.RemoteException;

	public float getCurrentPenWidth(String packageName) throws android.os.RemoteException;

	public int getPenCount(String packageName) throws android.os.RemoteException;

	public void setSinglePen(String packageName, int index, int color, float width) throws android.os.RemoteException;

	public void setCurrentPen(String packageName, int index, int color, float width) throws android.os.RemoteException;

	public void setAllPen(String packageName, int[] colors, float[] widths) throws android.os.RemoteException;

	/**
	 * Returns nothing. Results arrive by filling colors and widths in place, so pass arrays of the
	 * lengths the service will write.
	 */
	public void getAllPen(String packageName, int[] colors, float[] widths) throws android.os.RemoteException;
}
