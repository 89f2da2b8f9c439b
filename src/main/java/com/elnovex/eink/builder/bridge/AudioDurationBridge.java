/*
 * Converts an AudioDuration to and from an IntValue under tag 848; reading a null value gives
 * duration 0, while writing a null duration gives null rather than a value.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.AudioDuration;

public class AudioDurationBridge extends AbstractBridge{

    @Override
    public int getLocalName() {
        return 848;
    }

    @Override
    public Object buildAttribute(Value value) {
        return new AudioDuration(value == null ? 0 : value.getInt());
    }

    @Override
    public Value buildValue(Object value) {
        if(value == null){
            return null;
        }
        AudioDuration Duration = (AudioDuration) value;
        return new IntValue(Duration.getValue());
    }

}
