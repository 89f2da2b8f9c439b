package com.elnovex.widget.inkBrowser;

/**
 * The browser the ink editor shows its document with; it browses as {@link InkBrowser} does.
 */
public class SVGBrowser extends InkBrowser {
}
