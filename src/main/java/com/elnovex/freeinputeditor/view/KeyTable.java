/*
 * Loads a keyboard layout from the asset symbols.xml into an in-memory list of rows, each holding
 * its key items, and tags it with the id given to the constructor. inflateFromXML walks the parser
 * events once. Each RowItem tag starts a new row, and every KeyItem tag after it lands in that
 * row's key list until the next RowItem. Attribute strings become ints through parseIntValue or
 * texts through mapSpecialText. Each RowItem can also sum its keys' widths per orientation and
 * cache the sum for panel sizing.
 */
package com.elnovex.freeinputeditor.view;

import android.content.res.Resources;

import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class KeyTable {
	
	/**
	 * Layout ids are not numbered in declaration order, so compare them by constant, never by
	 * position.
	 */
	public static final int KEYTABLE_INVALID = -1;
	public static final int KEYTABLE_ALPHANUM = 0;
	public static final int KEYTABLE_GLPINYIN = 1;
	public static final int KEYTABLE_HANDWRITE = 2;
	public static final int KEYTABLE_SYMBOLS = 3;
	public static final int KEYTABLE_SYMBOLS_ENGLISH = 4;
	public static final int KEYTABLE_SYMBOLS_PINYI = 5;
	public static final int KEYTABLE_SYMBOLS_HANDWRITE = 6;
	public static final int KEYTABLE_SYMBOLS_HANDWRITE_SECOND = 13;
	public static final int KEYTABLE_ENGLISH = 7;
	
	public static final int KEYTABLE_SYMBOLS_PINYIN_SECOND = 12;
	
	//second symbol keyboard
	public static final int KEYTABLE_SYMBOLS_ENGLISH_SECOND = 11;

	//email keyboard
	public static final int KEYTABLE_EMAIL = 8;
	public static final int KEYTABLE_SYMBOLS_EMAIL_INTERNET = 10;
	public static final int KEYTABLE_SYMBOLS_EMAIL = 17;
	public static final int KEYTABLE_SYMBOLS_EMAIL_SECOND = 18;

	//internet keyboard
	public static final int KEYTABLE_INTERNET = 14;
	public static final int KEYTABLE_SYMBOLS_INTERNET = 15;
	public static final int KEYTABLE_SYMBOLS_INTERNET_SECOND = 16;
	
	public static final int KEYTABLE_INTERNET_HANDWRITE = 19;
	public static final int KEYTABLE_EMAIL_HANDWRITE = 20;
	public static final int KEYTABLE_SYMBOLS_INTERNET_HANDWRITE = 21;
	public static final int	KEYTABLE_SYMBOLS_INTERNET_HANDWRITE_SECOND = 22;
	public static final int KEYTABLE_SYMBOLS_EMAIL_HANDWRITE = 23;
	public static final int KEYTABLE_SYMBOLS_EMAIL_HANDWRITE_SECOND = 24;
	
	//stock keyboard
	public static final int KEYTABLE_STOCK = 9;
	
	/**
	 * Of these spacing values, KEY_MARGIN is the one this file reads, in getTotalRowWidth.
	 */
	public static final int KEY_MARGIN = 8; //padding between keys in one row	
	public static final int BOTTOM_MARGIN = 5;
	public static final int TOP_MARGIN = 5;
	public static final int KEY_ROW_MARGIN = 3; //padding between rows	
	public static final int ROW_MARGIN = 8; //padding between rows	
	public static final int KEY_HEIGHT = 82;
    public static final int CANDIDATE_BAR_HEIGHT = 60;

	private static final String EMPTY_TEXT = "";
	
	/**
	 * Stays null until inflateFromXML succeeds and is reset to null at the start of every inflate,
	 * so after a failed parse getRowItemCount reports 0.
	 */
	private List<RowItem> rowItems = null;
	private int keyTableId = KEYTABLE_INVALID;
	
	public KeyTable(int id) {
		super();
		keyTableId = id;
	}

	public List<RowItem> getRowItemList() {
		return rowItems;
	}

	public int getKeyTableID() {
		return keyTableId;
	}
	
	public int getRowItemCount() {
		return (rowItems != null ? rowItems.size() : 0);
	}
	
	/**
	 * Returns null for any index outside 0..count-1, including when no table has been inflated, so
	 * callers must check the result.
	 */
	public RowItem getRowItem(int index) {
		final int count = getRowItemCount();
		RowItem result = null;

		if ((index >= 0) && (index < count)) {
			result = rowItems.get(index);
		}

		return result;
	}

	// parse key table format xml file
	public boolean inflateFromXML(Resources resources) {		
		// Rows collect in a local list and are published to rowItems only after the whole document
		// parses, so readers never see a half-built table.
		List<RowItem> rows = new Vector<RowItem>();
		rowItems = null;
		boolean noError = true;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			// The asset name is fixed, so every KeyTable reads the same file whatever its id.
			xmlPullParser.setInput(resources.getAssets().open("symbols.xml"), "utf-8");

			int eventType = xmlPullParser.getEventType();
			// Points at the key list of the most recently opened row. A KeyItem tag before any
			// RowItem meets a null list, and the exception handler then drops every row and the
			// method returns false.
			List<KeyItem> keyItems = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = xmlPullParser.getName();

					if (tagName.equals("RowItem")) {
						RowItem row = parseRowItem(xmlPullParser);
						keyItems = row.getKeyItemList();
						rows.add(row);
					} else if (tagName.equals("KeyItem")) {
						keyItems.add(parseKeyItem(xmlPullParser));
					}
				}

				// next() also visits nested start tags, so KeyItem tags are reached whether or not
				// they sit inside the RowItem element.
				eventType = xmlPullParser.next();
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			// Any parsing, I/O or runtime failure discards every row read so far, and the method
			// reports false.
			rows = null;
		}

		if (rows != null) {
			rowItems = rows;
		} else {
			noError = false;
		}

		return noError;
	}

	/**
	 * Reads only keyheight (default 0, '@' prefix allowed) and gives the row a fresh empty key
	 * list. On an exception it returns null, and the caller's getKeyItemList call on that null
	 * then fails the whole inflate.
	 */
	private RowItem parseRowItem(XmlPullParser xmlPullParser) {
		RowItem rowItem = new RowItem();

		try {
			String attributeValue = null;
			int value = 0;

			attributeValue = xmlPullParser.getAttributeValue("", "keyheight");
			value = parseIntValue(attributeValue, 0);
			rowItem.setKeyHeight(value);

			rowItem.setKeyItemList(new Vector<KeyItem>());

		} catch (Exception exception) {
			rowItem = null;
		}

		return rowItem;
	}

	/**
	 * Copies each present attribute onto a new KeyItem; absent ones keep the field defaults of 0
	 * or empty text. Numeric attributes go through parseIntValue and text attributes through
	 * mapSpecialText. A malformed number makes the method return null rather than a partly filled
	 * item.
	 */
	private KeyItem parseKeyItem(XmlPullParser xmlPullParser) {
		KeyItem keyItem = new KeyItem();

		try {
			String attributeValue = null;
			int value = 0;

			attributeValue = xmlPullParser.getAttributeValue("", "keytype");
			if (attributeValue != null) {
				value = parseIntValue(attributeValue, 0);
				keyItem.setKeyType(value);
			}

			attributeValue = xmlPullParser.getAttributeValue("", "unshiftcode");
			if (attributeValue != null) {
				value = parseIntValue(attributeValue, 0);
				keyItem.setUnshiftCode(value);
			}

			attributeValue = xmlPullParser.getAttributeValue("", "shiftcode");
			if (attributeValue != null) {
				value = parseIntValue(attributeValue, 0);
				keyItem.setShiftCode(value);
			}

			attributeValue = xmlPullParser.getAttributeValue("", "unshifticon");
			if (attributeValue != null) {
				value = parseIntValue(attributeValue, 0);
				keyItem.setUnshiftIcon(value);
			}

			attributeValue = xmlPullParser.getAttributeValue("", "shifticon");
			if (attributeValue != null) {
				value = parseIntValue(attributeValue, 0);
				keyItem.setShiftIcon(value);
			}

			attributeValue = xmlPullParser.getAttributeValue("", "unshifttext");
			if (attributeValue != null) {
				String text = mapSpecialText(attributeValue);
				keyItem.setmUnShiftText(text);
			}

			attributeValue = xmlPullParser.getAttributeValue("", "shifttext");
			if (attributeValue != null) {
				String text = mapSpecialText(attributeValue);
				keyItem.setmShiftText(text);
			}

			attributeValue = xmlPullParser.getAttributeValue("", "background");
			if (attributeValue != null) {
				value = parseIntValue(attributeValue, 0);
				keyItem.setBackground(value);
			}

			attributeValue = xmlPullParser.getAttributeValue("", "keywidth_port");
			if (attributeValue != null) {
				value = parseIntValue(attributeValue, 0);
				keyItem.setPortKeyWidth(value);
			}

			attributeValue = xmlPullParser.getAttributeValue("", "keywidth_land");
			if (attributeValue != null) {
				value = parseIntValue(attributeValue, 0);
				keyItem.setLandKeyWidth(value);
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
			keyItem = null;
		}

		return keyItem;
	}	

	private int parseIntValue(String attributeValue, int defaultValue) {
		int value = defaultValue;

		if (attributeValue != null) {
			if (attributeValue.charAt(0) == '@') {
				value = Integer.parseInt(attributeValue.substring(1));
			} else {
				value = Integer.parseInt(attributeValue);
			}
		}

		return value;
	}

	/**
	 * Turns a few placeholder strings into characters: "-3" becomes "&", "-5" becomes "@", and
	 * "-6" and "-7" become corner brackets. Null or empty input gives an empty string. Any other
	 * text, such as "A", passes through unchanged.
	 */
	private String mapSpecialText(String text) {
		if ("-3".equals(text)) {
			return "&";
		} else if (("".equals(text)) || (text == null)) {
			return "";

        // commit '@' character when press '@' key
		} else if ("-5".equals(text)) { 
		    return "@";
		} else if ("-6".equals(text)) { 
		    return "「";
		} else if("-7".equals(text)){ 
		    return "」";

		} else {
			return text;
		}
	}

	/**
	 * Holder for one key's attributes as parsed from XML; a key lacking an attribute keeps the 0
	 * or empty-text default.
	 */
	public static class KeyItem {
		private int keyType = 0; //XML get
		private int portKeyWidth = 0; //XML get
		private int landKeyWidth = 0; //XML get
		private int unshiftCode = 0; //XML get
		private int shiftCode   = 0; //XML get
		private int unshiftIcon = 0; //XML get
		private int shiftIcon   = 0; //XML get
		private String unShiftText = EMPTY_TEXT; //XML get
		private String shiftText   = EMPTY_TEXT; //XML get
		private int background = 0;

		public KeyItem() {

		}

		public int getKeyType() {
			return keyType;
		}

		public int getPortKeyWidth() {
			return portKeyWidth;
		}

		public int getLandKeyWidth() {
			return landKeyWidth;
		}

		public int getUnshiftCode() {
			return unshiftCode;
		}

		public int getShiftCode() {
			return shiftCode;
		}

		public int getUnshiftIcon() {
			return unshiftIcon;
		}

		public int getShiftIcon() {
			return shiftIcon;
		}

		public int getBackground() {
			return background;
		}

		public String getmUnShiftText() {
			return unShiftText;
		}

		public void setmUnShiftText(String mUnShiftText) {
			this.unShiftText = mUnShiftText;
		}

		public String getmShiftText() {
			return shiftText;
		}

		public void setmShiftText(String mShiftText) {
			this.shiftText = mShiftText;
		}

		public void setKeyType(int keyType) {
			this.keyType = keyType;
		}

		public void setPortKeyWidth(int keyWidthPort) {
			this.portKeyWidth = keyWidthPort;
		}

		public void setLandKeyWidth(int keyWidthLand) {
			this.landKeyWidth = keyWidthLand;
		}

		public void setUnshiftCode(int unshiftCode) {
			this.unshiftCode = unshiftCode;
		}

		public void setShiftCode(int shiftCode) {
			this.shiftCode = shiftCode;
		}

		public void setUnshiftIcon(int unshiftIcon) {
			this.unshiftIcon = unshiftIcon;
		}

		public void setShiftIcon(int shiftIcon) {
			this.shiftIcon = shiftIcon;
		}

		public void setBackground(int background) {
			this.background = background;
		}
	}



	/**
	 * One keyboard row: a key height, its keys in left-to-right order, and cached total widths per
	 * orientation.
	 */
	public static class RowItem {

		private int keyHeight = 0; //XML get
		/**
		 * Zero means not yet computed. getTotalRowWidth fills it on its first call and reuses it
		 * while positive, and setKeyItemList does not clear it.
		 */
		private int cachedPortRowWidth = 0;//cached row width in portrait mode,
		private int cachedLandRowWidth = 0;//cached row width in landscape mode, 
		private List<KeyItem> keyItemList = null;

		public RowItem() {

		}

		public List<KeyItem> getKeyItemList() {
			return keyItemList;
		}

		public void setKeyItemList(List<KeyItem> keyItemList) {
			this.keyItemList = keyItemList;
		}

		public int getKeyHeight() {
			return keyHeight;
		}

		public void setKeyHeight(int keyHeight) {
			this.keyHeight = keyHeight;
		}	

		/**
		 * Reports 0 when no key list has been set.
		 */
		int getKeyItemCount() {
			return (keyItemList != null ? keyItemList.size() : 0);
		}

		public KeyItem getKeyItem(int index) {
			int count = getKeyItemCount();
			KeyItem result = null;

			if ((index >= 0) && (index < count)) {
				result = keyItemList.get(index);
			}
			return result;
		}

		/**
		 * Adds each key's width for the chosen orientation plus KEY_MARGIN after every key, then
		 * removes the trailing margin. For keys 50 and 60 wide: 50+8+60+8 = 126, minus 8 = 118.
		 * The subtraction comes after the cache read and write, so the cached value still includes
		 * that last margin and is trimmed again on every call.
		 */
		public int getTotalRowWidth(boolean portMode) {
			int result = 0;

			if (portMode) {
                // calculate row width in portrait mode
				if (0 < cachedPortRowWidth) {
					result = cachedPortRowWidth;
				} else {
					result = 0;
					int count = getKeyItemCount();
					KeyItem keyItem = null;

					for (int i=0; i<count; i++) {
						keyItem = keyItemList.get(i);
						result += keyItem.getPortKeyWidth();
						result += KEY_MARGIN;
					}

					// keep value
					cachedPortRowWidth = result;
				} 
			} else {
		// calculate row width in landscape mode
				if (0 < cachedLandRowWidth) {
					result = cachedLandRowWidth;
				} else {
					result = 0;
					int count = getKeyItemCount();
					KeyItem keyItem = null;

					for (int i=0; i<count; i++) {
						keyItem = keyItemList.get(i);
						result += keyItem.getLandKeyWidth();
						result += KEY_MARGIN;
					}
					
					// keep value
					cachedLandRowWidth = result;				
				}

			}

			//Subtract last margin
			result -= KEY_MARGIN;

			return result;
		}	
	}	

}
