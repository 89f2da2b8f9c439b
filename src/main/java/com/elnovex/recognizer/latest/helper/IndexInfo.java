/*
 * Holds one indexed entry: a key, a rectangle, and the start and end stroke numbers of each range
 * parsed from an input-range string. It also saves a list of entries to an XML file and loads one
 * back. Writing stores only the first character of each key and the raw input-range text, all
 * under one root element. Reading pairs each key element with the next input_range element and
 * rebuilds that entry's stroke lists and count by parsing the text, so rectangles are not saved or
 * restored.
 */
package com.elnovex.recognizer.latest.helper;

import android.graphics.RectF;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class IndexInfo {
	
	public static final String TAG = "IndexInfo"; 
	public static final String XML_ELEMENT_TITLE = "IndexInfo";
    public static final String XML_ELEMENT_RECT_LEFT = "rect_left";
    public static final String XML_ELEMENT_RECT_TOP = "rect_top";
    public static final String XML_ELEMENT_RECT_RIGHT = "rect_right";
    public static final String XML_ELEMENT_RECT_BOTTOM = "rect_bottom";
    public static final String XML_ELEMENT_KEY = "key";
    public static final String XML_ELEMENT_INPUT_RANGE = "input_range";

	private String key;
	private RectF rectArea;
	private int count;
	private String inputRange;
	private List<Integer> startStrokes;
	private List<Integer> endStrokes;
	
	public IndexInfo() {
		rectArea = new RectF();
		startStrokes = new ArrayList<Integer>();
		endStrokes = new ArrayList<Integer>();
	}
	
	public IndexInfo(String key) {
		this();
		this.key = key;
	}
	
	/**
	 * The given RectF is stored by reference, so the setRectArea* setters below change the
	 * caller's object.
	 */
	public IndexInfo(String key, RectF rectArea) {
		this();
		this.key = key;
		this.rectArea = rectArea;
	}

	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public RectF getRectArea() {
		return this.rectArea;
	}
	
	public void setRectArea(RectF rectArea) {
		this.rectArea = rectArea;
	}
	
	public void setRectAreaLeft(Float left) {
		rectArea.left = left;
	}
	
	public void setRectAreaTop(Float top) {
		rectArea.top = top;
	}
	
	public void setRectAreaRight(Float right) {
		rectArea.right = right;
	}
	
	public void setRectAreaBottom(Float bottom) {
		rectArea.bottom = bottom;
	}
	
	public List<Integer> getStartStroke() {
		return startStrokes;
	}
	
	public List<Integer> getEndStroke() {
		return endStrokes;
	}	
	
	public Integer getStartStroke(int position) {
		return startStrokes.get(position);
	}
	
	public Integer getEndStroke(int position) {
		return endStrokes.get(position);
	}	
	
	public int getCount() {
		return this.count;
	}
	
	/**
	 * Inserts at position instead of replacing, shifting later entries, so position must be
	 * between 0 and the list size. parseInputRange passes 0, 1, 2 and so on, which appends in
	 * order.
	 */
	public void setStartStroke(int startStroke, int position) {
		startStrokes.add(position, startStroke);
	}
	
	public void setEndStroke(int endStroke, int position) {
		endStrokes.add(position, endStroke);
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	public void setInputRange(String inputRange) {
		this.inputRange = inputRange;
	}
	
	public String getInputRange() {
		return this.inputRange;
	}

	/**
	 * Nothing happens when either argument is null; otherwise the file at xmlPath is overwritten.
	 * The exceptions caught below are only printed, so the method returns normally whether or not
	 * the write completed.
	 */
	public static void WriteDataByXmlSerial(String xmlPath, List<IndexInfo> indexs){ 
		if(xmlPath != null && indexs != null) {
		try {
			FileOutputStream out = new FileOutputStream(new File(xmlPath));
			XmlSerializer serializer = Xml.newSerializer(); 
			serializer.setOutput(out,"utf-8");
			serializer.startDocument("utf-8", true);
			serializer.startTag(null,XML_ELEMENT_TITLE);
			for(int i=0;i<indexs.size();i++){
				serializer.startTag(null,XML_ELEMENT_KEY);
				try {
					// the key character is stored shifted by 5
					serializer.text((char)((indexs.get(i).getKey()).charAt(0) + 5) + "");
				} catch (IllegalArgumentException e) {
					Log.d(TAG, "IllegalArgumentException");
					serializer.text(" ");
				}
				serializer.endTag(null,XML_ELEMENT_KEY);
				serializer.startTag(null,XML_ELEMENT_INPUT_RANGE);
			    // The range is written as stored text, and reading re-derives the stroke lists
			    // from it.
			    serializer.text(indexs.get(i).getInputRange().toString());
			    serializer.endTag(null,XML_ELEMENT_INPUT_RANGE);
				}
			serializer.endTag(null,XML_ELEMENT_TITLE);
			serializer.endDocument();
			out.flush();
			out.close();
		} catch (IllegalArgumentException e) {
		    e.printStackTrace();
		} catch (IllegalStateException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		} 
		}
	}

	/**
	 * Returns null if the file does not exist or a caught exception occurs; otherwise returns a
	 * new list in file order. A NumberFormatException from parseInputRange is an
	 * IllegalArgumentException, so one malformed range also makes the whole call return null.
	 */
	public static List<IndexInfo> ReadXmlFromSdcardByPull(String path) {
		try {
			File file = new File(path);
			if(file.exists()) {
				List<IndexInfo> indexInfos = new ArrayList<IndexInfo>();
				FileInputStream is = new FileInputStream(file);
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(is, "UTF-8");
				IndexInfo index = null;
				new StringBuilder().append(" -- XmlPullParser --\n");
				while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
					switch (parser.getEventType()) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String nodeName = parser.getName();
						if(nodeName.equals(XML_ELEMENT_TITLE)) {

							}
						else if(nodeName.equals(XML_ELEMENT_KEY)){
								// Steps onto the element's content. An empty key element yields no
								// TEXT event, so no entry is started.
								parser.next();
								if(XmlPullParser.TEXT == parser.getEventType()) {
									index = new IndexInfo();
									// undo the shift applied when writing
									index.setKey((char)((parser.getText()).charAt(0) - 5) + "");
								}
							}
							else if(nodeName.equals(XML_ELEMENT_INPUT_RANGE)) {
								parser.next();
								if(XmlPullParser.TEXT == parser.getEventType() && index != null) {
									index.setInputRange(parser.getText());						
									parseInputRange(parser.getText(), index);
								}
								// The entry is finished and added at its input_range element, then
								// reset so the next key starts a fresh one.
								indexInfos.add(index);
								index = null;
							}
							break;
						case XmlPullParser.END_TAG:
							String endNodeName = parser.getName();
							if (endNodeName.equals(XML_ELEMENT_TITLE)) {

							}
					}
					// Moves one event forward on each pass; the cases above have already stepped
					// onto the text, so this moves past it.
					parser.next();
				}
				is.close();
				return indexInfos;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}

	// Splits the comma-separated ranges and records the start and end stroke of each one.
	private static void parseInputRange(String inputRange, IndexInfo indexInfo) {
		boolean flag = true;
		String range1 = "";
		String range2 = "";
		int position = 0;
		// For "r1,r2,r3", r1 is handled at position 0 and r2 at position 1, with the rest held in
		// range2. Then r3 is handled at position 2 with no comma left, so count becomes 3. Input
		// without a comma gives a count of 1.
		while( flag ) {
			if(inputRange.contains(",")) {
				int positionComma = inputRange.indexOf(",");
				range1 = inputRange.substring(0,positionComma);
				range2 = inputRange.substring(positionComma + 1);
				inputRange = range1;
			} else {
				flag = false;				
				indexInfo.setCount(position + 1);		
				range1 = inputRange;
			}
			// Each range has the form p:start:n-p:end:n. For "a:3:7-b:5:9", the text after the
			// first colon is "3:7-b:5:9", and the part before its first colon gives start stroke
			// 3.
			int positionColon = range1.indexOf(":");
			String startNum = range1.substring( positionColon + 1);
			int positionFirstAppearedColon = startNum.indexOf(":") + 1;
			indexInfo.setStartStroke(Integer.valueOf(startNum.substring( 0, positionFirstAppearedColon - 1 )), position);
			
			startNum = startNum.substring( positionFirstAppearedColon );
			Integer.valueOf(startNum.substring(0, startNum.indexOf("-")));
			positionColon = range1.lastIndexOf(":");

			Integer.valueOf(range1.substring( positionColon + 1 ));

			// The end stroke lies between the last two colons: cutting at the last colon leaves
			// "a:3:7-b:5", whose tail after its last colon is 5.
			range1 = range1.substring(0, positionColon);
			positionFirstAppearedColon = range1.lastIndexOf(":") + 1;
			indexInfo.setEndStroke(Integer.valueOf(range1.substring( positionFirstAppearedColon )), position);
			
			if(flag)
				position++;
			if(!flag)
				return;
			inputRange = range2;
		}
	}
}
