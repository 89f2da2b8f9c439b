/*
 * Static helpers for the enote editor: they classify single punctuation characters, place a caret
 * inside a paragraph's text layouts, and convert between view, window and screen coordinates. They
 * also show or hide the soft keyboard, derive a file's extension and MIME type, and split text
 * into one Word per character. Ink helpers scale strokes and shift them vertically to a given top,
 * rebuilding each stroke's outline through StrokesFactory.
 */
package com.elnovex.enote.draft.enote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.pennable.content.ink.impl.StrokesImpl;
import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.pennable.enote.content.Word;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  Util 
 *  misc util method
 */
public class EnoteUtil {

    /**
     * True only when the whole string equals one of six listed punctuation marks; longer strings
     * such as ",," never match.
     */
    public  static boolean isDownChar(String charWord) {
        final String[] downChar = {",", ".", "、", "，", "。", "_"};

        for (String dc : downChar) {
            if (dc.equals(charWord)) {
                return true;
            }//if
        }//for

        return false;
    }//isDownChar()

    /**
     * Same exact-match test against the list of raised marks and quotes.
     */
    public static  boolean isUpChar(String charWord) {
        final String head[]={"^", "‘", "’", "“", "”", "\""};
        for (String c : head) {
            if (c.equals(charWord)) {
                return true;
            }//if
        }//for
        return false;
    }


    /**
     * is touch in the rect
     */
    public static boolean touchInArea(float x, float y, Rect rect) {
        // Edges count as inside on all four sides, unlike Rect.contains, which excludes the right
        // and bottom edges.
        return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom;
    }

    /**
     * Returns (0,0) when the paragraph, position or layouts are missing.
     */
    public static Point getBottomPoint(Paragraph paragraph, EnotePosition pos, int paddingTop) {
        Point r = new Point();

        if (paragraph == null) return r;
        if (pos == null) return r;
        Layout[] layouts = paragraph.getLayout();
        if (layouts == null) {
            return r;
        }
        Layout layout = layouts[0];
        int offset = 0;
        float yOffset = 0f;

        yOffset = paragraph.getOffset();
        // The second layout is used only for a text position (not stroke focus) in a non-empty
        // paragraph that has more than one layout; its lines sit below the whole first layout.
        if ((pos.isFocusStroke == false) && (layouts.length > 1) && paragraph.length() > 0) {
            yOffset = yOffset + layout.getHeight();
            layout = layouts[1];
        }//if
            
        //光标位于上一行行尾时，取上一行的末尾位置
        int i = layout.getLineForOffset(pos.getOffset());    
        // A wrapped offset belongs both to the end of one line and the start of the next; when the
        // position is flagged as end-of-line, the caret is kept at the end of the earlier line.
        boolean at_back = i > 0 && pos.isEndlineOffset && 
                            layout.getLineEnd(i - 1) == pos.getOffset() ;

        if (at_back) {

            int index = i - 1;
            // The end of the earlier line is its start x plus its width.
            offset = (int) (layout.getPrimaryHorizontal(layout.getLineStart(index)) +
                    layout.getLineWidth(index));
            i = index;
        } else {
            offset = (int) layout.getPrimaryHorizontal(pos.getOffset());
        }//else

        // Example: paragraph offset 100, first layout height 60, line bottom 40 and top padding 10
        // give y = 210 when the second layout is used.
        int y = (int) (yOffset + layout.getLineBottom(i) + paddingTop);
        r.x = offset;
        r.y = y;


        return r;
    }//getBottomPoint()
    
    public static Point getTopPoint(Paragraph paragraph, EnotePosition pos, int paddingTop) {
        Point r = new Point();

        if (paragraph == null) return r;
        if (pos == null) return r;
        Layout[] layouts = paragraph.getLayout();
        if (layouts == null) {
            return r;
        }
        Layout layout = layouts[0];
        int offset = 0;
        float yOffset = 0f;

        yOffset = paragraph.getOffset();
        if ((pos.isFocusStroke == false) && (layouts.length > 1) && paragraph.length() > 0) {
            yOffset = yOffset + layout.getHeight();
            layout = layouts[1];
        }//if


        int i = layout.getLineForOffset(pos.getOffset());
        // Unlike getBottomPoint, any end-of-line flag on a line after the first moves the caret to
        // the previous line, without checking that the offset equals that line's end.
        boolean at_back = i > 0 && pos.isEndlineOffset;

        if (at_back) {

            int index = i - 1;
            offset = (int) (layout.getPrimaryHorizontal(layout.getLineStart(index)) +
                    layout.getLineWidth(index));
            i = index;
        } else {
            offset = (int) layout.getPrimaryHorizontal(pos.getOffset());
        }//else

        // Same y sum as getBottomPoint but with the line top.
        int y = (int) (yOffset + layout.getLineTop(i) + paddingTop);
        r.x = offset;
        r.y = y;


        return r;
    }//getTopPoint()
    
    public static int getLineHeight(Paragraph paragraph, EnotePosition pos) {
        if (paragraph == null) {
            return 0;
        }
        if (pos == null) {
            return 0;
        }
        Layout[] layouts = paragraph.getLayout();
        if (layouts == null) {
            return 0;
        }
        Layout layout = layouts[0];
        // Always measures in the first layout, whatever the position's focus.
        int i = layout.getLineForOffset(pos.getOffset());
        return layout.getLineBottom(i) - layout.getLineTop(i);
    }


    //get selection icons bitmap
    public static Bitmap getBitmapFromResource(int id, Context context) {
        // A negative id yields null; the resource must be a BitmapDrawable, or the cast throws
        // ClassCastException.
        if (id < 0) {
            return null;
        }
        return ((BitmapDrawable) context.getResources().getDrawable(id)).getBitmap();
    }//getBitmapFromResource()


    /**
     * Point in view(0.0)
     * @param view
     * @param x
     * @param y
     * @return
     */
    public static Point getWindowPositon(View view, int x, int y) {
        // Only y is shifted, by the view's top in its window; for a view whose window top is 150,
        // y 30 becomes 180 and x is unchanged.
        Point p = new Point();
        int[] views=new int[2];
        view.getLocationInWindow(views);
        p.x = x;
        p.y = y + views[1];
        return p;
    }//Point getWindowPositon()
    public static Point getWindowPositon(View view, Point eventP) {
        Point p = new Point();
        if (eventP == null) {
            return p;
        }//if

        int[] views=new int[2];
        view.getLocationInWindow(views);
        p.x = eventP.x;
        p.y = eventP.y + views[1];
        return p;
    }//Point getWindowPositon()
	
	
	/**
	 * Screen coordinates, which differ from the window coordinates above when the window does not
	 * start at the screen top.
	 */
	public static int getViewTop(View view)
	{
		int location[] = new int[2];
        view.getLocationOnScreen(location);
        return location[1];

	}
    //check the point whether or not is in View
    //top_margin: the margin to Control area
    //bottom_magin : the margin to the bottom of the view
	
	//top_margin 为距离控件的margin
	//bottom_magin为距离控件底部的margin
    public static boolean checkIsInView(View view,int poy,int top_margin,int bottom_magin)
	{
        // Only the vertical coordinate is checked, and poy must be in screen coordinates.
        if(view==null)
        {
            return false;
        }

		int top=getViewTop(view);
		int bottom=top+view.getHeight();
		// Example: top 200, height 500, top padding 10, top_margin 20 and bottom_magin 30 accept
		// poy from 230 to 670.
		if((poy>=top+view.getPaddingTop()+top_margin)&&
		 (poy<=(bottom-bottom_magin))){
			return true;
		}
		return false;
	}

    public static List<Word> createWords(String inText) {

        // Null or empty input returns null rather than an empty list.
        if (inText == null || inText.length() == 0) {
            return null;
        }//if

        List<Word> list = new ArrayList<Word>();
        char[] chars = inText.toCharArray();
        // Splits by UTF-16 unit, so a character outside the Basic Multilingual Plane becomes two
        // Words.
        for (char c : chars) {
            Word word = new Word();
            word.penText = String.valueOf(c);
            list.add(word);
        }//for

        return list;
    }//createWords()
    
    //if showWindow is true show softKey ,else hide softKey.
    public static void showSoftInput(View view,boolean showWindow) {
        InputMethodManager imm=(InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if(showWindow)
        {
            // If the normal request reports failure, the keyboard is forced open with a toggle
            // instead.
            boolean b=imm.showSoftInput(view,0);
            if(!b) imm.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_FORCED,0); 
        }//if
        else
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }
    
    /**根据文件名或类型获取对应的mimetype*/
    public static String getMIMEType(File file) {
        String type = null;
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        // The extension is already lower-cased, so "NOTE.EBM" is handled like "note.ebm".
        String ext = getExtentsion(file.getName());
        
        if(ext!=null&&ext.length()!=0)
        {
        	// Any extension starting with one of these three prefixes maps to its first three
        	// letters, e.g. "ebmx" becomes "application/ebm".
        	if(ext.startsWith("ebb")||ext.startsWith("ebm")||ext.startsWith("ebn")){
                type = "application/"+ext.substring(0, 3);
            }else if(ext.equals("epub")){
                type = "application/epub+zip";
            }else{
            	type = myMime.getMimeTypeFromExtension(ext);
            }
        }
        else
        {
        	type = "*/*";
        }
        
        // Unknown extensions fall back to the wildcard type.
        if(type==null||type.length()==0) {
            type = "*/*";
        }
        return type;
    }
    
    /**获取文件的扩展名*/
    public static String getExtentsion(String name) {
        String postfix = "";
        if (null != name && name.length() > 0) {
            int lastIndex = name.lastIndexOf(".");
            // A trailing dot yields "" ("a." gives ""), while a leading dot still counts
            // (".bashrc" gives "bashrc").
            if (lastIndex > -1 && lastIndex < (name.length() - 1)) {
                postfix = name.substring(lastIndex + 1).toLowerCase();
            }
        }
        return postfix;
     }
    
    public static String getFirstFileName(String name) {
        int index = name.lastIndexOf(".");
         // The index must be above 0, so ".bashrc" is returned unchanged, while "notes.v2.ebm"
         // becomes "notes.v2".
         if (index > 0) {
             return name.substring(0, index);
         } else {
             return name;
         }
    }
    
    public static Strokes transform(Strokes strokes, float scale, float top) {
        StrokesImpl strokesImpl = (StrokesImpl)strokes;
        List<Stroke> list = strokesImpl.getStrokeData();
        ArrayList<Stroke> transList = new ArrayList<Stroke>(list.size());
        
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        
        // The strokes' bounding box is scaled about the origin, and its new top sets one shared
        // vertical shift for every stroke, keeping their relative layout.
        RectF rect = strokesImpl.getBoundingBox();
        matrix.mapRect(rect);
        
        // Example: box top 50 with scale 2 moves to 100; with top 20 every point is shifted by
        // -80.
        float delta = top - rect.top;

        for (int i = 0; i < list.size(); ++i) {
            StrokeImpl stroke = (StrokeImpl)list.get(i);
            com.elnovex.epen.Strokes data = stroke.getStrokeData();
            
            float[] points = data.getPoints();
            float[] pressures = data.getPressures();

            matrix.mapPoints(points);
            
            // Points are interleaved x,y pairs, so the odd indexes are the y values.
            for (int j = 1; j < points.length; j += 2) {
                points[j] += delta;
            }
            // Each stroke is rebuilt so its outline matches the moved points; width and colour are
            // kept.
            transList.add(makeStroke(stroke.getStrokeWidth(), stroke.getStrokeColor(), 
            points, pressures));
        }
        return new StrokesImpl(null, transList);
    }
    
    public static Stroke transform(Stroke stroke, float scale, float top) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        
        StrokeImpl strokeImpl = (StrokeImpl)stroke;
        com.elnovex.epen.Strokes data = strokeImpl.getStrokeData();
        float[] points = data.getPoints();
        float[] pressures = data.getPressures();
        matrix.mapPoints(points);

        // For a single stroke the shift is taken from its own smallest scaled y: y values 10 and
        // 30 at scale 0.5 become 5 and 15, and with top 100 they end at 100 and 110.
        float min = points[1];
        for (int i = 3; i < points.length; i += 2) {
            min = Math.min(min, points[i]);
        }
        
        float delta = top - min;

        for (int i = 1; i < points.length; i += 2) {
            points[i] += delta;
        }

        return makeStroke(strokeImpl.getStrokeWidth(), strokeImpl.getStrokeColor(),
            points, pressures);
    }
    
    private static Stroke makeStroke(float width, int color, float[] points, float[] pressures) {
        StrokesFactory factory = new StrokesFactory();
        factory.setWidth(width);
        // One pressure is read per x,y pair, so pressures needs at least points.length / 2
        // entries.
        final int len = points.length / 2;
        
        // The first pair starts the path and every later pair extends it with a line.
        factory.moveTo(points[0], points[1], pressures[0], 0);
        
        for (int i = 1; i < len; ++i) {
            factory.lineTo(points[i * 2], points[i * 2 + 1], pressures[i], 0);
        }
        
        StrokesRenderer renderer = factory.getRenderer();
        // The outline and data both come from the renderer, so the new stroke holds the
        // transformed geometry.
        StrokeImpl transformedStroke = new StrokeImpl(renderer.getOutline());
        transformedStroke.setStrokeWidth(width);
        transformedStroke.setStrokeColor(color);
        transformedStroke.setStrokeData(renderer.getData());
        
        return transformedStroke;
    }
    
    
}
