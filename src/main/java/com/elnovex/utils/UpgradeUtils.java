/*
 * Parses an XML file listing applications into ApplicationItem objects, and supplies a fixed
 * server address. parseResponseFile pulls events from an XmlPullParser: an item start tag inside
 * an applications element builds an item from its attributes, url and description child tags fill
 * text fields on that item, and the item end tag adds it to the list. ApplicationItem holds
 * identity fields set once in its constructor, while the download URL and description are set
 * later through setters.
 */
package com.elnovex.utils;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpgradeUtils {
	
	private static final String SERVER_URL = "You should use a test url instead";
	
	/**
	 * Returns the constant whatever url is passed.
	 */
	public static String getServerAddress(String url) {
		return SERVER_URL;
	}
	
	/**
	 * Returns null rather than an empty array when no item was completed, e.g. when the file
	 * cannot be opened; items finished before an XmlPullParserException or IOException are still
	 * returned, because the catch blocks fall through to the conversion below.
	 */
	public static ApplicationItem[] parseResponseFile(final String filePath) {
		List<ApplicationItem> appList = null;
		FileInputStream fis = null;
		try {
			appList = new ArrayList<ApplicationItem>();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			fis = new FileInputStream(filePath);
			xpp.setInput(fis, null);
			int eventType =  xpp.getEventType();
			// startFlag marks being inside an applications element; item tags outside it are
			// ignored, but url and description tags only need a current appItem.
			boolean startFlag = false;
			ApplicationItem appItem = null;
			String elementName = null;
			String title = null;
			String packageName = null;
			String versionName = null;
			String type = null;
			String versionCode = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					elementName = xpp.getName();
					if (TextUtils.equals(elementName, "applications")) {
						startFlag = true;
					} else if (TextUtils.equals(elementName, "item") && startFlag) {
						title = xpp.getAttributeValue(null, "title");
						packageName = xpp.getAttributeValue(null, "package");
						versionName = xpp.getAttributeValue(null, "versionName");
						type = xpp.getAttributeValue(null, "type");
						// Only the exact value "system" sets the flag; a missing type attribute
						// gives false.
						boolean hasSystemFlag = type != null && TextUtils.equals(type, "system");
						versionCode = xpp.getAttributeValue(null, "versionCode");
						// A missing or non-numeric versionCode leaves -1, e.g. versionCode="12a"
						// logs the NumberFormatException and the item is still created with -1.
						int versionCodeInt = -1;
						if (versionCode != null) {
							try {
								versionCodeInt = Integer.parseInt(versionCode);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						appItem = new ApplicationItem(title, packageName, versionCodeInt, versionName, hasSystemFlag);
					} else if (TextUtils.equals(elementName, "url") && appItem != null) {
						// nextText reads the element's text and leaves the parser on the matching
						// end tag, so the next() below continues after it.
						appItem.setDownloadUrl(xpp.nextText());
					} else if (TextUtils.equals(elementName, "description") && appItem != null) {
						appItem.setDescription(xpp.nextText());
					}
				
				} else if (eventType == XmlPullParser.END_TAG) {
					elementName = xpp.getName();
					if (TextUtils.equals(elementName, "applications")) {
						startFlag = false;
					} else if (TextUtils.equals(elementName, "item") && appItem != null) {
						appList.add(appItem);
						appItem = null;
					}
				}
								
				eventType = xpp.next();
				
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {}
			}
		}
		
		int listSize = 0;
		ApplicationItem[] appItems = null;
		// The assignment inside the condition keeps the size used for the array; toArray fills
		// that same array because it is large enough.
		if (appList != null && (listSize = appList.size()) > 0) {
			appItems = new ApplicationItem[listSize];
			appItems = appList.toArray(appItems);
		}
		return appItems;
	}
	
	/**
	 * Download URL and description stay null until their setters are called.
	 */
	public static class ApplicationItem {
		
		public ApplicationItem (final String title, final String packageName, final int versionCode,
				final String versionName, final boolean hasSystemFlag) {
			mTitle = title;
			mPackageName = packageName;
			mVersionCode = versionCode;
			mVersionName = versionName;
			mHasSystemFlag = hasSystemFlag;
		}
		
		private String mTitle;
		private String mPackageName;
		private int mVersionCode;
		private String mVersionName;
		private boolean mHasSystemFlag;
		private String mDownloadUrl;
		private String mDescription;
		
		public final String getTitle() {
			return mTitle;
		}
		
		public final String getPackageName() {
			return mPackageName;
		}
		
		public final int getVersionCode() {
			return mVersionCode;
		}
		
		public final String getVersionName() {
			return mVersionName;
		}
		
		public final boolean hasSystemFlag() {
			return mHasSystemFlag;
		}
		
		public void setDownloadUrl(final String downloadUrl) {
			mDownloadUrl = downloadUrl;
		}
		
		public void setDescription(final String description) {
			mDescription = description;
		}
		
		public final String getDownloadUrl() {
			return mDownloadUrl;
		}
		
		public final String getDescription() {
			return mDescription;
		}

	}
}
