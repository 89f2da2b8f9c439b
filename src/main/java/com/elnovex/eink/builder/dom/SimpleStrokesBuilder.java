/*
 * Converts between an array of StrokesRenderer objects plus a canvas rectangle and a binary XML
 * tree, either as raw bytes or as the "ink/main" entry of a zip archive. Saving builds a Document
 * with one 2048 root element that holds the rect in attribute 112 and one child 32 per renderer
 * (strokes 48, color 256, width 656), then serializes it depth-first. Loading parses the bytes
 * into a DOM, then turns the children named 32 of the first top element back into renderers. The
 * parser and serializer fields are created on demand and kept for later calls.
 */
package com.elnovex.eink.builder.dom;

import android.graphics.RectF;
import android.util.SparseArray;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.util.binxml.BinXmlParser;
import com.elnovex.eink.util.binxml.BinXmlSerializer;
import com.elnovex.eink.util.binxml.hand.H5XmlParser;
import com.elnovex.eink.util.binxml.hand.H8XmlParser;
import com.elnovex.eink.util.binxml.hand.H8XmlSerializer;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.util.ValueUtils;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.zip.ZipFactory;
import com.elnovex.util.zip.ZipReader;
import com.elnovex.util.zip.ZipWriter;
import com.elnovex.utils.latest.IOUtils;
import com.elnovex.utils.latest.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

/**
 * this is a builder for H8/H5Xml,which is to be called internally
 * 
 */
public class SimpleStrokesBuilder {

    private static final String LOG_TAG = "SampleStrokesBuilder";
    private static final boolean DEBUG = false;

    private BinXmlParser parser;
    private BinXmlSerializer serializer;

    /**
     * Runs after the factory has built the renderer, so a 656 width or a 224 color on the element
     * overrides what the factory set.
     */
    private void applyRendererAttributes(StrokesRenderer renderer, Element node) {
        {
            // width
            Value v = node.getAttribute(656);
            if (v != null) {
                renderer.setWidth(v.getFloat());
            }
        }

        {
            // color
            Value v = node.getAttribute(224);
            if (v != null) {
                renderer.setColor(v.getInt());
            }
        }
    }

    public StrokesRenderer[] load(String name, RectF outRc) throws IOException {

        ZipReader reader = ZipFactory.getReader(name);

        try {

            // IOException from reading the entry propagates, but parse and format errors are
            // absorbed by load(byte[], RectF). The reader is closed in the finally block either
            // way.
            byte[] buffer = reader.read("ink/main");
            return load(buffer, outRc);
        } finally {
            IOUtils.close(reader);
        }

    }

    public void save(String name, RectF rc, StrokesRenderer[] renderers)
            throws IOException {

        // Starts as null so the finally block still runs when getWriter throws.
        ZipWriter writer = null;
        try {
            writer = EoxmlFactory.getWriter(name, "enote");
            byte[] buffer = save(rc, renderers);
            writer.write("ink/main", buffer);
        } finally {
            IOUtils.close(writer);
        }
    }

    /**
     * Recursive pre-order walk that writes the start tag, then every attribute in SparseArray key
     * order (ascending), then the children, then the end tag. Tags and attributes are written as
     * they stand, with no renaming or strokes-array splitting.
     */
    private void writeElement(Element element) {

        int name = element.getName();

        serializer.startTag(name);

        SparseArray<Value> attrs = element.getAttributes();
        for (int i = 0; i < attrs.size(); i++) {
            int attrName = attrs.keyAt(i);
            Value value = attrs.valueAt(i);
            serializer.attribute(attrName, value);
        }

        for (int i = 0, n = element.size(); i < n; i++) {
            writeElement(element.get(i));
        }

        serializer.endTag(name);

    }

    /**
     * Returns an empty array on parse or format errors, and when the document has no top element.
     * A null or empty input makes load(byte[]) return null, which also gives an empty array.
     */
    public StrokesRenderer[] load(byte[] input, RectF outRc) {

        try {
            Element ink = load(input);
            // Only the first top-level element is read, and any later siblings are ignored.
            if (ink != null && ink.size() > 0) {
                Element main = ink.get(0);

                {
                    // canvas rect
                    Value rc = main.getAttribute(112);
                    // outRc is left unchanged when the element has no 112 attribute.
                    if (rc != null) {
                        outRc.set(ValueUtils.toRectF(rc));
                    }
                }

                int size = main.size();

                StrokesFactory factory = new StrokesFactory();
                ArrayList<StrokesRenderer> renderersList = new ArrayList<StrokesRenderer>();
                for (int i = 0; i < size; i++) {

                    // Children not named 32, or named 32 without a 48 attribute, are skipped, so
                    // the result can be shorter than main.size().
                    Element legecy = main.get(i);

                    // line strokes group
                    if (legecy.getName() == 32) {
                        Value v = legecy.getAttribute(48);
                        if (v != null) {
                            // The value's object must be a Strokes. Any other type throws
                            // ClassCastException, which the catch blocks below do not handle.
                            Strokes data = (Strokes) v.getObject();

                            Value weightValue = legecy
                                    .getAttribute(656);
                            // The same factory is used for every element in the loop, so these
                            // setters act on one shared object across iterations.
                            if (weightValue != null) {
                                factory.setWidth(weightValue.getFloat());
                            }
                            Value colorValue = legecy
                                    .getAttribute(256);
                            if (colorValue != null) {
                                factory.setColor(colorValue.getInt());
                            }

                            StrokesRenderer renderer = factory
                                    .getRenderer(data);
                            renderersList.add(renderer);

                            applyRendererAttributes(renderer, legecy);

                        }
                    }
                }
                StrokesRenderer[] renderers = new StrokesRenderer[renderersList
                        .size()];
                renderersList.toArray(renderers);
                return renderers;
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (DataFormatException e) {
            e.printStackTrace();
        }
        // Reached after a caught SAXException or DataFormatException, or when the parsed document
        // is null or has no top element.
        return new StrokesRenderer[0];

    }

    public byte[] save(RectF outRc, StrokesRenderer[] renderers)
            throws IOException {
        Log.d(LOG_TAG, "save canvas rect =" + outRc.toString());

        Document doc = new Document();

        // Root element. Load reads it back as ink.get(0).
        Element ink = doc.createElement(2048);
        doc.add(ink);

        {
            ink.setAttribute(112, ValueUtils.toValue(outRc));
        }

        for (StrokesRenderer renderer : renderers) {

            // One 32 element per renderer, in array order, which load keeps when it rebuilds the
            // renderer list.
            Element node = doc.createElement(32);

            node.setAttribute(48, new StrokesValue(renderer
                    .getData()));
            // Color is stored under 256. Load passes 256 to the factory, and
            // applyRendererAttributes reads 224.
            node.setAttribute(256, ValueUtils.toValue(renderer
                    .getColor()));
            node.setAttribute(656, ValueUtils.toValue(renderer
                    .getWidth()));
            ink.add(node);
        }

        // An empty renderers array still produces a 2048 root element with only the rect
        // attribute.
        return save(doc);

    }

    /**
     * Saves a document into binary data array.
     * 
     * @param doc
     *            The document used save the content.
     * @return The binary data array
     */
    public byte[] save(Document doc) throws IOException {
        if (serializer == null) {
            serializer = new H8XmlSerializer();
        }

        // The serializer is kept between calls, so reset clears output from an earlier save before
        // this document is written.
        serializer.reset();
        Log.d(LOG_TAG, "#####################################################");
        Log.d(LOG_TAG, "start write Docuemnt");
        serializer.startDocument();
        for (int i = 0, n = doc.size(); i < n; i++) {
            writeElement(doc.get(i));
        }
        serializer.endDocument();

        Log.d(LOG_TAG, "end write Docuemnt");
        // The buffer is returned without resetting the serializer, so the next save's reset is
        // what clears it.
        return serializer.getBuffer();
    }

    // //////////////////////////////////////////////////////////////
    // Data loading
    // //////////////////////////////////////////////////////////////

    /**
     * Loads a document from binary data.
     * 
     * @param document
     *            The binary data of the document.
     * @return The document in DOM tree, or null if the data is null or empty.
     * @exception SAXException
     *                If any parse errors occur.
     * @exception DataFormatException
     *                If the data format is not supported.
     */
    public Document load(byte[] document) throws SAXException,
            DataFormatException {
        // Rejecting empty input here keeps the document[0] reads below in bounds.
        if (document == null || document.length == 0)
            return null;
        // The parser is picked from the first byte of each input; any other first byte reuses the
        // parser chosen before.
        if (document[0] == 0) {
            parser = new H5XmlParser();
        } else if (document[0] == 1) {
            parser = new H8XmlParser();
        } else if (parser == null) {// load first time
            // Thrown only when the first byte is neither 0 nor 1 and no earlier call has chosen a
            // parser.
            throw new DataFormatException("format err:" + document[0]);
        }

        Document doc = DocumentBuilder.newDocument();
        parser.setInput(document);
        Log.d(LOG_TAG, "#####################################################");
        Log.d(LOG_TAG,
                "start parse :  main:"
                        + (document == null ? "null" : "len=" + document.length)
                );
        Element cur = null;
        // Example: start 2048, start 32, attribute 48, end 32, end 2048, event 2. cur goes doc,
        // then 2048, then 32. The attribute lands on 32, cur climbs back, and the loop stops at 2.
        int event = parser.getEventType();
        // 2: end of document, 6: end of data
        for (; event != 2
                && event != 6; event = parser.next()) {

            switch (event) {
            case 3: { // start tag
                int tag = parser.getName();

                // cur is null at the first start tag, and again after getParent threw below, so a
                // new top-level element attaches to doc.
                if (cur == null) {
                    cur = doc;
                }
                Element e = doc.createElement(tag);
                // add returns the element it was given, so cur descends into it and later
                // attributes and children belong to it.
                cur = cur.add(e);

                break;
            }

            case 5: { // attribute
                int name = parser.getName();
                Value value = parser.getValue();
                // Attributes always go to the innermost open element.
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
                    // Climbs one level. If getParent throws ClassCastException, cur becomes null
                    // and the next start tag restarts at doc.
                    cur = cur.getParent();
                } catch (ClassCastException cvtex) {
                    cur = null;
                }
                break;
            }
            }
        }
        // The loop also stops at event 6, end of data, so data that ends without an
        // end-of-document event is rejected here.
        if (event != 2) {
            throw new SAXException("error END_DOCUMENT");
        }
        Log.d(LOG_TAG, "parse finish");
        return doc;

    }

}
