/*
 * Feeds a symbol KeyTable into a TableView. The row count and each row's column count come from
 * the table, and each cell shows that key's shift text.
 */
package com.elnovex.enote.draft.input;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.widget.TableAdapter;
import com.elnovex.enote.draft.widget.symbolkey.KeyTable;

public class SymbolAdapter extends TableAdapter {
    private KeyTable mKeyTable = null;
    private Context mContext = null;

    public SymbolAdapter(KeyTable keyTable, Context context) {
        mKeyTable = keyTable;
        mContext = context;
    }

    @Override
    public int getRowCount() {
        return mKeyTable.getRowItemCount();
    }

    @Override
    public int getColumnCountByRow(int row) {
        return mKeyTable.getRowItem(row).getKeyItemList().size();
    }

    @Override
    public View getViewAt(int row, int column) {
        // A fresh centered TextView with white text and the mode selector background is built on
        // every call; no view is reused.
        TextView tv = new TextView(mContext);
        tv.setText(mKeyTable.getRowItem(row).getKeyItem(column).getmShiftText());
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.selector_mode0);
        tv.setTextColor(mContext.getResources().getColor(R.color.white));
        return tv;
    }
}
