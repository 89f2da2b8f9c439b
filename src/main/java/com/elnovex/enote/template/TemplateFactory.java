/*
 * Turns template XML into Template objects through a single shared instance. createTemplate loads
 * a file whose path may start with "~", which getFullPath expands against a static relationPath,
 * and passes the text to createTemplateByXml. That method runs a namespace-aware SAX parse with
 * TemplateParseHandler and returns null on any failure. relationPath is shared static state, so
 * setRelationPath affects every later path expansion, including image paths resolved during
 * parsing.
 */
package com.elnovex.enote.template;

import com.elnovex.enote.template.util.FileUtils;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class TemplateFactory {
    public static final String RELATION_PATH_HOLDER = "~";

    private static TemplateFactory instance = null;

    //默认路径
    private static String relationPath = "/mydoc/记事本/.template";

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static TemplateFactory get() {
        if (instance == null) {
            instance = new TemplateFactory();
        }
        return instance;
    }

    private TemplateFactory() {
    }

    public Template createTemplate(String fullPathTemplatefile) {
        String xml = FileUtils.asString(new File(getFullPath(fullPathTemplatefile)));
        // A null result from FileUtils.asString ends the call with null and no parse is attempted.
        if (xml == null) {
            return null;
        }
        return createTemplateByXml(xml);
    }

    public Template createTemplateByXml(String xml) {
        TemplateParseHandler handler = new TemplateParseHandler();
        try {
            /* get a SAX Parser factory */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            /* the handler matches elements by localName, which needs namespace processing */
            spf.setNamespaceAware(true);
            /* get a new instance of parser */
            SAXParser sp = spf.newSAXParser();

            XMLReader xr = sp.getXMLReader();

            /* do not resolve external entities, where the parser supports it */
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
            }

            /* set the ContentHandler */
            xr.setContentHandler(handler);
            InputSource is = new InputSource(new StringReader(xml));
            xr.parse(is);
            // The handler builds a new Template in startDocument, so each parse returns a separate
            // object.
            return handler.getTemplate();
        } catch (Exception e) {
            e.printStackTrace();
            // Any parser setup, I/O or handler exception is printed and reported as null, so
            // callers cannot tell a missing file from bad XML.
            return null;
        }
    }

    /**
     * Affects all later getFullPath calls, including image-file paths resolved while
     * TemplateParseHandler runs.
     */
    public static void setRelationPath(String relationPath) {
        TemplateFactory.relationPath = relationPath;
    }

    /**
     * Example: with the default relationPath, "~/paper.xml" becomes
     * "/mydoc/记事本/.template/paper.xml". Paths not starting with "~" are returned unchanged.
     * replaceFirst treats relationPath as a regex replacement, so a '$' or '\' in it is
     * interpreted rather than copied.
     */
    public static String getFullPath(String template) {
        if (template.startsWith(RELATION_PATH_HOLDER)) {
            return template.replaceFirst("~", relationPath);
        } else {
            return template;
        }
    }
}
