/*
 * Keeps recognition settings in a local Properties object and mirrors them to a remote recognizer
 * reached through a future-like remote object. Each setter ignores an unchanged value, stores the
 * new one, then runs propertiesUpdater. The updater sends the whole bundle, and does so only while
 * the remote side reports ready; until then the change stays in properties. Subclasses supply the
 * remote calls through applyProperties and clearRemote, and remote failures are printed rather
 * than thrown to the caller.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.os.Bundle;
import android.os.RemoteException;

import com.elnovex.recognizer.latest.impl.FloatArrayHandwritingContext;

public abstract class RemoteHandwritingContext extends FloatArrayHandwritingContext {
    protected RecognizerFactoryImpl.FutureRemoteObject remoteObject;

    protected Properties properties = new Properties();

    /**
     * One shared task used by every setter, and also registered with the remote object as its
     * initializer in the constructor, so both paths send the same full bundle.
     */
    protected Runnable propertiesUpdater = new Runnable() {
        public void run() {
            if (!remoteObject.isReady()) return; // if remote process not started, don't run
            try {
                applyProperties(properties.getBundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public RemoteHandwritingContext(RecognizerFactoryImpl.FutureRemoteObject remoteObject) {
        this.remoteObject = remoteObject;
        this.remoteObject.setInitializer(propertiesUpdater);
    }

    protected abstract void applyProperties(Bundle bundle) throws RemoteException, Exception;

    protected abstract void clearRemote() throws RemoteException, Exception;

    @Override
    public void clear() {
        super.clear();

        // super.clear() runs before this check, so local strokes are reset even when the remote
        // side is not ready and nothing is sent.
        if (!remoteObject.isReady()) return; // if remote process not started, don't run

        try {
            this.clearRemote();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCharacterSet(int set) {
        if (set == properties.getCharacterSet()) return;
        properties.setCharacterSet(set);
        propertiesUpdater.run();
    }

    public void setInputType(int type) {
        if (type == properties.getInputType()) return;
        properties.setInputType(type);
        propertiesUpdater.run();
    }

    @Override
    public void dispose() {
        try {
            if (remoteObject != null) {
                remoteObject.dispose();
                remoteObject = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLanguage(int language) {
        if (language == properties.getLanguage()) return;
        properties.setLanguage(language);
        propertiesUpdater.run();
    }

}
