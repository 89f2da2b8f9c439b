/*
 * Declares the editing entry point: it holds the current root node and its renderer, and creates
 * fresh roots and the builders that load and save them.
 */
package com.elnovex.eink;

import com.elnovex.eink.builder.InkBuilder;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.util.Disposable;

/**
 * An ink document being edited: its node tree and the renderer that draws it.
 */
public interface InkEditor extends Disposable {

    RootGraphicsNode getInkData();

    void setInkData(RootGraphicsNode ink);

    InkRenderer getInkRenderer();

    RootGraphicsNode newRootGraphicsNode();

    InkBuilder newInkBuilder();
}
