/*
 * Service-side implementation that owns one Searcher from the factory and forwards each binder
 * call to it. It turns index bytes into a stream and wraps the result in a ParcelableSearchResult
 * for the reply.
 */
package com.elnovex.recognizer.latest.impl.remote.search;

import android.os.Bundle;
import android.os.RemoteException;

import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.search.Searcher;

import java.io.ByteArrayInputStream;

public class ISearcherStub extends ISearcher.Stub {

    private Searcher searcher;

    /**
     * A factory failure is printed and rethrown, so no stub is built without a searcher.
     */
    public ISearcherStub(RecognizerFactory factory) throws RemoteException {
        try {
            searcher = factory.createSearcher();
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void setProperties(Bundle properties) throws RemoteException {
    }

    @Override
    public void setIndex(byte[] indexData) throws RemoteException {
        // Wraps the received bytes in a stream because Searcher takes an in-memory index as an
        // InputStream.
        searcher.setIndex(new ByteArrayInputStream(indexData));
    }

    @Override
    public void setIndexFile(String path) throws RemoteException {
        searcher.setIndex(path);
    }

    @Override
    public void setQuery(String query) throws RemoteException {
        searcher.setQuery(query);
    }

    @Override
    public void run() throws RemoteException {
        searcher.run();
    }

    @Override
    public ParcelableSearchResult getResult() throws RemoteException {
        // Wraps the result so the Stub can write it into the reply Parcel.
        return new ParcelableSearchResult(searcher.getResult());
    }

    @Override
    public void dispose() throws RemoteException {
        // The null check plus the reset make every dispose after the first, including the one from
        // finalize, do nothing.
        if (searcher != null) {
            searcher.dispose();
            searcher = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }

}
