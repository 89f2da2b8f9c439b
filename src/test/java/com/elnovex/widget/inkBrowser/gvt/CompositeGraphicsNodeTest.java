/*
 * Builds a root with a 100 by 100 canvas under it. Through a tree listener and an invalidate
 * handler on the root, it records every addition or removal and every dirty rectangle. Each test
 * then adds, moves or removes shape and page nodes and compares the recorded log, the repaint
 * rectangles and the hit-test results with expected values. The listener and handler are installed
 * in setUp only after the canvas is added, so the canvas's own addition never shows up in the log.
 */
package com.elnovex.widget.inkBrowser.gvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeChangeEvent;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeChangeListener;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeInvalidateHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The node tree the ink browser paints: what its root hears of added and removed nodes (the
 * document follows the tree by it), where a node's repaint lands, and which node a point hits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CompositeGraphicsNodeTest {
	private RootGraphicsNode root;
	private CanvasGraphicsNode canvas;
	/**
	 * Each entry is "add " or "remove " followed by the source node's type number, so a test can
	 * compare the whole history as one string.
	 */
	private final List<String> changes = new ArrayList<String>();
	/**
	 * Holds copies of every dirty rectangle the root's handler received, in the order they
	 * arrived.
	 */
	private final List<RectF> repaints = new ArrayList<RectF>();

	@Before
	public void setUp() {
		root = new RootGraphicsNode();
		canvas = new CanvasGraphicsNode(100, 100);
		root.add(canvas);
		root.addTreeGraphicsNodeChangeListener(new GraphicsNodeChangeListener() {
			public void changeStarted(GraphicsNodeChangeEvent event) {
			}

			public void changeCompleted(GraphicsNodeChangeEvent event) {
				// Only additions and removals are logged. Any other mutation type that reaches
				// changeCompleted is ignored, which keeps the expected strings short.
				if (event.getType() == MutationEvent.ADDITION || event.getType() == MutationEvent.REMOVAL) {
					changes.add((event.getType() == MutationEvent.ADDITION ? "add " : "remove ")
							+ event.getChangeSrc().getNodeType());
				}
			}
		});
		root.setInvalidateHandler(new GraphicsNodeInvalidateHandler() {
			public void invalidate(GraphicsNode node) {
			}

			public void invalidate(RectF dirtyArea) {
				// The copy keeps each recorded value fixed, even if the rectangle passed in is
				// changed after the call returns.
				repaints.add(new RectF(dirtyArea));
			}
		});
	}

	/**
	 * Builds a closed clockwise square with its top-left corner at (left, top) and the given side
	 * length, wrapped in a shape node; square(10, 10, 10) covers 10..20 on both axes.
	 */
	private static ShapeNode square(float left, float top, float size) {
		Path path = new Path();
		path.addRect(left, top, left + size, top + size, Path.Direction.CW);
		return new ShapeNode(path);
	}

	@Test
	public void addingAndMovingNodesTellsTheRootOnce() {
		ShapeNode shape = square(10, 10, 10);
		canvas.add(shape);
		// A node added under the canvas reports the tree's root as its own root, not its direct
		// parent.
		assertSame(root, shape.getRoot());

		PageNode page = new PageNode(50, 50);
		canvas.add(page);
		// The shape moves under the page without first being removed from the canvas, and this
		// takes it out of the canvas: the log gets a removal followed by a new addition, and the
		// canvas is left holding only the page.
		page.add(shape);

		assertEquals(1, canvas.size());
		assertSame(page, shape.getParent());
		assertSame(root, shape.getRoot());

		page.remove(shape);
		assertNull(shape.getParent());
		assertNull(shape.getRoot());
		// Trace of the log: the shape is added to the canvas (add 1), the page is added (add 9),
		// the move takes the shape out of the canvas (remove 1) and into the page (add 1), and the
		// final removal gives remove 1.
		assertEquals("[add 1, add 9, remove 1, add 1, remove 1]", changes.toString());
	}

	@Test
	public void aChildRepaintsThroughItsParentsTransform() {
		Matrix scale = new Matrix();
		scale.setScale(2, 2);
		canvas.setTransform(scale);
		ShapeNode shape = square(10, 10, 10);
		canvas.add(shape);
		// Clearing drops the repaint caused by adding the shape, so only the explicit invalidate
		// below is compared.
		repaints.clear();

		shape.invalidate();

		// the shape's bounds (10..20, grown by its width + 1) in the document, scaled by the canvas
		assertEquals("[RectF(16.0, 16.0, 44.0, 44.0)]", repaints.toString());
	}

	@Test
	public void aPointHitsTheTopmostNode() {
		ShapeNode below = square(0, 0, 40);
		ShapeNode above = square(20, 20, 40);
		canvas.add(below);
		canvas.add(above);

		assertSame(above, root.getNode(new PointF(30, 30)));
		assertSame(below, root.getNode(new PointF(5, 5)));
		// (90, 5) lies inside the canvas but outside both squares, so the hit test returns null
		// rather than the canvas itself.
		assertNull(root.getNode(new PointF(90, 5)));

		canvas.moveToBack(below);
		// After moveToBack(below), the overlap at (30, 30) resolves to below, so the call changes
		// which of the two overlapping children the hit test reaches.
		assertSame(below, root.getNode(new PointF(30, 30)));
	}
}
