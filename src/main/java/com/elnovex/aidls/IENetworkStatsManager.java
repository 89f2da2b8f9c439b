/*
 * A Binder interface with no methods of its own. The Stub side only answers the standard interface
 * query with its descriptor. asInterface hands back either the same-process object or a Proxy
 * around a remote binder, so callers can obtain the binder and pass it around. Any other
 * transaction code falls through to Binder's default handling.
 */
package com.elnovex.aidls;

/**
 * A network statistics session handed out by the guards manager.
 * Written as the Java that the aidl tool makes for this interface.
 */
public interface IENetworkStatsManager extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.elnovex.aidls.IENetworkStatsManager {
		/**
		 * Must be the same string on both sides: queryLocalInterface matches on it, and it is the
		 * answer to INTERFACE_TRANSACTION.
		 */
		private static final java.lang.String DESCRIPTOR = "com.elnovex.aidls.IENetworkStatsManager";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.elnovex.aidls.IENetworkStatsManager interface, generating a proxy if needed.
		 */
		public static com.elnovex.aidls.IENetworkStatsManager asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A binder in the same process returns the object itself, so calls on it skip
			// parceling entirely.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.elnovex.aidls.IENetworkStatsManager))) {
				return ((com.elnovex.aidls.IENetworkStatsManager) iin);
			}
			return new com.elnovex.aidls.IENetworkStatsManager.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.elnovex.aidls.IENetworkStatsManager {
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
		}

	}
}
