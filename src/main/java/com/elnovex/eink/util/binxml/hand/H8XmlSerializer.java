/*
 * Chooses a 32-bit or 64-bit native serializer once, in the constructor, by Library.is64bits, and
 * forwards every BinXmlSerializer call to it unchanged.
 */
package com.elnovex.eink.util.binxml.hand;

import com.elnovex.dom.Value;
import com.elnovex.eink.util.binxml.BinXmlSerializer;
import com.elnovex.epen.Libraries;
import com.elnovex.utils.latest.Library;

public final class H8XmlSerializer implements BinXmlSerializer {

	static {
		Libraries.loadHand8();
	}

	private final BinXmlSerializer delegate;

	public H8XmlSerializer() {
		if (Library.is64bits()) {
			this.delegate = new H8XmlSerializer64();
		} else {
			this.delegate = new H8XmlSerializer32();
		}
	}

	@Override
	public void attribute(int name, Value value) {
		delegate.attribute(name, value);
	}

	@Override
	public void endDocument() {
		delegate.endDocument();
	}

	@Override
	public void endTag(int name) {
		delegate.endTag(name);
	}

	@Override
	public byte[] getBuffer() {
		return delegate.getBuffer();
	}

	@Override
	public void reset() {
		delegate.reset();
	}

	@Override
	public void startDocument() {
		delegate.startDocument();
	}

	@Override
	public void startTag(int name) {
		delegate.startTag(name);
	}
}
