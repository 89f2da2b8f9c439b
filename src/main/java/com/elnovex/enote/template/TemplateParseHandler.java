/*
 * Builds a Template from template XML as SAX callbacks arrive. startElement records the open
 * element, clears the text buffer and creates containers (page attributes, layout, recognize area,
 * shape, image, label) or applies values carried in attributes. endElement routes the trimmed text
 * to the matching container. Only the most recently opened shape, image and label are kept, so
 * child elements always apply to the last one of their kind. The document must open
 * page-attributes before recognize-area or default-stroke values, and layout before any shape,
 * image or label.
 */
package com.elnovex.enote.template;

import android.graphics.DashPathEffect;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.elnovex.enote.template.layout.PageLayout;
import com.elnovex.enote.template.layout.node.ImageNode;
import com.elnovex.enote.template.layout.node.label.LabelCol;
import com.elnovex.enote.template.layout.node.label.LabelNode;
import com.elnovex.enote.template.layout.node.label.LabelRow;
import com.elnovex.enote.template.layout.node.label.ShadowLayer;
import com.elnovex.enote.template.layout.node.shape.Line;
import com.elnovex.enote.template.layout.node.shape.Oval;
import com.elnovex.enote.template.layout.node.shape.Polygonal;
import com.elnovex.enote.template.layout.node.shape.Rectangle;
import com.elnovex.enote.template.layout.node.shape.RefillableShape;
import com.elnovex.enote.template.layout.node.shape.ShapeNode;
import com.elnovex.enote.template.util.ParseHelper;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TemplateParseHandler extends DefaultHandler {
    public static final String KEY_NAME = "name";

    public static final String KEY_LAYOUT = "layout";

    public static final String KEY_PAGE_ATTRIBUTES = "page-attributes";

    public static final String KEY_CREATOR = "creator";

    public static final String KEY_CREATE_TIME = "create-time";

    public static final String KEY_DEFAULT_STROKE_COLOR = "default-stroke-color";

    public static final String KEY_DEFAULT_STROKE_WIDTH = "default-stroke-width";

    public static final String KEY_RECOGNIZE_AREA = "recognize-area";

    public static final String KEY_REGION = "region";

    public static final String KEY_LINE_HEIGHT = "line-height";

    public static final String KEY_FONT_ASCENT = "font-ascent";

    /**
     * Same string as KEY_RECOGNIZE_AREA; startElement matches with this constant and the region
     * branch in endElement uses the other.
     */
    public static final String KEY_RECOGNIZE_AREA1 = "recognize-area";

    public static final String KEY_SHAPE = "shape";

    public static final String KEY_POINT_ARRAY = "point-array";

    public static final String KEY_TYPE = "type";

    public static final String KEY_LINE = "line";

    public static final String KEY_RECTANGLE = "rectangle";

    public static final String KEY_OVAL = "oval";

    public static final String KEY_POLYGONAL = "polygonal";

    public static final String KEY_FILL = "fill";

    public static final String KEY_STROKE_COLOR = "stroke-color";

    public static final String KEY_STROKE_WIDTH = "stroke-width";

    public static final String KEY_DASH_PATH_EFFECT = "dash-path-effect";

    public static final String KEY_INTERVALS = "intervals";

    public static final String KEY_FILL_COLOR = "fill-color";

    public static final String KEY_RADIUS_XY = "radius-xy";

    public static final String KEY_IMAGE = "image";

    public static final String KEY_IMAGE_FILE = "image-file";

    public static final String KEY_LABEL = "label";

    public static final String KEY_TEXT = "text";

    public static final String KEY_COL = "col";

    public static final String KEY_INSET = "inset";

    public static final String KEY_TEXT_COLOR = "text-color";

    public static final String KEY_TEXT_FONT = "text-font";

    public static final String KEY_STYLE = "style";

    public static final String KEY_BOLD = "bold";

    public static final String KEY_ITALIC = "italic";

    public static final String KEY_UNDERLINE = "underline";

    private Template template;

    /**
     * Reset only in startElement, never in endElement, so a closing parent sees its last child's
     * text plus any text that follows that child.
     */
    private StringBuffer charSequence;

    /**
     * Stack of open element local names; endElement pops before handling, so peek then returns the
     * parent of the closing element.
     */
    private Stack<String> floor;

    /**
     * Shape that later stroke, fill, point and dash elements apply to; set to null when the type
     * attribute names no known shape.
     */
    private ShapeNode shapeNode;

    private ImageNode imageNode;

    private LabelNode labelNode;

    public TemplateParseHandler() {
    }

    /**
     * Runs before any element, giving each parse a fresh Template and stack, even when the handler
     * object is reused.
     */
    public void startDocument() throws SAXException {
        template = new Template();
        floor = new Stack<String>();
    }

    public void startElement(String uri, String localName, String elmtName, Attributes attrs)
            throws SAXException {
        // The matching element uses localName, which is empty unless the parser is namespace
        // aware; TemplateFactory makes its parser namespace aware.
        floor.push(localName);
        charSequence = new StringBuffer();
        if (localName.equalsIgnoreCase(KEY_PAGE_ATTRIBUTES)) {
            // Replaces any earlier attributes object, so a second page-attributes element discards
            // values read for the first.
            template.setAttributes(new PageAttributes());
        } else if (localName.equalsIgnoreCase(KEY_LAYOUT)) {
            template.setLayout(new PageLayout());
        } else if (localName.equalsIgnoreCase(KEY_RECOGNIZE_AREA1)) {
            // Assumes a page-attributes element was opened earlier, because the recognize area is
            // attached to the Template's attributes.
            template.getAttributes().setRecognizeArea(new RecognizeArea());
        } else if (localName.equalsIgnoreCase(KEY_SHAPE)) {
            // The type attribute must be present because equalsIgnoreCase is called on it
            // directly. The fill attribute is read through ParseHelper.parseBool and is passed to
            // rectangle, oval and polygonal shapes.
            String shape = attrs.getValue(KEY_TYPE);
            boolean fillable = ParseHelper.parseBool(attrs.getValue(KEY_FILL));
            if (shape.equalsIgnoreCase(KEY_LINE)) {
                shapeNode = new Line();
            } else if (shape.equalsIgnoreCase(KEY_RECTANGLE)) {
                shapeNode = new Rectangle(fillable);
            } else if (shape.equalsIgnoreCase(KEY_OVAL)) {
                shapeNode = new Oval(fillable);
            } else if (shape.equalsIgnoreCase(KEY_POLYGONAL)) {
                shapeNode = new Polygonal(fillable);
            } else {
                shapeNode = null;
            }
            // An unknown type is not added to the layout.
            if (shapeNode != null) {
                template.getLayout().addNode(shapeNode);
            }
        } else if (localName.equalsIgnoreCase(KEY_DASH_PATH_EFFECT)) {
            String i = attrs.getValue(KEY_INTERVALS);
            String p = attrs.getValue("phase");
            float[] intervals = ParseHelper.parseFloatArray(i);
            float phase = ParseHelper.parseFloat(p);
            // Attaches to the current shapeNode; intervals come from ParseHelper.parseFloatArray
            // and the phase from the "phase" attribute.
            shapeNode.setDashPathEffect(new DashPathEffect(intervals, phase));
        } else if (localName.equalsIgnoreCase(KEY_IMAGE)) {
            imageNode = new ImageNode();
            template.getLayout().addNode(imageNode);
        } else if (localName.equalsIgnoreCase(KEY_LABEL)) {
            String type = attrs.getValue(KEY_TYPE);
            // A type of "col" in any case gives a column label; a missing type or any other value
            // gives a row label.
            if (type != null && type.equalsIgnoreCase(KEY_COL)) {
                labelNode = new LabelCol();
            } else {
                labelNode = new LabelRow();
            }
            template.getLayout().addNode(labelNode);

        } else if (KEY_TEXT.equalsIgnoreCase(localName)) {
            // The hollow flag is read when the element opens; the text itself is applied when it
            // closes.
            String hollow = attrs.getValue("hollow");
            boolean isHollow = ParseHelper.parseBool(hollow);
            labelNode.setHollow(isHollow);
        } else if ("shadow-layer".equalsIgnoreCase(localName)) {
            String radiusStr = attrs.getValue("radius");
            String dxStr = attrs.getValue("dx");
            String dyStr = attrs.getValue("dy");
            String colorStr = attrs.getValue("color");
            float radius = ParseHelper.parseFloat(radiusStr);
            float dx = ParseHelper.parseFloat(dxStr);
            float dy = ParseHelper.parseFloat(dyStr);
            int color = ParseHelper.parseColor(colorStr);
            ShadowLayer shadowLayer = new ShadowLayer(radius, dx, dy, color);
            // Radius, offsets and color are read from attributes, and the shadow replaces any
            // earlier one on the current label.
            labelNode.setShadowLayer(shadowLayer);
        }
    }

    public void characters(char ch[], int start, int length) throws SAXException {
        charSequence.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String elmtName) throws SAXException {
        // Text is trimmed, so surrounding whitespace and line breaks in the XML are dropped.
        // Popping first is what lets the region branch below see the parent name.
        String value = charSequence.toString().trim();
        floor.pop();

        if (localName.equalsIgnoreCase(KEY_NAME)) {
            template.setName(value);
        } else if (localName.equalsIgnoreCase(KEY_CREATOR)) {
            template.setCreator(value);
        } else if (localName.equalsIgnoreCase(KEY_CREATE_TIME)) {
            template.setCreateTime(value);
        } else if (localName.equalsIgnoreCase(KEY_DEFAULT_STROKE_COLOR)) {
            // Goes through setDefaultStrokeColor, so the color-set flag becomes true even when the
            // parsed color is -1.
            template.getAttributes().setDefaultStrokeColor(ParseHelper.parseColor(value));
        } else if (localName.equalsIgnoreCase(KEY_DEFAULT_STROKE_WIDTH)) {
            template.getAttributes().setDefaultStrokeWidth(ParseHelper.parseFloat(value));
        } else if (localName.equalsIgnoreCase(KEY_LINE_HEIGHT)) {
            // Needs a recognize-area element opened earlier, since the value is stored on that
            // object.
            template.getAttributes().getRecognizeArea()
                    .setLineHeight(ParseHelper.parseFloat(value));
        } else if (localName.equalsIgnoreCase(KEY_FONT_ASCENT)) {
            template.getAttributes().getRecognizeArea()
                    .setFontAscent(ParseHelper.parseFloat(value));
        } else if (localName.equalsIgnoreCase(KEY_POINT_ARRAY)) {
            shapeNode.setPoints(ParseHelper.parseFloatArray(value));
        } else if (localName.equalsIgnoreCase(KEY_STROKE_COLOR)) {
            shapeNode.setStrokeColor(ParseHelper.parseColor(value));
        } else if (localName.equalsIgnoreCase(KEY_FILL_COLOR)) {
            ShapeNode node = shapeNode;
            // Ignored when the current shape is not a RefillableShape, so fill-color on such
            // shapes has no effect.
            if (node instanceof RefillableShape) {
                ((RefillableShape)node).setFillColor(ParseHelper.parseColor(value));
            }
        } else if (localName.equalsIgnoreCase(KEY_STROKE_WIDTH)) {
            shapeNode.setStrokeWidth(ParseHelper.parseFloat(value));
        } else if (localName.equalsIgnoreCase(KEY_RADIUS_XY)) {
            shapeNode.setRadiusxy(ParseHelper.parseFloatArray(value));
        } else if (localName.equalsIgnoreCase(KEY_IMAGE_FILE)) {
            // Passes through getFullPath, so a path starting with "~" resolves against
            // TemplateFactory's current relationPath.
            imageNode.setImagePath(TemplateFactory.getFullPath(value));
        } else if (localName.equalsIgnoreCase(KEY_TEXT)) {
            labelNode.setText(value);
        } else if (localName.equalsIgnoreCase(KEY_INSET)) {
            labelNode.setInset(ParseHelper.parseFloat(value));
        } else if (localName.equalsIgnoreCase(KEY_TEXT_COLOR)) {
            labelNode.setTextColor(ParseHelper.parseColor(value));
        } else if (localName.equalsIgnoreCase(KEY_TEXT_FONT)) {
            try {
                // An empty value keeps the label's current font. Any exception from loading the
                // font file is swallowed, with the same result.
                if (!TextUtils.isEmpty(value)) {
                    Typeface typeface = Typeface.createFromFile(value);
                    labelNode.setTextFont(typeface);
                }
            } catch (Exception e) {
            }
        } else if (localName.equalsIgnoreCase(KEY_STYLE)) {
            // Matching is by substring after lowercasing. For example, "Bold, Italic" sets bold
            // and italic and leaves underline false. Each style element replaces the label's whole
            // style.
            value = value.toLowerCase();
            LabelNode.LabelStyle style = new LabelNode.LabelStyle();
            style.bold = value.contains(KEY_BOLD);
            style.italic = value.contains(KEY_ITALIC);
            style.underline = value.contains(KEY_UNDERLINE);
            labelNode.setStyle(style);

        }
        // last for region
        if (localName.equalsIgnoreCase(KEY_REGION)) {
            String parent = floor.peek();
            // Parsed before the parent is checked, so the conversion runs even when the region is
            // then ignored.
            Rect reg = ParseHelper.parseRegion(value);
            if (parent.equalsIgnoreCase(KEY_RECOGNIZE_AREA)) {
                template.getAttributes().getRecognizeArea().setRegion(reg);
            } else if (parent.equalsIgnoreCase(KEY_IMAGE)) {
                imageNode.setRegion(reg);
            } else if (parent.equalsIgnoreCase(KEY_LABEL)) {
                labelNode.setRegion(reg);
            }
        }
    }

    /**
     * Returns the Template from the most recent parse, or null if no document has started.
     */
    public Template getTemplate() {
        return this.template;
    }
}
