/*
 * Keeps one registry of bridges under two keys: the integer tag each bridge reports from
 * getLocalName, used when reading elements, and a Java class, used when writing nodes or style
 * objects. The constructor registers every bridge once, and registerBridge writes both maps
 * together. A later registration with the same tag or class replaces the earlier one in that map.
 * Lookups by class match the exact runtime class only.
 */
package com.elnovex.eink.builder.bridge;

import android.util.SparseArray;

import com.elnovex.eink.data.impl.AudioNodeImpl;
import com.elnovex.eink.data.impl.CanvasGraphicsNodeImpl;
import com.elnovex.eink.data.impl.CharNodeImpl;
import com.elnovex.eink.data.impl.HandwritingTextNodeImpl;
import com.elnovex.eink.data.impl.ImageNodeImpl;
import com.elnovex.eink.data.impl.ParagraphNodeImpl;
import com.elnovex.eink.data.impl.PictGraphicsNodeImpl;
import com.elnovex.eink.data.impl.ShapeNodeImpl;
import com.elnovex.eink.data.impl.SpanTextNodeImpl;
import com.elnovex.eink.data.impl.StrokesNodeImpl;
import com.elnovex.eink.data.impl.TextBlockNodeImpl;
import com.elnovex.eink.style.AudioDuration;
import com.elnovex.eink.style.AudioProgressBar;
import com.elnovex.eink.style.AudioStatus;
import com.elnovex.eink.style.DefaultLineHeight;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Padding;
import com.elnovex.eink.style.ParagraphAlignmentSpan;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.eink.style.TextBlockBackground;
import com.elnovex.eink.style.TextBlockStyle;
import com.elnovex.eink.style.TextFont;
import com.elnovex.eink.style.TextIndent;
import com.elnovex.eink.style.TextSize;
import com.elnovex.eink.style.Transform;

import java.util.HashMap;

/**
 * {@link BridgeContext} 提供通常的 Bridge 实例。
 */
public class BridgeContext {

    /**
     * Tag-to-bridge map; SparseArray.get returns null for an unknown tag, and containsBridge(int)
     * relies on that.
     */
    protected SparseArray<Bridge> elementBridges = new SparseArray<Bridge>();

    /**
     * Exact-class-to-bridge map; its keys are node implementation classes, style classes, or for
     * some bridges the bridge's own class.
     */
    protected HashMap<Class<?>, Bridge> graphicsNodeBridges = new HashMap<Class<?>, Bridge>();

    public BridgeContext() {
        // SpanStyle
        registerBridge(ParagraphAlignmentSpan.class, new AlignmentSpanBridge());

        registerBridge(CanvasGraphicsNodeImpl.class, new CanvasGraphicsNodeBridge());
        registerBridge(CharNodeImpl.class, new CharNodeBridge());
        registerBridge(DefaultLineHeight.class, new DefaultLineHeightBridge());
        registerBridge(ForegroundColor.class, new ForegroundColorBridge());
        registerBridge(ImageNodeImpl.class, new ImageNodeBridge());
        registerBridge(LayoutRectF.class, new LayoutRectFBridge());
        registerBridge(ParagraphNodeImpl.class, new ParagraphNodeBridge());

        registerBridge(StrokesNodeImpl.class, new StrokesBridge());
        registerBridge(StrokeWidth.class, new StrokesWidthBridge());

        registerBridge(TextBlockBackground.class, new TextBlockBackgroundBridge());
        registerBridge(TextBlockNodeImpl.class, new TextBlockNodeBridge());
        registerBridge(TextBlockStyle.class, new TextBlockStyleBridge());
        registerBridge(TextFont.class, new TextFontBridge());
        registerBridge(TextIndent.class, new TextIndentBridge());
        registerBridge(TextSize.class, new TextSizeBridge());
        registerBridge(Transform.class, new TransformBridge());

        registerBridge(HandwritingTextNodeImpl.class, new HandwritingTextBridge());
        registerBridge(PictGraphicsNodeImpl.class, new PictGraphicsNodeBridge());
        registerBridge(SpanTextNodeImpl.class, new SpanTextBridge());
        // Keyed by its own class, so a class lookup finds this bridge only for a TextBridge
        // instance; the tag lookup is unaffected. The same holds for SpanText5Bridge,
        // TextBlock5Bridge and UnknownNodeBridge.
        registerBridge(TextBridge.class, new TextBridge());

        registerBridge(ShapeNodeImpl.class, new ShapeBridge());
        registerBridge(SpanText5Bridge.class, new SpanText5Bridge());
        registerBridge(TextBlock5Bridge.class, new TextBlock5Bridge());

        registerBridge(Padding.class, new PaddingBridge());
        registerBridge(AudioNodeImpl.class, new AudioNodeBridge());
        registerBridge(AudioStatus.class, new AudioStatusBridge());
        registerBridge(AudioDuration.class, new AudioDurationBridge());
        registerBridge(AudioProgressBar.class, new AudioProgressBarBridge());
        registerBridge(UnknownNodeBridge.class, new UnknownNodeBridge());
    }

    public boolean containsBridge(int type) {
        return getBridge(type) != null;
    }

    /**
     * False for null, because getBridge(Object) returns null before touching the map.
     */
    public boolean containsBridge(Object grahpicsNode) {
        return getBridge(grahpicsNode) != null;
    }

    /**
     * The two counts can differ: tags collapse when two bridges report the same local name, and
     * classes collapse when one class is registered twice.
     */
    public String dump() {
        return "element bridge size = " + elementBridges.size() + ", graphicsNode bridge size = " + graphicsNodeBridges.size();
    }

    public Bridge getBridge(Object node) {
        if (node == null) {
            return null;
        }
        // A subclass of a registered class is not found here; for example, a subclass of
        // ImageNodeImpl gets null.
        return graphicsNodeBridges.get(node.getClass());
    }

    public Bridge getBridge(int tag) {
        return elementBridges.get(tag);
    }

    /**
     * Both maps are updated in one call, so each registered bridge can be found by tag and by
     * class; the type parameter adds no check beyond the Class argument.
     */
    public <T> void registerBridge(Class<T> nodeClass, Bridge bridge) {
        elementBridges.put(bridge.getLocalName(), bridge);
        graphicsNodeBridges.put(nodeClass, bridge);
    }
}
