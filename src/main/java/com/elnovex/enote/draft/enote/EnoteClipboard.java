/*
 * Holds copied paragraphs as Editable objects in a static, process-wide slot and mirrors them to
 * the system clipboard. The copy is stored as plain text joined by newlines under a fixed label.
 * On read, if the system clip still carries that label and the static slot is filled, the
 * in-memory Editables are returned so their spans survive. Any other clip is rebuilt as one plain
 * paragraph per line.
 */
package com.elnovex.enote.draft.enote;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;

import com.elnovex.widget.inkBrowser.gvt.enote.Peditable;

public class EnoteClipboard {
    /**
     * Static, so every editor in the process shares one copy buffer; it stays set until
     * cleanContent or another setContent replaces it.
     */
    private static Editable[] mContent;
    
    /**
     * Checks only the in-memory slot; hasContent(Context) checks the system clipboard instead.
     */
    public static boolean hasContent() {
        return mContent != null;
    }
    
    public static Editable[] getContent() {
        return mContent;
    }
    
    public static void setContent(Editable[] content){
        mContent = content;
    }
    /**
     * The in-memory slot is updated before the system clipboard lookup, so the internal copy still
     * happens when no ClipboardManager is available.
     */
    public static void setContent(Context context, Editable[] content){
        mContent = content;

        ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);  
        if (cm == null) {
            return ;
        }
        // Paragraphs are joined with "\n" and no trailing newline, so reading the clip back splits
        // it into the same number of paragraphs.
        StringBuffer stringBuffer = new StringBuffer();
        int length = content.length;
        for (int i = 0; i < length; i++) {
            stringBuffer.append(content[i]);
            if (i < length - 1) {
                stringBuffer.append("\n");
            }
        }
        ClipData.Item item = new ClipData.Item(stringBuffer);
        String[] mimeType = new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN};
        final String LABEL = "enote_writer";
        ClipDescription description = new ClipDescription(LABEL, mimeType);
        ClipData clipData = new ClipData(description, item);
        cm.setPrimaryClip(clipData);
    }
    
    public static void cleanContent() {
        mContent = null;
    }
    
    public static boolean hasContent(Context context) {
        ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);  
        if (cm != null) {
            return cm.hasPrimaryClip();
        }
        return false;
    }
    
    /**
     * Adds the character counts of whatever getContent(Context) resolves to, and is 0 when no
     * content resolves.
     */
    public static int getContentLenght(Context context) {
        int length = 0;
        Editable[] content = getContent(context);
        if(content != null){
            for (Editable editable : content) {
                length += editable.length();
            }
        }
        return length;
    }
    
    /**
     * Returns null when the clipboard is unavailable or empty, when the item has no text, or when
     * no items exist.
     */
    public static Editable[] getContent(Context context) {
        Editable[] content = null;
        ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);  
        if (cm != null && cm.hasPrimaryClip()) {
            ClipDescription description = cm.getPrimaryClipDescription();
            final String LABEL = "enote_writer";
            if (description != null && LABEL.equals(description.getLabel())
                    && hasContent()) {//copied from this editor: use the in-memory content
                content = getContent();
            } else {//plain text clip: one paragraph per line of the last item
                ClipData clipData = cm.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    // Only the last item of a multi-item clip is read.
                    ClipData.Item item = clipData.getItemAt(clipData.getItemCount() - 1);
                    if (item != null) {
                        CharSequence text = item.getText();
                        if (text == null) {
                            return null;
                        }
                        // Outer whitespace is trimmed before splitting. Example: "a\nb\n" becomes
                        // "a\nb", which gives two paragraphs.
                        String string = text.toString().trim();
                        if (string != null) {
                            String[] texts = string.split("\n");
                            if (texts != null && texts.length > 0) {
                                content = new Editable[texts.length];
                                for (int i = 0; i < texts.length; i++) {
                                    content[i] = Peditable.Factory.newInstance(texts[i]);
                                }
                            }
                        }
                    }
                }
            }
        }
        return content;
    }
}
