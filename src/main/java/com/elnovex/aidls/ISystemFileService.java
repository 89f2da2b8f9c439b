/*
 * Carries calls on a file service across a Binder boundary. A client gets a proxy from
 * Stub.asInterface. Each proxy method packs the interface token and its arguments into a Parcel
 * under a transaction code, and the Stub on the service side unpacks them in onTransact and calls
 * its own implementation. initialize turns a path into a long handle, and every other method
 * passes such a handle back as fd. Both sides must write and read fields in the same order and use
 * the same codes, or a call reaches the wrong method or misreads its arguments.
 */
package com.elnovex.aidls;

/**
 * The system file service: files reached by a handle from initialize, for places the app cannot write itself.
 * Written as the Java that the aidl tool makes for this interface.
 */
public interface ISystemFileService extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.elnovex.aidls.ISystemFileService {
		/**
		 * Interface token written first by every proxy call and checked by enforceInterface in
		 * onTransact. Both ends must use the same string, so renaming the interface breaks calls
		 * between processes that disagree.
		 */
		private static final java.lang.String DESCRIPTOR = "com.elnovex.aidls.ISystemFileService";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registers this object as the local implementation, so queryLocalInterface in
			// asInterface finds it and callers in the same process skip parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.elnovex.aidls.ISystemFileService interface, generating a proxy if needed.
		 */
		public static com.elnovex.aidls.ISystemFileService asInterface(android.os.IBinder obj) {
			// A null binder gives a null service rather than a proxy that would fail on its first
			// call.
			if ((obj == null)) {
				return null;
			}
			// In the service's own process the binder returns this Stub, so calls are plain method
			// calls. Across processes it returns null and a Proxy is built instead.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.elnovex.aidls.ISystemFileService))) {
				return ((com.elnovex.aidls.ISystemFileService) iin);
			}
			return new com.elnovex.aidls.ISystemFileService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			// Each case checks the token and reads the arguments in the order the matching Proxy
			// method wrote them. It then calls the implementation and writes writeNoException
			// before any result, because the proxy reads the exception header first.
			switch (code) {
				// Answers a descriptor query with the token, without checking one.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_initialize: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					long _result = this.initialize(_arg0);
					reply.writeNoException();
					reply.writeLong(_result);
					return true;
				}
				case TRANSACTION_uninitialize: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					this.uninitialize(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_exists: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					boolean _result = this.exists(_arg0);
					reply.writeNoException();
					// Booleans travel as an int, 1 for true and 0 for false; the proxy treats any
					// non-zero value as true.
					reply.writeInt(_result ? 1 : 0);
					return true;
				}
				case TRANSACTION_isDirectory: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					boolean _result = this.isDirectory(_arg0);
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}
				case TRANSACTION_createNewFile: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					boolean _result = this.createNewFile(_arg0);
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}
				case TRANSACTION_mkdir: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					boolean _result = this.mkdir(_arg0);
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}
				case TRANSACTION_open: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					int _arg1 = data.readInt();
					this.open(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_write: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0 = data.readLong();
					// createByteArray reads the length-prefixed array that writeByteArray
					// produced. A null buffer from the client arrives here as null.
					byte[] _arg1 = data.createByteArray();
					this.write(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
			}
			// Other codes go to Binder's default handling, which serves the system transactions
			// and returns false for codes it does not know.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client side of a remote service: every method is a blocking round trip over mRemote.
		 */
		private static class Proxy implements com.elnovex.aidls.ISystemFileService {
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
			public long initialize(String path) throws android.os.RemoteException {
				// Both parcels come from the pool and are recycled in finally, even when transact
				// or readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				long _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(path);
					// Flags 0 make a synchronous two-way call: transact returns only after the
					// service has written the reply.
					mRemote.transact(Stub.TRANSACTION_initialize, _data, _reply, 0);
					// Rethrows an exception the service wrote in place of writeNoException; the
					// result is read only after this check.
					_reply.readException();
					_result = _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void uninitialize(long fd) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(fd);
					mRemote.transact(Stub.TRANSACTION_uninitialize, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean exists(long fd) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(fd);
					mRemote.transact(Stub.TRANSACTION_exists, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean isDirectory(long fd) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(fd);
					mRemote.transact(Stub.TRANSACTION_isDirectory, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean createNewFile(long fd) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(fd);
					mRemote.transact(Stub.TRANSACTION_createNewFile, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean mkdir(long fd) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(fd);
					mRemote.transact(Stub.TRANSACTION_mkdir, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void open(long fd, int mode) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(fd);
					// mode goes after fd, matching the order in which onTransact reads _arg0 and
					// then _arg1. Its values are not interpreted on either side here.
					_data.writeInt(mode);
					mRemote.transact(Stub.TRANSACTION_open, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void write(long fd, byte[] buffer) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(fd);
					_data.writeByteArray(buffer);
					mRemote.transact(Stub.TRANSACTION_write, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes count up from FIRST_CALL_TRANSACTION in declaration order, and the Stub and every
		 * Proxy must agree on them. Inserting a method shifts the codes of those after it, so
		 * clients built with the earlier numbering reach the wrong method.
		 */
		static final int TRANSACTION_initialize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_uninitialize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_exists = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_isDirectory = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_createNewFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_mkdir = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_open = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_write = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
	}

	/**
	 * Returns the long that the other methods take as fd; a null path crosses the Binder as null.
	 */
	public long initialize(String path) throws android.os.RemoteException;

	public void uninitialize(long fd) throws android.os.RemoteException;

	public boolean exists(long fd) throws android.os.RemoteException;

	public boolean isDirectory(long fd) throws android.os.RemoteException;

	public boolean createNewFile(long fd) throws android.os.RemoteException;

	public boolean mkdir(long fd) throws android.os.RemoteException;

	public void open(long fd, int mode) throws android.os.RemoteException;

	public void write(long fd, byte[] buffer) throws android.os.RemoteException;
}
