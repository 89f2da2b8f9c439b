/*
 * Holds a recording or playback state code as an attribute that changes neither paint nor layout;
 * equality compares the code.
 */
package com.elnovex.eink.style;

public class AudioStatus implements MetricAffectingAttribute {

    /**
     * Codes 0 to 2 cover recording (prepare, recording, pause) and codes 3 to 5 cover playback
     * (prepare, playing, pause); -1 means no state.
     */
    public final static int STATE_NONE = -1;
    public final static int STATE_RECORDING = 1;
    public final static int STATE_RECORD_PREPARE = 0;

    public final static int STATE_RECORD_PAUSE = 2;
    public final static int STATE_PLAY_PAUSE = 5;
    public final static int STATE_PLAY_PREPARE = 3;
    public final static int STATE_PLAYING = 4;

    /**
     * The initial STATE_NONE is always overwritten by the constructor argument.
     */
    private Integer state = STATE_NONE;

    /**
     * No check limits the value to the declared codes, here or in setState.
     */
    public AudioStatus(Integer state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null &&
                object instanceof AudioStatus) {
            AudioStatus rhs = (AudioStatus) object;
            if (getValue().equals(rhs.getValue())) {
                return true;
            }
        }
        return false;
    }

    public Integer getValue() {
        return state;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setState(int value) {
        this.state = value;
    }

    @Override
    public boolean isNeedLayout() {
        return false;
    }

    @Override
    public boolean updateDrawState(InkPaint paint) {
        return false;
    }

}
