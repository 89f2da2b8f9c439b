/*
 * The per-node renderer contract. A renderer is bound to a GraphicsNode by setData, draws onto a
 * Canvas with a separate prepareDraw step, measures itself into a RectF and links to a composite
 * parent. It holds attributes of its own, with defaults set apart, and reports dirty areas to one
 * OnInvalidateListener. Visibility can be set apart from the attributes, and the renderer is
 * disposable.
 */
package com.elnovex.eink.renderer;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.AttributeOwner;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.util.Disposable;

/**
 * Draws one node of the document tree and measures it.
 */
public interface GraphicsNodeRenderer extends AttributeOwner, Disposable {

    void draw(Canvas canvas);

    void prepareDraw();

    GraphicsNode getData();

    void setData(GraphicsNode data);

    CompositeGraphicsNodeRenderer getParent();

    <T> T getAttribute(Class<T> type);

    <T> T[] getAttributes(Class<T> type);

    void removeAttribute(Object value);

    void replaceAttributes(Object[] values);

    void setAttribute(Object value);

    void setAttributes(Object[] values);

    void setDefaultAttributes(Object[] values);

    Path getOutline();

    void invalidate();

    void invalidate(RectF dirty);

    RectF measure(boolean flush, boolean applyChild);

    void setOnInvalidateListener(OnInvalidateListener listener);

    void setVisibleNotByAttribute(int visible);

    void setValue(Integer value);
}
