/*
 * Chooses a native serializer once per instance, H5XmlSerializer64 when Library.is64bits() is true
 * and H5XmlSerializer32 otherwise, and forwards each BinXmlSerializer call to it unchanged.
 */
package com.elnovex.eink.util.binxml.hand;

import com.elnovex.dom.Value;
import com.elnovex.eink.util.binxml.BinXmlSerializer;
import com.elnovex.epen.Libraries;
import com.elnovex.utils.latest.Library;

public class H5XmlSerializer implements BinXmlSerializer
{
	private final BinXmlSerializer delegate = 
		Library.is64bits() ? new H5XmlSerializer64() : new H5XmlSerializer32();
	
	public void attribute(int name, Value value) {
		delegate.attribute(name, value);
	}

	public void endDocument() {
		delegate.endDocument();
	}

	public void endTag(int name) {
		delegate.endTag(name);
	}

	public byte[] getBuffer() {
		return delegate.getBuffer();
	}

	public void reset() {
		delegate.reset();
	}

	public void startDocument() {
		delegate.startDocument();
	}

	public void startTag(int name) {
		delegate.startTag(name);
	}
	
	static {
		// Though written last, this block runs at class initialization, so Libraries.loadHand5
		// completes before the delegate field is set.
		Libraries.loadHand5();
	}
}
