/*
 * Prints a WebView's content through the system PrintManager. printHtml wraps the WebView's own
 * print adapter in PrintHtmlAdapter, which forwards start, layout and write calls unchanged and,
 * once printing finishes, may destroy the WebView.
 */
package com.elnovex.printer;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;

public class PrinterHelper {
    
    public void printHtml(Context context, WebView wv, boolean isDestroy){
        PrintManager printManager = (PrintManager) context.getSystemService(
                Context.PRINT_SERVICE);
        PrintDocumentAdapter printHtmlAdapter = new PrintHtmlAdapter(wv, isDestroy);
        // The job is named after the page title, and null attributes leave the initial print
        // settings to the system.
        printManager.print(wv.getTitle(), printHtmlAdapter, null);
    }
    
    /**
     * Inner class, so each instance is tied to the enclosing PrinterHelper.
     */
    class PrintHtmlAdapter extends PrintDocumentAdapter{
        PrintDocumentAdapter mAdapter;
        WebView mWebView;
        final boolean mNeedDestroy;
        
        public PrintHtmlAdapter(WebView view, boolean needDesctroy) {
            mWebView = view;
            // Obtained once from the WebView; every callback except onFinish is forwarded to it.
            mAdapter = mWebView.createPrintDocumentAdapter();
            mNeedDestroy = needDesctroy;
        }
        
        @Override
        public void onFinish() {
            // Destroys the WebView only when the caller asked for it, then drops the reference
            // either way.
            if (mNeedDestroy) {
                mWebView.destroy();
            }
            mWebView = null;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
            mAdapter.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, extras);
        }

        @Override
        public void onStart() {
            mAdapter.onStart();
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                CancellationSignal cancellationSignal, WriteResultCallback callback) {
            mAdapter.onWrite(pages, destination, cancellationSignal, callback);
        }
    }
}
