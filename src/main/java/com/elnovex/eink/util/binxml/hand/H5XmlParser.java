/*
 * Chooses a native parser once per instance, H5XmlParser64 when Library.is64bits() is true and
 * H5XmlParser32 otherwise, and forwards each BinXmlParser call to it unchanged.
 */
package com.elnovex.eink.util.binxml.hand;

import com.elnovex.dom.Value;
import com.elnovex.eink.util.binxml.BinXmlParser;
import com.elnovex.epen.Libraries;
import com.elnovex.utils.latest.Library;

public final class H5XmlParser implements BinXmlParser
{
	static {
		// Runs at class initialization, before any field initializer, so Libraries.loadHand5
		// completes before a delegate is built.
		Libraries.loadHand5();
	}
	
	private final BinXmlParser delegate = 
		Library.is64bits() ? new H5XmlParser64() : new H5XmlParser32();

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
