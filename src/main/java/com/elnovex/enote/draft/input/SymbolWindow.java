/*
 * Popup holding a table of symbols loaded from an XML resource, where tapping a symbol passes its
 * shift text to the listener set with setInputResultListener. The constructor inflates the layout,
 * sizes the window and builds the KeyTable. It also wires a SymbolAdapter and this window, as
 * click handler, into the TableView, so show only has to position the popup.
 */
package com.elnovex.enote.draft.input;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.widget.TableView;
import com.elnovex.enote.draft.widget.symbolkey.KeyTable;

public class SymbolWindow extends PopupWindow implements TableView.OnItemClickListener {
    /**
     * Sizes in dp, scaled by screen density in the constructor; at density 2 the window is 1332 by
     * 394 pixels.
     */
    private static final int WINDOW_WIDTH = 666;
    private static final int WINDOW_HEIGHT = 197;
    private Context mContext = null;
    private KeyTable mKeyTable = null;
    private HandInputView.InputResultListener mInputResultListener = null;

    public SymbolWindow(Context context) {
        super(context);
        mContext = context;
        // A non-null background is what lets PopupWindow react to the outside touches enabled
        // below.
        this.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.edraff_symbol_window, null, false);
        this.setContentView(contentView);
        this.setWidth((int) (WINDOW_WIDTH * context.getResources().getDisplayMetrics().density));
        this.setHeight((int) (WINDOW_HEIGHT * context.getResources().getDisplayMetrics().density));
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setOutsideTouchable(true);

        mKeyTable = new KeyTable(3);
        mKeyTable.inflateFromXML(mContext.getResources(), R.xml.free_method_symbols_pinyin);

        TableView tableView = (TableView) contentView.findViewById(R.id.tbvSymbol);
        SymbolAdapter adapter = new SymbolAdapter(mKeyTable, mContext);
        tableView.setAdapter(adapter);
        tableView.setOnItemClickListener(this);
    }

    public void setInputResultListener(HandInputView.InputResultListener listener) {
        mInputResultListener = listener;
    }

    @Override
    public void onItemClick(int row, int column, View view, TableView parent) {
        // Taps are dropped until a listener is set, and the second result argument is always null.
        if (mInputResultListener != null) {
            mInputResultListener.inputTextResult(mKeyTable.getRowItem(row).getKeyItem(column).getmShiftText(), null);
        }
    }

    public void show(View moreButton, int x, int y) {
        // x and y are offsets from the top-left of the window that holds moreButton; the view only
        // supplies that window's token.
        this.showAtLocation(moreButton, Gravity.LEFT | Gravity.TOP, x, y);
    }
}
