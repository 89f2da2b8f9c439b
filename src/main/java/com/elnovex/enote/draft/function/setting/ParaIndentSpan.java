/*
 * Marks a paragraph's leading indent: true hands 60 to the base span and false hands 0. A clone is
 * rebuilt from the base class's isIndentFirstLine flag rather than from the stored value.
 */
package com.elnovex.enote.draft.function.setting;

import com.elnovex.widget.inkBrowser.gvt.enote.ISpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection;

/**
 * 段落前空格跨度对象。
 */
public class ParaIndentSpan
        extends SpanCollection.AbsParaIndentSpan {

    /* 缩进值 */
    private static final int INDENT_VALUE = 60;

    public ParaIndentSpan(boolean indent) {
        super(indent ? INDENT_VALUE : 0);
    }
    
    @Override
    public int getTypeId() {
        return 0;
    }
    
    @Override
    public ISpan cloneSpan() {
        return new ParaIndentSpan(isIndentFirstLine());
    }
    
}
