/*
 * Builds an in-memory keyboard layout from an Android XML resource: inflateFromXML walks the pull
 * parser's events, starts a RowItem on each RowItem tag and appends a KeyItem to the most recent
 * row for each KeyItem tag that follows. Attributes in the res-auto namespace are read as strings,
 * turned into ints by convertAtrributeValue and into label text by setShiftText. Each KeyItem
 * holds codes, icons, labels and separate portrait and landscape widths, and each RowItem holds
 * its keys and lazily sums their widths. Until inflateFromXML succeeds the table has no rows and
 * row lookups return null.
 */
package com.elnovex.enote.draft.widget.symbolkey;

import android.content.res.Resources;

import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class KeyTable {
	//***************一些常量定义**********************************************
	/** 键盘中几个必须了解的常量 **/
	public static final int TOP_MARGIN        = 5;
	public static final int BOTTOM_MARGIN     = 5;
	public static final int KEY_HEIGHT        = 82;

	public static final int CANDIDATE_BAR_HEIGHT = 60;

	/**
	 * getTotalRowWidth adds this after every key and removes one at the end, so in effect it is
	 * the gap between neighbouring keys.
	 */
	public static final int KEY_MARGIN     = 8;     //左边和右边加起来的空余
	public static final int ROW_MARGIN     = KEY_MARGIN;

	public static final int KEY_ROW_MARGIN = 3;  //上下两排按键之间的间距

	/**
	 * Every getAttributeValue call passes this namespace, so attributes under another namespace
	 * are not seen and keep the KeyItem or RowItem defaults.
	 */
	private static final String IMECONFIG_NAMESPACE = 
		"http://schemas.android.com/apk/res-auto";

	//****************KeyItem*************************************************

	public static class KeyItem {
		private int    mKeyType;
		/**
		 * Portrait and landscape widths are kept apart; RowItem.getTotalRowWidth picks one by its
		 * boolean argument.
		 */
		private int    mKeyWidth_Port;
		private int    mKeyWidth_land;
		private int    mUnshiftCode;     //正常模式下的键码，如果为一个字符版的按键
		private int    mShiftCode;       //上档模式下的键码，如果为一个字符版的按键
		private int    mUnshiftIcon;     //正常模式下的图标按键的描述串id
		private int    mShiftIcon;       //上档模式下的图标按键的描述串id
		private String    mUnShiftText;     //正常模式下的文字按键的描述串
		private String    mShiftText;       //上档模式下的文字按键的描述串

		private int    mBackground;

		/**
		 * Each field starts at 0 or an empty string, and a key keeps that value for any attribute
		 * its XML tag leaves out.
		 */
		public KeyItem() {
			mKeyType     = 0;
			mKeyWidth_Port  = 0;
			mKeyWidth_land  = 0;
			mUnshiftCode = 0;
			mShiftCode   = 0;
			mUnshiftIcon = 0;
			mShiftIcon   = 0;
			mUnShiftText = "";
			mShiftText   = "";
			mBackground  = 0;
		}

		public int getKeyType() {
			return mKeyType;
		}

		public int getPortKeyWidth() {
			return mKeyWidth_Port;
		}
		
		public int getLandKeyWidth(){
		    return mKeyWidth_land;
		}

		public int getUnshiftCode() {
			return mUnshiftCode;
		}

		public int getShiftCode() {
			return mShiftCode;
		}

		public int getUnshiftIcon() {
			return mUnshiftIcon;
		}

		public int getShiftIcon() {
			return mShiftIcon;
		}

		public int getBackground() {
			return mBackground;
		}

		public String getmUnShiftText() {
			return mUnShiftText;
		}

		public void setmUnShiftText(String mUnShiftText) {
			this.mUnShiftText = mUnShiftText;
		}

		public String getmShiftText() {
			return mShiftText;
		}

		public void setmShiftText(String mShiftText) {
			this.mShiftText = mShiftText;
		}

		public void setKeyType(int keyType) {
			this.mKeyType = keyType;
		}

		public void setPortKeyWidth(int keyWidth) {
			this.mKeyWidth_Port = keyWidth;
		}
		
		public void setLandKeyWidth(int keyWidth){
		    this.mKeyWidth_land = keyWidth;
		}

		public void setUnshiftCode(int unshiftCode) {
			this.mUnshiftCode = unshiftCode;
		}

		public void setShiftCode(int shiftCode) {
			this.mShiftCode = shiftCode;
		}

		public void setUnshiftIcon(int unshiftIcon) {
			this.mUnshiftIcon = unshiftIcon;
		}

		public void setShiftIcon(int shiftIcon) {
			this.mShiftIcon = shiftIcon;
		}

		public void setBackground(int background) {
			this.mBackground = background;
		}

	}


	//*************RowItem***********************************************************
	public static class RowItem {
		private int mKeyHeight;
		private int mTotalWidth_Port;
		private int mTotalWidth_Land;

		private List<KeyItem> mKeyItemList;

		/**
		 * The key list starts null; rows built by inflateFromXML get an empty Vector from
		 * createNewRowItem, and getKeyItemCount treats null as zero keys.
		 */
		public RowItem() {
			mKeyHeight = 0;
			mTotalWidth_Port = 0;
			mTotalWidth_Land = 0;
			mKeyItemList = null;
		}

		public List<KeyItem> getKeyItemList() {
			return mKeyItemList;
		}

		public void setKeyItemList(List<KeyItem> keyItemList) {
			this.mKeyItemList = keyItemList;
		}

		public int getKeyHeight() {
			return mKeyHeight;
		}

		public void setKeyHeight(int keyHeight) {
			this.mKeyHeight = keyHeight;
		}

		/**
		 * Lets getKeyItem and getTotalRowWidth work on a row whose list was never set.
		 */
		int getKeyItemCount() {
			int itemCount = 0;

			if (mKeyItemList != null) {
				itemCount = mKeyItemList.size();
			}

			return itemCount;
		}

		/**
		 * Returns null rather than throwing for an index outside 0 to count-1, which includes
		 * every index on a row without a list.
		 */
		public KeyItem getKeyItem(int itemIdx) {
			int itemCount = getKeyItemCount();
			KeyItem keyItem = null;

			if (itemIdx >= 0 && itemIdx < itemCount) {
				keyItem = mKeyItemList.get(itemIdx);
			}

			return keyItem;
		}

		/**
		 * Sums width plus KEY_MARGIN for each key of the chosen orientation, caches the sum in the
		 * matching field and returns it minus the trailing margin. Example: three portrait keys of
		 * width 100 give 3 × 108 = 324, returned as 316. The cache is filled once, so later
		 * changes to the list or to key widths are not picked up. With no keys the sum stays 0, so
		 * it is recomputed on each call and -8 is returned.
		 */
		public int getTotalRowWidth(boolean  isPord) {
			if (isPord) {
				if (mTotalWidth_Port <= 0) {
					int keyCount = getKeyItemCount();
					KeyItem keyItem = null;

					for (int idx = 0; idx < keyCount; idx++) {
						keyItem = mKeyItemList.get(idx);
						mTotalWidth_Port += keyItem.getPortKeyWidth();
						mTotalWidth_Port += KEY_MARGIN; 
					}
				}
				return mTotalWidth_Port - KEY_MARGIN;
 			} else {
				if (mTotalWidth_Land <= 0) {
					int keyCount = getKeyItemCount();
					KeyItem keyItem = null;

					for (int idx = 0; idx < keyCount; idx++) {
						keyItem = mKeyItemList.get(idx);
						mTotalWidth_Land += keyItem.getLandKeyWidth();
						mTotalWidth_Land += KEY_MARGIN; 
					}
				}
				return mTotalWidth_Land - KEY_MARGIN;
			}
		}
	}

	/* 键盘辅助参数 */
	public static final int KEYTABLE_INVALID = -1;

	//*****************KeyTable界面变量**********************************************
	public static final int KEYTABLE_ALPHANUM = 0;
	public static final int KEYTABLE_GLPINYIN = 1;
	public static final int KEYTABLE_HANDWRITE = 2;
	public static final int KEYTABLE_SYMBOLS = 3;
	public static final int KEYTABLE_SYMBOLS_ENGLISH = 4;
	public static final int KEYTABLE_SYMBOLS_PINYI = 5;
	public static final int KEYTABLE_SYMBOLS_HANDWRITE = 6;
	public static final int KEYTABLE_ENGLISH = 7;
	public static final int KEYTABLE_EMAIL = 8;
	public static final int KEYTABLE_STOCK = 9;
	public static final int KEYTABLE_SYMBOLS_EMAIL_INTERNET = 10;
	public static final int KEYTABLE_SYMBOLS_ENGLISH_SECOND = 11;
	public static final int KEYTABLE_SYMBOLS_PINYIN_SECOND = 12;
	public static final int KEYTABLE_SYMBOLS_HANDWRITE_SECOND = 13;
	public static final int KEYTABLE_INTERNET = 14;
	public static final int KEYTABLE_SYMBOLS_INTERNET = 15;
	public static final int KEYTABLE_SYMBOLS_INTERNET_SECOND = 16;
	public static final int KEYTABLE_SYMBOLS_EMAIL = 17;
	public static final int KEYTABLE_SYMBOLS_EMAIL_SECOND = 18;
	public static final int KEYTABLE_INTERNET_HANDWRITE = 19;
	public static final int KEYTABLE_EMAIL_HANDWRITE = 20;
	public static final int KEYTABLE_SYMBOLS_INTERNET_HANDWRITE = 21;
	public static final int KEYTABLE_SYMBOLS_INTERNET_HANDWRITE_SECOND = 22;
	public static final int KEYTABLE_SYMBOLS_EMAIL_HANDWRITE = 23;
	public static final int KEYTABLE_SYMBOLS_EMAIL_HANDWRITE_SECOND = 24;

	private List<RowItem> mRowItemList = null;
	private int mKeyTableID = KEYTABLE_INVALID;

	//构造函数
	public KeyTable (int keytableID) {
		mKeyTableID = keytableID;
	}

	/** 获取按键表对象 **/
	public List<RowItem> getRowItemList() {
		return mRowItemList;
	}

	/** 获取按键表ID **/
	public int getKeyTableID() {
		return mKeyTableID;
	}

	/** 获取按键行数 **/
	public int getRowItemCount() {
		int rowItemCount = 0;

		if (mRowItemList != null) {
			rowItemCount = mRowItemList.size();
		}

		return rowItemCount;
	}

	public RowItem getRowItem(int rowIdx)  {
		int rowItemCount = getRowItemCount();
		RowItem rowItem = null;

		if (rowIdx >= 0 && rowIdx < rowItemCount) {
			rowItem = mRowItemList.get(rowIdx);
		}

		return rowItem;
	}

	/** 根据描述XML文件对按键表对象进行初始化 **/
	public boolean inflateFromXML(Resources res, int keyRes) {
		List<RowItem> rowItemList = new Vector<RowItem>();
		// Cleared first so that a failed inflate leaves no rows from an earlier call; the field is
		// set again only on success.
		mRowItemList = null;

		try {
			XmlPullParser xpp = res.getXml(keyRes);
			int xppEventType = xpp.getEventType();
			String xppName;
			List<KeyItem> keyItemList = null;
			RowItem rowItem = null;
			KeyItem keyItem = null;

			// A RowItem tag must come before the KeyItem tags it owns, because each key goes into
			// the list of the last row seen. A KeyItem before any RowItem finds keyItemList null,
			// throws, and the catch below makes the call return false.
			while (xppEventType != XmlPullParser.END_DOCUMENT) {
				if (xppEventType == XmlPullParser.START_TAG) {
					xppName = xpp.getName();

					if (xppName.equals("RowItem")) {
						// If createNewRowItem returns null, the getKeyItemList call on the next
						// line throws and the whole inflate fails.
						rowItem = createNewRowItem(xpp);
						keyItemList = rowItem.getKeyItemList();
						rowItemList.add(rowItem);
					} else if (xppName.equals("KeyItem")) {
						keyItem = createNewKeyItem(xpp);
						keyItemList.add(keyItem);
					}
				}

				// Only START_TAG events are acted on; end tags, text and tags with other names are
				// passed over.
				xppEventType = xpp.next();
			}
		} catch(Exception e) {
			// Any exception, whether from parsing or from a null row, discards every row built so
			// far, so the table ends up either fully loaded or empty.
			rowItemList = null;
		}

		if (rowItemList != null) {
			mRowItemList = rowItemList;
			return true;
		} else {
			return false;
		}
	}

	private RowItem createNewRowItem(XmlPullParser xpp) {
		RowItem rowItem = new RowItem();

		try {
			// A missing keyheight gives 0; a value that is present but not numeric throws
			// NumberFormatException, which the catch below turns into a null row.
			int height = xpp.getAttributeValue(IMECONFIG_NAMESPACE, "keyheight") != null 
			? convertAtrributeValue(xpp.getAttributeValue(IMECONFIG_NAMESPACE, "keyheight"), 
					0) : 0;
			rowItem.setKeyHeight(height);

			rowItem.setKeyItemList(new Vector<KeyItem>());
		} catch (Exception e) {
			rowItem = null;
		}

		return rowItem;
	}

	/**
	 * Reads all ten attributes first, then sets only those present, so absent ones keep the
	 * constructor defaults.
	 */
	private KeyItem createNewKeyItem(XmlPullParser xpp) {
		KeyItem keyItem = new KeyItem();

		try {
			String keyType = xpp.getAttributeValue(IMECONFIG_NAMESPACE, "keytype");
			String unshiftCode = xpp.getAttributeValue(IMECONFIG_NAMESPACE, "unshiftcode"); 
			String shiftCode = xpp.getAttributeValue(IMECONFIG_NAMESPACE, "shiftcode");
			String unshiftIcon= xpp.getAttributeValue(IMECONFIG_NAMESPACE, "unshifticon"); 
			String shiftIcon = xpp.getAttributeValue(IMECONFIG_NAMESPACE, "shifticon");
			String unShiftText = xpp.getAttributeValue(IMECONFIG_NAMESPACE, "unshifttext");
			String shiftText = xpp.getAttributeValue(IMECONFIG_NAMESPACE, "shifttext");
			String background = xpp.getAttributeValue(IMECONFIG_NAMESPACE, "background");
			String portKeyWidth = xpp.getAttributeValue(IMECONFIG_NAMESPACE, "keywidth_port");
			String landKeyWidth = xpp.getAttributeValue(IMECONFIG_NAMESPACE, "keywidth_land");

			if (keyType != null) {
				int type = convertAtrributeValue(keyType, 0);                                                                                                
				keyItem.setKeyType(type);
			}
			if (unshiftCode != null) {
				keyItem.setUnshiftCode(convertAtrributeValue(unshiftCode, 0));
			}
			if (shiftCode != null) {
				keyItem.setShiftCode(convertAtrributeValue(shiftCode, 0));
			}
			if (unshiftIcon != null) {
				keyItem.setUnshiftIcon(convertAtrributeValue(unshiftIcon, 0));
			}
			if (shiftIcon != null) {
				keyItem.setShiftIcon(convertAtrributeValue(shiftIcon, 0));
			}

			if (unShiftText != null) {
				keyItem.setmUnShiftText(setShiftText(unShiftText));
			}

			if (shiftText != null) {
				keyItem.setmShiftText(setShiftText(shiftText));
			}

			if (background != null) {
				keyItem.setBackground(convertAtrributeValue(background, 0));
			}
			if (portKeyWidth != null) {
				keyItem.setPortKeyWidth(convertAtrributeValue(portKeyWidth, 0));
			}
			
			if(landKeyWidth != null){
			    keyItem.setLandKeyWidth(convertAtrributeValue(landKeyWidth, 0));
			}
		} catch (NumberFormatException e) {
			// A non-numeric value in any numeric attribute makes the method return null in place
			// of the key.
			keyItem = null;
		}

		return keyItem;
	}


	private int convertAtrributeValue(String attr, int def) {
		int val = def;

		if (attr != null) {
			if (attr.charAt(0) == '@') {
				val = Integer.parseInt(attr.substring(1));
			} else {
				val = Integer.parseInt(attr);
			}
		}

		return val;
	}


	/**
	 * Turns placeholder strings into label text: "-3" gives "&", "-5" gives "@", "-6" gives "「"
	 * and "-7" gives "」". An empty string stays empty, and any other text, such as "-4" or "a", is
	 * returned unchanged.
	 */
	private String setShiftText(String mString) {
		String string = "";
		if("-3".equals(mString)) {
			string = "&";
		} else {
			if ("".equals(mString) || mString == null) {
				string = "";
			}  else if ("-5".equals(mString)) {
				string = "@";
			} else if ("-6".equals(mString) ) {
				string = "「";
			} else if ("-7".equals(mString)) {
				string = "」";
			} else {
				string = mString;
			}

		}
		return string;
	}

}
