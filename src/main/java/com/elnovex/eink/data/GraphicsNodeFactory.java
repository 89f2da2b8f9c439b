/*
 * Central place for creating graphics nodes, each static method returning a new concrete
 * implementation behind its interface type. addChildren casts the parent to
 * CompositeGraphicsNodeImpl and adds the whole collection with addAll. Any parent of another
 * CompositeGraphicsNode class therefore throws ClassCastException. AbstractInkBuilder.buildTree
 * uses it to attach the children it has built, and ClipBoard uses it to assemble a root, a canvas
 * and cloned nodes. Callers never see the Impl classes, so swapping an implementation means
 * changing only the matching method here.
 */
package com.elnovex.eink.data;

import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.impl.AudioNodeImpl;
import com.elnovex.eink.data.impl.CanvasGraphicsNodeImpl;
import com.elnovex.eink.data.impl.CharNodeImpl;
import com.elnovex.eink.data.impl.CompositeGraphicsNodeImpl;
import com.elnovex.eink.data.impl.EditableRootGNI;
import com.elnovex.eink.data.impl.HandwritingTextNodeImpl;
import com.elnovex.eink.data.impl.ImageNodeImpl;
import com.elnovex.eink.data.impl.ParagraphNodeImpl;
import com.elnovex.eink.data.impl.PictGraphicsNodeImpl;
import com.elnovex.eink.data.impl.ReadOnlyRootGNI;
import com.elnovex.eink.data.impl.ShapeNodeImpl;
import com.elnovex.eink.data.impl.SpanTextNodeImpl;
import com.elnovex.eink.data.impl.StrokesNodeImpl;
import com.elnovex.eink.data.impl.TextBlockNodeImpl;

import java.util.Collection;

/**
 * Factory class to create desired node object.
 */
public class GraphicsNodeFactory {

    /**
     * This is an utility method to add all elements stored in(<b>source</b>) a <code>Collection</code>
     * into a {@link CompositeGraphicsNode}.
     *
     * @param parent     A {@link CompositeGraphicsNode} object which
     *                   receives the children.
     * @param collection The <code>Collection</code> object which stores elements
     *                   add to the <b>parent</b>.
     */
    public static void addChildren(CompositeGraphicsNode parent,
                                   Collection<? extends GraphicsNode> collection) {
        ((CompositeGraphicsNodeImpl) parent).addAll(collection);
    }

    /**
     * Creates a new {@link AudioNode} object.
     */
    public static AudioNode newAudioNode() {
        // A new instance on every call; nothing is cached or shared between callers.
        return new AudioNodeImpl();
    }

    /**
     * Creates a new {@link CanvasGraphicsNode} object.
     */
    public static CanvasGraphicsNode newCanvasGraphicsNode() {
        return new CanvasGraphicsNodeImpl();
    }

    /**
     * Creates a new {@link CharNode} object.
     */
    public static CharNode newCharNode() {
        return new CharNodeImpl();
    }

    /**
     * Creates an editable text root graphics node object.
     */
    public static RootGraphicsNode newEditableRootGraphicsNode() {
        // ClipBoard uses this root both when saving a clip and as the target when reading one
        // back, so both sides rely on its focus-node behaviour.
        return new EditableRootGNI();
    }

    /**
     * Creates a new {@link ImageNode} object.
     */
    public static ImageNode newImageNode() {
        return new ImageNodeImpl();
    }

    /**
     * Creates a new {@link ParagraphNode} object.
     */
    public static ParagraphNode newParagraphNode() {
        return new ParagraphNodeImpl();
    }

    /**
     * Creates a new {@link PictGraphicsNode} object.
     */
    public static PictGraphicsNode newPictGraphicsNode() {
        return new PictGraphicsNodeImpl();
    }

    /**
     * Creates an unmodifiable text root graphics node object.
     */
    public static RootGraphicsNode newReadOnlyRootGraphicsNode() {
        // Returns a different class from the editable variant, so code that needs edits must use
        // newEditableRootGraphicsNode.
        return new ReadOnlyRootGNI();
    }

    /**
     * Creates a new {@link ShapeNode} object.
     */
    public static ShapeNode newShapeNode() {
        return new ShapeNodeImpl();
    }

    /**
     * Creates a new {@link SpanTextNode} object.
     */
    public static SpanTextNode newSpanTextNode() {
        return new SpanTextNodeImpl();
    }

    /**
     * Creates a new {@link StrokesNode} object.
     */
    public static StrokesNode newStrokesNode() {
        // Stroke nodes are the only kind ClipBoard.get(GraphicsNode[]) turns into renderers.
        return new StrokesNodeImpl();
    }

    /**
     * Creates a new {@link HandwritingTextNode} object.
     */
    public static HandwritingTextNode newStrokesTextNode() {
        // Returns HandwritingTextNodeImpl, a separate class from the StrokesNodeImpl made by
        // newStrokesNode.
        return new HandwritingTextNodeImpl();
    }

    /**
     * Creates a new {@link TextBlockNode} object.
     */
    public static TextBlockNode newTextBlockNode() {
        // Like newParagraphNode and newCharNode, this returns a type from the draft package.
        return new TextBlockNodeImpl();
    }
}
