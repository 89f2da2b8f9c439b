package com.elnovex.widget.inkEditor.shapes;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.SpannedText;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextNode;
import com.elnovex.widget.inkBrowser.gvt.TextLayerNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;

/**
 * Lays recognized handwriting out as text on the text layer of a canvas's ink: where the pen
 * caret goes, and how text nodes are inserted, updated, deleted and erased. The text sits in the
 * text layer's area (its padding inside the page), with the layer's font size and line height and
 * the editor's font family and current colour.
 */
public abstract class AbstractLayout {
	protected final InkCanvas mCanvas;
	protected final PenInputCaret caret;

	public AbstractLayout(InkCanvas canvas) {
		this.mCanvas = canvas;
		this.caret = new PenInputCaret(canvas);
	}

	public PenInputCaret getPenInputCaret() {
		return caret;
	}

	public TextLayerNode getTextLayerNode() {
		return mCanvas.getInk().getTextLayerNode();
	}

	public float getLeft() {
		return getTextLayerNode().getTextLeft();
	}

	public float getTop() {
		return getTextLayerNode().getTextTop();
	}

	public float getFontSize() {
		return getTextLayerNode().getFontSize();
	}

	/**
	 * The layer's line height: its font size spread by the spacing.
	 */
	public float getLineHeight() {
		TextLayerNode layer = getTextLayerNode();
		return layer.getFontSize() * layer.getSpacingMult() + layer.getSpacingAdd();
	}

	/**
	 * The ascent the text layer sets its lines down by.
	 */
	public float getAscent() {
		return getTextLayerNode().getAscent();
	}

	/**
	 * The text node at the screen point, or null.
	 */
	public SpannedTextNode getSpannedTextNode(PointF screenPoint) {
		PointF point = toDocument(screenPoint);
		for (GraphicsNode node : getTextLayerNode().getChildren()) {
			if (node instanceof SpannedTextNode && node.isVisible() && node.contains(point)) {
				return (SpannedTextNode) node;
			}
		}
		return null;
	}

	/**
	 * The index of the character of the node at the point (a screen point, or a document point
	 * when documentPoint is set), or -1 when no character is there.
	 */
	public int getOffset(SpannedTextNode node, PointF point, boolean documentPoint) {
		PointF p = documentPoint ? new PointF(point.x, point.y) : toDocument(point);
		Matrix toNode = node.getGlobalTransform(false);
		if (toNode != null) {
			Matrix inverse = new Matrix();
			if (toNode.invert(inverse)) {
				float[] xy = { p.x, p.y };
				inverse.mapPoints(xy);
				p.set(xy[0], xy[1]);
			}
		}
		SpannedText text = node.getSpannedText();
		int length = text == null ? 0 : text.length();
		for (int i = 0; i < length; i++) {
			RectF area = node.getTextArea(i);
			if (area != null && area.contains(p.x, p.y)) {
				return i;
			}
		}
		return -1;
	}

	private PointF toDocument(PointF screenPoint) {
		float[] xy = { screenPoint.x, screenPoint.y };
		mCanvas.mInvertMatrix.mapPoints(xy);
		return new PointF(xy[0], xy[1]);
	}

	public int getFontColor() {
		return mCanvas.getInkContext().getColorManager().getCurrentColor();
	}

	public String getFontFamily() {
		String family = mCanvas.getInkContext().getOptionsManager().getFontFamilyName();
		return family != null ? family : getTextLayerNode().getFontFamily();
	}

	/**
	 * Moves the caret to where text written at the screen point would go.
	 */
	public abstract void measurePenCaret(float x, float y);

	public abstract void showInsertion(SpannedTextNode node, int insertion);

	public abstract void showSelection(PointF start, PointF end);

	/**
	 * Lays the recognized text of the strokes out at the caret.
	 */
	public abstract void layout(Strokes strokes, String text, String[] candidates);

	public abstract void insert(SpannedTextNode node);

	public abstract SpannedTextNode update(SpannedTextNode node, SpannedText newText);

	public abstract void delete(SpannedTextNode node);

	public abstract void delete(SpannedTextNode node, int begin, int end);

	/**
	 * Erases the text at the screen point; the node it was in, or null.
	 */
	public abstract SpannedTextNode erase(float x, float y);
}
