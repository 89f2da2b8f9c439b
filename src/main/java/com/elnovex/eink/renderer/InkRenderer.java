package com.elnovex.eink.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.cache.Cache;
import com.elnovex.cache.Transform;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.util.Disposable;

import java.io.File;

/**
 * Represents an ink renderer. This interface is API used by user.
 * 
 */
public interface InkRenderer extends Disposable, Transform {
    void setCache(Cache cache);

    /**
     * API used by user.
     * 
     * @param canvas the canvas to draw on
     */
    void draw(Canvas canvas);

    /**
     * Binding the same root again is skipped only by DLEditableInkRI, which returns early when the
     * data is already the current tree.
     */
    void setInkData(RootGraphicsNode node);

    /**
     * Sets the screen density of this document view.
     * 
     * @param density The screen density of this document view.
     */
    void setScreenDensity(float density);

    void setOnInvalidateListener(OnInvalidateListener listener);

    void onInvalidate(RectF dirty);
    
    /**
     * Sets the size of the cache area, separate from the document size given to setDocSize.
     */
    void setCacheSize(int width, int height);

    void setDefaultAttributes(Object[] attributes);

    /**
     * The viewport and the window bound are passed separately; one does not set the other here.
     */
    void setViewPort(Rect viewPort);

    void setWindowBound(Rect viewRect);

    void setCacheEnable(boolean enable);

    void setDocSize(int width, int height);

    /**
     * 返回节点的渲染对象,不推荐用户使用，用户可以通过 {@link#:setGraphicsNodeValue(GraphicsNode,NodeSequence,Integer)}
     * and {@link#:setGraphicsNodeVisible(NodeSequence,Integer)} 进行操作。
     * 
     * @param node
     * @return
     */
    GraphicsNodeRenderer getGraphicsNodeRenderer(GraphicsNode node);

    /**
     * Creates a renderer for a node, while getGraphicsNodeRenderer returns the one already
     * attached to the tree.
     */
    GraphicsNodeRenderer newGraphicsNodeRenderer(GraphicsNode node);

    LayoutInfo getLayoutInfo(TextBlockNode node);

    /**
     * 将value应用到指定的GraphicsNode及子节点上。
     * 
     * @param node
     * @param path
     * @param value
     */

    void setGraphicsNodeValue(GraphicsNode node, NodeSequence path, Integer value);

    /**
     * Visibility is set through the renderer's setVisibleNotByAttribute, so it does not come from
     * the node's attributes.
     */
    void setGraphicsNodeVisible(NodeSequence path, Integer visible);

    void prepareDraw();

    /**
     * 计算Node的大小， 如果forceLayout = true, 对TextBlockNode会重新排版。
     * 
     * @param node
     * @param forceLayout
     * @return
     */
    RectF measure(GraphicsNode node, boolean forceLayout);

    /**
     * 获取节点的轮廓。
     */
    Path getOutline(GraphicsNode node);

    Selection getSelection();
    
    /**
     * Scale used when drawing for the exportBitmap and exportBitmapToFile methods.
     */
    void	setExportDrawTransform(float scale);
    public Bitmap exportBitmap(Rect docBounds,String page_bmp,String page_thumbnail);
    public Bitmap exportBitmap(Rect docBounds);
    public Bitmap exportBitmap(Rect docBounds,int thumb_width,int thumb_height);
    /**
     * Returns whether the bitmap of the document bounds was written to the file.
     */
    boolean exportBitmapToFile(Rect docBounds,int width,int height, File file);
}
