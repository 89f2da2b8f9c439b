/*
 * Search result that can cross the binder. It takes a score and a list of input ranges from any
 * SearchResult and writes them to a Parcel as a float followed by the range list.
 */
package com.elnovex.recognizer.latest.impl.remote.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnovex.recognizer.latest.InputRange;
import com.elnovex.recognizer.latest.impl.remote.InputRangeList;
import com.elnovex.recognizer.latest.search.SearchResult;

public final class ParcelableSearchResult implements Parcelable, SearchResult {

    /**
     * Proxy.getResult uses this creator to rebuild the object from the reply.
     */
    public static final Parcelable.Creator<ParcelableSearchResult> CREATOR = new Parcelable.Creator<ParcelableSearchResult>() {

        @Override
        public ParcelableSearchResult createFromParcel(Parcel parcel) {
            return new ParcelableSearchResult(parcel);
        }

        @Override
        public ParcelableSearchResult[] newArray(int size) {
            return new ParcelableSearchResult[size];
        }

    };

    private float globalScore;

    private InputRangeList occurrences;

    public ParcelableSearchResult(SearchResult result) {
        // The score is read once here, and the occurrences go into a new InputRangeList.
        this.globalScore = result.getGlobalScore();
        this.occurrences = new InputRangeList(result.getOccurrences());
    }

    public ParcelableSearchResult(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(globalScore);
        occurrences.writeToParcel(dest);
    }

    /**
     * Reads must match writeToParcel exactly, float first and then the range list; changing the
     * order on only one side misreads the data.
     */
    private void readFromParcel(Parcel source) {
        globalScore = source.readFloat();
        occurrences = new InputRangeList(source);
    }

    @Override
    public float getGlobalScore() {
        return globalScore;
    }

    @Override
    public InputRange[] getOccurrences() {
        return occurrences.getInputRangeArray();
    }
}
