/*
 * Client side of a remote recognizer. Strokes are collected locally, sent in one batch as a
 * Strokes parcel, and results are fetched from the IRecognizer held by the future remote object.
 * The candidate-size settings join the inherited ones in the shared properties and go out through
 * the same updater.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.os.Bundle;
import android.os.RemoteException;

import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.SimpleRecognizer;
import com.elnovex.recognizer.latest.helper.EmptyObject;

/**
 * <p>Title: SimpleRecognizer的实现类.</p>
 */
public class SimpleRecognizerImpl extends RemoteHandwritingContext implements SimpleRecognizer {
    public SimpleRecognizerImpl(RecognizerFactoryImpl.FutureRecognizer recognizer) {
        super(recognizer);
        System.gc();
    }

    protected IRecognizer getRemoteRecognizer() throws Exception {
        return (IRecognizer) remoteObject.getRemoteObject();
    }

    public int submit() {
        // While the remote side is not ready this returns 0 and keeps the buffered strokes, so a
        // later call such as getResult can still send them.
        if (!remoteObject.isReady()) return 0;
        if (this.strokes.isEmpty()) return 0;
        int ret = addStroke2(toStrokeArray(this.strokes));
        // Strokes are dropped even if the send failed, because addStroke2 catches its own errors
        // and always returns 0.
        clearStrokes();
        return ret;
    }

    int addStroke2(float[][] strokes) {
        try {
            getRemoteRecognizer().addStroke(new Strokes(strokes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public Result getResult() {
        try {
            // Blocks until the remote side is ready, so the submit below sends pending strokes
            // instead of returning early.
            remoteObject.waitForReady();
            this.submit();
            ResultImpl result = getRemoteRecognizer().getResult();
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return EmptyObject.EMPTY_RESULT;
    }


    public void setSentenceCandidateSize(int size) {
        if (size == properties.getSentenceCandidateSize()) return;
        properties.setSentenceCandidateSize(size);
        propertiesUpdater.run();
    }

    public void setCharacterCandidateSize(int size) {
        if (size == properties.getCharacterCandidateSize()) return;
        properties.setCharacterCandidateSize(size);
        propertiesUpdater.run();
    }

    @Override
    protected void clearRemote() throws RemoteException, Exception {
        getRemoteRecognizer().clear();
    }

    @Override
    protected void applyProperties(Bundle bundle) throws RemoteException, Exception {
        getRemoteRecognizer().setProperties(bundle);
    }


}
