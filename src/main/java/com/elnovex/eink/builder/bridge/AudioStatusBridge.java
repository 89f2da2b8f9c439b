/*
 * Converts an AudioStatus to and from an IntValue under tag 832; a null value reads as status 0,
 * and a null status writes as null.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.AudioStatus;

public class AudioStatusBridge extends AbstractBridge{

    @Override
    public int getLocalName() {
        return 832;
    }

    @Override
    public Object buildAttribute(Value value) {
        return new AudioStatus(value == null ? 0 : value.getInt());
    }

    @Override
    public Value buildValue(Object value) {
        if(value == null){
            return null;
        }
        AudioStatus audioStatus = (AudioStatus) value;
        return new IntValue(audioStatus.getValue());
    }

}
