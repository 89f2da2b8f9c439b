/*
 * Sends loading to one of two DocumentBuilder instances by the first byte of the data, and sends
 * every save through the H8 one. Both builders share one H8XmlSerializer, so saved output always
 * takes that format.
 */
package com.elnovex.eink.builder.dom;

import com.elnovex.dom.Document;
import com.elnovex.eink.util.binxml.BinXmlSerializer;
import com.elnovex.eink.util.binxml.hand.H5XmlParser;
import com.elnovex.eink.util.binxml.hand.H8XmlParser;
import com.elnovex.eink.util.binxml.hand.H8XmlSerializer;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

/**
 * 
 * this is a builder for H8/H5Xml,which is to be called internally
 * 
 */
public class HandBuilder {

    /**
     * Shared by both builders, and DocumentBuilder.save resets it before use.
     */
    private final BinXmlSerializer serializer ;

    private final DocumentBuilder h8Builder;
    private final DocumentBuilder h5Builder;

    public HandBuilder() {
    	serializer = new H8XmlSerializer();
        h8Builder = new DocumentBuilder(new H8XmlParser(),
        		serializer);
        h5Builder = new DocumentBuilder(new H5XmlParser(),
        		serializer);
    }

    public Document load(byte[] document) throws SAXException, IOException,
            DataFormatException {
    	// A first byte of 0 selects the H5 builder, and any other value selects the H8 builder.
    	DocumentBuilder builder =  (document[0] == 0 ? h5Builder: h8Builder);
        return builder.load(document);

    }

    public byte[] save(Document doc) throws IOException {

        return h8Builder.save(doc);
        
    }
    
}
