/*
 * Converts an AudioProgressBar to and from an IntValue under tag 864: writing stores getMax(), and
 * reading passes the stored integer, or 0 for a null value, to the constructor.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.AudioProgressBar;

public class AudioProgressBarBridge extends AbstractBridge{

    @Override
    public int getLocalName() {
        return 864;
    }

    @Override
    public Object buildAttribute(Value value) {
        return new AudioProgressBar(value == null ? 0 : value.getInt());
    }

    @Override
    public Value buildValue(Object value) {
        if(value == null){
            return null;
        }
        AudioProgressBar audioProgressBar = (AudioProgressBar) value;
        return new IntValue(audioProgressBar.getMax());
    }

}
