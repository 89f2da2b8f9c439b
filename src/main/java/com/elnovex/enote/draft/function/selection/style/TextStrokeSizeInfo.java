/*
 * Loads three resource arrays (display names, text sizes and stroke sizes) into one shared
 * instance and sorts both size lists from largest to smallest. prepareInstance must be called with
 * a Context before getInstance returns anything but null. Text and stroke sizes are paired by
 * their shared index after sorting, while the names keep their resource order. The lookup and step
 * methods all read these sorted lists. Each accessor logs and returns a fallback value instead of
 * failing when the lists were never loaded.
 */
package com.elnovex.enote.draft.function.selection.style;

import android.content.Context;
import android.util.Log;

import com.elnovex.enote.draft.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TextStrokeSizeInfo {
    private static final String TAG = "TextStrokeSizeInfo";

    /**
     * Stays null until prepareInstance runs, so getInstance callers see null before that.
     */
    private static TextStrokeSizeInfo mInstance = null;

    /**
     * Each call builds a fresh instance and replaces the stored one; references taken earlier from
     * getInstance keep pointing at the old object.
     */
    public static void prepareInstance(Context context) {
        mInstance = new TextStrokeSizeInfo(context);
    }

    public static TextStrokeSizeInfo getInstance() {
        return mInstance;
    }

    private String[] mNameArr;
    private List<Integer> mTextSizeList;
    private List<Integer> mStrokeSizeList;

    private TextStrokeSizeInfo() {
    }

    private TextStrokeSizeInfo(Context context) {
        // Fields start null in a new instance, so this branch is what loads and sorts the resource
        // arrays.
        if (mNameArr == null || mTextSizeList == null || mStrokeSizeList == null
                || mNameArr.length == 0) {
            mNameArr = context.getResources().getStringArray(R.array.style_size_show);
            int[] textSizeArr = context.getResources().getIntArray(R.array.style_text_size_use);
            int[] strokeSizeArr = context.getResources().getIntArray(R.array.style_stroke_size_use);
            List<Integer> mTempTextSize = new ArrayList<Integer>();
            List<Integer> mTempStrokeSize = new ArrayList<Integer>();
            for (int i = 0; i < textSizeArr.length; i++) {
                mTempTextSize.add(textSizeArr[i]);
            }
            for (int i = 0; i < strokeSizeArr.length; i++) {
                mTempStrokeSize.add(strokeSizeArr[i]);
            }
            // Reversing the ascending comparator yields descending order, e.g. text sizes {20, 32,
            // 24} become [32, 24, 20], so index 0 is the largest and the last index the smallest.
            Comparator<Integer> comparator = Collections.reverseOrder(new IntegerComparable());
            Collections.sort(mTempTextSize, comparator);
            Collections.sort(mTempStrokeSize, comparator);

            // The fields are assigned only after sorting, so readers never see the unsorted
            // resource order.
            mTextSizeList = mTempTextSize;
            mStrokeSizeList = mTempStrokeSize;
        }
    }

    /**
     * Counts the name entries, which need not match the lengths of the size lists.
     */
    public int count() {
        if (mNameArr == null) {
            Log.e(TAG, "[getCount] may not init");
            return 0;
        }
        return mNameArr.length;
    }

    public String getName(int position) {
        if (mNameArr == null) {
            Log.e(TAG, "[getName] may not init");
            return "";
        }
        return mNameArr[position];
    }

    public int getTextSize(int position) {
        if (mTextSizeList == null) {
            Log.e(TAG, "[getTextSize] may not init");
            return 24;
        }
        // A position at or past the list size logs and falls back to 24 instead of throwing.
        if (mTextSizeList.size() <= position) {
            Log.e(TAG, "[getTextSize] index " + position + " is out of bound!");
            return 24;
        }
        return mTextSizeList.get(position);
    }

    public int getStrokeSize(int position) {
        if (mStrokeSizeList == null) {
            Log.e(TAG, "[getStrokeSize] may not init");
            return 44;
        }
        // Unlike getTextSize this also rejects negative positions, which matters because
        // getStrokeSizeByTextSize forwards -1 when a text size is unknown.
        if (position < 0 || mStrokeSizeList.size() <= position) {
            Log.e(TAG, "[getStrokeSize] index " + position + " is out of bound!");
            return 44;
        }
        return mStrokeSizeList.get(position);
    }

    /**
     * The text size is mapped to its index in the sorted text list, and the stroke at that index
     * is read. With text [32, 24, 20] and stroke [8, 6, 4], 24 gives index 1 and returns 6, while
     * 28 gives -1 and returns the fallback 44.
     */
    public int getStrokeSizeByTextSize(int textSize) {
        int j = getIndexByTextSize(textSize);
        return getStrokeSize(j);
    }

    public int getIndexByTextSize(int textSize) {
        Log.v(TAG, "size:" + textSize);
        if (mTextSizeList == null) {
            Log.e(TAG, "[getPositionByTextSize] may not init");
            return -1;
        }
        // This is a linear scan that returns the first match, so for duplicate sizes the lowest
        // index wins. The Integer is unboxed, so the values are compared, not the references.
        for (int i = 0; i < mTextSizeList.size(); i++) {
            if (mTextSizeList.get(i) == textSize) {
                return i;
            }
        }
        Log.e(TAG, "[getPositionByTextSize] cannot find size " + textSize);
        return -1;
    }

    public int getNextUpTextSize(int currentSize) {
        if (mTextSizeList == null) {
            Log.e(TAG, "[getNextUpTextSize] may not init");
            return currentSize;
        }
        return getNextSize(true, currentSize, mTextSizeList);
    }

    public int getNextDownTextSize(int currentSize) {
        if (mTextSizeList == null) {
            Log.e(TAG, "[getNextDownTextSize] may not init");
            return currentSize;
        }
        return getNextSize(false, currentSize, mTextSizeList);
    }

    public int getNextUpStrokeSize(int currentSize) {
        if (mStrokeSizeList == null) {
            Log.e(TAG, "[getNextUpStrokeSize] may not init");
            return currentSize;

        }
        return getNextSize(true, currentSize, mStrokeSizeList);
    }

    public int getNextDownStrokeSize(int currentSize) {
        if (mStrokeSizeList == null) {
            Log.e(TAG, "[getNextDownStrokeSize] may not init");
            return currentSize;
        }
        return getNextSize(false, currentSize, mStrokeSizeList);
    }

    public int getMaxStrokeSize() {
        if (mStrokeSizeList == null) {
            Log.e(TAG, "[getMaxStrokeSize] may not init");
            return 0;
        }
        // The largest value is the first element because of the descending sort done in the
        // constructor.
        return mStrokeSizeList.get(0);
    }

    public int getMinStrokeSize() {
        if (mStrokeSizeList == null) {
            Log.e(TAG, "[getMaxStrokeSize] may not init");
            return 0;
        }
        // The smallest value is the last element for the same reason.
        return mStrokeSizeList.get(mStrokeSizeList.size() - 1);
    }

    /**
     * The list is descending. Going up scans from the smallest end and returns the first larger
     * value, i.e. the nearest larger size. Going down scans from the largest end and returns the
     * nearest smaller size. With [32, 24, 20], size 24 goes up to 32 and down to 20, size 22 goes
     * up to 24, and size 32 going up finds nothing and comes back unchanged.
     */
    private int getNextSize(boolean isUp, int size, List<Integer> sizeList) {
        if (sizeList == null || sizeList.size() == 0) {
            return size;
        }
        if (isUp) {
            for (int i = sizeList.size() - 1; i >= 0; i--) {
                if (sizeList.get(i) > size) {
                    return sizeList.get(i);
                }
            }
        } else {
            for (int i = 0; i < sizeList.size(); i++) {
                if (sizeList.get(i) < size) {
                    return sizeList.get(i);
                }
            }
        }
        return size;
    }

    /**
     * This comparator gives plain ascending order; the constructor wraps it in reverseOrder to get
     * the descending sort.
     */
    private class IntegerComparable implements Comparator<Integer> {
        @Override
        public int compare(Integer obj1, Integer obj2) {
            if (obj1 > obj2) {
                return 1;
            } else if (obj1 < obj2) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
