/*
 * Carries a recognition result across processes as a Parcelable: the sentence candidates, one
 * candidate list per character, and the stroke ranges for each character. It is built either from
 * the three parts of any Result or by reading them back from a Parcel. writeToParcel and
 * readFromParcel must keep the same order: sentence array, count of character lists, each list,
 * then the input ranges.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnovex.recognizer.latest.InputRange;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.helper.EmptyObject;

/**
 * 识别结果使用者的实现类
 *
 */
public final class ResultImpl implements Parcelable, Result {

    private InputRangeList inputRanges;
    private String[] sentenceCandidates;
    private String[][] charCandidates;

    public ResultImpl(Result result) {
        this.sentenceCandidates = result.getSentenceCandidates();
        this.charCandidates = result.getCharCandidates();

        InputRange[] inputRanges = result.splitStrokesByCharacters();
        this.inputRanges = new InputRangeList(inputRanges);
    }

    public ResultImpl(Parcel in) {
        readFromParcel(in);
    }

    /*
    (non-Javadoc)
    * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
    */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(this.sentenceCandidates);

        // Parcel has no call for a two-dimensional string array, so the outer length goes first
        // and readFromParcel uses it to size charCandidates; a count of 3 is followed by three
        // string arrays.
        int len = this.charCandidates.length;
        dest.writeInt(len);
        for (int i = 0; i < len; ++i) {
            dest.writeStringArray(this.charCandidates[i]);
        }

        this.inputRanges.writeToParcel(dest);
    }

    private void readFromParcel(Parcel src) {
        this.sentenceCandidates = src.createStringArray();

        int len = src.readInt();
        this.charCandidates = new String[len][];
        for (int i = 0; i < len; ++i) {
            this.charCandidates[i] = src.createStringArray();
        }

        this.inputRanges = new InputRangeList(src);
    }

    /*
    (non-Javadoc)
    * @see android.os.Parcelable#describeContents()
    */
    public int describeContents() {
        return 0;
    }



    public String getBestCandidate() {
        // An empty candidate list yields EmptyObject.EMPTY_STRING instead of indexing past the
        // end.
        if (sentenceCandidates.length > 0) {
            return sentenceCandidates[0];
        } else {
            return EmptyObject.EMPTY_STRING;
        }
    }

    public String[] getSentenceCandidates() {
        return sentenceCandidates;
    }

    public String[][] getCharCandidates() {
        return charCandidates;
    }

    public InputRange[] splitStrokesByCharacters() {
        return inputRanges.getInputRangeArray();
    }

    /**
     * Parcel uses this to rebuild a ResultImpl on the receiving side, such as the value returned
     * by the remote getResult in SimpleRecognizerImpl.
     */
    public static final Parcelable.Creator<ResultImpl> CREATOR = new Parcelable.Creator<ResultImpl>() {

        public ResultImpl createFromParcel(Parcel src) {
            return new ResultImpl(src);
        }

        public ResultImpl[] newArray(int length) {
            return new ResultImpl[length];
        }

    };

}
