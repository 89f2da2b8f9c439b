/*
 * Builds a graphics node tree from a document through the context's bridges, and can keep the
 * document in step with it. build resets the context, binds the document to a new root, and walks
 * the elements depth-first, so each node is added to its parent before its own children are built.
 * In a context that is not read-only, DocumentUpdater then turns later additions to the tree into
 * new elements through buildElement, and removals into element removals and unbinds through
 * removeElement. The context's element-to-node binding is the shared state that all of these steps
 * read and update.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.widget.inkBrowser.gvt.CanvasGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.RootGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeChangeEvent;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeChangeListener;

/**
 * Builds the graphics node tree of a document through the bridges of the context, and, unless the
 * context is read-only, keeps the document in step with the tree afterwards: a node added to a
 * bound parent gets its element (built by its bridge), a removed node's element goes.
 */
public class GVTBuilder {

	/**
	 * Builds the tree of the document. The tree always has a canvas node as its first child (one
	 * is added, with its element, when the document has none).
	 */
	public RootGraphicsNode build(BridgeContext ctx, Document document) {
		// Resetting first drops the bindings of any earlier build, so the lookups below see only
		// this document.
		ctx.reset();
		ctx.setGVTBuilder(this);
		ctx.setDocument(document);

		RootGraphicsNode root = new RootGraphicsNode();
		ctx.bind(document, root);
		buildChildren(ctx, document, root);

		if (!ctx.isReadOnly()) {
			// The listener is attached before the canvas is inserted so that the insertion, and
			// the element for it, go through it; in a read-only context the added canvas gets no
			// element.
			root.addTreeGraphicsNodeChangeListener(new DocumentUpdater(ctx));
		}
		if (root.isEmpty() || !(root.get(0) instanceof CanvasGraphicsNode)) {
			root.add(0, new CanvasGraphicsNode());
		}
		return root;
	}

	/**
	 * Builds the tree of a document that is new: its canvas is width by height.
	 */
	public RootGraphicsNode buildBlank(BridgeContext ctx, Document document, float width, float height) {
		RootGraphicsNode root = build(ctx, document);
		CanvasGraphicsNode canvas = root.getSVGNode();
		canvas.setDocumentRect(new android.graphics.RectF(0, 0, width, height));
		return root;
	}

	private void buildChildren(BridgeContext ctx, Element parentElement, CompositeGraphicsNode parentNode) {
		int size = parentElement.size();
		// a bridge may take its element out of the parent while it is built
		Element[] elements = new Element[size];
		for (int i = 0; i < size; ++i) {
			elements[i] = parentElement.get(i);
		}
		for (Element e : elements) {
			buildGraphicsNode(ctx, e, parentNode);
		}
	}

	private void buildGraphicsNode(BridgeContext ctx, Element e, CompositeGraphicsNode parentNode) {
		// An element without a graphics-node bridge is skipped together with all of its
		// descendants.
		Bridge bridge = ctx.getBridge(e);
		if (!(bridge instanceof GraphicsNodeBridge)) {
			return;
		}
		GraphicsNodeBridge gnBridge = (GraphicsNodeBridge) bridge;
		GraphicsNode node = gnBridge.createGraphicsNode(ctx, e);
		if (node == null || ctx.getElement(node) == null) {
			// the element made no node, or was dropped while being built
			return;
		}
		// The node is in its parent before its children are built and before buildGraphicsNode
		// runs, so the bridge sees a complete subtree.
		parentNode.add(node);
		if (gnBridge.isComposite() && node instanceof CompositeGraphicsNode) {
			buildChildren(ctx, e, (CompositeGraphicsNode) node);
		}
		gnBridge.buildGraphicsNode(ctx, e, node);
	}

	/**
	 * Makes and binds the element of a node added to the tree, then those of its children.
	 */
	static void buildElement(BridgeContext ctx, GraphicsNode node) {
		// A node that is already bound, such as one built from the document, is left alone; this
		// also stops a second addition event from making a second element.
		if (ctx.getElement(node) != null) {
			return;
		}
		CompositeGraphicsNode parent = node.getParent();
		Element parentElement = parent == null ? null : ctx.getElement(parent);
		Bridge bridge = ctx.getBridge(node);
		// A node whose parent has no element gets no element, and neither do its children.
		if (parentElement == null || !(bridge instanceof GraphicsNodeBridge)) {
			return;
		}
		GraphicsNodeBridge gnBridge = (GraphicsNodeBridge) bridge;
		Element e = ctx.getDocument().createElement(bridge.getLocalName());
		gnBridge.buildElement(ctx, node, e);

		// the element goes before the element of the next bound sibling
		int position = parentElement.size();
		// Example: parent nodes [A, B, C], with B added and C bound to the element at index 3 of
		// the parent element; B's element goes to index 3, just before C's. With no bound sibling
		// after B, it is appended.
		for (int i = parent.indexOf(node) + 1; i < parent.size(); ++i) {
			Element next = ctx.getElement((GraphicsNode) parent.get(i));
			if (next != null && next.getParent() == parentElement) {
				position = indexOf(parentElement, next);
				break;
			}
		}
		parentElement.add(position, e);
		ctx.bind(e, node);
		// Only bridges of this base can take mutation events, so other bridges do not write later
		// changes back.
		if (gnBridge instanceof AbstractGraphicsNodeBridge) {
			node.setMutationEventListener((AbstractGraphicsNodeBridge) gnBridge);
		}
		if (node instanceof CompositeGraphicsNode) {
			CompositeGraphicsNode composite = (CompositeGraphicsNode) node;
			// The children come after the node is bound, so each of them finds this node's element
			// as its parent.
			for (int i = 0; i < composite.size(); ++i) {
				buildElement(ctx, (GraphicsNode) composite.get(i));
			}
		}
	}

	/**
	 * Takes the element of a removed node out of the document, and unbinds it and those of the
	 * node's children.
	 */
	static void removeElement(BridgeContext ctx, GraphicsNode node) {
		Element e = ctx.getElement(node);
		if (e == null) {
			return;
		}
		if (node instanceof CompositeGraphicsNode) {
			CompositeGraphicsNode composite = (CompositeGraphicsNode) node;
			for (int i = 0; i < composite.size(); ++i) {
				// The children's elements stay inside e and leave the document with it; they only
				// need unbinding.
				unbind(ctx, (GraphicsNode) composite.get(i));
			}
		}
		Element parentElement = e.getParent();
		if (parentElement != null) {
			parentElement.remove(e);
		}
		ctx.unbind(e);
	}

	/**
	 * Children are unbound before their parent, down to the leaves.
	 */
	private static void unbind(BridgeContext ctx, GraphicsNode node) {
		if (node instanceof CompositeGraphicsNode) {
			CompositeGraphicsNode composite = (CompositeGraphicsNode) node;
			for (int i = 0; i < composite.size(); ++i) {
				unbind(ctx, (GraphicsNode) composite.get(i));
			}
		}
		Element e = ctx.getElement(node);
		if (e != null) {
			ctx.unbind(e);
		}
	}

	private static int indexOf(Element parent, Element child) {
		for (int i = 0; i < parent.size(); ++i) {
			// Compares identity, not equality; a missing child gives the size, which makes the
			// caller append.
			if (parent.get(i) == child) {
				return i;
			}
		}
		return parent.size();
	}

	/**
	 * Follows the additions and removals of the tree into the document.
	 */
	private static class DocumentUpdater implements GraphicsNodeChangeListener {
		private final BridgeContext ctx;

		DocumentUpdater(BridgeContext ctx) {
			this.ctx = ctx;
		}

		public void changeStarted(GraphicsNodeChangeEvent event) {
		}

		/**
		 * Only additions and removals change the document; other event types, and events without a
		 * source, are ignored.
		 */
		public void changeCompleted(GraphicsNodeChangeEvent event) {
			GraphicsNode node = event.getChangeSrc();
			if (node == null) {
				return;
			}
			if (event.getType() == MutationEvent.ADDITION) {
				buildElement(ctx, node);
			} else if (event.getType() == MutationEvent.REMOVAL) {
				removeElement(ctx, node);
			}
		}
	}
}
