package com.elnovex.widget.ui;

/**
 * The insert check as {@link com.elnovex.widget.DLInkView} names it; the member is that of
 * {@link InsertNodeValidCheck}.
 */
public interface DLInsertNodeValidCheck extends InsertNodeValidCheck {
}
