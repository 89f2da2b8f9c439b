package com.elnovex.eink.style;

/**
 * Marks a character style that changes only the appearance, not the layout.
 */
public interface UpdateAppearance {
}
