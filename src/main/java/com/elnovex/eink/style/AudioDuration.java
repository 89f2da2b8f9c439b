/*
 * Holds a mutable duration value as an attribute that neither changes the paint nor asks for
 * relayout; two instances are equal when their values are equal.
 */
package com.elnovex.eink.style;

public class AudioDuration implements MetricAffectingAttribute {

    private Integer duration;

    public AudioDuration(Integer duration) {
        this.duration = duration;
    }

    @Override
    public boolean equals(Object object) {
        // The value on this side must be non-null, since getValue().equals throws
        // NullPointerException otherwise.
        if (object != null &&
                object instanceof AudioDuration) {
            AudioDuration rhs = (AudioDuration) object;
            if (getValue().equals(rhs.getValue())) {
                return true;
            }
        }
        return false;
    }

    public Integer getValue() {
        return duration;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setValue(int value) {
        this.duration = value;
    }

    @Override
    public boolean isNeedLayout() {
        // A duration change never triggers layout.
        return false;
    }

    @Override
    public boolean updateDrawState(InkPaint paint) {
        return false;
    }

}
