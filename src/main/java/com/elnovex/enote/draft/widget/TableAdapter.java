package com.elnovex.enote.draft.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

/**
 * Supplies the rows, per-row column counts and cell views for TableView; rows may have different
 * column counts.
 */
public abstract class TableAdapter {

    private DataSetObservable mDataSetObservable;

    public void registerObserver(DataSetObserver dataSetObserver) {
        // The observable is created lazily; before any registration, unregister and notify do
        // nothing.
        if (mDataSetObservable == null) {
            mDataSetObservable = new DataSetObservable();
        }
        mDataSetObservable.registerObserver(dataSetObserver);
    }

    public void unregisterObserver(DataSetObserver dataSetObserver) {
        if (mDataSetObservable == null) {
            return;
        }
        mDataSetObservable.unregisterObserver(dataSetObserver);
    }

    public void notifyDataChange() {
        if (mDataSetObservable == null) {
            return;
        }
        mDataSetObservable.notifyChanged();
    }

    /**
     * return {@link TableView}'s rowCount
     * 
     * @return rowCount
     */
    public abstract int getRowCount();

    /**
     * return columnCount by row
     * 
     * @param row
     * @return columnCount
     */
    public abstract int getColumnCountByRow(int row);

    /**
     * return getCountAt index
     * 
     * @param row
     * @param column
     */
    public int getCountAt(int row, int column) {
        // -1 marks an invalid index; column is not checked against the row's column count.
        if (row < 0 || column < 0) {
            return -1;
        }
        if (getRowCount() <= 0) {
            return -1;
        }
        int count = 0;
        // Flattens (row, column) into a child index by summing the column counts of the earlier
        // rows, e.g. rows of 3 and 2 columns map (1, 1) to 3 + 1 = 4.
        for (int i = 0; i < row; i++) {
            count = count + getColumnCountByRow(i);
        }
        count = count + column;
        return count;
    }

    /**
     * return view item in row and column.
     * 
     * @param row
     * @param column
     * @return view
     */
    public abstract View getViewAt(int row, int column);

}
