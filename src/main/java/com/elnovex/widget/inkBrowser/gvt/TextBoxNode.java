/*
 * A graph node that shows a text box. It keeps a TextContent snapshot (text, edit area, font and
 * line layout), draws an optional background sized to the edit area plus the node's path, and
 * reports the edit area as its bounds and outline. setTextContent stores a clone of the given
 * content and invalidates the geometry and global caches. On later calls it also fires one
 * attribute-changed event for each field that differs. Text color is kept in the inherited stroke
 * color, and the public stroke and style setters do nothing.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.elnovex.pennable.content.ink.UIResource;
import com.elnovex.util.Helper;

public class TextBoxNode extends ShapeNode {
    /**
     * Smallest width and height, 16, that setEditArea lets an edit area have.
     */
    public final static float MIN_SIZE = 64F / 4;
    
    /**
     * Value holder for a box's text and layout; the left-bottom line array is read as x,y pairs.
     */
    public static class TextContent implements Cloneable {
        public final static float DEFAULT_FONT_SIZE = 64F / 4;
        public final static int DEFAULT_FONT_STYLE = Typeface.NORMAL;
        public final static float DEFAULT_SPACE_MULT = 1.0F;
        public final static float DEFAULT_SPACE_ADD = 0.0F;
        public final static float INVALIDE_SPACING = 888;
        
        public String mContent;
        public RectF mArea;
        public String mFontFamily;
        public float mFontSize;
        public int mFontStyle;
        public float mSpacingMult;
        public float mSpacingAdd;
        public int[] mLinesStart;
        public float[] mLinesLeftBottom;
        
        /**
         * Starts with a unit spacing multiplier, zero extra spacing and empty line arrays, which
         * setTextContent relies on when it reads the stored arrays' lengths.
         */
        public TextContent() {
            mSpacingMult = DEFAULT_SPACE_MULT;
            mSpacingAdd = DEFAULT_SPACE_ADD;
            mLinesStart = new int[0];
            mLinesLeftBottom = new float[0];
        }
        
        /**
         * Copies the given rectangle into mArea, reusing an existing RectF, then grows it from its
         * left/top edge to at least MIN_SIZE each way; left 5 and right 15 becomes right 21.
         */
        public void setEditArea(RectF area) {
            if (mArea == null) {
                mArea = new RectF(area);           
            } else {
                mArea.set(area);
            }
            if (mArea.width() < MIN_SIZE) {
                mArea.right = mArea.left + MIN_SIZE;
            }
            if (mArea.height() < MIN_SIZE) {
                mArea.bottom = mArea.top + MIN_SIZE;
            }
        }
        
        /**
         * Shallow copy via Object.clone with only mArea replaced by a new RectF, so the String
         * fields and both line arrays stay shared with the source; returns null if cloning fails.
         */
        @Override
        public TextContent clone() {
            TextContent into = null;
            try {
                into = (TextContent)super.clone();
                into.mArea = new RectF(mArea);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return into;
        }
        
        /**
         * Copies every field into an existing instance; the area goes through setEditArea and is
         * clamped to MIN_SIZE, while the line arrays are shared by reference.
         */
        public void copyTo(TextContent into) {
            into.setEditArea(mArea);
            into.mContent = mContent;
            into.mFontFamily = mFontFamily;
            into.mFontSize = mFontSize;
            into.mFontStyle = mFontStyle;
            into.mLinesLeftBottom = mLinesLeftBottom;
            into.mLinesStart = mLinesStart;
            into.mSpacingAdd = mSpacingAdd;
            into.mSpacingMult = mSpacingMult;
        }
    }
    
    private static final int DIRTY_BASE = 1;
    /**
     * The flags are bit masks: DIRTY_OUTLINE is 4 and DIRTY_GEOMETRY is 5, so setting the geometry
     * flags also sets the outline bit that getOutline tests.
     */
    private static final int DIRTY_OUTLINE = DIRTY_BASE + 3;
    private static final int DIRTY_GEOMETRY = DIRTY_BASE + 4;
    
    private TextContent textContent;
        
    private Path outlinePath;
    private RectF tempBounds = new RectF();
    private Drawable background = null;
    /**
     * One paint shared by all instances; primitivePaint locks on it while setting the color and
     * drawing.
     */
    private static Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        p.setStyle(Paint.Style.FILL);
    }
    
    public TextBoxNode() {
        super();
        mStatus = 0;
    }
    
    public TextBoxNode(Path path) {
        super(path);
        mStatus = 0;
    }
    
    /**
     * Creates the background drawable on first use and sizes it to the edit area; later area
     * changes resize it through getTempRectF in setTextContent.
     */
    private Drawable getTempRect() {
        if (background == null) {
            background = UIResource.newTextBoxBackgrouond();
            getTempRectF();
        }
        return background;
    }
    
    /**
     * Sets the background's integer bounds from the edit area, truncating each edge; textContent
     * must be set once a background exists.
     */
    private void getTempRectF() {
        
        if (background != null) {
            RectF rect = textContent.mArea;
            background.setBounds((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
        }
    }
    
    /**
     * The first call only stores a clone and invalidates caches, firing no events; later calls
     * compare the new content with the stored one before replacing it.
     */
    public void setTextContent(TextContent content) {
        if (textContent == null) {
            textContent = content.clone();
            this.invalidateGeometryCache();
            this.invalidateGlobleCache();
        } else {
            boolean isContentChg = content.mContent == null ? textContent.mContent != null : !content.mContent.equals(textContent.mContent);
            boolean isAreaChg = content.mArea == null ? textContent.mArea != null : !Helper.equals(content.mArea, textContent.mArea, 0.1F);
            boolean isFontFamilyChg = content.mFontFamily == null ? textContent.mFontFamily != null : !content.mFontFamily.equals(textContent.mFontFamily);
            boolean isFontSizeChg = !Helper.equals(content.mFontSize, textContent.mFontSize, 0.1F);
            boolean isFontStyleChg = content.mFontStyle != textContent.mFontStyle;
            
            boolean isSpaceMultChg = !Helper.equals(content.mSpacingMult, textContent.mSpacingMult, Float.MIN_VALUE);
            boolean isSpaceAddChg = !Helper.equals(content.mSpacingAdd, textContent.mSpacingAdd, Float.MIN_VALUE);
            // A null new array always counts as a change; otherwise the lengths must match before
            // entries are compared.
            boolean isLinePosChg = content.mLinesStart == null || content.mLinesStart.length != textContent.mLinesStart.length;
            if (!isLinePosChg) {
                // Every entry of mLinesStart is compared.
                for (int i = 0; i < content.mLinesStart.length; i++) {
                    if (content.mLinesStart[i] != textContent.mLinesStart[i]) {
                        isLinePosChg = true;
                        break;
                    }
                }
            }
            
            // Entries are compared as x,y pairs with a 0.1 tolerance on each coordinate.
            boolean isLineBoundsChg = content.mLinesLeftBottom == null || content.mLinesLeftBottom.length != textContent.mLinesLeftBottom.length;
            if (!isLineBoundsChg) {
                for (int i = 0; i < content.mLinesLeftBottom.length / 2; i++) {
                    if (!Helper.equals(content.mLinesLeftBottom[2 * i], textContent.mLinesLeftBottom[2 * i], 0.1F) 
                            || !Helper.equals(content.mLinesLeftBottom[2 * i + 1], textContent.mLinesLeftBottom[2 * i + 1], 0.1F)) {
                        isLineBoundsChg = true;
                        break;
                    }
                }
            }
            
            // The clone replaces the stored content before any event fires, so listeners reading
            // getTextContent see the new values.
            textContent = content.clone();
            this.invalidateGeometryCache();
            this.invalidateGlobleCache();
            if (isContentChg) {
                this.fireAttrChangedEvent(576); // content
            } 
            if (isAreaChg) {
                this.fireAttrChangedEvent(112); // area
                // Only an area change resizes an existing background drawable.
                getTempRectF();
            } 
            if (isFontFamilyChg) {
                this.fireAttrChangedEvent(688); // font family
            } 
            if (isFontSizeChg) {
                this.fireAttrChangedEvent(704); // font size
            } 
            if (isFontStyleChg) {
                this.fireAttrChangedEvent(720); // font style
            } 
            if (isSpaceMultChg) {
                this.fireAttrChangedEvent(432); // spacing mult
            } 
            if (isSpaceAddChg) {
                this.fireAttrChangedEvent(448); // spacing add
            } 
            if (isLinePosChg) {
                this.fireAttrChangedEvent(736); // line starts
            } 
            if(isLineBoundsChg) {
                this.fireAttrChangedEvent(752); // line left-bottom points
            }
            
        }
    }
    
    public TextContent getTextContent() {
        return textContent;
    }
    
    /**
     * Hit test against the inherited region with the point truncated to ints; with no region
     * nothing is hit.
     */
    @Override
    public boolean contains(PointF p) {
        Region region = super.getRegion();
        
        return region != null && region.contains((int)p.x, (int)p.y);
    }

       
    /**
     * Get the text area of this node.
     * @return the text area, or null if there is none
     */
    @Override
    public RectF getPrimitiveBounds() {
    	if (textContent != null && textContent.mArea != null) {
        	tempBounds.set(textContent.mArea);
        	tempBounds.inset(-2, -2);
            return textContent.mArea;
        } else {
            return null;
        }
    }

    /**
     * Same as the primitive bounds.
     * @return the geometry bound of this node
     */
    @Override
    public RectF getGeometryBounds() {
        return getPrimitiveBounds();
        
    }


    /**
     * Get outline of this node.
     */
    @Override
    public Path getOutline() {
    	if (textContent == null) {
    		return null;
    	}

    	// Rebuilds only while the outline bit is set, reusing the same Path after rewind.
    	if ((mDirtyFlags & DIRTY_OUTLINE) != 0) {
    		// Width and height are truncated, so the right edge is left plus whole units: left
    		// 10.5 with width 20.7 gives right 30.5.
    		int w = (int)textContent.mArea.width();
    		int h = (int)textContent.mArea.height();
    		if (outlinePath == null) {
    			outlinePath = new Path();
    		} else {
    			outlinePath.rewind();
    		}
    		outlinePath.addRect(textContent.mArea.left, textContent.mArea.top, textContent.mArea.left
    			+ w, textContent.mArea.top + h, Path.Direction.CW);
    		// Clears only the outline bit and leaves the other dirty bits for the superclass.
    		mDirtyFlags = mDirtyFlags & ~DIRTY_OUTLINE;		
    	}
    	return outlinePath;
    }
    
    /**
     * Goes to the superclass because this class's setStrokeColor ignores its argument.
     */
    public void setTextColor(int color) {
        super.setStrokeColor(color);
    }
    
    public int getTextColor() {
        return super.getStrokeColor();
    }

    @Override
    public int getNodeType() {
        
        return 2;
    }

	@Override
	public Paint.Style getStyle() {
		return Paint.Style.FILL;
	}

	@Override
	protected void primitivePaint(Canvas canvas) {

        // The background is created even when the node is not editable, but it is drawn only when
        // the node is editable.
        Drawable tmpRect = getTempRect();
        if (tmpRect != null && isEditable()) {
            tmpRect.draw(canvas);
        }
        
        if(mPath != null){
            
        	//TODO: 这个偏移是hard code
        	canvas.save();
        	// Shifts the path 12 right and 6 down; save and restore keep the shift off later
        	// drawing.
        	canvas.translate(12, 6);
            
        	// Setting the color and drawing happen under the paint's lock, so another instance
        	// cannot change the shared paint's color in between.
        	synchronized(p) {
				p.setColor(mStrokeColor);
				canvas.drawPath(mPath, p);
			}
        	
        	canvas.restore();
        }
	}
	
	/**
	 * Adds the geometry bits, which include the outline bit, so the next getOutline rebuilds the
	 * rectangle.
	 */
	@Override
	protected void invalidateGeometryCache() {
		super.invalidateGeometryCache();
		mDirtyFlags |= DIRTY_GEOMETRY;
	}
	
    /**
     * The stroke color, width and style setters ignore their input; color changes must use
     * setTextColor, and getStyle always reports FILL.
     */
    @Override
    public void setStrokeColor(int color) {
        // Do nothing.
    }   
    
    @Override
    public void setStrokeWidth(float width) {
        // Do nothing.
    }
    
    @Override
    public void setStyle(Paint.Style style) {
        // Do nothing.
    }
}
