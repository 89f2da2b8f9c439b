package com.elnovex.widget.ui;

/**
 * The node-to-view link as {@link com.elnovex.widget.InkView} names it; the members are those of
 * {@link DLConnectionOfNodeWithView}.
 */
public interface ConnectionOfNodeWithView extends DLConnectionOfNodeWithView {
}
