/*
 * Registers the five element bridges of an ink document in a context: the canvas, strokes, shapes,
 * text boxes and spanned text.
 */
package com.elnovex.widget.inkBrowser.bridge;

/**
 * The bridges of an ink document: the canvas, strokes, shapes, text boxes and spanned text.
 */
public class InkBridgeExtension implements BridgeExtension {
	public void registerTags(BridgeContext ctx) {
		ctx.putBridge(new SVGSVGElementBridge());
		ctx.putBridge(new StrokeElementBridge());
		ctx.putBridge(new SVGShapeElementBridge());
		ctx.putBridge(new TextBoxElementBridge());
		ctx.putBridge(new SpannedTextBridge());
	}
}
