/*
 * Defines the Binder contract through which a client asks the recognition service for three kinds
 * of remote objects: a recognizer, an index builder and a searcher. On the service side, Stub
 * turns each incoming transaction code into a call to the matching abstract create method and
 * writes the returned object's binder into the reply. On the client side, Proxy packs each call
 * into a Parcel, sends it, and turns the binder in the reply back into a typed interface.
 * asInterface chooses between the two.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elnovex.recognizer.latest.impl.remote.search.IIndexBuilder;
import com.elnovex.recognizer.latest.impl.remote.search.ISearcher;

public interface IRecognizerFactory extends IInterface {

	public static abstract class Stub extends Binder implements
			IRecognizerFactory {
		/**
		 * Proxy writes this as the interface token and Stub checks it with enforceInterface, so
		 * both sides must use the same string.
		 */
		private static final String DESCRIPTOR = "com.elnovex.recognizer.latest.impl.remote.IRecognizerFactory";
		/**
		 * Proxy.transact and the onTransact switch must use the same numbers, or a call will reach
		 * the wrong method or fall through to the Binder default.
		 */
		static final int TRANSACTION_createRecognizer = 1;
		static final int TRANSACTION_createIndexBuilder = 2;
		static final int TRANSACTION_createSearcher = 3;

		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object when caller and
			// service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder that lives in this process is returned as the Stub
		 * itself, so no parceling happens. Any other binder is wrapped in a Proxy that sends every
		 * call across processes.
		 */
		public static IRecognizerFactory asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IRecognizerFactory) {
				return (IRecognizerFactory) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the standard descriptor query so a caller can check which interface the
			// binder implements.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;

			case TRANSACTION_createRecognizer:
				data.enforceInterface(DESCRIPTOR);
				IRecognizer result = this.createRecognizer();
				reply.writeNoException();
				// A null result is sent as a null binder, and the client's asInterface then
				// returns null instead of a proxy.
				reply.writeStrongBinder((result != null) ? result.asBinder()
						: null);
				return true;

			case TRANSACTION_createIndexBuilder:
				data.enforceInterface(DESCRIPTOR);
				IIndexBuilder builder = this.createIndexBuilder();
				reply.writeNoException();
				reply.writeStrongBinder((builder != null) ? builder.asBinder()
						: null);
				return true;

			case TRANSACTION_createSearcher:
				data.enforceInterface(DESCRIPTOR);
				ISearcher searcher = this.createSearcher();
				reply.writeNoException();
				reply.writeStrongBinder((searcher != null) ? searcher.asBinder() : null);
				return true;
			}
			// Any code this switch does not handle falls through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRecognizerFactory {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public IRecognizer createRecognizer() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				IRecognizer _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(TRANSACTION_createRecognizer, _data,
							_reply, 0);
					// This reads the reply in the same order the Stub wrote it: the exception
					// status first, then the binder. An exception thrown on the remote side is
					// rethrown here.
					_reply.readException();
					_result = IRecognizer.Stub.asInterface(_reply
							.readStrongBinder());
				} finally {
					// Recycling happens in finally, so both parcels go back to the pool even when
					// transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public IIndexBuilder createIndexBuilder() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				IIndexBuilder _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(TRANSACTION_createIndexBuilder, _data,
							_reply, 0);
					_reply.readException();
					_result = IIndexBuilder.Stub.asInterface(_reply
							.readStrongBinder());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ISearcher createSearcher() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ISearcher _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(TRANSACTION_createSearcher, _data,
							_reply, 0);
					_reply.readException();
					_result = ISearcher.Stub.asInterface(_reply
							.readStrongBinder());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

	IRecognizer createRecognizer() throws RemoteException;

	IIndexBuilder createIndexBuilder() throws RemoteException;

	ISearcher createSearcher() throws RemoteException;
}
