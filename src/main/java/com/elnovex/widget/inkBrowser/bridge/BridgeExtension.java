/*
 * Callback that registers a set of bridges in a context.
 */
package com.elnovex.widget.inkBrowser.bridge;

/**
 * Puts a set of bridges into a context when the context gets its document.
 */
public interface BridgeExtension {
	void registerTags(BridgeContext ctx);
}
