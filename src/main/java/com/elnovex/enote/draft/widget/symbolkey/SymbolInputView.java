/*
 * Shows a key grid built from a KeyTable and turns taps into text or function-key events for a
 * registered listener. initializeContext loads the string list that string-type keys index into,
 * inflateInputView picks a keyboard for the table and builds the panel, and setShiftKeyboard
 * rebuilds it. Each generated KeyButton carries its KeyItem, and this view's onClick hands that
 * item to the current keyboard's onKeyItemClick, which resolves it through the shifted flag.
 * Function-type buttons are also stored in the keyboard's function table during building so a
 * keyboard can change them afterwards.
 */
package com.elnovex.enote.draft.widget.symbolkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.util.Log;
import com.elnovex.enote.draft.widget.symbolkey.KeyTable.KeyItem;
import com.elnovex.enote.draft.widget.symbolkey.KeyTable.RowItem;
import com.elnovex.pennable.content.ink.Strokes;

public class SymbolInputView extends RelativeLayout implements View.OnClickListener{
    
    private FrameLayout.LayoutParams mPanelParams;
    
    private FrameLayout mFrameLayout;
    
    /**
     * Null until a supported table is inflated, or after an unsupported one; while null, onClick
     * ignores every tap.
     */
    private KeyboardBase mKeyboard;
    
    /**
     * Chooses portrait or landscape key widths when rows are built.
     */
    private boolean mInPortrait;
    
    private int mKeyTableWidth;
    
    /**
     * Indexed by the code of string-type keys; it is only filled by initializeContext, so that
     * must run before any such key is tapped.
     */
    private String[] mEbenTextList;
    
    /**
     * Read at tap time to pick shift or unshift codes and texts, and at build time to pick labels;
     * changing it relabels nothing until setShiftKeyboard rebuilds the panel.
     */
    private boolean shifted = false;
    
    /**
     * Resets to portrait with no keyboard and loads the string list; a caller has to call
     * inflateInputView afterwards to show any keys.
     */
    public void initializeContext(int totalWidth) {
        mKeyboard = null;
        mInPortrait = true;
        mKeyTableWidth = totalWidth;
        Resources res = mContext.getResources();
        mEbenTextList = res.getStringArray(R.array.textlist);
    }

    public FrameLayout.LayoutParams getmPanelParams() {
        return mPanelParams;
    }

    public void setmPanelParams(
            FrameLayout.LayoutParams mPanelParams) {
        this.mPanelParams = mPanelParams;
    }

    public FrameLayout getmFrameLayout() {
        return mFrameLayout;
    }

    public void setmFrameLayout(FrameLayout mFrameLayout) {
        this.mFrameLayout = mFrameLayout;
    }
    
    public KeyboardBase getKeyboard(){
        return mKeyboard;
    }
    
    public boolean isShifted() {
        return shifted;
    }

    public void setShifted(boolean shifted) {
        this.shifted = shifted;
    }
    
    /**
     * Returns null when no keyboard is set.
     */
    public KeyTable getKeyTable(){
        if(mKeyboard != null){
            return mKeyboard.getKeyTable();
        }
        return null;
    }

    /**
     * Default key handling shared by all keyboards, plus a table of function-key buttons indexed
     * by function code.
     */
    public class KeyboardBase{
        protected KeyTable mKeyTable = null;
        protected KeyButton[] mFunButtonTable;
        
        public KeyboardBase(KeyTable table){
            mKeyTable = table;
            // Every slot starts empty and is filled by genKeyTablePanel as function keys are
            // created.
            mFunButtonTable = new KeyButton[Environment.KEYFUNC_MAXNUM];
            for(int i = 0; i < mFunButtonTable.length; i++) {
                mFunButtonTable[i] = null;
            }
        }
        
        public KeyTable getKeyTable(){
            return mKeyTable;
        }

        /**
         * Indexes outside the table are dropped silently, so function codes of KEYFUNC_MAXNUM or
         * more never get a stored button.
         */
        public void setFuncButton(int idx, KeyButton btn) {
            if(idx >= 0 && idx < mFunButtonTable.length) {
                mFunButtonTable[idx] = btn;
            }
        }
        
        public KeyButton getFunButton(int idx) {
            if(idx < 0 || idx >= mFunButtonTable.length) {
                return null;
            }
            return mFunButtonTable[idx];
        }
        
        /**
         * Character keys go to commitText, string keys commit an entry of the string list, and
         * function keys pass their code to the listener; any other key type does nothing.
         */
        public void onKeyItemClick(KeyItem item){
            if(null ==item){
                return;
            }
            
            int type = item.getKeyType();
            
            if(Environment.KEYTYPE_CHAR == type){
                commitText(item);
            }else if(Environment.KEYTYPE_STRING == type){
                String code;
                if(shifted){
                    code = String.valueOf(item.getShiftCode());
                }else{
                    code = String.valueOf(item.getUnshiftCode());
                }
                // The key code is used as an index: a code of 3 commits mEbenTextList[3] if the
                // list has more than three entries, and a negative or too-large code commits
                // nothing.
                int codeInt = Integer.parseInt(code);
                if(codeInt >= 0 && codeInt < mEbenTextList.length && mSymbolKeyClickListener != null) {
                    mSymbolKeyClickListener.commitText(mEbenTextList[codeInt], null);
                }
            }else if(Environment.KEYTYPE_FUNCTION == type){
                int code;
                if(shifted){
                    code = item.getShiftCode();
                }else{
                    code = item.getUnshiftCode();
                }
                if(mSymbolKeyClickListener != null) {
                    mSymbolKeyClickListener.functionKeyClicked(code);
                }
            }
        }

        /**
         * Hook run once the panel is built and function buttons are stored; the base version does
         * nothing.
         */
        public void finshGenKeyTablePanel(){
        }
    }
    
    /**
     * Keyboard used for the symbol, email and internet tables; after building it disables the
     * button stored at KEYTABLE_DISENABLE.
     */
    private class KeyboardSymbols extends KeyboardBase {
        public KeyboardSymbols(KeyTable table){
            super(table);
        }
        
        @Override
        public void finshGenKeyTablePanel(){
            super.finshGenKeyTablePanel();
            if (mFunButtonTable[Environment.KEYTABLE_DISENABLE] != null) {
                mFunButtonTable[Environment.KEYTABLE_DISENABLE].setEnabled(false);
            }
        }
        
        /**
         * Character keys are committed directly. Function keys are passed to the base handler only
         * when their code is above 1, so codes 0 and 1 are swallowed: code 2 reaches the listener,
         * code 1 does not. Every other key type keeps shiftBase at 1 and falls through to the base
         * handler.
         */
        @Override
        public void onKeyItemClick(KeyItem item){
            if(null ==item){
                return;
            }
            int type = item.getKeyType();
            int shiftBase = 1;
            if(Environment.KEYTYPE_CHAR == type){
                shiftBase = 0;
                commitText(item);
            }else if(Environment.KEYTYPE_FUNCTION == type){
                int code;
                if(shifted){
                    code = item.getShiftCode();
                }else{
                    code = item.getUnshiftCode();
                }
                if(code > shiftBase){
                    shiftBase = 0;
                    super.onKeyItemClick(item);
                }
                shiftBase = 0;
            }
            if(shiftBase != 0) {
                super.onKeyItemClick(item);
            }
        }
    }
    
    public SymbolInputView(Context context) {
        super(context);
        mContext = context;
    }
    
    public SymbolInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);        
        mContext = context;
    }
    
    
    public SymbolInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Lets a caller skip rebuilding: it is true only when a keyboard exists, the orientation
     * matches and its table has the given ID.
     */
    public boolean isEqualCurrentMode(boolean isPortrait, int keyTableID){
        if(isPortrait != mInPortrait){
            return false;
        }
        if(mKeyboard == null){
            return false;
        }
        KeyTable table = mKeyboard.getKeyTable();
        if(table == null){
            return false;
        }
        return (table.getKeyTableID() == keyTableID);
    }
    
    public void executeSpecialTask(int task, int targetID[], int argvs[], String msg){
    }

    private int getRowMaxWidth(KeyTable keytable, boolean isPortrait){
        int maxWidth = 0;
        if(keytable != null){
            int rowCount = keytable.getRowItemCount();
            for(int ii = 0; ii < rowCount; ii++){
                RowItem rowitem = keytable.getRowItem(ii);
                int rowWidth = rowitem.getTotalRowWidth(isPortrait);
                if(rowWidth > maxWidth){
                    maxWidth = rowWidth;
                }
            }
        }
        return maxWidth;
    }
    
    /**
     * A null table keeps the current keyboard, which is then rebuilt in the new orientation; a
     * table with an unsupported ID clears the keyboard and leaves the old views in place.
     */
    public void inflateInputView(boolean isPortrait, KeyTable keyTable) {
        if (keyTable != null) {
            int id = keyTable.getKeyTableID();
            switch (id) {
            case KeyTable.KEYTABLE_SYMBOLS:
            case KeyTable.KEYTABLE_EMAIL:
            case KeyTable.KEYTABLE_INTERNET:
                mKeyboard = new KeyboardSymbols(keyTable);
                break;
            default:
                mKeyboard = null;
                break;
            }
        }
        
        mInPortrait = isPortrait;
        if(null == mKeyboard){
            return;
        }
        
        setShiftKeyboard();
    }
    
    /**
     * Rebuilds the whole panel from the current keyboard so that labels follow the shifted flag.
     * With no keyboard the panel generation fails, so old views are removed and nothing is added.
     */
    public void setShiftKeyboard() {
        if (getChildCount() > 0) {
            removeAllViews();
        }

        LinearLayout root = genKeyTablePanel(mKeyboard, mInPortrait);
        if (root != null) {
            LayoutParams lpfp = 
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
            addView(root, lpfp);
            // Has to run after building, because the function button table is only filled while
            // the panel is generated.
            mKeyboard.finshGenKeyTablePanel();
            
            invalidate();
        }
    }
    
    /**
     * A button that remembers its KeyItem so the single shared click listener can tell which key
     * was pressed.
     */
    public static class KeyButton extends Button {
        private KeyItem mKeyItem;
        
        public KeyButton(Context context, KeyItem keyItem){
            super(context);
            mKeyItem = keyItem;
        }
        
        public KeyItem getKeyItem(){
            return mKeyItem;
        }
    }
    
    /**
     * Builds a vertical layout with one horizontal row per row item and one KeyButton per key. Any
     * exception while building, including a null keyboard, makes it return null.
     */
    private LinearLayout genKeyTablePanel(KeyboardBase keyboard, boolean isPortrait) {        
        Context context = getContext();
        LinearLayout.LayoutParams lpfp = 
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
                    LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout root = new LinearLayout(context);
        root.setLayoutParams(lpfp);
        root.setOrientation(LinearLayout.VERTICAL);
        
        try {
            
            KeyTable keytable = keyboard.getKeyTable();
            
            int rowCount = keytable.getRowItemCount();
            
            getRowMaxWidth(keytable, isPortrait);
            
            // one horizontal row of buttons per key row
            for(int idx=0; idx < rowCount; idx++) {
                RowItem rowitem = keytable.getRowItem(idx);
                int rowHeight = rowitem.getKeyHeight();
                int keyItemCount = rowitem.getKeyItemCount();
            
                LinearLayout rootRow = new LinearLayout(context);        
                rootRow.setOrientation(LinearLayout.HORIZONTAL);
                
                for(int key_idx=0; key_idx < keyItemCount; key_idx++){
                    KeyItem keyitem = rowitem.getKeyItem(key_idx);
                    
                    // This width, not the fixed setWidth value, goes into the button's layout
                    // params.
                    int keyWidth = 0;
                    if (isPortrait) {
                        keyWidth = keyitem.getPortKeyWidth();
                    } else {
                        keyWidth = keyitem.getLandKeyWidth();
                    }
                    
                    KeyButton btn = new KeyButton(context, keyitem);
                    btn.setOnClickListener(this);
                    btn.setWidth(49);
                    btn.setHeight(43);
                    btn.setBackgroundResource(keyitem.getBackground());
                    btn.setTextSize(18);
                    int code_shift = keyitem.getShiftCode();
                    // Keys whose shift code equals KEYTABLE_SYMBOLS_BACK get no padding; every
                    // other key gets 2 on each side.
                    if(code_shift == Environment.KEYTABLE_SYMBOLS_BACK){
                        btn.setPadding(0, 0, 0, 0);
                    }else{
                        btn.setPadding(2, 2, 2, 2);
                    }              
                    if(shifted){
                        btn.setText(keyitem.getmShiftText());    
                    }else{
                        btn.setText(keyitem.getmUnShiftText());
                    }
                    
                    btn.setTextColor(Color.WHITE);

                    //store button used by function key.
                    int key_type = keyitem.getKeyType();
                    switch(key_type){
                    case Environment.KEYTYPE_FUNCTION:
                        // Function buttons are stored under their unshift code, which is the index
                        // that finshGenKeyTablePanel later reads.
                        keyboard.setFuncButton(keyitem.getUnshiftCode(), btn);
                        break;
                    }
                    
                    LinearLayout.LayoutParams lpfp1 = new LinearLayout.LayoutParams(keyWidth,
                    		LinearLayout.LayoutParams.MATCH_PARENT);
                    lpfp1.setMargins(0, 0, 0, 0);
                    rootRow.addView(btn, lpfp1);                        
                }

                // Each row fills the width and takes its height from the row item; the buttons in
                // it match that height.
                LinearLayout.LayoutParams lpfpRow = 
                    new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                            rowHeight);
                lpfpRow.setMargins(0, 0, 0, 0);
                root.addView(rootRow, lpfpRow);
            }

            return root;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Taps on anything other than a KeyButton, or taps while no keyboard is set, are ignored.
     */
    public void onClick(View view) {
        if((view == null) || (mKeyboard == null)){
            return;
        }

        if(view instanceof KeyButton) {
            KeyButton btn = (KeyButton)view;
            KeyItem item =  btn.getKeyItem();
            mKeyboard.onKeyItemClick(item);
        }
    }
    
    /**
     * Commits one key's text through the listener, passing null strokes.
     */
    private void commitText(KeyItem keyItem){
        // A key whose shift or unshift code is 32 always commits a single space, whatever its
        // label; other keys commit their shift text when shifted and their unshift text otherwise.
        if("32".equals(String.valueOf(keyItem.getShiftCode())) ||"32".equals(String.valueOf(keyItem.getUnshiftCode()))){
            if (mSymbolKeyClickListener != null) {
                mSymbolKeyClickListener.commitText(String.valueOf(' '), null);
            }
            return;
        }
        Log.d("TAG", "keyItem.getmUnShiftText() :"+ keyItem.getmUnShiftText());
        if (mSymbolKeyClickListener != null) {
            mSymbolKeyClickListener.commitText(
                    shifted ? keyItem.getmShiftText() : keyItem.getmUnShiftText(), null);
        }
    }
    
    private SymbolKeyClickListener mSymbolKeyClickListener;
    
    public void setSymbolKeyClickListener(
            SymbolKeyClickListener symbolClickListener) {
        mSymbolKeyClickListener = symbolClickListener;
    }

    /**
     * Receiver for committed text and function key codes; this view always passes null strokes to
     * commitText.
     */
    public interface SymbolKeyClickListener {
        void commitText(String text, Strokes[] strokes);
        void functionKeyClicked(int funcID);
    } 

}
