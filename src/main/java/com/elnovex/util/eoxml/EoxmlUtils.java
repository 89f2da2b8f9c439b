/*
 * Converts between flat key-value sets and small XML documents whose root holds text-only
 * children. fromXml walks the parser events, storing the root's namespace under the root tag name
 * and each child's text under its tag name. toXml writes the value stored under the root tag as
 * the root's xmlns attribute and every other entry as one child element. The remaining helpers
 * build and split namespace strings of the form prefix/application/format/version and format dates
 * with DATE_FORMAT.
 */
package com.elnovex.util.eoxml;

import android.content.ContentValues;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class EoxmlUtils implements EoxmlConst {

    /* inner xml format */
    private static final int START_TAG = XmlPullParser.START_TAG;
    private static final int END_TAG = XmlPullParser.END_TAG;
    private static final int END_DOCUMENT = XmlPullParser.END_DOCUMENT;
    /**
     * This is only the starting capacity of the output buffer; the stream grows past it as needed.
     */
    private static final int BUFFER_SIZE = 2048;

    public static ContentValues fromXml(byte[] xmlBytes, ContentValues contentValues)
            throws IOException {
        // A null array fails here with IOException, while an empty one reaches createParser and
        // fails with IllegalArgumentException.
        if (xmlBytes == null)
            throw new IOException("xmlbytes = null");

        XmlPullParser parser = createParser(xmlBytes);
        // A map passed in is cleared and filled in place, and that same object is returned.
        if (contentValues == null)
            contentValues = new ContentValues();
        else 
            contentValues.clear();
        
        try {
            int eventType = parser.getEventType();
            while (eventType != END_DOCUMENT) {
                switch (eventType) {
                    case START_TAG:
                        String startTag = parser.getName();
                        // Only the TAG_CONFIG and TAG_DOCUMENT roots keep their namespace; any
                        // other start tag is read with nextText. nextText throws for an element
                        // that has child elements, so nested structure ends in the IOException
                        // below. Repeated tag names overwrite earlier entries.
                        if(startTag.equals(TAG_CONFIG)||startTag.equals(TAG_DOCUMENT)){
                            contentValues.put(startTag, parser.getNamespace());
                        }else
                            contentValues.put(startTag, parser.nextText());
                        
                        // After nextText the parser sits on the END_TAG, where getAttributeCount
                        // returns -1, so attributes are copied only for the two root tags; their
                        // names share the key space with tag names.
                        int count = parser.getAttributeCount();
                        if (count > 0)
                            for (int i = 0; i < count; i++)
                                contentValues.put(parser.getAttributeName(i),
                                        parser.getAttributeValue(i));
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new IOException("xml parse contentValues error");
        }

        return contentValues;
    }
    
    private static XmlPullParser createParser(byte[] xmlBytes) throws IOException {
        if (xmlBytes==null || xmlBytes.length<=0)
            throw new IllegalArgumentException("xmlbytes = null or xmlbytes.len <= 0");
        XmlPullParser parser = Xml.newPullParser();
        ByteArrayInputStream bais = new ByteArrayInputStream(xmlBytes);
        try {
            parser.setInput(bais, "utf-8");
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
            throw new IOException("xml setInput error");
        }
        return parser;
    }

    public static Map<String,String> fromXml(byte[] xmlBytes, Map<String,String> xmlSet)
            throws IOException {
        // Flattens the same way as the ContentValues version; when no map is given a HashMap is
        // created, which does not keep document order.
        if (xmlBytes == null)
            throw new IOException("xmlbytes = null");

        XmlPullParser parser = createParser(xmlBytes);
        if (xmlSet == null)
            xmlSet = new HashMap<String,String>();
        else
            xmlSet.clear();
        
        try {
            int eventType = parser.getEventType();

            while (eventType != END_DOCUMENT) {
                switch (eventType) {
                    case START_TAG:
                        String startTag = parser.getName();
                        if(startTag.equals(TAG_CONFIG)||startTag.equals(TAG_DOCUMENT)){
                            xmlSet.put(startTag, parser.getNamespace());
                        }else
                            xmlSet.put(startTag,parser.nextText());
                        int count = parser.getAttributeCount();
                        if (count > 0)
                            for (int i = 0; i < count; i++)
                                xmlSet.put(parser.getAttributeName(i),
                                        parser.getAttributeValue(i));
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new IOException("xml parse xmlSet error");
        }
        return xmlSet;
    }

    public static byte[] toXml(String rootTag, ContentValues contentValues) throws IOException {
        if (contentValues == null || contentValues.size()<=0)
            throw new IOException("contentValues = null or size = 0");
        XmlSerializer xmlSerializer = Xml.newSerializer();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(BUFFER_SIZE);
        xmlSerializer.setOutput(outputStream, "utf-8");
        xmlSerializer.startDocument("utf-8", true);
        xmlSerializer.startTag("", rootTag);
        // The root's namespace comes from the entry stored under rootTag, the key under which
        // fromXml stores it.
        xmlSerializer.attribute("", "xmlns", contentValues.getAsString(rootTag));
        // Children are written in the key set's iteration order; a null value gives an empty
        // element.
        for (String key : contentValues.keySet()) {
            String value = contentValues.getAsString(key);
            // This compares by value, so any key equal to rootTag is skipped rather than
            // written as a child.
            if(rootTag.equals(key))
                continue;
            xmlSerializer.startTag("", key);
            if (value != null)
                xmlSerializer.text(value);
            xmlSerializer.endTag("", key);
        }
        
        // endDocument also closes the still-open root tag and flushes the serializer into the
        // stream.
        xmlSerializer.endDocument();

        return outputStream.toByteArray();
    }

    public static byte[] toXml(String rootTag, Map<String,String> xmlSet) throws IOException {
        if (xmlSet == null || xmlSet.size()<=0)
            throw new IOException("xmlSet = null or size = 0");
        XmlSerializer xmlSerializer = Xml.newSerializer();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(BUFFER_SIZE);
        xmlSerializer.setOutput(outputStream, "utf-8");
        xmlSerializer.startDocument("utf-8", true);
        xmlSerializer.startTag("", rootTag);
        xmlSerializer.attribute("", "xmlns", xmlSet.get(rootTag));
        // Children follow the map's entry order, so a HashMap from fromXml may write them in a
        // different order than they were read.
        for (Map.Entry<String,String> set : xmlSet.entrySet()) {
            String key = set.getKey();
            String value = set.getValue();
            
            if(rootTag.equals(key))
                continue;
            
            xmlSerializer.startTag("", key);
            
            if (value != null)
                xmlSerializer.text(value);
            xmlSerializer.endTag("", key);
        }
        
        xmlSerializer.endDocument();

        return outputStream.toByteArray();
    }
    
    /**
     * A null format or version falls back to FORMAT_APP and VERSION, so getNameSpace("enote",
     * null, null) gives TAG_PREFIX followed by "enote/Config/1.0".
     */
    public static String getNameSpace(String application,String formatName,String version){
        return TAG_PREFIX+application+"/"
                +(formatName==null?FORMAT_APP:formatName)+"/"
                +(version==null?VERSION:version);
    }

    /**
     * @param name a namespace ending in application/formatName/version
     * @return the application part
     */
    public static String getAppName(String name){
        // Parts are counted from the end, so ".../enote/Config/1.0" gives "enote"; a string with
        // fewer than three slash-separated parts throws ArrayIndexOutOfBoundsException.
        String[] items = name.split("/");
        return items[items.length-3];
    }
    
    public static String getVersion(String name){
        String[] items = name.split("/");
        return items[items.length-1];
    }
     
    
    public static String getFormatName(String name){
        String[] items = name.split("/");
        return items[items.length-2];
    }

    public static String toString(Date date) {
        if (date==null)
            throw new IllegalArgumentException("toString date = null");
        // A new formatter per call means no SimpleDateFormat instance is shared between threads;
        // the pattern has no zone, so the text is in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        return format.format(date);
    }

    public static Date toDate(String stringTime) {
        if (stringTime == null)
            throw new IllegalArgumentException("toDate date = null");
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        try {
            // Unparseable text gives null instead of an exception; DateFormat.parse reads from the
            // start and may ignore trailing characters.
            return format.parse(stringTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
