/*
 * Builds a blank root graphics node into an empty Document, edits its canvas node's children and
 * checks the edits in the document's elements. It then builds a second tree from that document
 * with a fresh BridgeContext. Each context is writable and registers bridges only for the canvas
 * and shape elements, which is all these documents contain.
 */
package com.elnovex.widget.inkBrowser.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.widget.inkBrowser.gvt.CanvasGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.RootGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.ShapeNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The document an ink is saved from follows its node tree: a new document gets its canvas
 * element, added shapes their elements, their changes and removal reach the elements, and the
 * document builds the same tree again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GVTBuilderTest {
	private BridgeContext ctx;
	private final GVTBuilder builder = new GVTBuilder();

	@Before
	public void setUp() {
		ctx = newContext();
	}

	private static BridgeContext newContext() {
		BridgeContext context = new BridgeContext();
		// Not read-only, so that node edits may reach the document's elements, which the test
		// checks.
		context.setReadOnly(false);
		context.setBridgeExtension(new BridgeExtension() {
			public void registerTags(BridgeContext c) {
				c.putBridge(new SVGSVGElementBridge());
				c.putBridge(new SVGShapeElementBridge());
			}
		});
		return context;
	}

	private static ShapeNode square() {
		Path path = new Path();
		path.addRect(0, 0, 10, 10, Path.Direction.CW);
		return new ShapeNode(path);
	}

	@Test
	public void theDocumentFollowsTheTreeAndBuildsItAgain() {
		Document document = new Document();
		// 300 by 400 becomes the canvas's document rectangle, read back from the rebuilt tree.
		RootGraphicsNode root = builder.buildBlank(ctx, document, 300, 400);
		assertEquals(1, document.size());
		Element canvasElement = document.get(0);
		assertEquals(2048, canvasElement.getName());

		ShapeNode kept = square();
		ShapeNode dropped = square();
		root.getSVGNode().add(kept);
		root.getSVGNode().add(dropped);
		kept.setStrokeColor(0xffff0000);
		// The shape is removed after both were added, so its element must leave the canvas element
		// and the context must no longer map it.
		root.getSVGNode().remove(dropped);

		assertEquals(1, canvasElement.size());
		assertNull(ctx.getElement(dropped));

		// A fresh context holds no node-to-element mapping, so the rebuilt tree comes from the
		// document alone.
		RootGraphicsNode rebuilt = builder.build(newContext(), document);
		CanvasGraphicsNode canvas = rebuilt.getSVGNode();
		assertEquals(new RectF(0, 0, 300, 400), canvas.getDocumentRect());
		assertEquals(1, canvas.size());
		// The colour set after the shape was added survives, so changes made later also reach the
		// element.
		assertEquals(0xffff0000, ((ShapeNode) canvas.get(0)).getStrokeColor());
	}
}
