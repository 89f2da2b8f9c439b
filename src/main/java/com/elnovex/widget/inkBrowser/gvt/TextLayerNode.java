/*
 * A composite node that holds text nodes in sorted order, together with the page size, padding and
 * text style settings they lay out against. Adding a child makes the child build its layout
 * against this layer, and each setter fires an attribute-changed event only when the value
 * changes. The padding is subtracted from the page size to give the text area's edges and size.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.RectF;
import android.graphics.Typeface;

public class TextLayerNode extends CompositeGraphicsNode {
	private float pageWidth = 0F;
	private float pageHeight = 0F;
	private RectF padding = new RectF();
	
	public static final int DEFAULT_FONT_STYLE = Typeface.NORMAL;
    public final static float DEFAULT_FONT_ASCENT = 0.0F;
    public final static float DEFAULT_SPACE_ADD = 3.0F;
    public final static float DEFAULT_SPACE_MULT = 1.3F;
	public final static float DEFAULT_FONT_SIZE = 16.0F;
	
    protected String mFontFamily = null;
	protected float mFontSize = 29.0F;
	protected int mFontStyle = DEFAULT_FONT_STYLE;
	protected float mSpacingMult = DEFAULT_SPACE_MULT;
	protected float mSpacingAdd = DEFAULT_SPACE_ADD;
    protected float mAscent = DEFAULT_FONT_ASCENT;
    
	public TextLayerNode() {
		super();
		mFontStyle = DEFAULT_FONT_STYLE;
	}
	
	/**
	 * A child that is not a SpannedTextNode makes the cast throw ClassCastException. The layout is
	 * built before insertion. A linear scan then counts the leading children that compare less
	 * than or equal to the new node, and the node is placed after them, so equal nodes keep their
	 * insertion order. The scan stops at the first greater child, so the list stays sorted only if
	 * it already was.
	 */
	@Override
	public boolean add(Object o) {
		SpannedTextNode node = (SpannedTextNode) o;

		measureLayout(node);
		int index = 0;
		if (children != null) {
			//TODO 二分法排序
			for (int i = 0; i < count; i++) {
				SpannedTextNode existNode = (SpannedTextNode) children[i];
				if (node.compareTo(existNode) >= 0) {
					index ++;
				} else {
					break;
				}
			}
		}
		
		// Calls the superclass insert directly, so the overriding add(int, Object) below does not
		// measure the node a second time.
		super.add(index, o);
		return true;
	}

	/**
	 * Inserts at the caller's index without sorting, then measures the layout, but only for text
	 * nodes.
	 */
	@Override
	public void add(int index, Object o) {
		super.add(index, o);
		if (o instanceof SpannedTextNode) {
			SpannedTextNode node = (SpannedTextNode) o;
			measureLayout(node);
		}
	}

	public void measureLayout(SpannedTextNode node) {
		node.buildLayout(this);
	}

    public String getFontFamily() {
        return mFontFamily;
    }
    
    /**
     * Fires when both names are non-null and differ, or when exactly one is null; equal names and
     * two nulls are ignored.
     */
    public void setFontFamily(String fontFamily) {
    	if (((this.mFontFamily != null && fontFamily != null && !this.mFontFamily
                .equals(fontFamily))
                || ((this.mFontFamily == null) != (fontFamily == null)))) {
    		this.mFontFamily = fontFamily;
    		this.fireAttrChangedEvent(688); // font family
    	}
    }

    public float getFontSize() {
        return mFontSize;
    }
    
    /**
     * The numeric setters compare exactly with !=, so a NaN argument fires the event on every
     * call.
     */
    public void setFontSize(float fontSize) {
    	if (this.mFontSize != fontSize) {
    		this.mFontSize = fontSize;
    		this.fireAttrChangedEvent(704); // font size
    	}
    }

    public int getFontStyle() {
        return mFontStyle;
    }
    
    public void setFontStyle(int fontStyle) {
    	if (this.mFontStyle != fontStyle) {
    		this.mFontStyle = fontStyle;
    		this.fireAttrChangedEvent(720); // font style
    	}
    }

    public float getSpacingMult() {
        return mSpacingMult;
    }
    
    public void setSpacingMult(float spacingMult) {
    	if (this.mSpacingMult != spacingMult) {
    		this.mSpacingMult = spacingMult;
    		this.fireAttrChangedEvent(432); // spacing mult
    	}
    }

    public float getSpacingAdd() {
        return mSpacingAdd;
    }
    
    public void setSpacingAdd(float spacingAdd) {
    	if (this.mSpacingAdd != spacingAdd) {
    		this.mSpacingAdd = spacingAdd;
    		this.fireAttrChangedEvent(448); // spacing add
    	}
    }

    public float getAscent() {
        return mAscent;
    }
    
    public void setAscent(float ascent) {
    	if (this.mAscent != ascent) {
    		this.mAscent = ascent;
    		this.fireAttrChangedEvent(464); // ascent
    	}
    }
    
    public float getPageWidth() {
    	return pageWidth;
    }
    
    public float getPageHeight() {
    	return pageHeight;
    }
    
    public void setPageWidth(float pageWidth) {
    	if (this.pageWidth != pageWidth) {
    		this.pageWidth = pageWidth;
    		this.fireAttrChangedEvent(944); // page width
    	}
    }
    
    public void setPageHeight(float pageHeight) {
    	if (this.pageHeight != pageHeight) {
    		this.pageHeight = pageHeight;
    		this.fireAttrChangedEvent(960); // page height
    	}
    }
    
    /**
     * Null is ignored; the values are copied into the layer's own RectF, and getPadding returns
     * that same live instance.
     */
    public void setPadding(RectF padding) {
    	if (padding != null && !this.padding.equals(padding)) {
        	this.padding.set(padding);
        	this.fireAttrChangedEvent(784); // padding
        }
    }
    
    public RectF getPadding() {
    	return padding;
    }
    
	/**
	 * Page width minus the horizontal padding, truncated to int; a page 800 wide with 40 padding
	 * on each side gives 720, and padding wider than the page gives a negative width.
	 */
	public int getTextWidth() {
		return (int) (pageWidth - padding.left - padding.right);
	}
	
	public int getTextHeight() {
		return (int) (pageHeight - padding.top - padding.bottom);
	}
	
	public float getTextLeft() {
		return padding.left;
	}
	
	public float getTextRight() {
		return pageWidth - padding.right;
	}
	
	public float getTextTop() {
		return padding.top;
	}
	
	public float getTextBottom() {
		return pageHeight - padding.bottom;
	}
	
	@Override
	public int getNodeType() {
		return 6;
	}
}
