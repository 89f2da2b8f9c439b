/*
 * Holds an editable note as a graphics tree built from a document and keeps a reference to that
 * tree's paragraphs node. Drawing goes to a CacheBrowser, and loading and saving go to proxies.
 * Construction builds an empty tree with one empty paragraph. relayout finds the paragraphs node,
 * sizes the cache from the layout attributes and lays the node out again. Opening or saving a file
 * wraps the proxy call in before and after listener callbacks. Most accessors dereference the
 * paragraphs node, so they need a tree whose SVG root holds one as a direct child.
 */
package com.elnovex.enote.draft.content.impl;

import android.content.Context;
import android.graphics.Canvas;

import com.elnovex.dom.Document;
import com.elnovex.enote.draft.content.EnoteLayout;
import com.elnovex.enote.draft.content.EnoteLayoutListener;
import com.elnovex.enote.draft.utils.LoadEditorProxy;
import com.elnovex.enote.draft.utils.SaveEditorProxy;
import com.elnovex.pennable.enote.content.EnoteAttributes;
import com.elnovex.pennable.enote.content.EnoteException;
import com.elnovex.pennable.enote.content.Paragraphs;
import com.elnovex.utils.latest.Log;
import com.elnovex.widget.inkBrowser.bridge.BridgeContext;
import com.elnovex.widget.inkBrowser.bridge.BridgeExtension;
import com.elnovex.widget.inkBrowser.bridge.GVTBuilder;
import com.elnovex.widget.inkBrowser.bridge.SVGSVGElementBridge;
import com.elnovex.widget.inkBrowser.bridge.SVGShapeElementBridge;
import com.elnovex.widget.inkBrowser.bridge.note.ParagraphElementBridge;
import com.elnovex.widget.inkBrowser.bridge.note.ParagraphsElementBridge;
import com.elnovex.widget.inkBrowser.dom.DocumentBuilder;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.RootGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphNode;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphsAttributes;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphsNode;
import com.elnovex.widget.inkBrowser.gvt.enote.Peditable;
import com.elnovex.widget.inkBrowser.hand.HandDocumentBuilder;

import java.util.Iterator;

public class EnoteLayoutImpl implements EnoteLayout {
	private EnoteLayoutListener mEnoteContentListener = null;
	protected GVTBuilder mBuilder;
    protected DocumentBuilder documentBuilder;
	protected BridgeContext mBridgeContext;
	protected ParagraphsNode mParagraphsNode;
	protected RootGraphicsNode mGVTTree;
	/**
	 * Initial edit mode, which the constructor pushes into the paragraphs node.
	 */
	protected int mMode = 1;
    /**
     * Its layout width and height size the cache on each relayout; callers change it through
     * getAtributes.
     */
    ParagraphsAttributes mAttributes = new ParagraphsAttributes();
    private final CacheBrowser browser;
    private final SaveEditorProxy mSaveEditorProxy;
    private final LoadEditorProxy mLoadEditorProxy;
    /**
     * Zero by default, which draws the cache unshifted; CACHE_MODE_BLOCK applies the scroll
     * offset.
     */
    private int mCacheMode;
	public void setCacheMode(int cacheMode) {
		this.mCacheMode = cacheMode;
	}
    public EnoteLayoutImpl() {
    	this(0, 0);
	}

    /**
     * Order matters. The browser must exist before initGVTTree, because setEmpty hands it the tree
     * and resizes it. setMode needs the paragraphs node that setEmpty's relayout has found.
     */
    public EnoteLayoutImpl(int width, int height) {
		// 创建GVT tree
    	browser = new CacheBrowser(width, height);
		
		initGVTTree();
		setMode(mMode);
		mSaveEditorProxy = new SaveEditorProxy(this);
		mLoadEditorProxy = new LoadEditorProxy(this);
	}

    
    /**
     * The paragraphs node is looked up first because setParagraphsAttributes and relayout
     * dereference it. The cache only grows, so shrinking the layout keeps the larger bitmap.
     */
    @Override
	public void relayout() {
    	Log.v(getClass().getSimpleName(), "updateParagraphsNode");
    	updateParagraphsNode();
    	Log.v(getClass().getSimpleName(), "browser.setCanvasSize");
		browser.setCanvasSize(mAttributes.getLayoutWidth(), mAttributes.getLayoutHeight());
		Log.v(getClass().getSimpleName(), "setParagraphsAttributes");
		mParagraphsNode.setParagraphsAttributes(mAttributes);
		Log.v(getClass().getSimpleName(), "mParagraphsNode.relayout()");
		mParagraphsNode.relayout();
		Log.v(getClass().getSimpleName(), "mGVTTree.invalidate");
		mGVTTree.invalidate();
	}
    
    /**
     * Checks only the direct children of the SVG root and takes the first ParagraphsNode; if there
     * is none, the field becomes null.
     */
    public void updateParagraphsNode() {
        ParagraphsNode paragraphsNode = null;
        
        if (mGVTTree != null) {
            CompositeGraphicsNode root = mGVTTree.getSVGNode();
    		if (root != null) {
    			Iterator<GraphicsNode> children = root.getChildren().iterator();
    			while (children.hasNext()) {
    				GraphicsNode curNode = children.next();
                    if (curNode instanceof ParagraphsNode) {
                        paragraphsNode = (ParagraphsNode)curNode;
                        break;
                    }
                }
            }
        }
        
        // The nodes are compared by reference, so the change hook runs only when a different node,
        // or null, is found.
        if (mParagraphsNode != paragraphsNode) {
            onParagraphsNodeChanged(paragraphsNode);
        }
    }
    
    private void initGVTTree() {
        documentBuilder = new HandDocumentBuilder();
		mBuilder = new GVTBuilder();

		// 初始化BridgeContext
		mBridgeContext = new BridgeContext();
		mBridgeContext.setBridgeExtension(new EnoteBridgeExtension());
		mBridgeContext.setReadOnly(false);
		setEmpty();
	}

    /**
     * Passes the current listener in again; in this class that only stores it back in the same
     * field.
     */
    protected void onParagraphsNodeChanged(ParagraphsNode paragraphsNode) {
		mParagraphsNode = paragraphsNode;
		setEnoteContentListener(mEnoteContentListener);
	}
    
	@Override
	public void draw(Canvas canvas) {
		if(mGVTTree != null){
			// Block mode passes the paragraphs node, so the cached bitmap is drawn shifted by its
			// scroll offset.
			if(mCacheMode == CACHE_MODE_BLOCK){
				browser.draw(canvas, mParagraphsNode);
			}else{
				browser.draw(canvas);
			}
		}
	}

	@Override
	public void setScrollOffset(int scrollOffset) {
		mParagraphsNode.setScrollOffset(scrollOffset);
	}

	@Override
	public Paragraphs getParagraphs() {
		return mParagraphsNode;
	}

	public BridgeContext getBridgeContext() {
		return mBridgeContext;
	}
	
	@Override
	public void setMode(int mode) {
		mMode = mode;
		mParagraphsNode.setMode(mMode);
		mParagraphsNode.invalidate();
	}

	@Override
	public int getMode() {
		return mMode;
	}

	@Override
	public float getHeight() {
		return mParagraphsNode.getHeight();
	}
	
	@Override
	public void openFile(Context context, String filename) throws EnoteException {
		openFile(context, filename, null);
	}
	
	/**
	 * If the load throws, the exception propagates and onAfterLoad is not sent. The one-file
	 * variant passes null for the extension file.
	 */
	@Override
	public void openFile(Context context, String inkFilename, String extFilename) throws EnoteException {
		sendBeforeLoad();
		mLoadEditorProxy.load(context, inkFilename, extFilename);
		sendAfterLoad();
	}
	
	@Override
	public void saveFile(Context context, String filename) throws EnoteException {
		saveFile(context, filename, null);
	}
	
	/**
	 * Same before and after pattern as openFile: a save that throws skips onAfterSave.
	 */
	@Override
	public void saveFile(Context context, String inkFilename, String extFilename) throws EnoteException {
		sendBeforeSave();
		mSaveEditorProxy.save(context, inkFilename, extFilename);
		sendAfterSave();
	}
	
	/**
	 * Creates a new HandDocumentBuilder if the field is null.
	 */
	public DocumentBuilder getDocumentBuilder() {
		if (documentBuilder == null) {
			documentBuilder = new HandDocumentBuilder();
		}
		return documentBuilder;
	}

	/**
	 * Replaces the tree with a blank 0x0 one that holds a paragraphs node with a single paragraph
	 * of empty editable content. relayout then picks up that node as mParagraphsNode.
	 */
	public void setEmpty() {
		Document doc = documentBuilder.newDocument();
		mGVTTree = mBuilder.buildBlank(mBridgeContext, doc, 0, 0);
		browser.setGVT(mGVTTree);
		ParagraphsNode mPs = new ParagraphsNode();
		mGVTTree.getSVGNode().add(mPs);
		ParagraphNode p = new ParagraphNode();
		p.setEditable(Peditable.Factory.newInstance(""));
		mPs.add(p);
		relayout();
	}

	/**
	 * Does not look up the new paragraphs node: mParagraphsNode still points into the previous
	 * tree until relayout or updateParagraphsNode runs.
	 */
	public void loadDocument(Document doc) {
		mGVTTree = mBuilder.build(mBridgeContext, doc);
		browser.setGVT(mGVTTree);
	}

	@Override
	public EnoteAttributes getAtributes() {
		return mAttributes;
	}
	
	@Override
	public void setEnoteContentListener(EnoteLayoutListener listener) {
		mEnoteContentListener = listener;
	}
	
	protected void sendBeforeSave(){
		if(mEnoteContentListener != null){
			mEnoteContentListener.onBeforeSave(this);
		}
	}
	
	protected void sendAfterSave(){
		if(mEnoteContentListener != null){
			mEnoteContentListener.onAfterSave(this);
		}
	}
	
	protected void sendBeforeLoad(){
		if(mEnoteContentListener != null){
			mEnoteContentListener.onBeforeLoad(this);
		}
	}
	
	protected void sendAfterLoad(){
		// The modified flag is cleared before the listener runs, so onAfterLoad sees the content
		// as unmodified.
		mParagraphsNode.setModified(false); // clear
		if(mEnoteContentListener != null){
			mEnoteContentListener.onAfterLoad(this);
		}
	}
	
	/**
	 * Only the browser's dispose is called, and it does nothing; the shared cache bitmap is not
	 * released here.
	 */
	@Override
	public void dispose() {
		if(browser != null){
			browser.dispose();
		}
	}
	
	/**
	 * Supplies four element bridges to the context that initGVTTree creates and passes to every
	 * mBuilder call.
	 */
	public static class EnoteBridgeExtension implements BridgeExtension{
		@Override
		public void registerTags(BridgeContext ctx) {
	        ctx.putBridge(new SVGSVGElementBridge());
	        ctx.putBridge(new SVGShapeElementBridge());
	        ctx.putBridge(new ParagraphElementBridge());
	        ctx.putBridge(new ParagraphsElementBridge());
		}

	}
}
