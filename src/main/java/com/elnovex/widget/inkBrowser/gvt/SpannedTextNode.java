/*
 * Lays out a SpannedText using settings from a parent TextLayerNode and paints it. setSpanText or
 * buildLayout produce a Layout. applyLayout then turns it into bounds in parent coordinates and
 * flags the cached outline dirty. Painting, character areas and the start and end points are all
 * derived from that layout plus the parent's text origin. While no layout exists, the bounds
 * getters return null. Nodes order themselves by comparing their primitive bounds through
 * Helper.compareTo.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;

import com.elnovex.util.Helper;
import com.elnovex.util.LayoutUtil;

public class SpannedTextNode extends GraphicsNode implements Comparable<SpannedTextNode> {
	private static final int DIRTY_BOUNDS = 1 << 2;
	private static final int DIRTY_OUTLINE = 1 << 3;
	private static final int DIRTY_ALL = DIRTY_BOUNDS | DIRTY_OUTLINE;

	private Layout layout = null;
	private RectF textBounds = new RectF();
	private Path outlinePath;

	private SpannedText spannedText = null;
	private float textLeft = 0;
	private float textTop = 0;

	public void setSpanText(SpannedText spantext) {
		this.spannedText = spantext;
		// A layout is built only when the parent is already a TextLayerNode; otherwise it waits
		// for an explicit buildLayout call.
		getTempRect();
	}

	public SpannedText getSpannedText() {
		return spannedText;
	}

	private void getTempRect() {
		CompositeGraphicsNode parentNode = getParent();
		if (parentNode instanceof TextLayerNode) {
			TextLayerNode subLayerNode = ((TextLayerNode) parentNode);
			buildLayout(subLayerNode);
		}
	}

	void buildLayout(TextLayerNode node) {
		if (node == null || spannedText == null) {
			return;
		}
		Layout layout = LayoutUtil.makeLayout(spannedText, node.getFontSize(), node.getTextWidth(), node.getSpacingMult(), node.getSpacingAdd(), false);
		applyLayout(node, layout);
	}

	private void applyLayout(TextLayerNode parentNode, Layout newLayout) {
		layout = newLayout;
		// setTextBound yields bounds relative to the text origin, which are then shifted by the
		// parent's origin: left 10 and top 50 move (5, 20, 105, 80) to (15, 70, 115, 130).
		setTextBound(layout, textBounds);
		
		textLeft = parentNode.getTextLeft();
		textTop = parentNode.getTextTop();
		float left = textLeft+textBounds.left;
		float top = textTop+textBounds.top;
		textBounds.set(left, top, left+textBounds.width(), top+textBounds.height());
		
		// The override below also sets DIRTY_OUTLINE, so getOutline rebuilds its rectangle from
		// the new bounds.
		invalidateGlobleCache();
		invalidateGeometryCache();
		
		fireAttrChangedEvent(65536);
	}

	public Layout getLayout() {
		return layout;
	}

	public Layout getSavingLayout() {
		if (layout == null) {
			return null;
		}
		Layout ret = layout;
		SpannedText tt = spannedText.trim();
		// trim returns the same object when nothing was removed, so the existing layout is reused;
		// otherwise the trimmed text is laid out again with the same paint, width and spacing.
		if (tt != spannedText) {
			ret = new StaticLayout(tt, layout.getPaint(), layout.getWidth(), Layout.Alignment.ALIGN_NORMAL, layout.getSpacingMultiplier(), layout.getSpacingAdd(), false);
		}
		return ret;
	}

	public float getLineCount() {
		if (layout == null) {
			return 0.0f;
		}
		return layout.getLineCount();
	}

	public float getLineHeight(int lineno) {
		if (layout == null) {
			return 0.0f;
		}
		return layout.getLineBottom(lineno) - layout.getLineTop(lineno);
	}

	/* 获取指定输入位置处的矩形。 */
	public RectF getTextArea(int pos) {
		RectF ret = null;
		if (layout != null) {
			int line = layout.getLineForOffset(pos);
			float left = layout.getPrimaryHorizontal(pos);
			left += textLeft;
			// The right edge is the horizontal position of the next offset; both edges are shifted
			// by the parent's left.
			float right = layout.getPrimaryHorizontal(pos + 1);
			right += textLeft;
            
			RectF b = getPrimitiveBounds();
			float top = b.top + layout.getLineTop(line);
			float bottom = b.top + layout.getLineBottom(line);
			
            // When the next offset is not to the right, such as at a line end, the area gets one
            // text size of width: left 40 with size 24 gives right 64.
            if (left >= right) {
                right = left + layout.getPaint().getTextSize();
            }            

			ret = new RectF(left, top, right, bottom);
		}

		return ret;
	}

	@Override
	protected void primitivePaint(Canvas g2d) {
		if (layout != null) {
			// save and restoreToCount keep the translation from reaching nodes painted afterwards.
			int count = g2d.save();
			float ascent = getAscent();
			// The horizontal offset is textLeft rather than the bounds' left, because any
			// first-line indent from a leading margin span is applied by the layout itself.
			g2d.translate(textLeft, textBounds.top + ascent);
			layout.draw(g2d);
			g2d.restoreToCount(count);
		}
	}
	
	public float getAscent() {
		 TextLayerNode parentNode = (TextLayerNode) SpannedTextNode.this.getParent();
		 if (parentNode != null) {
			 return parentNode.getAscent();
		 }
		 return 0;
	}

	@Override
	public RectF getPrimitiveBounds() {
		if (layout == null) {
			return null;
		} else {
			return textBounds;
		}
	}

	@Override
	public RectF getGeometryBounds() {
		return getPrimitiveBounds();
	}

	@Override
	public Path getOutline() {
        if ((mDirtyFlags & DIRTY_OUTLINE) != 0) {    
            RectF drawAreaBounds = getPrimitiveBounds();
            // Width and height are truncated to whole pixels, so a width of 100.7 gives a
            // rectangle 100 wide.
            int l = (int) drawAreaBounds.width();
            int h = (int) drawAreaBounds.height();
            if (outlinePath == null) {
                outlinePath = new Path();
            } else {
                outlinePath.rewind();
            }
            outlinePath.addRect(drawAreaBounds.left, drawAreaBounds.top,
                  drawAreaBounds.left + l, drawAreaBounds.top+h, Path.Direction.CW);

            mDirtyFlags &= ~DIRTY_OUTLINE;
        }
        return outlinePath;
	}

	@Override
	protected void invalidateGlobleCache() {
		super.invalidateGlobleCache();

		mDirtyFlags |= DIRTY_ALL;
	}

	@Override
	public int getNodeType() {
		return 8;
	}

	@Override
	public int compareTo(SpannedTextNode another) {
		return Helper.compareTo(this.getPrimitiveBounds(), another.getPrimitiveBounds(), 3.1f);
	}

	public PointF getTextEndLeftBottom() {
		if (layout != null) {
			PointF pt = LayoutUtil.getTextEnd(layout);
			
			PointF lt = getLeftTop();
			
			// Single-line text is offset from its start point, while multi-line text is offset
			// only by the parent's left.
			if(this.layout.getLineCount() == 1){
				pt.x += lt.x;
			}else{
				pt.x += textLeft;
			}
			
			pt.y += lt.y;
			
			return pt;
		}
		return null;
	}

	public PointF getTextStartLeftBottom() {
		if (spannedText != null && layout != null) {
			PointF ret = new PointF();
			ret.x = textLeft + spannedText.getStartLeft();
			ret.y = textTop + spannedText.getStartTop()
					+ layout.getLineBottom(0);
			return ret;
		}
		return null;
	}
	
	public PointF getLeftTop() {
		if (spannedText != null) {
			PointF ret = new PointF();
			ret.x = textLeft + spannedText.getStartLeft();
			ret.y = textTop + spannedText.getStartTop();
			return ret;
		}
		return null;
	}

	public static void setTextBound(Layout layout, RectF textRect) {
		float right = layout.getWidth();
		float bottom = layout.getHeight();
		int lcnt = layout.getLineCount();
		float left = 0;
		float top = 0;
		// The layout's text must be a SpannedText; its start top becomes the rectangle's top, and
		// multi-line text keeps left 0 and the full layout width.
		SpannedText txt = (SpannedText) layout.getText();
		top = txt.getStartTop();
		// 单行文本从起始点开始，宽度取实际文本宽度
		if (lcnt == 1) {
			right = Layout.getDesiredWidth(txt, layout.getPaint());
			left = txt.getStartLeft();
		}
		// The height is added to top once: bottom already includes top, so the rectangle ends at
		// top plus height.
		bottom += top;
		// With start top 20 and layout height 60, the rectangle spans 20 to 80.
		textRect.set(left, top, left + right, bottom);
	}
}
