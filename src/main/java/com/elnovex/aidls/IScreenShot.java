/*
 * A Binder interface to a screenshot service. CustomToolbar passes icon bitmaps and titles,
 * getMessenger returns a binder from the service, setRect passes a rectangle that may be null, and
 * the handle methods carry no arguments and only trigger an action. Proxy writes the token and
 * arguments, transacts with the method's code and checks for a thrown exception. Stub.onTransact
 * reads the same fields back in the same order and calls the service.
 */
package com.elnovex.aidls;

/**
 * The system screenshot service: its toolbar, the capture rectangle and the actions on the shot.
 * Written as the Java that the aidl tool makes for this interface.
 */
public interface IScreenShot extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.elnovex.aidls.IScreenShot {
		/**
		 * Sent as the token in every call and matched by enforceInterface and queryLocalInterface.
		 */
		private static final java.lang.String DESCRIPTOR = "com.elnovex.aidls.IScreenShot";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.elnovex.aidls.IScreenShot interface, generating a proxy if needed.
		 */
		public static com.elnovex.aidls.IScreenShot asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A same-process service is returned directly; a remote one is wrapped in Proxy.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.elnovex.aidls.IScreenShot))) {
				return ((com.elnovex.aidls.IScreenShot) iin);
			}
			return new com.elnovex.aidls.IScreenShot.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			// A code missing from this switch falls through to Binder's default handling.
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_CustomToolbar: {
					data.enforceInterface(DESCRIPTOR);
					// Reads a length and then, for each element, a presence flag and a Bitmap.
					// This pairs with writeTypedArray in Proxy, so null entries arrive as null.
					android.graphics.Bitmap[] _arg0 = data.createTypedArray(android.graphics.Bitmap.CREATOR);
					String[] _arg1 = data.createStringArray();
					this.CustomToolbar(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getMessenger: {
					data.enforceInterface(DESCRIPTOR);
					android.os.IBinder _result = this.getMessenger();
					reply.writeNoException();
					// Sends a reference to the binder rather than a copy, so the caller reaches
					// the same object in the service's process; null stays null.
					reply.writeStrongBinder(_result);
					return true;
				}
				case TRANSACTION_setRect: {
					data.enforceInterface(DESCRIPTOR);
					android.graphics.Rect _arg0;
					// The flag written by Proxy decides whether a Rect follows, which lets a null
					// rectangle cross as null.
					if ((0 != data.readInt())) {
						_arg0 = android.graphics.Rect.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					this.setRect(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_handleFullScreen: {
					data.enforceInterface(DESCRIPTOR);
					// No arguments are read; only the token is checked before the call.
					this.handleFullScreen();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_handleSave: {
					data.enforceInterface(DESCRIPTOR);
					this.handleSave();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_handleShare: {
					data.enforceInterface(DESCRIPTOR);
					this.handleShare();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_handleClose: {
					data.enforceInterface(DESCRIPTOR);
					this.handleClose();
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.elnovex.aidls.IScreenShot {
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
			public void CustomToolbar(android.graphics.Bitmap[] icons, String[] titles) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes the array length, then each bitmap with a presence flag; the titles
					// follow. This is the order the stub reads them in.
					_data.writeTypedArray(icons, 0);
					_data.writeStringArray(titles);
					mRemote.transact(Stub.TRANSACTION_CustomToolbar, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public android.os.IBinder getMessenger() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.IBinder _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getMessenger, _data, _reply, 0);
					_reply.readException();
					// Gives a proxy to the service's binder, or the object itself when both sides
					// share a process.
					_result = _reply.readStrongBinder();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setRect(android.graphics.Rect rect) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes the presence flag first, so the stub knows whether to unparcel a
					// Rect.
					if ((rect != null)) {
						_data.writeInt(1);
						rect.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_setRect, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void handleFullScreen() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Synchronous: returns once the service has run handleFullScreen and replied,
					// and rethrows any exception it reported.
					mRemote.transact(Stub.TRANSACTION_handleFullScreen, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void handleSave() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_handleSave, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void handleShare() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_handleShare, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void handleClose() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_handleClose, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes follow the method order in this interface. Adding or moving a method changes later
		 * codes, so both sides must agree.
		 */
		static final int TRANSACTION_CustomToolbar = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getMessenger = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_setRect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_handleFullScreen = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_handleSave = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_handleShare = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_handleClose = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
	}

	public void CustomToolbar(android.graphics.Bitmap[] icons, String[] titles) throws android.os.RemoteException;

	/**
	 * The returned binder may be null if the service replies with none.
	 */
	public android.os.IBinder getMessenger() throws android.os.RemoteException;

	/**
	 * A null rect is allowed and is sent as a 0 flag.
	 */
	public void setRect(android.graphics.Rect rect) throws android.os.RemoteException;

	public void handleFullScreen() throws android.os.RemoteException;

	public void handleSave() throws android.os.RemoteException;

	public void handleShare() throws android.os.RemoteException;

	public void handleClose() throws android.os.RemoteException;
}
