/*
 * Chooses a native parser once per instance, H8XmlParser64 when Library.is64bits() is true and
 * H8XmlParser32 otherwise, and forwards every BinXmlParser call to it; only next is synchronized
 * here.
 */
package com.elnovex.eink.util.binxml.hand;

import com.elnovex.dom.Value;
import com.elnovex.eink.util.binxml.BinXmlParser;
import com.elnovex.epen.Libraries;
import com.elnovex.utils.latest.Library;

/**
 * Based on Hand8 JNI binary parser.
 */
public final class H8XmlParser implements BinXmlParser
{
	static {
		// Class initialization runs this before the delegate field initializer, so
		// Libraries.loadHand8 completes first.
		Libraries.loadHand8();
	}
	
	private final BinXmlParser delegate = 
		Library.is64bits() ? new H8XmlParser64() : new H8XmlParser32();

	public int getEventType() {
		return delegate.getEventType();
	}

	public int getName() {
		return delegate.getName();
	}

	public Value getValue() {
		return delegate.getValue();
	}

	public synchronized int next() {
		return delegate.next();
	}

	public void reset() {
		delegate.reset();
	}

	public void setInput(byte[] buffer) {
		delegate.setInput(buffer);
	}
}
