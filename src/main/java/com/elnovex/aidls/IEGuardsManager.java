/*
 * Carries nineteen remote calls (package, setting, whitelist, data-access and usage-stats
 * operations, as the method names give them) between processes over Binder. A caller gets an
 * implementation from Stub.asInterface. In the same process that is the Stub subclass itself;
 * otherwise it is a Proxy around the remote binder. Each Proxy method writes the interface token
 * and its arguments into a Parcel, makes a blocking transact with a fixed code, rethrows any
 * remote exception, and then reads the result. Stub.onTransact mirrors this: it checks the token,
 * reads the arguments in the same order, calls the subclass method, and writes the no-exception
 * header and then the result. The two sides share only the descriptor string and the transaction
 * codes, so any change to argument order, encoding or code numbering must be made on both sides
 * together.
 */
package com.elnovex.aidls;

import android.content.pm.IPackageDataObserver;
import android.net.NetworkTemplate;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.internal.os.PkgUsageStats;

import java.util.Map;

/**
 * Every method throws RemoteException because the Proxy may be talking to another process that can
 * die or fail to deliver the call. Concrete services implement these methods by extending Stub
 * rather than implementing the interface directly.
 */
public interface IEGuardsManager extends android.os.IInterface {

    /**
     * Server-side base: a subclass supplies the nineteen methods, and this class turns incoming
     * transactions into calls on them. It also holds the codes and descriptor that Proxy uses,
     * which keeps both ends of each call in one place.
     */
    static abstract class Stub extends android.os.Binder implements IEGuardsManager {

        /**
         * Client-side wrapper that asInterface creates for a binder with no local implementation
         * of this interface. It keeps no state besides the binder, so one Proxy can serve many
         * calls. Thread safety depends on the binder alone, because each call obtains its own
         * parcels.
         */
        private static class Proxy implements IEGuardsManager {
            /**
             * Remote endpoint for every transact; it is set once in the constructor and never
             * reassigned.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public void stopProcess(String pkg) throws RemoteException {
                // Parcels come from a shared pool, so each one must be recycled exactly once and
                // not touched afterwards; the finally block below guarantees this even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // The token must be the first thing written, because Stub.onTransact calls
                    // enforceInterface before reading any argument; a mismatched token is rejected
                    // there with a SecurityException.
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    data.writeString(pkg);
                    // Flags of 0 make the call synchronous: the thread blocks until the other side
                    // has run the method and filled in the reply, which is why a reply can be read
                    // straight afterwards.
                    mRemote.transact(Stub.TRANSACTION_stopProcess, data, reply, 0);
                    // Reads the status header that the receiving side wrote with writeNoException.
                    // If an exception was recorded there instead, it is rethrown here. This must
                    // happen before any result is read, or the result reads would start at the
                    // wrong position.
                    reply.readException();
                } finally {
                    // Recycling happens in reverse order of obtaining; both parcels go back to the
                    // pool whether the call succeeded or threw.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setNotificationsEnabledForPackage(String pkg, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Only an initial value; on a normal return it is always replaced by the reply
                // value, and an exception leaves the method without returning it.
                boolean result = false;

                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    data.writeString(pkg);
                    // Parcel here carries the boolean as an int: true is sent as 1 and false as 0,
                    // and the Stub decodes it with readInt() != 0.
                    int tmpEnabled = 0;
                    if (enabled) {
                        tmpEnabled = 1;
                    }
                    data.writeInt(tmpEnabled);
                    mRemote.transact(Stub.TRANSACTION_setNotificationsEnabledForPackage, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true. For example, a reply int of 1 gives true
                    // and 0 gives false, matching the Stub's result ? 1 : 0.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public boolean areNotificationsEnabledForPackage(String pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    data.writeString(pkg);
                    mRemote.transact(Stub.TRANSACTION_areNotificationsEnabledForPackage, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void setLocationProviderEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    int tmpEnabled = 0;
                    if (enabled) {
                        tmpEnabled = 1;
                    }
                    // The location flag is the only argument after the token, so the Stub reads
                    // exactly one int for this code.
                    data.writeInt(tmpEnabled);
                    mRemote.transact(Stub.TRANSACTION_setLocationProviderEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTemporaryScreenBrightnessSettingOverride(int brightness) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    // The brightness int is passed through unchanged; no range is checked on
                    // either side of the call.
                    data.writeInt(brightness);
                    mRemote.transact(Stub.TRANSACTION_setTemporaryScreenBrightnessSettingOverride, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IENetworkStatsManager openNetworkStatsManager(NetworkTemplate template) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IENetworkStatsManager eManager = null;

                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    // A leading 1 or 0 marker tells the receiver whether a NetworkTemplate
                    // follows. Without it, a null template could not be told apart from a present
                    // one. The Stub reads the marker first and only then calls
                    // NetworkTemplate.CREATOR.
                    if (template != null) {
                        data.writeInt(1);
                        template.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_openNetworkStatsManager, data, reply, 0);
                    reply.readException();
                    // The reply carries a binder rather than data, and
                    // IENetworkStatsManager.Stub.asInterface wraps it: a null binder gives null,
                    // and a remote one gives that interface's proxy, so the returned object makes
                    // further calls of its own.
                    eManager = IENetworkStatsManager.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return eManager;
            }

            @Override
            public void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    data.writeString(packageName);
                    // The observer travels as a binder, so the receiving side can call back into
                    // this process later; null is sent as a null binder, and the Stub turns it
                    // back into a null observer.
                    data.writeStrongBinder((observer != null ? observer.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_deleteApplicationCacheFiles, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setComponentEnabledSetting(String pkgname, String componentName, int newState) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    data.writeString(pkgname);
                    // The two strings and the int must be read by the Stub in this same order
                    // (package, component, state), since parcels carry no field names.
                    data.writeString(componentName);
                    data.writeInt(newState);
                    mRemote.transact(Stub.TRANSACTION_setComponentEnabledSetting, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public String[] getBatteryWhitelist(String filePath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String[] result = null;

                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    data.writeString(filePath);
                    mRemote.transact(Stub.TRANSACTION_getBatteryWhitelist, data, reply, 0);
                    reply.readException();
                    // createStringArray reads a length followed by that many strings; a length of
                    // -1, which writeStringArray writes for a null array, gives null here, so
                    // callers must allow a null whitelist.
                    result = reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public Map getProcessWhitelist(String filePath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Map result = null;
                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    data.writeString(filePath);
                    mRemote.transact(Stub.TRANSACTION_getProcessWhitelist, data, reply, 0);
                    reply.readException();
                    // readHashMap always builds a HashMap, whatever Map type the server passed.
                    // Map values are rebuilt with the Proxy's class loader, so any custom
                    // Parcelable value types must be visible to it.
                    result = reply.readHashMap(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void saveBatteryWhitelist(String[] whitelist, String filePath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    // The array goes before the path; the Stub reads createStringArray and then
                    // readString, and swapping either side alone would misread both values.
                    data.writeStringArray(whitelist);
                    data.writeString(filePath);
                    mRemote.transact(Stub.TRANSACTION_saveBatteryWhitelist, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void saveProcessWhitelist(Map whitelist, String filePath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    // writeMap writes each key and value with writeValue, which throws a
                    // RuntimeException for a type Parcel cannot marshal, before any transact is
                    // made.
                    data.writeMap(whitelist);
                    data.writeString(filePath);
                    mRemote.transact(Stub.TRANSACTION_saveProcessWhitelist, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setPackagePermissionOption(String pkg, String type, int permission) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    data.writeString(pkg);
                    data.writeString(type);
                    data.writeInt(permission);
                    mRemote.transact(Stub.TRANSACTION_setPackagePermissionOption, data, reply, 0);
                    reply.readException();
                    // The server's boolean comes back as an int; any non-zero value reads as true.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public int getPackagePermissionOption(String pkg, String type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // This start value is never returned: on a normal path readInt overwrites it, and
                // on failure an exception propagates instead.
                int result = -1;

                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    data.writeString(pkg);
                    data.writeString(type);
                    mRemote.transact(Stub.TRANSACTION_getPackagePermissionOption, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void setAppDataEnabled(int uid, int appId, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    data.writeInt(uid);
                    data.writeInt(appId);
                    // Same 1/0 boolean encoding as above, written inline; the Stub reads it as the
                    // third int after uid and appId.
                    data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setAppDataEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean getDataEnabledForApp(int uid, int appId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    data.writeInt(uid);
                    data.writeInt(appId);
                    mRemote.transact(Stub.TRANSACTION_getDataEnabledForApp, data, reply, 0);
                    reply.readException();
                    // The reply holds the status header and then a single int, so the whole result
                    // is that one value compared against zero.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void setDefaultAppDataEnabled(int uid, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    data.writeInt(uid);
                    // The uid goes first and the flag second; the Stub for this code reads exactly
                    // two ints.
                    data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setDefaultAppDataEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean getDefaultAppDataEnabled(int uid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    data.writeInt(uid);
                    // Only the uid is sent; the answer comes back as an int, with non-zero meaning
                    // true.
                    mRemote.transact(Stub.TRANSACTION_getDefaultAppDataEnabled, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public PkgUsageStats[] getPkgUsageStats() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                PkgUsageStats[] result = null;

                try {
                    data.writeInterfaceToken("com.elnovex.aidls.IEGuardsManager");
                    // No arguments follow the token, so the Stub for this code reads nothing after
                    // enforceInterface.
                    mRemote.transact(Stub.TRANSACTION_getPkgUsageStats, data, reply, 0);
                    reply.readException();
                    // createTypedArray reads the element count and then, for each element, a
                    // presence marker, calling PkgUsageStats.CREATOR only for present ones; a null
                    // array sent by the server comes back as null.
                    result = reply.createTypedArray(PkgUsageStats.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than the Proxy, so passing this object through
                // another parcel forwards the original endpoint.
                return mRemote;
            }

            /**
             * The same string that is written as the token in every call above.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

        } // End of class Proxy

        /**
         * Each code from 1 to 19 is used by exactly one method; their order here does not matter,
         * but Proxy and Stub must use the same number for each call.
         */
        static final int TRANSACTION_setDefaultAppDataEnabled = 17;
        static final int TRANSACTION_saveProcessWhitelist = 12;
        static final int TRANSACTION_getDefaultAppDataEnabled = 18;
        static final int TRANSACTION_getBatteryWhitelist = 9;
        static final int TRANSACTION_getProcessWhitelist = 10;
        static final int TRANSACTION_stopProcess = 1;
        static final int TRANSACTION_setTemporaryScreenBrightnessSettingOverride = 5;
        static final int TRANSACTION_openNetworkStatsManager = 6;
        static final int TRANSACTION_deleteApplicationCacheFiles = 7;
        static final int TRANSACTION_areNotificationsEnabledForPackage = 3;
        static final int TRANSACTION_setLocationProviderEnabled = 4;
        static final int TRANSACTION_setNotificationsEnabledForPackage = 2;
        static final int TRANSACTION_getPackagePermissionOption = 14;
        static final int TRANSACTION_setComponentEnabledSetting = 8;
        static final int TRANSACTION_getDataEnabledForApp = 16;
        static final int TRANSACTION_saveBatteryWhitelist = 11;
        static final int TRANSACTION_setPackagePermissionOption = 13;
        static final int TRANSACTION_getPkgUsageStats = 19;
        static final int TRANSACTION_setAppDataEnabled = 15;

        /**
         * The interface identity: written as the first token by Proxy, checked by
         * enforceInterface, used as the key for attachInterface and queryLocalInterface, and
         * returned for INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.elnovex.aidls.IEGuardsManager";

        public Stub() {
            // Registers this object under DESCRIPTOR. This is what lets queryLocalInterface find
            // it, so callers in the same process get direct calls with no parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        // Cast an IBinder object into an IEGuardsManager interface, generating a
        // proxy if needed.
        public static IEGuardsManager asInterface(android.os.IBinder obj) {
            // A null binder yields a null interface instead of a Proxy wrapping null.
            if (obj == null) {
                return null;
            }
            // Returns a non-null value only when the binder is a local object that attached this
            // descriptor, meaning a Stub living in this process.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IEGuardsManager)) {
                return (IEGuardsManager) iin;
            }
            // For any other binder, a new Proxy is made on each call, so two asInterface calls on
            // one remote binder give two distinct but equivalent wrappers.
            return new IEGuardsManager.Stub.Proxy(obj);
        }

        /**
         * Runs on the receiving side for every incoming transaction. Each case reads arguments in
         * the exact order the matching Proxy method wrote them, then calls the subclass method. It
         * returns true for handled codes. An exception from a subclass method is not caught here;
         * it leaves onTransact, and no writeNoException or result is written for that call.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // The standard query for the interface name; it needs no token check because the
            // caller does not yet know which interface it is talking to.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_stopProcess: {
                // Consumes the token written first by the Proxy and throws a SecurityException if
                // it differs from DESCRIPTOR, before any argument is read.
                data.enforceInterface(DESCRIPTOR);

                String pkg = data.readString();
                this.stopProcess(pkg);
                // Writes the status header that the Proxy's readException consumes; it must come
                // before any result data.
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_setNotificationsEnabledForPackage: {
                data.enforceInterface(DESCRIPTOR);

                String pkg = data.readString();
                // Decodes the int that the Proxy wrote from the boolean: 0 gives false, and any
                // other value gives true.
                boolean enabled = data.readInt() != 0;
                boolean result = this.setNotificationsEnabledForPackage(pkg, enabled);
                reply.writeNoException();
                // The result goes back as 1 or 0 after the status header, where the Proxy reads it
                // with readInt() != 0.
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            case TRANSACTION_areNotificationsEnabledForPackage: {
                data.enforceInterface(DESCRIPTOR);

                String pkg = data.readString();
                boolean result = this.areNotificationsEnabledForPackage(pkg);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }

            case TRANSACTION_setLocationProviderEnabled: {
                data.enforceInterface(DESCRIPTOR);

                boolean enabled = data.readInt() != 0;
                this.setLocationProviderEnabled(enabled);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_setTemporaryScreenBrightnessSettingOverride: {
                data.enforceInterface(DESCRIPTOR);

                int brightness = data.readInt();
                this.setTemporaryScreenBrightnessSettingOverride(brightness);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_openNetworkStatsManager: {
                data.enforceInterface(DESCRIPTOR);

                NetworkTemplate template;
                // The marker written by the Proxy: 0 means null was passed, so no template bytes
                // follow and CREATOR must not be called.
                if (data.readInt() != 0) {
                    template = NetworkTemplate.CREATOR.createFromParcel(data);
                } else {
                    template = null;
                }
                IENetworkStatsManager eManager = openNetworkStatsManager(template);
                reply.writeNoException();
                // A null manager is sent as a null binder, which the Proxy turns back into null
                // through IENetworkStatsManager.Stub.asInterface.
                reply.writeStrongBinder((eManager != null ? eManager.asBinder() : null));
                return true;
            }

            case TRANSACTION_deleteApplicationCacheFiles: {
                data.enforceInterface(DESCRIPTOR);

                String pkgName = data.readString();
                // Wraps the caller's binder so the implementation can call the observer back
                // across processes; a null binder gives a null observer.
                IPackageDataObserver observer = IPackageDataObserver.Stub.asInterface(data.readStrongBinder());
                this.deleteApplicationCacheFiles(pkgName, observer);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_setComponentEnabledSetting: {
                data.enforceInterface(DESCRIPTOR);

                String pkg = data.readString();
                String componentName = data.readString();
                int newState = data.readInt();
                this.setComponentEnabledSetting(pkg, componentName, newState);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getBatteryWhitelist: {
                data.enforceInterface(DESCRIPTOR);

                String filePath = data.readString();
                String[] whitelist = this.getBatteryWhitelist(filePath);
                reply.writeNoException();
                // writeStringArray writes a length of -1 for a null array, which the Proxy's
                // createStringArray turns back into null.
                reply.writeStringArray(whitelist);
                return true;
            }
            case TRANSACTION_getProcessWhitelist: {
                data.enforceInterface(DESCRIPTOR);

                String filePath = data.readString();
                Map whitelist = this.getProcessWhitelist(filePath);
                reply.writeNoException();
                // The map is written after the status header, to be rebuilt on the client as a
                // HashMap.
                reply.writeMap(whitelist);
                return true;
            }
            case TRANSACTION_saveBatteryWhitelist: {
                data.enforceInterface(DESCRIPTOR);

                // The array is read before the path, matching the Proxy's write order.
                String[] whitelist = data.createStringArray();
                String filePath = data.readString();
                this.saveBatteryWhitelist(whitelist, filePath);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_saveProcessWhitelist: {
                data.enforceInterface(DESCRIPTOR);

                // Rebuilds the caller's map as a HashMap, resolving values with this class's
                // loader.
                Map whitelist = data.readHashMap(getClass().getClassLoader());
                String filePath = data.readString();
                this.saveProcessWhitelist(whitelist, filePath);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setPackagePermissionOption: {
                data.enforceInterface(DESCRIPTOR);
                String pkg = data.readString();
                String type = data.readString();
                int permission = data.readInt();
                boolean result = this.setPackagePermissionOption(pkg, type, permission);
                reply.writeNoException();
                // The boolean result is encoded as 1 or 0 for the Proxy.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getPackagePermissionOption: {
                data.enforceInterface(DESCRIPTOR);

                String pkg = data.readString();
                String type = data.readString();
                int result = this.getPackagePermissionOption(pkg, type);
                reply.writeNoException();
                // The int result is passed through as-is, so whatever value the implementation
                // returns reaches the caller unchanged.
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_setAppDataEnabled: {
                data.enforceInterface(DESCRIPTOR);
                int uid = data.readInt();
                int appId = data.readInt();
                // The third int is the flag, read after uid and appId as the Proxy wrote them.
                boolean enabled = data.readInt() != 0;
                this.setAppDataEnabled(uid, appId, enabled);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getDataEnabledForApp: {
                data.enforceInterface(DESCRIPTOR);

                int uid = data.readInt();
                int appId = data.readInt();
                boolean result = this.getDataEnabledForApp(uid, appId);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_setDefaultAppDataEnabled: {
                data.enforceInterface(DESCRIPTOR);

                int uid = data.readInt();
                boolean enabled = data.readInt() != 0;
                this.setDefaultAppDataEnabled(uid, enabled);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getDefaultAppDataEnabled: {
                data.enforceInterface(DESCRIPTOR);

                int uid = data.readInt();
                boolean result = this.getDefaultAppDataEnabled(uid);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getPkgUsageStats: {
                data.enforceInterface(DESCRIPTOR);

                PkgUsageStats[] stats = this.getPkgUsageStats();
                reply.writeNoException();
                // The flag value 1 is PARCELABLE_WRITE_RETURN_VALUE, which marks the elements as a
                // return value; a null array is written as length -1 and read back as null.
                reply.writeTypedArray(stats, 1);
                return true;
            }

            } // End of switch(code)

            // Codes not matched above go to Binder.onTransact, which handles the framework's own
            // codes and returns false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public android.os.IBinder asBinder() {
            // On the server side, the Stub is its own binder, which is what the Proxy on the other
            // end holds as mRemote.
            return this;
        }

    } // End of class Stub

    /**
     * Code 1; the reply carries only the status header.
     */
    void stopProcess(String processName) throws RemoteException;

    boolean setNotificationsEnabledForPackage(String pkg, boolean enabled) throws RemoteException;

    boolean areNotificationsEnabledForPackage(String pkg) throws RemoteException;

    void setLocationProviderEnabled(boolean enable) throws RemoteException;

    void setTemporaryScreenBrightnessSettingOverride(int brightness) throws RemoteException;

    /**
     * Code 6; the only call that returns another remote interface instead of plain data.
     */
    IENetworkStatsManager openNetworkStatsManager(NetworkTemplate template) throws RemoteException;

    /**
     * Code 7; the observer is a callback binder, so the implementation may call it back after this
     * call returns.
     */
    void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) throws RemoteException;

    void setComponentEnabledSetting(String pkgname, String componentName, int newState) throws RemoteException;

    String[] getBatteryWhitelist(String filePath) throws RemoteException;

    /**
     * Code 10; the map travels through writeMap and readHashMap, so only parcelable-value types
     * survive the trip.
     */
    Map getProcessWhitelist(String filePath) throws RemoteException;

    void saveBatteryWhitelist(String[] whitelist, String filePath) throws RemoteException;

    void saveProcessWhitelist(Map whitelist, String filePath) throws RemoteException;

    /**
     * Code 13; the boolean answer is carried as an int.
     */
    boolean setPackagePermissionOption(String pkg, String type, int permission) throws RemoteException;

    int getPackagePermissionOption(String pkg, String type) throws RemoteException;

    void setAppDataEnabled(int uid, int appId, boolean enabled) throws RemoteException;

    boolean getDataEnabledForApp(int uid, int appId) throws RemoteException;

    void setDefaultAppDataEnabled(int uid, boolean enabled) throws RemoteException;

    /**
     * Code 18; the answer is carried as an int, with non-zero meaning true.
     */
    boolean getDefaultAppDataEnabled(int uid) throws RemoteException;

    /**
     * Code 19; the only call with no arguments.
     */
    PkgUsageStats[] getPkgUsageStats() throws RemoteException;
} // End of interface IEGuardsManager
