/*
 * Wraps a list of strokes, each a float array, so they can cross a Binder call as a Parcelable.
 * The stroke count is written first and read first to size the outer array, so both parcel methods
 * must keep that order.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.os.Parcel;
import android.os.Parcelable;

public final class Strokes implements Parcelable {
    private float[][] data;

    public Strokes(float[][] data) {
        this.data = data;
    }

    public Strokes(Parcel src) {
        readFromParcel(src);
    }

    public float[][] getData() {
        return data;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    public void writeToParcel(Parcel dest, int flags) {
        int len = data.length;
        dest.writeInt(len);

        for (int i = 0; i < len; ++i) {
            dest.writeFloatArray(data[i]);
        }
    }

    private void readFromParcel(Parcel src) {
        int len = src.readInt();
        // Each inner array reads its own length, so strokes may differ in size; a count of 2 may
        // be followed by arrays of 6 and 4 floats.
        this.data = new float[len][];

        for (int i = 0; i < len; ++i) {
            this.data[i] = src.createFloatArray();
        }
    }

    public static final Parcelable.Creator<Strokes> CREATOR = new Parcelable.Creator<Strokes>() {

        public Strokes createFromParcel(Parcel src) {
            return new Strokes(src);
        }

        public Strokes[] newArray(int size) {
            return new Strokes[size];
        }
    };
}
