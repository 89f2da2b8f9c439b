/*
 * Declares the contract for an ink document. It loads from an EoxmlReader and hands out, creates,
 * deletes and groups Strokes collections. It tracks a modified flag and a bounding box, and saves
 * to a writer, to bytes whole or per page rectangle, or with option bits. It exports strokes as
 * bitmaps or SVG. Stroke changes can be reported through a single StrokesEventListener.
 */
package com.elnovex.pennable.content.ink;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.elnovex.dom.Document;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;

import java.io.IOException;
import java.util.List;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

public interface Ink {
	
	/**
	 * Two distinct int codes, 0 and 1, of the same kind as the int that setDataFormat accepts.
	 */
	public final static int EOXML = 0;
    public static final int YOISF = 1;
    
    /**
     * A pair of int values, 1 and 0, of the same kind as the int flags parameter that
     * extractStrokes takes.
     */
    public static final int FLAG_COPY = 1;
	public static final int FLAG_CUT = 0;
    /**
     * A single-bit value, so it can be OR-ed with other bits into an int option mask such as the
     * saveOptions of save(int).
     */
    public static final int SAVE_OUTLINE_OPTION = 0x1;

    void load(EoxmlReader reader)throws IOException,SAXException, DataFormatException;
    Strokes getStrokes();
    Strokes createStrokes();
    Strokes createStrokes(int[] Indices);
    void deleteStroke(Stroke s);
    void deleteStrokes();
    void deleteStrokes(Strokes s);
    void dispose();
    boolean isModified();
    void setModified(boolean bModified);
    RectF getBoundingBox();
    StrokesGroup getStrokesStructure();
    boolean isEmpty();
    void save(EoxmlWriter writer) throws IOException;
    void save(EoxmlWriter writer, Document document) throws IOException;
    byte[] save() throws IOException;
    /**
     * Takes one rectangle per page, and unlike the other save overloads it declares no
     * IOException.
     */
    public byte[] saveByPages(RectF[] rects);
    byte[] save(int saveOptions) throws IOException;
    void setDataFormat(int dataFormat);
    RectF getDocumentRectF();
    void setDocumentRectF(RectF rectf);
    @Deprecated
    String exportSVG();
    Bitmap exportBitmap();
    Bitmap exportBitmap(int width, int height);
    Bitmap exportBitmap(Strokes strokes, int padding);
    Bitmap exportBitmap(RectF rectf);
    Bitmap exportBitmap(RectF rectf, float scaleX,float scaleY);
    void setStrokesEventListener(StrokesEventListener listener);
    StrokesEventListener getStrokesEventListener();
    List<float[]> getAllStrokePoints();
    @Deprecated
    void addStrokesAtRect(Strokes s, RectF rf);
    @Deprecated
    Ink extractStrokes(RectF rectf, int flags);
    @Deprecated
    Ink extractStrokes(Strokes strokes, int flags);
}
