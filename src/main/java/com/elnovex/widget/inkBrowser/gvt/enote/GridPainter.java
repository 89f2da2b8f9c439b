/*
 * Draws dashed horizontal rule lines across a canvas beneath text. Each text line in each
 * paragraph's layouts gets a line at its bottom, and each null or empty paragraph gets one line
 * spaced by wrappedHeight. Extra lines are then added at the same spacing until limitHeight is
 * reached.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.Layout;

import com.elnovex.pennable.enote.content.Paragraph;

public class GridPainter {
	
	private Paint paint = new Paint();
	
	public GridPainter(){
	    paint.setStyle(Paint.Style.FILL_AND_STROKE);
	    paint.setColor(0xFFC3D2D2);
	    paint.setStrokeWidth(1);
	    // The dash pattern is 6 pixels drawn and 3 skipped, with the pattern starting 1 pixel in.
	    paint.setPathEffect(new DashPathEffect(new float[] {6, 3}, 1));
	}
	
	public void draw(Canvas canvas, Paragraph[] paragraphs, float limitHeight, float wrappedHeight, 
			float width) {
		
		float lineStartX = 0;
		float lineExitX = width;
		
		float offsetY = 0;
		if(paragraphs != null){
			for(Paragraph paragraph : paragraphs){
				if(paragraph == null || paragraph.length() <= 0) {
					offsetY += wrappedHeight;
					canvas.drawLine(lineStartX, offsetY, lineExitX, offsetY, paint);
					continue;
				}
				
				Layout[] lyts = paragraph.getLayout();
				int len = lyts.length;
				
				for(int i=0; i<len; i++){
					int lyLineCount = lyts[i].getLineCount();
					for(int j=0; j<lyLineCount; j++){
						// getLineBottom is relative to the top of its own layout, so offsetY turns
						// it into a canvas position.
						float lineY = offsetY + lyts[i].getLineBottom(j);
						canvas.drawLine(lineStartX, lineY, lineExitX, lineY, paint);
					}
					// offsetY moves down by the whole layout height, so the next layout's lines
					// start below this one.
					offsetY += lyts[i].getHeight();
				}
			}
		}
		
		// For example, with offsetY 100, limitHeight 250 and wrappedHeight 60, lines are drawn at
		// 160, 220 and 280. The last line can fall past the limit.
		while(offsetY < limitHeight){
			offsetY += wrappedHeight;
			canvas.drawLine(lineStartX, offsetY, lineExitX, offsetY, paint);
		}
	}
}
