package com.elnovex.eink.builder.dom;

import android.util.SparseArray;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.StrokesArrayValue;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.util.binxml.BinXmlParser;
import com.elnovex.eink.util.binxml.BinXmlSerializer;
import com.elnovex.eink.util.binxml.hand.H5XmlParser;
import com.elnovex.eink.util.binxml.hand.H8XmlParser;
import com.elnovex.eink.util.binxml.hand.H8XmlSerializer;
import com.elnovex.epen.Strokes;
import com.elnovex.utils.latest.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

/**
 * Builds a {@link Document DOM tree} from binary data, and saves the binary
 * data from an existing DOM tree.
 */
public class DocumentBuilder {

	/**
	 * Tag used for every Log.d call in this class, so the log lines of load and save can be
	 * filtered together.
	 */
	private static final String LOG_TAG = "DocumentBuilder";
	protected static final boolean DEBUG = false;
	private final StringBuilder logBuilder = new StringBuilder();

	private BinXmlParser parser;
	private BinXmlSerializer serializer;

	/**
	 * Only read by logTag; a tag with no entry here is logged as "UNKNOWN".
	 */
	private static SparseArray<String> NAMES = new SparseArray<String>();

	/**
	 * Reset to 0 at the start of every load and save; it sets how far logTag indents.
	 */
	private int depth = 0;

	// ////////////////////////////////////////////////////////////////////////
	// Constructors
	// ////////////////////////////////////////////////////////////////////////

	public DocumentBuilder( BinXmlParser parser,  BinXmlSerializer serializer) {
		this.parser = parser;
		this.serializer = serializer;
	}

	/**
	 * Writes one element, its attributes and then its children depth first, so each end tag closes
	 * its own start tag.
	 */
	private void writeElement(Element element) {
		int name = element.getName();
		// tag 2432 is written out as tag 2144
		if (name == 2432) {
			name = 2144;
		}
		serializer.startTag(name);
		SparseArray<Value> attrs = element.getAttributes();
		for (int i = 0; i < attrs.size(); i++) {
			int attrName = attrs.keyAt(i);
			Value value = attrs.valueAt(i);
			// a strokes array is written as one attribute 48 per strokes
			if (attrName == 65537) {
				Strokes[] strs = value.getStrokesArray();
				for (Strokes str : strs) {
					serializer.attribute(48,
							new StrokesValue(str));
				}
			} else {
				serializer.attribute(attrName, value);
			}
		}

		for (int i = 0, n = element.size(); i < n; i++) {
			writeElement(element.get(i));
		}

		// Uses the mapped name, so 2432 is closed as 2144 and the start and end tags match.
		serializer.endTag(name);
	}

	// ////////////////////////////////////////////////////////////////////////
	// Public interfaces
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * Returns an empty, none text document.
	 * 
	 * @return The document.
	 */
	public static Document newDocument() {
		return new Document();
	}
	
	
	// //////////////////////////////////////////////////////////////
	// Data loading
	// //////////////////////////////////////////////////////////////

	/**
	 * Loads a document from binary data.
	 * 
	 * @param document
	 *            The binary data of the document.
	 * @return The document in DOM tree, or null if the data is null.
	 * @exception SAXException
	 *                If any parse errors occur.
	 * @exception IOException
	 *                If any IO errors occur.
	 * @exception DataFormatException
	 *                If the data version is not supported.
	 */
	public Document load(byte[] document) throws SAXException, IOException,
			DataFormatException {
		// A null input returns null, but an empty array is not checked and document[0] throws.
		if (document == null)
			return null;
		// The first byte picks the parser: 1 means H8, anything else means H5. A parser is swapped
		// only when byte 1 or 0 does not match its type, so other bytes keep the current parser.
		if (parser == null) {// load first time
			if (document[0] == 1) {
				parser = new H8XmlParser();
			} else {
				parser = new H5XmlParser();
			}
		} else {
			if (document[0] == 1 && !(parser instanceof H8XmlParser)) {
				parser = new H8XmlParser();
			} else if (document[0] == 0 && !(parser instanceof H5XmlParser)) {
				parser = new H5XmlParser();
			}
		}

		Document doc = DocumentBuilder.newDocument();
		parser.setInput(document);
		int version = parser.getEventType();
		if (version == 9) {
			throw new DataFormatException("data version error");
		}
		Log.d(LOG_TAG, "###### start parse:" + document.length + " ######");
		// Cleared at the start so a failed earlier parse cannot carry its depth into this one.
		depth = 0;
		Element cur = null;
		int event = parser.getEventType();
		// 2: end of document, 6: end of data
		while (event != 2 && event != 6) {
			switch (event) {
			case 3: { // start tag
				int tag = parser.getName();

				// The first start tag hangs under the document itself; cur is null again once the
				// walk has climbed past the root.
				if (cur == null) {
					cur = doc;
				}
				Element e = doc.createElement(tag);
				cur = cur.add(e);
				if (tag == 2336) { // a line strokes
					// the event after the strokes is handled next
					event = readStrokes(cur);
					continue;
				}

				break;
			}

			case 5: { // attribute
				int name = parser.getName();
				Value value = parser.getValue();
				cur.setAttribute(name, value);
				break;
			}
			case 4: { // end tag
				int tag = parser.getName();
				if (tag != cur.getName()) {
					throw new SAXException("Unmatched tag "
							+ Integer.toHexString(tag) + "(" + cur.getName()
							+ "expected)");
				}
				try {
					// Leaving the top element moves cur to its parent; if that parent is not an
					// Element, cur becomes null and the next start tag goes back under doc.
					cur = cur.getParent();
				} catch (ClassCastException cvtex) {
					cur = null;
				}
				break;
			}
			}
			event = parser.next();
		}
		// A stream that ends on event 6 without an end of document is only printed here. The
		// partly built doc is still returned.
		if (event != 2) {
			try {
				throw new SAXException("error END_DOCUMENT");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d(LOG_TAG, "****** parse finish ******");
		// Clears the parser state after a finished parse, so a reused builder starts again on the
		// next input.
		parser.reset();
		return doc;
	}



	/**
	 * Collects the strokes attributes following a line strokes tag into one
	 * strokes array attribute of the element.
	 * 
	 * @return The first event after the strokes attributes.
	 */
	protected int readStrokes(Element root) {
		// Takes every attribute 48 that comes straight after the start tag. Any other attribute
		// name throws, and no 48 attributes means no 65537 attribute is set.
		int event;
		event = parser.next();
		ArrayList<Strokes> list = new ArrayList<Strokes>();
		while (event == 5) {
			if (parser.getName() == 48) {
				Value value = parser.getValue();
				list.add((Strokes) value.getObject());
			} else {
				throw new RuntimeException("error data");
			}
			event = parser.next(); // next event
		}
		if (list.size() > 0) {
			root.setAttribute(65537, new StrokesArrayValue(
					list.toArray(new Strokes[list.size()])));
		}
		return event;
	}
	
	
	 /**
     * Saves a document into binary data array.
     * 
     * @param doc
     *            The document used save the content.
     * @return The binary data array
     */
    public byte[] save(Document doc) throws IOException {
    	 // A builder made with a null serializer always writes H8 data.
    	 if (serializer == null) {
    		 serializer= new H8XmlSerializer();
         }
    	
         serializer.reset();
         depth = 0;
         Log.d(LOG_TAG, "###### start write Docuemnt ######");
         serializer.startDocument();
         for (int i = 0, n = doc.size(); i < n; i++) {
             writeElement(doc.get(i));
         }
         serializer.endDocument();
         Log.d(LOG_TAG, "****** end write Docuemnt ******");
        
         // The buffer is read before the reset because the reset clears the serializer.
         byte[] buffer = serializer.getBuffer();
         serializer.reset();
         return buffer;
     }

     protected void logTag(String pre, int name) {
         logBuilder.setLength(0);
         for (int i = 0; i < depth; ++i) {
        	 logBuilder.append("    ");
         }
         String tagName = NAMES.get(name, "UNKNOWN");
        
         logBuilder.append(pre).append(' ').append(tagName).append('(').append(name); 
         logBuilder.append("-->0x").append(Integer.toHexString(name)).append(')');
     }
     protected void onStartTag(int name) {
     
     }

     protected void onEndTag(int name) {
        
    }
     
     protected void onAttribute(int name, Value attr) {
       
     }
}
