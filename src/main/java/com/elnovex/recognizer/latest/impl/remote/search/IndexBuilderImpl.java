/*
 * Client-side index builder that sends the strokes collected in the base context to a remote
 * IIndexBuilder. The remote builder then writes the index either into a returned byte array or
 * into a file. Both build methods print and swallow failures, and they log the elapsed time while
 * DEBUG is set.
 */
package com.elnovex.recognizer.latest.impl.remote.search;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

import com.elnovex.recognizer.latest.helper.EmptyObject;
import com.elnovex.recognizer.latest.impl.remote.RecognizerFactoryImpl;
import com.elnovex.recognizer.latest.impl.remote.RemoteHandwritingContext;
import com.elnovex.recognizer.latest.impl.remote.Strokes;
import com.elnovex.recognizer.latest.search.IndexBuilder;
import com.elnovex.utils.latest.Log;

public class IndexBuilderImpl extends RemoteHandwritingContext implements IndexBuilder {

    private static final String TAG = "RemoteIndexBuilder";

    private static final boolean DEBUG = true;

    public IndexBuilderImpl(RecognizerFactoryImpl.FutureIndexBuilder futureIndexBuilder) {
        super(futureIndexBuilder);
    }

    private IIndexBuilder getIndexBuilder() throws Exception {
        // The cast expects the future's remote object to be an IIndexBuilder. Any failure here is
        // thrown to the build methods, which catch it.
        return (IIndexBuilder) remoteObject.getRemoteObject();
    }

    @Override
    public byte[] buildIndex() {
        long start = SystemClock.uptimeMillis();
        // Starts as the shared empty array, so a failed remote call or a null reply still returns
        // a non-null array.
        byte[] result = EmptyObject.EMPTY_BYTE_ARRAY;

        try {
            byte[] bytes = prepareIndexBuilder().buildIndex();
            if (bytes != null) {
                result = bytes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (DEBUG)
            Log.d(TAG, "buildIndex spend time " + (SystemClock.uptimeMillis() - start) + "ms");

        return result;
    }

    @Override
    public void buildIndex(String file) {
        long start = SystemClock.uptimeMillis();

        try {
            // Errors are only printed, so a caller cannot tell from this call whether the file was
            // written.
            prepareIndexBuilder().buildIndexToFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (DEBUG)
            Log.d(TAG, "buildIndex spend time " + (SystemClock.uptimeMillis() - start) + "ms");
    }

    /**
     * Local strokes are cleared once sent, so a failing addStroke keeps them for the next build;
     * each build call ships only strokes added since the last one sent.
     */
    private IIndexBuilder prepareIndexBuilder() throws Exception, RemoteException {
        IIndexBuilder indexBuilder = getIndexBuilder();
        float[][] array = toStrokeArray(strokes);
        indexBuilder.addStroke(new Strokes(array));
        clearStrokes();
        return indexBuilder;
    }

    @Override
    protected void clearRemote() throws RemoteException, Exception {
        // Forwards the clear to the remote builder; any failure propagates to the caller.
        getIndexBuilder().clear();
    }

    @Override
    protected void applyProperties(Bundle properties) throws RemoteException, Exception {
        // Passes the Bundle unchanged to the remote builder.
        getIndexBuilder().setProperties(properties);
    }

}
