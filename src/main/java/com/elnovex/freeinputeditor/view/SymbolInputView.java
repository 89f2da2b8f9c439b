/*
 * Builds a keyboard panel of buttons from a KeyTable and turns clicks into committed text or
 * function-key callbacks. inflateInputView picks a keyboard object for the table's id and records
 * the orientation, then setShiftKeyboard replaces the children with a vertical stack of rows from
 * buildPanel. Each KeyButton carries its KeyItem, and onClick hands it to the current keyboard,
 * which commits text or reports a function code through SymbolKeyClickListener. The shift flag is
 * read both when labels are set and on click, so after toggling it, setShiftKeyboard must run to
 * relabel the keys.
 */
package com.elnovex.freeinputeditor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnovex.freeinputeditor.R;
import com.elnovex.freeinputeditor.view.KeyTable.KeyItem;
import com.elnovex.freeinputeditor.view.KeyTable.RowItem;

public class SymbolInputView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Size of the function-button array; function keys whose unshift code falls outside 0..29 are
	 * not registered.
	 */
	public static final int KEYFUNC_MAXNUM = 30;
	/**
	 * Unshift code of the shift key in KeyboardSymbols.onKeyItemClick.
	 */
	public static final int KEYFUNC_SHIFT = 4;

	/**
	 * A function-code index into funcButtons, not a KeyTable id; KeyboardSymbols disables the
	 * button stored there once the panel is built.
	 */
	public static final int KEYTABLE_DISENABLE = 15;
	
	/**
	 * Values compared with KeyItem.getKeyType() to choose how a click is handled.
	 */
	public static final int KEYTYPE_CHAR = 0;
	public static final int KEYTYPE_STRING = 1;
	public static final int KEYTYPE_FUNCTION = 2;

	
	public SymbolInputView(Context context) {		
		super(context);
	}
	
	public SymbolInputView(Context context, AttributeSet attrs) {		
		super(context, attrs);
	}
	
	public SymbolInputView(Context context, AttributeSet attrs, int defStyle) {		
		super(context, attrs, defStyle);
	}

	/**
	 * Drops any previous keyboard and assumes portrait until inflateInputView records the real
	 * orientation.
	 */
	public void initializeContext(int tableId) {
		keyboard = null;
		portrait = true;
		this.tableId = tableId;	
	}

	public FrameLayout.LayoutParams getmPanelParams() {
		return panelParams;
	}

	public void setmPanelParams(FrameLayout.LayoutParams mPanelParams) {
		this.panelParams = mPanelParams;
	}

	public FrameLayout getmFrameLayout() {
		return m_FrameLayout;
	}

	public void setmFrameLayout(FrameLayout m_FrameLayout) {
		this.m_FrameLayout = m_FrameLayout;
	}

	public KeyboardBase getKeyboard() {
		return keyboard;
	}

	public boolean isShifted() {
		return m_shifted;
	}

	public void setShifted(boolean m_shifted) {
		this.m_shifted = m_shifted;
	}

	public KeyTable getKeyTable() {
		return (keyboard != null ? keyboard.getKeyTable() : null);
	}
	
	/**
	 * True only when the orientation matches the last one recorded and the current keyboard's
	 * table has the given id. With no keyboard it is false, so a caller can skip a rebuild only
	 * when both match.
	 */
	public boolean isEqualCurrentMode(boolean portMode, int keyTableId) {
		boolean result = false;

		if (portMode == portrait) {
			if (keyboard != null) {
				KeyTable keyTable = keyboard.getKeyTable();

				if (keyTable == null) {
					result = false;
				} else {
					int currentKeyTableID = keyTable.getKeyTableID();
					result = (keyTableId == currentKeyTableID);
				}
			}
		}

		return result;
	}

	//Execute speacial task
	public void executeSpecialTask(int keyTableId, int[] curPos, 
			int[] preCode, String key) {
		if (keyboard != null) {
		}
	}

	/**
	 * Returns the widest row's total width for the orientation, or 0 for a null or empty table;
	 * null rows are skipped.
	 */
	private int computeMaxRowWidth(KeyTable keyTable, boolean portMode) {
		int maxWidth = 0;

		if (keyTable != null) {
			int rowCount = keyTable.getRowItemCount();
			int rowWidth = 0;
			RowItem rowItem = null;

			for (int i=0; i<rowCount; i++) {
				rowItem = keyTable.getRowItem(i);

				if (rowItem != null) {
					rowWidth = rowItem.getTotalRowWidth(portMode);

					if (rowWidth > maxWidth) {
						maxWidth = rowWidth;
					}
				}
			}
		}

		return maxWidth;
	}

	/**
	 * The symbols, email and internet ids each get a KeyboardSymbols, and any other id clears the
	 * keyboard so nothing is drawn. A null table leaves the previous keyboard in place, but the
	 * orientation is still updated and that keyboard is rebuilt with it.
	 */
	public void inflateInputView(boolean portMode, KeyTable keyTable) {
        if(keyTable != null){
		int keyTableId = keyTable.getKeyTableID();
		switch (keyTableId) {
		case KeyTable.KEYTABLE_SYMBOLS:
		case KeyTable.KEYTABLE_EMAIL:
			{
			   	keyboard = new KeyboardSymbols(keyTable);
			    break;
	        }
		case KeyTable.KEYTABLE_INTERNET:
			{
			   	keyboard = new KeyboardSymbols(keyTable);
			   	break;
			}
		default:
			{
			    keyboard = null;
			}
		    }
        }
		portrait = portMode;
		
		if (keyboard == null) {
			return;
		}
		
		setShiftKeyboard();
	}

	/**
	 * Removes existing children first so repeated calls do not stack panels. If buildPanel returns
	 * null the view stays empty. finshGenKeyTablePanel runs only after the buttons exist, because
	 * subclasses act on the registered function buttons.
	 */
	public void setShiftKeyboard() {
		if (getChildCount() > 0) {
			this.removeAllViews();
		} 

		if (keyboard != null) {
			LinearLayout panel = buildPanel(keyboard, portrait);

			if (panel != null) {
				addView(panel, new RelativeLayout.LayoutParams(
                      LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				keyboard.finshGenKeyTablePanel();

				invalidate();
			}
		}
	}


	/**
	 * Each row becomes a horizontal LinearLayout whose height is the row's keyheight. Each key's
	 * layout width is its portrait or landscape width. Labels follow the shift state at build
	 * time, and function keys are registered under their unshift code. Any exception discards the
	 * whole panel and returns null.
	 */
	private LinearLayout buildPanel(KeyboardBase kb, boolean portMode) {
		Context context = getContext();
		LinearLayout.LayoutParams panelLp 
		    = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		LinearLayout ll = new LinearLayout(context);

		ll.setLayoutParams(panelLp);
		ll.setOrientation(LinearLayout.VERTICAL);

		try {
			LinearLayout rowLlayout = null;
			LinearLayout.LayoutParams rowLa = null;
			RowItem rowItem = null;
			int rowHeight = 0;			
			int keyItemCount = 0;
			KeyItem keyItem = null;
			KeyButton keyBtn = null;
			int type = 0;
			int width = 0;
			KeyTable keyTable = kb.getKeyTable();
			int rowCount = keyTable.getRowItemCount();

			for (int i=0; i<rowCount; i++) {
				rowItem = keyTable.getRowItem(i);
				rowHeight = rowItem.getKeyHeight();
				keyItemCount = rowItem.getKeyItemCount();
				rowLlayout = new LinearLayout(context);
				rowLlayout.setOrientation(LinearLayout.HORIZONTAL);

				for (int j=0; j<keyItemCount; j++) {
					keyItem = rowItem.getKeyItem(j);
					width = portMode 
					    ? keyItem.getPortKeyWidth()
						: keyItem.getLandKeyWidth();
					keyBtn = new KeyButton(context, keyItem);
					keyBtn.setOnClickListener(this);
					keyBtn.setWidth(49);
					keyBtn.setHeight(43);	
					keyBtn.setBackgroundResource(R.drawable.selector_mode0);
					keyBtn.setTextSize(18);

					// Keys with shift code 30 get no padding; all others get 2 on each side.
					if(keyItem.getShiftCode() == 30){
					   keyBtn.setPadding(0, 0, 0, 0);
					}else{
					   keyBtn.setPadding(2,2,2,2);
				   }
				   if(m_shifted){
				       keyBtn.setText(keyItem.getmShiftText());
				   }else{ 
					   keyBtn.setText(keyItem.getmUnShiftText());
				   }
					keyBtn.setTextColor(Color.BLACK);

					type = keyItem.getKeyType();

					if (type == KEYTYPE_FUNCTION) {
						int shift_code = keyItem.getUnshiftCode();
						kb.setFuncButton(shift_code, keyBtn);
					}		
					
					// -1 is MATCH_PARENT, so each button fills the row height set below.
					rowLa = new LinearLayout.LayoutParams(width, -1);
					rowLa.setMargins(0, 0, 0, 0);
					rowLlayout.addView(keyBtn, rowLa);
				}		
				
				rowLa = new LinearLayout.LayoutParams(-1, rowHeight);				
				rowLa.setMargins(0, 0, 0, 0);
				ll.addView(rowLlayout, rowLa);
			}

		} catch (Exception e) {
			ll = null;
		}
		return ll;
	}
	
	/**
	 * Keyboard used for every table id that inflateInputView accepts.
	 */
	private class KeyboardSymbols extends KeyboardBase {
		public KeyboardSymbols(KeyTable keyTable) {
			super(keyTable);
		}

		@Override
		public void finshGenKeyTablePanel() {
			super.finshGenKeyTablePanel();

			// The slot is null when the table has no function key with this code.
			if (funcButtons[KEYTABLE_DISENABLE] != null) {
				funcButtons[KEYTABLE_DISENABLE].setEnabled(false);
			}
		}

		/**
		 * Character keys commit directly and string keys do nothing. The shift key and every other
		 * function key both end in the base handler, which reports a code chosen by the shift
		 * state.
		 */
		@Override
		public void onKeyItemClick(KeyItem keyItem) {
			if (keyItem == null) {
				return;
			}			
			boolean execBaseCode = false;		
			int type = keyItem.getKeyType();

			switch (type) {
			case KEYTYPE_CHAR: {
				commitKeyItem(keyItem);
				break;
			}

			case KEYTYPE_STRING:
				break;

			case KEYTYPE_FUNCTION:
				{
				    int funcCode = keyItem.getUnshiftCode();
				    switch (funcCode) {
				    //Shift function key
				    case KEYFUNC_SHIFT:
			        {
					    super.onKeyItemClick(keyItem);
					    break;
                    }
				    default:
					    execBaseCode = true;
				    }
				    break;
			    }				
			}
			//for tab , backspace, space, enter, hollow key
			if (execBaseCode) {
			    super.onKeyItemClick(keyItem);
			}
		}
	}

	/**
	 * Button that keeps the KeyItem it was built from, so onClick can recover the key.
	 */
	public static class KeyButton extends Button {

		public KeyButton(Context context, KeyItem keyItem) {
			super(context);
			m_KeyItem = keyItem;
		}		
		
		public KeyItem getKeyItem() {
			return m_KeyItem;
		}

	private KeyItem m_KeyItem;
}
	
	/**
	 * Holds the table and the function buttons registered during buildPanel, indexed by function
	 * code. As an inner class it reads the view's shift flag and listener directly.
	 */
	public class KeyboardBase {
		public KeyboardBase(KeyTable keyTable) {
			m_KeyTable = keyTable;
			funcButtons = new KeyButton[KEYFUNC_MAXNUM];

			for (int i=0; i<funcButtons.length; i++) {
				funcButtons[i] = null;
			}	
		}

		public KeyTable getKeyTable() {
			return m_KeyTable;
		}

		/**
		 * Out-of-range codes are ignored, and a later key with the same code replaces the earlier
		 * one.
		 */
		public void setFuncButton(int index, KeyButton btn) {
			if ((index >= 0) && (index < funcButtons.length)) {
			   funcButtons[index] = btn;
			}
		}		

		public KeyButton getFunButton(int index) {
			return ((index >= 0) && (index < funcButtons.length))
		    	? funcButtons[index]
				: null;
		}

		/**
		 * Function keys report the shift code when shifted and the unshift code otherwise; without
		 * a listener nothing happens.
		 */
		public void onKeyItemClick(KeyItem keyItem) {
			if (keyItem == null) {
				return;
			}			
			int type = keyItem.getKeyType();

			switch (type) {
			case KEYTYPE_CHAR: {
				commitKeyItem(keyItem);
				break;
			}

			case KEYTYPE_STRING:
				break;

			case KEYTYPE_FUNCTION:

				//for tab , backspace, space, enter, hollow key
				int funcCode = m_shifted
				    ? keyItem.getShiftCode()
					: keyItem.getUnshiftCode();

				if (keyClickListener != null) {
					keyClickListener.functionKeyClicked(funcCode);
				}
				break;
			}
		}

		public void finshGenKeyTablePanel() {
		}	
		
           protected KeyTable m_KeyTable = null;
		protected KeyButton[] funcButtons;
	}
	
	private FrameLayout.LayoutParams panelParams;
	private FrameLayout m_FrameLayout;
	private KeyboardBase keyboard = null;
	private SymbolKeyClickListener keyClickListener;
	private int tableId;
	private boolean m_shifted = false;
	private boolean portrait;
	
	/**
	 * Only clicks on a KeyButton are handled, and only while a keyboard exists.
	 */
	@Override
	public void onClick(View v) {
		if ((v != null) && (keyboard != null)) {
			if (v instanceof KeyButton) {
				KeyItem keyItem = ((KeyButton) v).getKeyItem();
                keyboard.onKeyItemClick(keyItem);
			}
		}
	}
		
	/**
	 * A key whose shift or unshift code is 32 commits a single space whatever its texts; comparing
	 * the decimal string with "32" is the same as comparing the int with 32. Other keys commit
	 * their shifted or unshifted text.
	 */
	private void commitKeyItem(KeyItem keyItem) {
		if(("32".equals(String.valueOf(keyItem.getShiftCode())))
		    || ("32".equals(String.valueOf(keyItem.getUnshiftCode())))){
			if (null != keyClickListener) {
				keyClickListener.commitText(String.valueOf('\u0020'));//space
			}			    
		}else{
			Log.d("TAG", "keyItem.getmUnShiftText() :" + keyItem.getmUnShiftText());
   		    if (null != keyClickListener) {
        	    keyClickListener.commitText(m_shifted
            		? keyItem.getmShiftText()
            		: keyItem.getmUnShiftText());
  		    }
		}		
	}

	public void setSymbolKeyClickListener(SymbolKeyClickListener listener) {
		keyClickListener = listener;
	}
		
	/**
	 * Receives the view's output; until one is set, key clicks produce nothing.
	 */
	public interface SymbolKeyClickListener {
		public void commitText(String text);	
		public void functionKeyClicked(int keyCode);
	}
}
