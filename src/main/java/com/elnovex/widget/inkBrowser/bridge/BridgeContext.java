/*
 * Keeps a two-way mapping between DOM elements and graphics nodes, plus registries of bridges
 * looked up by element name or by node type. bind and unbind keep elementNodeMap, nodeElementMap
 * and the stroke list in step, and the first bind creates the two maps. putBridge registers one
 * bridge under both keys. getBridge by name asks the extension to register its tags when no
 * registry exists yet, and in the dynamic state it returns a fresh instance of the registered
 * bridge. Setting the document also asks the extension to register its tags.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.TextLayerNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class BridgeContext {
	/**
	 * STATIC, EDIT and DYNAMIC are 0, 1 and 2. READONLY and INTERACTIVE reuse 0 and 1, so the same
	 * numbers serve both the dynamic and the read-only state.
	 */
	public static final int STATIC = 0;
	public static final int EDIT = STATIC+1;
	public static final int DYNAMIC = STATIC+2;
	
	public static final int READONLY = STATIC;
	public static final int INTERACTIVE = EDIT;
	
	Ink ink;
	protected Document document;
	protected GVTBuilder gvtBuilder;
	protected HashMap<Element, GraphicsNode> elementNodeMap;
	protected HashMap<GraphicsNode, Element> nodeElementMap;
	protected HashMap<Integer, Bridge> elementBridgeMap;
	protected HashMap<Integer, Bridge> nodeBridgeMap;
	private int dynamicState = STATIC;
	private int readOnlyState = READONLY;

	/**
	 * Holds each bound node that is a Stroke, in bind order; binding the same node twice adds it
	 * twice.
	 */
	ArrayList<Stroke> strokeNodes = new ArrayList<Stroke>();
	public ArrayList<Stroke> getAllStrokeNodes() {
		return strokeNodes;
	}

	private TextLayerNode textLayerNode = null;
	public TextLayerNode getTextLayerNode() {
		return textLayerNode;
	}

	public void setTextLayerNode(TextLayerNode textLayerNode) {
		this.textLayerNode = textLayerNode;
	}
	
	public void setInk(Ink ink) {
		this.ink = ink;
	}
	
	public Ink getInk() {
		return ink;
	}
	
	/**
	 * Empties both maps and the stroke list but keeps the map objects and bridge registries, and
	 * drops the text layer node.
	 */
	public void reset() {
		if(nodeElementMap != null || elementNodeMap != null) {
			nodeElementMap.clear();
			elementNodeMap.clear();
			strokeNodes.clear();
		}
		textLayerNode = null;
	}
	
	public Document getDocument() {
		return document;
	}
	
	protected void setDocument(Document document) {
		this.document = document;
		registerExtensionTags();
	}
	
	public GVTBuilder getGVTBuilder() {
		return this.gvtBuilder;
	}
	
	protected void setGVTBuilder(GVTBuilder gvtBuilder) {
		this.gvtBuilder = gvtBuilder;
	}
	
	public boolean isDynamic() {
		return dynamicState == DYNAMIC;
	}
	
	/**
	 * INTERACTIVE and DYNAMIC both count as interactive; only DYNAMIC counts as dynamic.
	 */
	public boolean isInteractive() {
		return dynamicState != STATIC;
	}
	
	public void setDynamicState(int state) {
		this.dynamicState = state;
	}
	
	public void setDynamic(boolean flag) {
		if(flag) {
			setDynamicState(DYNAMIC);
		} else {
			setDynamicState(STATIC);
		}
	}
	
	public void setInteractive(boolean flag) {
		if(flag) {
			setDynamicState(INTERACTIVE);
		} else {
			setDynamicState(STATIC);
		}
	}
	
	/**
	 * Read-only by default; setReadOnly(false) stores EDIT.
	 */
	public boolean isReadOnly() {
		return readOnlyState == READONLY;
	}
	
	public void setReadOnly(boolean flag) {
		if(flag) {
			readOnlyState = READONLY;
		} else {
			readOnlyState = EDIT;
		}
	}
	
	public Collection<GraphicsNode> getAllGraphicNodes() {
		return elementNodeMap.values();
	}
	
	public void bind(Element e, GraphicsNode n) {
		if(elementNodeMap == null) {
			elementNodeMap = new HashMap<Element, GraphicsNode>();
			nodeElementMap = new HashMap<GraphicsNode, Element>();
		}
		
		if (n instanceof Stroke) {
			strokeNodes.add((Stroke) n);
		}
		
		elementNodeMap.put(e, n);
		nodeElementMap.put(n, e);
	}
	
	/**
	 * Removes the element's forward entry, then the node's reverse entry and its stroke-list entry
	 * if a node was bound. An unknown element, or a context with no binds yet, changes nothing.
	 */
	public void unbind(Element e) {
		HashMap<Element, GraphicsNode> eMap = elementNodeMap;
		if(eMap == null) {
			return;
		}
		GraphicsNode n = eMap.get(e);
		eMap.remove(e);
		if(n != null) {
			nodeElementMap.remove(n);
			
			if (n instanceof Stroke) {
				strokeNodes.remove(n);
			}
		}
	}
	
	public GraphicsNode getGraphicsNode(Element e) {
		if(elementNodeMap != null) {
			return elementNodeMap.get(e);
		} else {
			return null;
		}
	}
	
	public Element getElement(GraphicsNode n) {
		if(nodeElementMap != null) {
			return nodeElementMap.get(n);
		} else {
			return null;
		}
	}
	
	public String dump() {
		int leS = nodeElementMap == null ? 0 : nodeElementMap.size();
		int enS = elementNodeMap == null ? 0 : elementNodeMap.size();
		return "element size = " + leS + ", node size = " + enS;		
	}
	
	/**
	 * True only when the bridge registered for the element's name is a GraphicsNodeBridge; false
	 * when no registry exists or the element is null.
	 */
	public boolean hasGraphicsNodeBridge(Element e) {
		if(elementBridgeMap == null || e == null)
			return false;
		int name = e.getName();
		Bridge b = elementBridgeMap.get(name);
		return b instanceof GraphicsNodeBridge;
	}
	
	public boolean hasGraphicsNodeBridge(GraphicsNode n) {
		if(nodeBridgeMap == null || n == null)
			return false;
		Bridge b = nodeBridgeMap.get(n.getNodeType());
		return b instanceof GraphicsNodeBridge;
	}
	
	public Bridge getBridge(GraphicsNode n) {
		if(nodeBridgeMap == null || n == null)
			return null;
		
		return nodeBridgeMap.get(n.getNodeType());
	}
	
	public Bridge getBridge(Element e) {
		if(e == null)
			return null;
		
		
		return getBridge(e.getName());
	}
	
	/**
	 * In the dynamic state each call returns b.getInstance(), so a dynamic context gets a new
	 * bridge on each use, for example a fresh SVGShapeElementBridge. Other states share the
	 * registered bridge.
	 */
	public Bridge getBridge(int name) {
		if(elementBridgeMap == null){
			registerExtensionTags();
		}
		Bridge b = elementBridgeMap.get(name);
		if(isDynamic()) {
			return b == null ? null : b.getInstance();
		} else {
			return b;
		}
	}
	
	/**
	 * A later bridge with the same tag replaces the earlier one in the element map, and one with
	 * the same node type replaces it in the node map; the two replacements are independent.
	 */
	public void putBridge(int tagname, int nodeType, Bridge b) {
		if(elementBridgeMap == null) {
			elementBridgeMap = new HashMap<Integer, Bridge> ();
		}
		elementBridgeMap.put(tagname, b);
		
		if(nodeBridgeMap == null) {
			nodeBridgeMap = new HashMap<Integer, Bridge> ();
		}
		nodeBridgeMap.put(nodeType, b);
	}
	
	/**
	 * The keys come from the bridge itself: its local name and its node type.
	 */
	public void putBridge(Bridge b) {
		putBridge(b.getLocalName(), b.getNodeType(), b);
	}
	
	public void removeBridge(String tagname) {
		if(elementBridgeMap != null) {
			Bridge b = elementBridgeMap.get(tagname);
			if(b != null) {
				elementBridgeMap.remove(tagname);
				nodeBridgeMap.remove(Integer.valueOf(b.getNodeType()));
			}
		}
	}
	
	//----------------------------------------------------------------------
	// extensions
	//----------------------------------------------------------------------
	
	private BridgeExtension bridgeExtension = null;
	
	/**
	 * Does nothing until setBridgeExtension has been called; setDocument and getBridge rely on it
	 * to fill the registry.
	 */
	private void registerExtensionTags(){
		if(bridgeExtension != null){
			bridgeExtension.registerTags(this);
		}
	}
	
	public void setBridgeExtension(BridgeExtension extension){ 
		bridgeExtension = extension; 
	}
}
