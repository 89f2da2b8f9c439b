/*
 * Editable ink view built on PennableLayout. init runs the base setup and turns editing on; when
 * that setup succeeds, it also registers image and text-box shape modules and attaches a
 * multi-selection manager to the canvas selection. endEdit clears the canvas selection before the
 * base end-edit runs, and setInk calls it before swapping content. Drawing attributes are an
 * extended object created on first use; setupDrawingAttributes wraps it around the base
 * attributes, with a monitor that forwards text settings to the canvas options manager. Empty
 * content is shown with an SVG browser.
 */
package com.elnovex.pennable.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.DrawingAttributesEx;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.InkEx;
import com.elnovex.pennable.content.ink.impl.DrawingAttributesExImpl;
import com.elnovex.pennable.content.ink.impl.DrawingAttributesImpl;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.util.NotImplementedException;
import com.elnovex.widget.inkBrowser.InkBrowser;
import com.elnovex.widget.inkBrowser.SVGBrowser;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.selection.MultiSelectionManager;
import com.elnovex.widget.inkEditor.selection.Selection;
import com.elnovex.widget.inkEditor.shapes.ImageShape;
import com.elnovex.widget.inkEditor.shapes.TextBoxShape;

/**
 * A view that is meant for displaying and editing Ink content.
 * The InkEditor is easy to use. In most of cases you only need to write codes like these:
 * <br><br>
 * <code>InkEditor editor = (InkEditor)findViewById(R.id.editor);</code>
 * <code>editor.init();</code>
 */
public class InkEditor extends PennableLayout {

    public InkEditor(Context context) {
        super(context);
    }

    public InkEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InkEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
	public void setInk(Ink ink) {
    	// Ends editing first so the selection is cleared before the old ink is replaced.
    	endEdit();
		super.setInk(ink);
	}

	@Override
    public InkEx getInk() {
        // Narrows the return type to InkEx and reads the ink from the browser on every call.
        return mInkBrowser.getInk();
    }
    
    /**
     * Only ever assigned a DrawingAttributesExImpl, in getDrawingAttributes, so the cast on return
     * always holds.
     */
    private DrawingAttributes drawingAttributes2;
    
    @Override
    public DrawingAttributesEx getDrawingAttributes() {
        if (drawingAttributes2 == null) {
            drawingAttributes2 = new DrawingAttributesExImpl();
        }
        return (DrawingAttributesEx) drawingAttributes2;
    }
    /**
     * Whether there are some strokes selected.
     * @return true if some strokes are selected, otherwise return false.
     */
    public boolean isSelectionStatus() {
    	// Stays false when the canvas or its selection is missing, for example before init.
    	boolean isSelectionStatus = false;
    	if (mInkCanvas != null) {
    		Selection selection = mInkCanvas.getSelection();
    		if (selection != null) {
    			int size = selection.getSelectionSize();
    			if (size != 0) {
    				isSelectionStatus = true;
    			}
    		}
    	}
		return isSelectionStatus;
	}
    
    /**
     * End editing states, should be called before load another ink.
     * For example, it will clear selection before the ink to be removed at editing states.
     */
    @Override
    public void endEdit() {
    	if (mInkCanvas != null) {
    		if (mInkCanvas.getSelection() != null) {
    			mInkCanvas.getSelection().clearSelection();
    		}
    	}
    	super.endEdit();
    }
    
    /**
     * Enable to select entire strokes of current canvas.
     * @param isStrokeSelected true if select entire strokes, otherwise to clear selection.
     */
    public void setStrokeSelected(boolean isStrokeSelected) {
    	if (mInkCanvas != null) {
    		if (mInkCanvas.getSelection() != null) {
    			// Clears first so the stroke-selection flag is applied from an empty selection.
    			mInkCanvas.getSelection().clearSelection();
    			mInkCanvas.getSelection().setStrokesSelected(isStrokeSelected);
    		}
    	}
    }
    
    public RectF[] queryTextArea(String text) {
        throw new NotImplementedException();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    public boolean init() {
        // Base setup provides mInkCanvas. Editing is enabled even if setup fails, but the shape
        // and selection wiring below uses the canvas without a null check, so it runs only on
        // success.
        boolean b = super.init();
        setEditable(true);
        if (b) {
            InkContext mContext = mInkCanvas.getInkContext();
            mContext.registerShapeModule(new ImageShape(mContext));
            mContext.registerShapeModule(new TextBoxShape(mContext));
            Selection selection = mInkCanvas.getSelection();
            
            // The manager wraps the same selection it is then installed on, linking the two both
            // ways.
            MultiSelectionManager manager = new MultiSelectionManager(selection);
            
            selection.setMultiSelectionManager(manager);
        }
        
        return b;
    }
    
    @Override
    protected void onNewInk(InkObject inkObj) {
        updateTextLayout();
    }

    @Override
    protected void onClearInk(InkObject inkObj) {
        updateTextLayout();
    }
    
    @Override
    protected DrawingAttributes setupDrawingAttributes() {
        // Both casts assume concrete implementations: the base attributes must be a
        // DrawingAttributesImpl, and getDrawingAttributes always yields the Ex implementation. The
        // extended object is attached to the base one and returned in its place.
        DrawingAttributesImpl attrs = (DrawingAttributesImpl)super.setupDrawingAttributes();
        DrawingAttributesExImpl attrsEx = (DrawingAttributesExImpl)getDrawingAttributes();
        attrsEx.setDrawingAttributesImpl(attrs);
        attrsEx.setMonitorEx(new DrawingAttributesExImpl.MonitorEx() {
            // Captured once when the monitor is built, so mInkCanvas must already exist when
            // setupDrawingAttributes runs, and later callbacks keep using this context.
            InkContext inkContext = mInkCanvas.getInkContext();

            @Override
            public void onTextSizeChanged(float textSize) {
                inkContext.getOptionsManager().setTextSize(textSize);
            }
            
            @Override
            public void onLineHeightChanged(float lineHeight) {
                inkContext.getOptionsManager().setLineHeight(lineHeight);
            }
            
            @Override
            public void onFontFamilyName(String fontFamilyName) {
                inkContext.getOptionsManager().setFontFamilyName(fontFamilyName);
            }
            
            @Override
            public void onPaddingChanged(float left, float top, float right, float bottom) {
                inkContext.getOptionsManager().setPadding(left, top, right, bottom);
                // Padding moves where text sits, so it triggers a text layout refresh; size, line
                // height and font name only update options.
                updateTextLayout();
            }
            
            @Override
            public void onFontAscent(float ascent) {
                inkContext.getOptionsManager().setFontAscent(ascent);
                // Ascent shifts text baselines, so a layout refresh follows, as with padding.
                updateTextLayout();
            }
        });
        return attrsEx;
    }
    
    /**
     * Empty here; new ink, cleared ink, and padding or ascent changes all route through it, so a
     * subclass override receives each of those events.
     */
    protected void updateTextLayout() {
    }
    
    @Override
    protected InkBrowser createEmptyBrowser() {
        // Supplies the SVG-backed browser used when there is no content.
        return new SVGBrowser();
    }
    
    /**
     * Sets whether the TextBox of the current selection is editable.
     * @param editable whether the TextBox is editable.
     */
    public void setTextBoxEditable(boolean editable) {
        // Does nothing until a canvas exists.
        if (mInkCanvas == null) {
            return;
        }
        mInkCanvas.getSelection().setTextBoxEditable(editable);
    }
}
