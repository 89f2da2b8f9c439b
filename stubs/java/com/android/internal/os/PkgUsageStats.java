/*
 * Stand-in for com.android.internal.os.PkgUsageStats (a hidden framework class of old Android,
 * gone from SDK 35): the per-package usage record that IEGuardsManager passes across Binder as a
 * typed array.
 */
package com.android.internal.os;

import android.os.Parcel;
import android.os.Parcelable;

public class PkgUsageStats implements Parcelable {
    public String packageName;
    public int launchCount;
    public long usageTime;

    public static final Parcelable.Creator<PkgUsageStats> CREATOR = new Parcelable.Creator<PkgUsageStats>() {
        @Override
        public PkgUsageStats createFromParcel(Parcel in) {
            PkgUsageStats stats = new PkgUsageStats();
            stats.packageName = in.readString();
            stats.launchCount = in.readInt();
            stats.usageTime = in.readLong();
            return stats;
        }

        @Override
        public PkgUsageStats[] newArray(int size) {
            return new PkgUsageStats[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeInt(launchCount);
        dest.writeLong(usageTime);
    }
}
