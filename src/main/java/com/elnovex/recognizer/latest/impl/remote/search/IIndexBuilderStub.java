/*
 * Serving-side IIndexBuilder that forwards each call to a local IndexBuilder created from the
 * factory. Incoming settings are stored in a Properties object and then traversed. The callback
 * applies input type, character set and language to the builder and ignores the two candidate-size
 * settings. Strokes arrive as float arrays and are added through FloatArrayStroke. dispose
 * releases the builder once and sets it to null, and finalize calls dispose again.
 */
package com.elnovex.recognizer.latest.impl.remote.search;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.helper.FloatArrayStroke;
import com.elnovex.recognizer.latest.impl.remote.Properties;
import com.elnovex.recognizer.latest.impl.remote.Strokes;
import com.elnovex.recognizer.latest.search.IndexBuilder;
import com.elnovex.utils.latest.Log;

/**
 * IIndexBuilder的远程实现运行时，可以运行在一个独立的进程中.
 */
public class IIndexBuilderStub extends IIndexBuilder.Stub implements IIndexBuilder {

    private static final boolean DEBUG = true;
    private static final String TAG = "IndexBuilderService";
    private IndexBuilder indexBuilder;


    public IIndexBuilderStub(RecognizerFactory factory) throws RemoteException {
        try {
            indexBuilder = factory.createIndexBuilder();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }


    private Properties properties = new Properties();

    /**
     * Only three of the five traversed settings reach the builder; the two candidate-size
     * callbacks are left empty.
     */
    private Properties.TraverseCallback traverseCallback = new Properties.TraverseCallback() {

        public void onInputType(int value) {
            indexBuilder.setInputType(value);
        }

        public void onCharacterSet(int value) {
            indexBuilder.setCharacterSet(value);
        }

        public void onSentenceCandidateSize(int value) {
        }

        public void onCharacterCandidateSize(int value) {
        }

        public void onLanguage(int value) {
            indexBuilder.setLanguage(value);
        }
    };

    /*
    * (non-Javadoc)
    * @see com.elnovex.recognizer.latest.impl.remote.search.IIndexBuilder#setProperties(android.os.Bundle)
    */
    public void setProperties(Bundle bundle) throws RemoteException {
        // setBundle has to come before traverse, so the callback sees the values just received.
        properties.setBundle(bundle);
        properties.traverse(traverseCallback);
    }

    @Override
    public void addStroke(Strokes strokes) throws RemoteException {
        FloatArrayStroke.addStrokesTo(this.indexBuilder, strokes.getData());
    }

    public void clear() throws RemoteException {
        indexBuilder.clear();
    }

    @Override
    public byte[] buildIndex() throws RemoteException {
        return indexBuilder.buildIndex();
    }

    @Override
    public void buildIndexToFile(String filepath) throws RemoteException {
        // Uptime milliseconds bracket the file build so the log shows its duration; a start of
        // 1000 and an end of 1450 logs 450ms.
        long start = SystemClock.uptimeMillis();
        indexBuilder.buildIndex(filepath);
        long end = SystemClock.uptimeMillis();
        Log.d(TAG, "buildIndex spend time " + (end - start) + "ms");
    }

    @Override
    public void dispose() throws RemoteException {
        // The null check lets dispose run more than once without releasing the builder a second
        // time, as happens when finalize follows an explicit dispose.
        if (indexBuilder != null) {
            indexBuilder.dispose();
            indexBuilder = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            this.dispose();
        } finally {
            super.finalize();
        }
    }
}
