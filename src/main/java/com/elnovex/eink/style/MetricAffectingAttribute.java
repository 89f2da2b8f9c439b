package com.elnovex.eink.style;

/**
 * A character style that may change the size or position of what it applies to.
 */
public interface MetricAffectingAttribute extends CharacterStyle {
}
