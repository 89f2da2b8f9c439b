/*
 * Maps an audio node to an element with tag 2320 whose attribute 560 holds the audio name, and
 * rebuilds or fills in a node from such an element.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.impl.AudioNodeImpl;
import com.elnovex.util.ValueUtils;

public class AudioNodeBridge extends AbstractBridge{

    @Override
    public int getLocalName() {
        return 2320;
    }

    @Override
    public Element buildElement(Document doc, GraphicsNode node) {
        String name = ((AudioNode) node).getAudioName();

        Element elem = doc.createElement(getLocalName());
        elem.setAttribute(560, ValueUtils.toValue(name));
        return elem;
    }

    @Override
    public GraphicsNode buildGraphicsNode(GraphicsNode node, Element elem) {
        Value v = elem.getAttribute(560);

        // Without attribute 560 the given node comes back untouched, which is null if none was
        // passed.
        if (v != null) {
            String name = ValueUtils.toString(v);

            if (node == null) { node = GraphicsNodeFactory.newAudioNode(); }

            ((AudioNode) node).setAudioName(name);

            // The cast requires the node to be an AudioNodeImpl; it also keeps the raw attribute
            // value on the node.
            AudioNodeImpl audioNodeImpl = (AudioNodeImpl) node;
            audioNodeImpl.mValue = v;
        }

        return node;
    }
}
