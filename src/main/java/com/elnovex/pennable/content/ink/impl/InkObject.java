/*
 * Keeps one ink document as a rendered graphics tree (mGVTTree), which GVTBuilder builds from a
 * Document that the cached DocumentBuilder parses or creates, with BridgeContext as the shared
 * registry of strokes and nodes. Edits go from the public helpers through the Updator to
 * updateShapeNodes. updateShapeNodes sets each node's status code, applyNodeStatus attaches or
 * detaches the node and assigns stroke ids, and the StrokesEventListener is then told which stroke
 * ids changed. Loading replaces the whole tree, with GVTSwitchListener callbacks around each
 * rebuild, then renumbers strokes and calls the updator's onLoad. Export paints the tree into
 * bitmaps (tiled when large) or walks text nodes into a string. Tree rebuilds, painting and saving
 * lock on this object, and nodeBuffer, updatedStrokes and strokeIdCounter are reused across calls.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.SystemClock;

import com.elnovex.dom.Document;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.InkEx;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.content.ink.StrokesEventListener;
import com.elnovex.pennable.content.ink.StrokesGroup;
import com.elnovex.util.Helper;
import com.elnovex.util.LayoutUtil;
import com.elnovex.util.NotImplementedException;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.inkBrowser.bridge.BridgeContext;
import com.elnovex.widget.inkBrowser.bridge.GVTBuilder;
import com.elnovex.widget.inkBrowser.bridge.InkBridgeExtension;
import com.elnovex.widget.inkBrowser.dom.DocumentBuilder;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.ImageNode;
import com.elnovex.widget.inkBrowser.gvt.PageNode;
import com.elnovex.widget.inkBrowser.gvt.RootGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextNode;
import com.elnovex.widget.inkBrowser.gvt.StrokeNode;
import com.elnovex.widget.inkBrowser.gvt.TextBoxNode;
import com.elnovex.widget.inkBrowser.gvt.TextLayerNode;
import com.elnovex.widget.inkBrowser.hand.HandDocumentBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

public class InkObject implements InkEx {

	/**
	 * Told just before and just after mGVTTree is replaced by setDocument, newDocument or either
	 * parse; for newDocument and parse the callbacks run while this object's lock is held.
	 */
	public interface GVTSwitchListener {
		void onSwitchStarted();

		void onSwitchCompleted();
	}

	/**
	 * Edits from deleteStroke, deleteStrokes, clear, insertImage, insertImage2Bottom and
	 * insertTextBox all go through this interface, so an updator set with setUpdator can take them
	 * over; onLoad is called at the end of each parse.
	 */
	public interface Updator {
		void addNodes(InkObject ink, Collection<GraphicsNode> nodes);

		void removeNodes(InkObject ink, Collection<GraphicsNode> nodes);

		void clear(InkObject ink);

		void onLoad(InkObject ink);
	}

	/**
	 * Default updator: each edit goes straight to updateShapeNodes with stroke events enabled, and
	 * onLoad does nothing.
	 */
	public final Updator myUpdator = new Updator() {
		public void addNodes(InkObject ink, Collection<GraphicsNode> nodes) {
			ink.updateShapeNodes(nodes, ADD_ACTION, true);
		}

		public void removeNodes(InkObject ink, Collection<GraphicsNode> nodes) {
			ink.updateShapeNodes(nodes, DELETE_ACTION, true);
		}

		public void clear(InkObject ink) {
			ink.updateShapeNodes(null, CLEAR_ALL_ACTION, true);
		}

		public void onLoad(InkObject ink) {
		}
	};

	/**
	 * Action codes for updateShapeNodes and fireStrokesEvent; updateShapeNodes reports a clear to
	 * listeners as DELETE_ACTION.
	 */
	public final static int CLEAR_ALL_ACTION = 0;

	public final static int ADD_ACTION = 1;

	public final static int MODIFIED_ACTION = 2;

	public final static int DELETE_ACTION = 3;

	private final static String TAG = "InkObject";

	private final static boolean DEBUG = false;

	private static int sCounter;

	/**
	 * Replaced as a whole on every rebuild and set to null by dispose, so callers must not hold on
	 * to an old root.
	 */
	protected RootGraphicsNode mGVTTree;

	private Updator updator = null;

	private List<GVTSwitchListener> gvtSwitchListeners = null;

	public InkObject() {
		init();
	}

	public Updator getUpdator() {
		// A null updator means the default one, so getUpdator never returns null and
		// setUpdator(null) restores the default.
		if (updator == null) {
			return myUpdator;
		}
		return updator;
	}

	public void setUpdator(Updator updator) {
		synchronized (this) {
			this.updator = updator;
		}
	}

	private void fireSwitchStarted() {
		// The list is iterated directly, so a listener must not add or remove listeners inside a
		// callback.
		if (gvtSwitchListeners != null) {
			for (GVTSwitchListener listener : gvtSwitchListeners) {
				listener.onSwitchStarted();
			}
		}
	}

	private void fireSwitchCompleted() {
		if (gvtSwitchListeners != null) {
			for (GVTSwitchListener listener : gvtSwitchListeners) {
				listener.onSwitchCompleted();
			}
		}
	}

	public void addGVTSwitchListener(GVTSwitchListener l) {
		// The list is created on first use; adding the same listener twice means it is called
		// twice per event, and remove takes out one entry.
		if (gvtSwitchListeners == null) {
			gvtSwitchListeners = new ArrayList<GVTSwitchListener>();
		}
		gvtSwitchListeners.add(l);
	}

	public void removeGVTSwitchListener(GVTSwitchListener l) {
		if (gvtSwitchListeners != null) {
			gvtSwitchListeners.remove(l);
		}
	}

	protected GVTBuilder mBuilder;

	protected BridgeContext mBridgeContext;

	protected boolean modified = false;

	private PageNode pageNode = null;

	private int dataFormat = EOXML;

	private boolean storeSupported = true;

	/**
	 * Called from the constructor. It makes a new builder and a new writable bridge context bound
	 * to this ink, then resetDocument builds a blank document. On the first call there is no tree
	 * yet, so that document is 0 by 0.
	 */
	public void init() {
		mBuilder = new GVTBuilder();
		mBridgeContext = new BridgeContext();
		mBridgeContext.setReadOnly(false);

		mBridgeContext.setBridgeExtension(new InkBridgeExtension());
		mBridgeContext.setInk(this);
		modified = false;
		resetDocument();
	}

	public RootGraphicsNode getGVTTree() {
		return mGVTTree;
	}

	public BridgeContext getBridgeContext() {
		return mBridgeContext;
	}

	public TextLayerNode getTextLayerNode() {
		return mBridgeContext != null ? mBridgeContext.getTextLayerNode() : null;
	}

	public void setTextLayerNode(TextLayerNode textLayerNode) {
		if (mBridgeContext != null) {
			mBridgeContext.setTextLayerNode(textLayerNode);
		}
	}

	public void addStrokesAtRect(Strokes strokes, RectF rect) {
		throw new NotImplementedException();
	}

	public Strokes createStrokes() {
		return new StrokesImpl(this);
	}

	public Strokes createStrokes(int[] ids) {
		// Returns null once disposed. Each stroke is checked against every entry of ids, so the
		// cost is strokes times ids. The result follows the context's stroke order, not the order
		// of ids. Unknown ids are skipped, and the break means a repeated id still adds its stroke
		// only once.
		if (mBridgeContext == null) {
			return null;
		}
		ArrayList<Stroke> list = new ArrayList<Stroke>();
		synchronized (this) {
			for (Stroke stroke : mBridgeContext.getAllStrokeNodes()) {
				int id = stroke.getId();
				for (int i = 0; i < ids.length; i++) {
					if (id == ids[i]) {
						list.add(stroke);
						break;
					}
				}
			}
		}
		return new StrokesImpl(this, list);
	}

	private StrokesEventListener strokesEventListener;

	public void deleteStroke(Stroke stroke) {
		// Uses the shared nodeBuffer, so the stroke goes through the updator as a one-element
		// collection that the next buffered call will clear.
		nodeBuffer.clear();
		nodeBuffer.add((GraphicsNode) stroke);
		getUpdator().removeNodes(InkObject.this, nodeBuffer);
	}

	public void deleteStrokes() {
		// getStrokes is null until a tree is ready, and then nothing is deleted.
		Strokes strokes = getStrokes();
		if (strokes != null) {
			deleteStrokes(strokes);
		}
	}

	/**
	 * Each stroke's points are mapped into global coordinates by its global transform; mapPoints
	 * rewrites the array returned by getPoints in place. Every stroke in the context must be a
	 * StrokeImpl.
	 */
	public List<float[]> getAllStrokePoints() {
		ArrayList<Stroke> allStrokes = mBridgeContext.getAllStrokeNodes();
		List<float[]> result = new ArrayList<float[]>();
		for (Stroke s : allStrokes) {
			StrokeImpl si = (StrokeImpl) s;
			float[] points = si.getPoints();
			Matrix mat = si.getGlobalTransform(false);
			if (null != mat) {
				mat.mapPoints(points);
			}
			result.add(points);
		}
		return result;
	}

	public void deleteStrokes(Strokes strokes) {
		// Copies into a fresh list instead of nodeBuffer, so the given Strokes collection itself
		// is not handed to the updator.
		ArrayList<GraphicsNode> list = new ArrayList<GraphicsNode>();
		for (Stroke stroke : strokes.getStrokeData()) {
			list.add((GraphicsNode) stroke);
		}
		getUpdator().removeNodes(InkObject.this, list);
	}

	/**
	 * Never returns null: with no tree, or when the tree reports no bounds, the result is an empty
	 * RectF at the origin.
	 */
	public RectF getBoundingBox() {
		RectF rect = null;
		synchronized (this) {
			if (mGVTTree != null) {
				rect = mGVTTree.getGlobalBounds();
			}
		}
		if (rect == null) {
			rect = new RectF();
		}
		return rect;
	}

	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	/**
	 * Drops the tree, builders and context under the lock. Because mBuilder becomes null,
	 * newDocument does nothing afterwards, so this ink cannot get a new document unless init is
	 * called again.
	 */
	public void dispose() {
		synchronized (this) {
			if (mBridgeContext != null) {
				mBridgeContext.reset();
				mBridgeContext = null;
			}
			documentBuilder = null;
			mBuilder = null;
			mGVTTree = null;
			pageNode = null;
			updatedStrokes.getStrokeData().clear();
			nodeBuffer.clear();
			contentSources.clear();
		}
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Rebuilds the tree from the given document. Unlike parse, it does not renumber strokes,
	 * reapply the store flag or call onLoad.
	 */
	public void setDocument(Document document) {
		fireSwitchStarted();
		mGVTTree = mBuilder.build(mBridgeContext, document);
		fireSwitchCompleted();
	}

	/**
	 * Besides making save(int) refuse to run when false, this sets node notifications on every
	 * graphics node in the context; parse calls it again after each rebuild so the new nodes get
	 * the same setting.
	 */
	public void setStoreSupported(boolean supported) {
		storeSupported = supported;
		if (mBridgeContext != null) {
			for (GraphicsNode node : mBridgeContext.getAllGraphicNodes()) {
				node.setNotifyEnable(supported);
			}
		}
	}


	public boolean isModified() {
		return modified;
	}

	/**
	 * True when there is no tree, no SVG node, or the SVG node counts zero leaf nodes.
	 */
	public boolean isEmpty() {
		return (mGVTTree == null || mGVTTree.getSVGNode() == null || mGVTTree.getSVGNode().countLeafNodes() == 0);
	}

	public void load(EoxmlReader reader) throws IOException, SAXException, DataFormatException {
		// parse(reader) does not rethrow SAX errors, so a malformed stream leaves an empty
		// document; the null region then invalidates the whole tree.
		synchronized (this) {
			parse(reader);
		}
		invalidate(null);
	}

	public byte[] save() throws IOException {
		return save(1);
	}

	public byte[] save(int format) throws IOException {
		// Bit 0 selects the hand format: format 3 still serializes, while format 2 throws
		// NotImplementedException. When storing is turned off, every format throws a
		// RuntimeException first.
		if (!storeSupported) {
			throw new RuntimeException("mStoreSupported = false, can't save.");
		}
		if ((format & 1) == 1) {
			// hand
			synchronized (this) {
				return serialize();
			}
		}
		throw new NotImplementedException();
	}

	public void save(EoxmlWriter writer) throws IOException {
		save(writer, mBridgeContext.getDocument());
	}

	public void save(EoxmlWriter writer, Document doc) throws IOException {
		// Writes any given Document with the current builder while the lock is held; the elapsed
		// time is logged.
		synchronized (this) {
			long start = SystemClock.elapsedRealtime();
			getDocumentBuilder().write(writer, doc);
			Log.v(TAG, "serialize:" + (SystemClock.elapsedRealtime() - start) + "ms");
		}
	}

	/**
	 * 获取SVG格式数据
	 */
	public String exportSVG() {
		throw new NotImplementedException();
	}

	public Bitmap exportBitmap() {
		return exportBitmap(getBoundingBox());
	}

	public Bitmap exportBitmap(RectF region) {
		return exportBitmap(region, 1, 1);
	}

	public Bitmap exportBitmap(int maxWidth, int maxHeight) {
		RectF bounds = getBoundingBox();
		// Scales are picked so the bounding box fills maxWidth x maxHeight. An empty box is
		// exported at scale 1 instead, since dividing by its zero size would give an infinite scale.
		if (bounds.isEmpty()) {
			return exportBitmap(bounds);
		}
		return exportBitmap(bounds, maxWidth / bounds.width(), maxHeight / bounds.height());
	}

	public Bitmap exportBitmap(RectF region, float scaleX, float scaleY) {
		// The output gets one extra pixel before rounding: a 100x50 region at scale 2 gives
		// round(201) by round(101), that is 201x101.
		int width = Math.round(region.width() * scaleX + 1);
		int height = Math.round(region.height() * scaleY + 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		mGVTTree.invalidate(region);
		// Up to 2048 pixels on each side, the tree is painted once straight into the output
		// bitmap.
		if (width <= 2048 && height <= 2048) {
			canvas.translate(-region.left, -region.top);
			canvas.scale(scaleX, scaleY, region.left, region.top);
			synchronized (this) {
				mGVTTree.paint(canvas);
			}
			return bitmap;
		}
		// Larger outputs are painted in tiles: an axis over 2048 gets 1024-pixel tiles, and the
		// other axis stays whole. A 3000x1500 output starts with 1024x1500 tiles.
		int partWidth = width > 2048 ? 1024 : width;
		int partHeight = height > 2048 ? 1024 : height;
		for (; ; ) {
			try {
				Bitmap partBitmap = Bitmap.createBitmap(partWidth, partHeight, Bitmap.Config.ARGB_8888);
				Canvas partCanvas = new Canvas(partBitmap);
				partCanvas.translate(-region.left, -region.top);
				partCanvas.scale(scaleX, scaleY, region.left, region.top);
				for (int partX = 0; partX < width; partX += partWidth) {
					for (int partY = 0; partY < height; partY += partHeight) {
						partCanvas.save();
						// The scale is already applied, so dividing by it turns the tile's pixel
						// offset into region units; with scaleX 2, the tile at partX 1024 shifts
						// the content by 512 units.
						partCanvas.translate(-partX / scaleX, -partY / scaleY);
						synchronized (this) {
							mGVTTree.paint(partCanvas);
						}
						partCanvas.restore();
						canvas.drawBitmap(partBitmap, partX, partY, null);
						// The tile is cleared after being copied, so strokes from one tile do not
						// show through into the next.
						partCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
					}
				}
				break;
			} catch (OutOfMemoryError error) {
				if (partWidth > partHeight) {
					partWidth = partWidth / 2;
				} else {
					partHeight = partHeight / 2;
				}
				if (partWidth < 100 && partHeight < 100) {
					throw error;
				}
			}
		}
		return bitmap;
	}

	public Bitmap exportBitmap(Strokes strokes, int padding) {
		// The strokes' box grows by padding on every side, so the bitmap is about
		// width+2*padding+1 by height+2*padding+1. Only the given strokes are painted, at scale 1
		// and without the lock, and each must be a StrokeNode.
		RectF region = strokes.getBoundingBox();
		region.left = region.left - padding;
		region.right = region.right + padding;
		region.top = region.top - padding;
		region.bottom = region.bottom + padding;
		int width = Math.round(region.width() + 1);
		int height = Math.round(region.height()) + 1;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-region.left, -region.top);
		for (Stroke stroke : strokes.getStrokeData()) {
			((StrokeNode) stroke).paint(canvas);
		}
		return bitmap;
	}

	public StrokesEventListener getStrokesEventListener() {
		return strokesEventListener;
	}

	public void setStrokesEventListener(StrokesEventListener listener) {
		strokesEventListener = listener;
	}

	public Strokes getStrokes() {
		// Returns null until a tree with an SVG node exists; after that it wraps the context's
		// stroke list.
		if (!isReady()) {
			return null;
		}
		ArrayList<Stroke> list = mBridgeContext.getAllStrokeNodes();
		return new StrokesImpl(this, list);
	}

	public StrokesGroup getStrokesStructure() {
		throw new NotImplementedException();
	}

	public String exportText() {
		// Text spans come out in child order. A span whose start y is not Helper.equals (tolerance
		// 2) to the previous span's end y begins a new line, and preEnd.x is reset to the layer's
		// left edge, so its indent counts from that edge. The gap becomes (gap / fontSize) spaces:
		// with fontSize 20, a 65-unit gap gives 3 spaces, and a gap of -25 gives -1, so no spaces.
		StringBuffer sb = new StringBuffer();
		TextLayerNode textLayerNode = getTextLayerNode();
		if (textLayerNode != null) {
			PointF preEnd = null;
			float fontSize = textLayerNode.getFontSize();
			RectF bounds = textLayerNode.getPrimitiveBounds();
			for (GraphicsNode node : (Collection<? extends GraphicsNode>) textLayerNode.getChildren()) {
				if (node instanceof SpannedTextNode) {
					SpannedTextNode textNode = (SpannedTextNode) node;
					PointF start = textNode.getTextStartLeftBottom();
					if (preEnd != null && !Helper.equals(preEnd.y, start.y, 2)) {
						sb.append('\n');
						preEnd.x = bounds.left;
					}
					int space = preEnd != null ? (int) ((start.x - preEnd.x) / fontSize) : 0;
					for (int i = 0; i < space; i++) {
						sb.append(' ');
					}
					sb.append(textNode.getSpannedText().toString());
					preEnd = textNode.getTextEndLeftBottom();
					preEnd.x = Math.max(preEnd.x, bounds.left);
				}
			}
		}
		// Text boxes (node type 2) directly under the SVG node follow all text-layer spans, each
		// preceded by two newlines.
		for (GraphicsNode node : (Collection<? extends GraphicsNode>) getGVTTree().getSVGNode().getChildren()) {
			// node type 2: text box
			if (node.getNodeType() == 2) {
				sb.append("\n\n" + ((TextBoxNode) node).getTextContent().mContent);   //TODO: 不应假定有换行
			}
		}
		return sb.toString();
	}

	public Ink extractStrokes(Strokes strokes, int flags) {
		throw new NotImplementedException();
	}

	public Ink extractStrokes(RectF region, int flags) {
		throw new NotImplementedException();
	}

	public void newDocument(float width, float height) {
		// Does nothing after dispose, because mBuilder is then null.
		if (mBuilder != null) {
			synchronized (this) {
				Document tree = getDocumentBuilder().newDocument();
				fireSwitchStarted();
				mGVTTree = mBuilder.buildBlank(mBridgeContext, tree, width, height);
				fireSwitchCompleted();
			}
		}
	}

	public void setDocumentRectF(RectF documentRect) {
		synchronized (this) {
			if (mGVTTree != null) {
				mGVTTree.getSVGNode().setDocumentRect(documentRect);
			}
		}
	}

	public RectF getDocumentRectF() {
		return mGVTTree != null ? mGVTTree.getSVGNode().getDocumentRect() : null;
	}

	public void parse(EoxmlReader reader) throws IOException, SAXException, DataFormatException {
		parse(reader, false);
	}

	public void parse(EoxmlReader reader, boolean rethrow) throws IOException, SAXException, DataFormatException {
		// A null reader throws NullPointerException before anything changes.
		if (reader == null) {
			throw new NullPointerException();
		}
		synchronized (this) {
			long start = SystemClock.elapsedRealtime();
			DocumentBuilder builder = getDocumentBuilder();
			Document tree = null;
			try {
				tree = builder.parse(reader);
			} catch (SAXException e) {
				e.printStackTrace();
				if (rethrow) {
					throw e;
				}
			}
			if (tree == null) {
				tree = builder.newDocument();
			}
			fireSwitchStarted();
			mGVTTree = mBuilder.build(mBridgeContext, tree);
			fireSwitchCompleted();
			if (mBridgeContext != null) {
				setStoreSupported(storeSupported);
			}
			Log.v(TAG, "parse: " + (SystemClock.elapsedRealtime() - start) + "ms");
		}
		// Stroke renumbering and onLoad run after the lock is released, on the newly built tree.
		renumberStrokes();
		getUpdator().onLoad(this);
	}

	/**
	 * Unlike the reader variant, any SAX, I/O or format error here falls back to an empty
	 * document, so a failed parse still replaces the tree and fires the switch listeners.
	 */
	public void parse(byte[] content) {
		if (content == null) {
			throw new NullPointerException();
		}
		synchronized (this) {
			long start = SystemClock.elapsedRealtime();
			DocumentBuilder builder = getDocumentBuilder();
			Document tree = null;
			try {
				tree = builder.parse(content);
			} catch (SAXException e) {
				tree = builder.newDocument();
				e.printStackTrace();
			} catch (IOException e) {
				tree = builder.newDocument();
				e.printStackTrace();
			} catch (DataFormatException e) {
				tree = builder.newDocument();
				e.printStackTrace();
			}
			fireSwitchStarted();
			mGVTTree = mBuilder.build(mBridgeContext, tree);
			fireSwitchCompleted();
			if (mBridgeContext != null) {
				setStoreSupported(storeSupported);
			}
			Log.v(TAG, "parse: " + (SystemClock.elapsedRealtime() - start) + "ms");
		}
		renumberStrokes();
		getUpdator().onLoad(this);
	}

	/**
	 * Takes no lock itself; save(int) calls it while holding the lock.
	 */
	public byte[] serialize() throws IOException {
		long start = SystemClock.elapsedRealtime();
		DocumentBuilder builder = getDocumentBuilder();
		byte[] bytes = builder.write(mBridgeContext.getDocument());
		Log.v(TAG, "serialize:" + (SystemClock.elapsedRealtime() - start) + "ms");
		return bytes;
	}

	public boolean isReady() {
		return mGVTTree != null && mGVTTree.getSVGNode() != null;
	}

	/**
	 * Unlike isEmpty, this needs a built tree and asks the SVG node directly.
	 */
	public boolean isDocumentEmpty() {
		return mGVTTree.getSVGNode().isEmpty();
	}

	private DocumentBuilder documentBuilder;

	/**
	 * The builder is created lazily and cached. setDataFormat drops it, so a format change takes
	 * effect on the next call. Format YOISF always throws.
	 */
	public DocumentBuilder getDocumentBuilder() {
		if (documentBuilder == null) {
			// YOISF has no builder
			if (dataFormat == YOISF) {
				throw new NotImplementedException();
			}
			documentBuilder = new HandDocumentBuilder();
		}
		return documentBuilder;
	}


	public boolean exist(GraphicsNode node) {
		// True when the bridge context maps the node to a document element.
		return mBridgeContext.getElement(node) != null;
	}

	public void invalidate(RectF region) {
		if (mGVTTree != null) {
			mGVTTree.invalidate(region);
		}
	}

	public void updateShapeNode(GraphicsNode node, int action) {
		updateShapeNode(node, action, true);
	}

	public void updateShapeNode(GraphicsNode node, int action, boolean fireStrokesEvent) {
		// Goes through the shared nodeBuffer as a one-element collection.
		nodeBuffer.clear();
		nodeBuffer.add(node);
		updateShapeNodes(nodeBuffer, action, fireStrokesEvent);
	}

	public void updateShapeNodes(Collection<GraphicsNode> nodes, int action) {
		updateShapeNodes(nodes, action, true);
	}

	/**
	 * The same instance is handed to the listener on every update and cleared at the start of the
	 * next one, so a listener that keeps the strokes must copy them.
	 */
	private final StrokesImpl updatedStrokes = new StrokesImpl(this);

	public void updateShapeNodes(Collection<GraphicsNode> nodes, int action, boolean fireStrokesEvent) {
		// No tree or context, or a non-clear action with a null or empty collection, returns
		// silently with nothing marked modified.
		if (mGVTTree == null || mBridgeContext == null
				|| (action != CLEAR_ALL_ACTION && (nodes == null || nodes.size() < 1))) {
			return;
		}
		Strokes strokes = null;
		switch (action) {
			case CLEAR_ALL_ACTION:
				// The strokes and bounds are captured before resetDocument replaces the tree with
				// a blank one of the same size. The old bounds are then invalidated on the new
				// tree, and the captured strokes are reported as deleted.
				strokes = getStrokes();
				RectF bounds = getBoundingBox();
				resetDocument();
				mGVTTree.invalidate(bounds);
				action = DELETE_ACTION;
				break;
			case ADD_ACTION:
			case MODIFIED_ACTION:
			case DELETE_ACTION:
				// node status: 1 add, 2 modified, 3 delete
				int status;
				if (action == DELETE_ACTION) {
					status = 3;
				} else {
					status = action == ADD_ACTION ? 1 : 2;
				}
				updatedStrokes.getStrokeData().clear();
				// Every node gets the status and is applied, but only StrokeImpl nodes are
				// collected for the event, and only when events are wanted.
				for (GraphicsNode node : nodes) {
					if (fireStrokesEvent && node instanceof StrokeImpl) {
						updatedStrokes.getStrokeData().add((Stroke) node);
					}
					node.mStatus = status;
					applyNodeStatus(node);
				}
				strokes = updatedStrokes;
				break;
			default:
				throw new RuntimeException("update ShapeNode fail,error action = " + action);
		}
		// Any accepted action marks the ink modified, including a clear of an already empty
		// document.
		setModified(true);
		if (fireStrokesEvent && strokes != null) {
			fireStrokesEvent(strokes, action);
		}
	}

	/**
	 * New nodes go to pageNode when it is set. Otherwise text spans go to the text layer and every
	 * other node goes to the SVG root.
	 */
	private CompositeGraphicsNode findParentNode(GraphicsNode node) {
		if (pageNode != null) {
			return pageNode;
		}
		if (node instanceof SpannedTextNode) {
			return getTextLayerNode();
		}
		return mGVTTree.getSVGNode();
	}

	private final ArrayList<GraphicsNode> nodeBuffer = new ArrayList<GraphicsNode>();

	private int strokeIdCounter = 0;

	/**
	 * A stroke without an id (-1) gets the next counter value, so with the counter at 7 it becomes
	 * 8. Nodes being added take their parent from findParentNode, and all others use their current
	 * parent.
	 */
	private void applyNodeStatus(GraphicsNode node) {
		if (node instanceof StrokeNode) {
			StrokeNode sn = (StrokeNode) node;
			if (sn.getId() == -1) {
				sn.setId(++strokeIdCounter);   //后添加的Id大
			}
		}
		// status: 0 normal, 1 add, 2 modified, 3 delete, 4 recycled
		CompositeGraphicsNode parentNode = node.mStatus == 1 ?
				findParentNode(node) : node.getParent();
		switch (node.mStatus) {
			case 1:
				// Bottom-flagged nodes are inserted at index 0 and other nodes are appended. A
				// composite also tells its children that the structure changed, and its status
				// then returns to 0.
				if (node.getBottomFlag()) {
					parentNode.add(0, node);
				} else {
					parentNode.add(node);
				}
				if (node instanceof CompositeGraphicsNode) {
					((CompositeGraphicsNode) node).fireChildsStructureChange();
				}
				node.invalidate();
				node.mStatus = 0;
				break;
			case 2:
				// On modification a bottom-flagged node is taken out and put back at index 0.
				// Other nodes are passed to moveToBack and invalidated, except node type 8, which
				// is only invalidated.
				if (node.getBottomFlag()) {
					parentNode.remove(node);
					parentNode.add(0, node);
				} else if (node.getNodeType() != 8) {
					parentNode.moveToBack(node);
					node.invalidate();
				} else {
					node.invalidate();
				}
				node.mStatus = 0;
				break;
			case 3:
				// The node is invalidated while it is still attached to its parent and then
				// removed. A node with no parent is skipped, and either way its status becomes 4.
				if (parentNode != null) {
					node.invalidate();
					parentNode.remove(node);
				}
				node.mStatus = 4;
				break;
			default:
				break;
		}
	}

	public void clear() {
		// Runs the updator's clear under the lock; the default updator resets the document and
		// reports the old strokes as deleted.
		synchronized (this) {
			getUpdator().clear(this);
		}
	}

	public void insertImage(Bitmap bitmap, RectF position) {
		insertImage(bitmap, position, true);
	}

	/**
	 * Goes through the updator as an add, so with the default updator the image is appended on top
	 * of the existing content.
	 */
	public void insertImage(Bitmap bitmap, RectF position, boolean editable) {
		ImageNode node = new ImageNode();
		node.setBitmap(bitmap);
		node.setPosition(position);
		node.setEditable(editable);
		nodeBuffer.clear();
		nodeBuffer.add(node);
		getUpdator().addNodes(InkObject.this, nodeBuffer);
	}

	public void insertImage2Bottom(Bitmap bitmap, RectF position) {
		insertImage2Bottom(bitmap, position, true);
	}

	/**
	 * The bottom flag makes applyNodeStatus insert the image at index 0, and put it back there
	 * whenever it is modified.
	 */
	public void insertImage2Bottom(Bitmap bitmap, RectF position, boolean editable) {
		ImageNode node = new ImageNode();
		node.setBitmap(bitmap);
		node.setPosition(position);
		node.setEditable(editable);
		node.setBottomFlag(true);
		nodeBuffer.clear();
		nodeBuffer.add(node);
		getUpdator().addNodes(InkObject.this, nodeBuffer);
	}

	/**
	 * For non-empty text the outline comes from a LayoutUtil layout at size 20, wrapped to the box
	 * width rounded up; null or empty text leaves the node with no shape set.
	 */
	public void insertTextBox(String text, RectF position) {
		TextBoxNode node = new TextBoxNode();
		TextBoxNode.TextContent tc = new TextBoxNode.TextContent();
		tc.mContent = text;
		tc.setEditArea(position);
		node.setTextContent(tc);
		if (text != null && text.length() > 0) {
			int width = (int) Math.ceil(position.width());
			node.setShape(LayoutUtil.getTextOutline(LayoutUtil.makeLayout(text, 20.0f, width, 1.1f, 0.0f, false),
					position.left, position.top, (int) position.top));
		}
		nodeBuffer.clear();
		nodeBuffer.add(node);
		getUpdator().addNodes(InkObject.this, nodeBuffer);
	}

	public void fireStrokesEvent(Strokes strokes, int action) {
		// Nothing is sent without a listener or for an empty set. The ids array is parallel to
		// getStrokeData, so ids[i] is the id of stroke i.
		if (strokesEventListener == null || strokes.getStrokeData().size() <= 0) {
			return;
		}
		List<Stroke> strokeData = strokes.getStrokeData();
		int[] ids = new int[strokeData.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = strokeData.get(i).getId();
		}
		switch (action) {
			// CLEAR_ALL_ACTION sends no callback; updateShapeNodes reports a clear as
			// DELETE_ACTION instead.
			case CLEAR_ALL_ACTION:
				break;
			case ADD_ACTION:
				strokesEventListener.onStrokesAdded(strokes, ids);
				break;
			case MODIFIED_ACTION:
				strokesEventListener.onStrokesModified(strokes, ids);
				break;
			case DELETE_ACTION:
				strokesEventListener.onStrokesDeleted(strokes, ids);
				break;
		}
	}

	/**
	 * Keeps the current document size for the blank document, or 0 by 0 when there is no tree yet.
	 */
	private void resetDocument() {
		float width = 0;
		float height = 0;
		if (mGVTTree != null) {
			RectF documentRect = mGVTTree.getSVGNode().getDocumentRect();
			width = documentRect.width();
			height = documentRect.height();
		}
		newDocument(width, height);
	}

	/**
	 * First pass sets the counter to the highest id and notes any -1 ids; second pass numbers the
	 * -1 strokes in list order. With ids 3, -1, 5, -1, the counter becomes 5 and the two
	 * unnumbered strokes get 6 and 7, and the ink is marked modified.
	 */
	private void renumberStrokes() {
		ArrayList<Stroke> strokes = mBridgeContext.getAllStrokeNodes();
		boolean maybeExist = false;
		strokeIdCounter = 0;
		for (Stroke stroke : strokes) {
			int id = stroke.getId();
			if (id > strokeIdCounter) {
				strokeIdCounter = id;
			} else if (id == -1) {  //TODO: 优化，保存时插入Id，避免解析时遍历
				maybeExist = true;
				modified = true;
			}
		}
		if (maybeExist) {
			for (Stroke stroke : strokes) {
				if (stroke.getId() == -1) {
					((StrokeNode) stroke).setId(++strokeIdCounter);   //后添加的Id大
					modified = true;
				}
			}
		}
	}

	public byte[] saveByPages(RectF[] rect) {
		Hashtable<RectF, PageNode> pageTable = new Hashtable<RectF, PageNode>();
		List<StrokeNode> strokeNodes = new ArrayList<StrokeNode>();
		// The rects are sorted in place in the caller's array; the binary searches below choose
		// their half by comparing tops.
		Arrays.sort(rect, Helper.getRectComparator(3));
		synchronized (this) {
			CompositeGraphicsNode svgNode = mGVTTree.getSVGNode();
			// The SVG children are walked from last to first, so removing an empty page by index
			// does not shift the children not yet visited.
			for (int i = svgNode.size() - 1; i >= 0; i--) {
				GraphicsNode node = (GraphicsNode) svgNode.get(i);
				if (node instanceof PageNode) {
					PageNode page = (PageNode) node;
					RectF pageRect = page.getPageRect();
					if (!page.isEmpty()) {
						int left = 0;
						int right = rect.length - 1;
						while (left <= right) {
							int mid = (left + right) / 2;
							RectF cur = rect[mid];
							if (Helper.equals(pageRect, cur, 3)) {
								// The page takes the matched rect from the array, so later
								// Hashtable lookups by that rect find it.
								page.setPageRect(rect[mid]);
								pageTable.put(rect[mid], page);
								break;
							} else if (Helper.smaller(pageRect.top, cur.top, 3)) {
								right = mid - 1;
							} else {
								left = mid + 1;
							}
						}
					} else {
						svgNode.remove(i);
					}
				} else if (node instanceof StrokeNode) {
					strokeNodes.add((StrokeNode) node);
				}
			}
			for (StrokeNode stroke : strokeNodes) {
				int left = 0;
				int right = rect.length - 1;
				RectF strokeBounds = stroke.getGlobalBounds();
				while (left <= right) {
					int mid = (left + right) / 2;
					RectF cur = rect[mid];
					// A stroke goes to the first rect the search finds that mostly contains its
					// bounds; a page is created and appended for a rect that has none yet. A
					// stroke matching no rect is left where it is.
					if (Helper.mostlyInArea(cur, strokeBounds)) {
						PageNode page = pageTable.get(cur);
						if (page == null) {
							page = new PageNode();
							page.setPageRect(cur);
							svgNode.add(page);
							pageTable.put(cur, page);
						}
						page.add(stroke);
						break;
					} else if (Helper.smaller(strokeBounds.top, cur.top, 3)) {
						right = mid - 1;
					} else {
						left = mid + 1;
					}
				}
			}
		}
		throw new NotImplementedException();
	}

	public void setDataFormat(int format) {
		// The cached builder is dropped only when the format really changes, so the next
		// getDocumentBuilder makes one for the new format.
		if (dataFormat != format) {
			dataFormat = format;
			documentBuilder = null;
		}
	}

	/**
	 * Each content merged by addContentAtRect is appended here; dispose clears the list.
	 */
	private final ArrayList<InkEx> contentSources = new ArrayList<InkEx>();

	public void addContentAtRect(InkEx content, RectF destRect) {
		// Null or empty content, a null or empty target rect, and this ink itself are ignored. Any
		// other content must be an InkObject that has not been disposed.
		if (content == null || content.isEmpty()
				|| (destRect == null) || destRect.isEmpty()) {
			return;
		}
		if (content == this) {
			return;
		}
		InkObject inkObject = (InkObject) content;
		RootGraphicsNode root = inkObject.getGVTTree();
		if (root == null || root.getSVGNode() == null) {
			throw new RuntimeException("target Ink data is disposed.");
		}
		RectF viewBoxRect = content.getBoundingBox();
		Matrix m = new Matrix();
		// FILL scales each axis on its own: a 100x50 box placed into a 200x200 rect is scaled 2
		// horizontally and 4 vertically.
		m.setRectToRect(viewBoxRect, destRect, Matrix.ScaleToFit.FILL);   //FIXME: 原始Transform?居中显示非FILL?
		ArrayList<GraphicsNode> neededAdd = new ArrayList<GraphicsNode>();
		CompositeGraphicsNode srcSvg = root.getSVGNode();
		for (GraphicsNode node : srcSvg.getChildren()) {
			// node type 0: stroke
			if (node.getNodeType() == 0) {
				StrokeImpl strokeNode = (StrokeImpl) node;
				strokeNode.setInk(this);
				strokeNode.setId(-1);
			}
			// An existing transform is extended by the mapping; a node without one takes the
			// matrix m itself.
			Matrix transform = node.getTransform();
			if (transform == null) {
				transform = m;
			} else {
				transform.postConcat(m);
			}
			node.setTransform(transform);
			neededAdd.add(node);
		}
		if (neededAdd.size() > 0) {
			updateShapeNodes(neededAdd, InkObject.ADD_ACTION);
		}
		contentSources.add(content);
	}

	/**
	 * Content must be an InkObject, and a disposed source throws a RuntimeException. Nodes match
	 * against sourceRect in the source's own coordinates, before any shift.
	 */
	public void addContentAt(InkEx content, RectF sourceRect, int dx, int dy) {
		if (content == null || content.isEmpty()) {
			return;
		}
		InkObject inkObject = (InkObject) content;
		RootGraphicsNode root = inkObject.getGVTTree();
		if (root == null || root.getSVGNode() == null) {
			throw new RuntimeException("target Ink data is disposed.");
		}
		ArrayList<GraphicsNode> neededAdd = new ArrayList<GraphicsNode>();
		// Nodes mostly inside sourceRect, or all nodes when it is null, are removed from the
		// source ink and added here, shifted by dx and dy. The delete runs before the add, so
		// applyNodeStatus removes each node from its old parent while getParent still points
		// there, and the source's listener gets the strokes' ids before they are cleared for
		// applyNodeStatus to give them fresh ids here.
		for (GraphicsNode node : root.getSVGNode().getChildren()) {
			if (sourceRect == null || node.mostlyInArea(sourceRect)) {
				Matrix transform = node.getTransform();
				// A zero offset leaves transforms alone; otherwise a node without a transform gets
				// a new one holding only the shift.
				if (dx != 0 || dy != 0) {
					if (transform == null) {
						transform = new Matrix();
					}
					transform.postTranslate(dx, dy);
					node.setTransform(transform);
				}
				neededAdd.add(node);
			}
		}
		if (neededAdd.size() > 0) {
			inkObject.updateShapeNodes(neededAdd, InkObject.DELETE_ACTION);
			for (GraphicsNode node : neededAdd) {
				// node type 0: stroke
				if (node.getNodeType() == 0) {
					StrokeImpl strokeNode = (StrokeImpl) node;
					strokeNode.setInk(null);
					strokeNode.setId(-1);
				}
			}
			updateShapeNodes(neededAdd, InkObject.ADD_ACTION);
			// Both inks are invalidated in full, since content has left one and arrived in the
			// other.
			inkObject.invalidate(null);
			invalidate(null);
		}
	}

}
