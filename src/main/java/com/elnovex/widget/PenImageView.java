/*
 * An ImageView that also carries one pen's name, width, color and index for PenPanel, defaulting
 * to an empty name, width 1.5, black and index 0.
 */
package com.elnovex.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnovex.penpanel.PenPanel;

public class PenImageView extends ImageView implements PenPanel.Pen{
	private static final float DEFAULT_PEN_WIDTH = 1.5f;
    public String mPenNmae = "";
    public float mPenWidth = DEFAULT_PEN_WIDTH;
    public int mPenColor = Color.BLACK;
    public int mPenIndex = 0;
    

    public PenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PenImageView(Context context) {
        super(context);
    }

    public int getPenIndex(){
        return mPenIndex ;
    }
    
	/**
	 * Only the color setter calls invalidate, so a redraw follows color changes but not changes to
	 * name, width or index.
	 */
	public void setPenColor(int mPenColor) {
		this.mPenColor = mPenColor;
		invalidate();
	}
	
	public void setPenIndex(int mPenIndex) {
		this.mPenIndex = mPenIndex;
	}
	
	public void setPenName(String mPenNmae) {
		this.mPenNmae = mPenNmae;
	}

	public void setPenWidth(float mPenWidth) {
		this.mPenWidth = mPenWidth;
	}

	@Override
	public int getPenColor() {
		return this.mPenColor;
	}

	@Override
	public String getPenName() {
		return this.mPenNmae;
	}

	@Override
	public float getPenWidth() {
		return this.mPenWidth;
	}
}
