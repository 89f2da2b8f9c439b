/*
 * Passes hover and touch events from a view on to a Selection. Hover goes through only once the
 * browser exists, the layout allows writing and editing, and the ink is ready. Touch events first
 * pass the selection's filter, then go by action to the press, drag and release handlers. The
 * press handler sets the erasing and secondary-button flags that the drag and release handlers of
 * the same gesture reuse, so each gesture must start with a press.
 */
package com.elnovex.widget.inkEditor.selection;

import android.view.MotionEvent;
import android.view.View;

import com.elnovex.widget.inkEditor.canvas.InkCanvas;

/**
 * 分别处理Hover事件和Touch事件的选择监听器。
 */
public final class SelectionListener implements View.OnHoverListener, View.OnTouchListener {
    
	static final boolean DEBUG_HOVER = false;
	static final boolean DEBUG_TOUCH = false;
	static final boolean DEBUG_DRAG = false;
	
	private Selection selection;
	private SelectionInfoManager selectionManager;
    private InkCanvas canvas;
    long timestamp;
    
    //是否是鼠标右键按住
    private boolean secondaryButtonDown = false;
    //当前是否为橡皮操作（橡皮模式或橡皮工具）
    private boolean eraserActive = false;
    //是否是橡皮模式（手动设置）
    private boolean eraserMode = false;
    //当前是否能响应触笔侧键
    private boolean sideKeyEnabled = true;

    /**
     * Takes the canvas from the selection and the selection manager from that canvas's context, so
     * the selection must already hold its canvas.
     */
    public SelectionListener(Selection selection) {
        this.selection = selection;
        this.canvas = selection.svgCanvas;
        this.selectionManager = canvas.getInkContext().getSelectionManager();
    }

    /**
     * Read only when a press starts, so a change takes effect from the next gesture on.
     */
    public void setEraserMode(boolean enabled) {
        this.eraserMode = enabled;
    }

    public void setSideKey(boolean enabled) {
        this.sideKeyEnabled = enabled;
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        if (canvas.getSvgBrowser() == null) return false;
        if (selection == null) return false;
        if (canvas.getPennableLayout().allowWritting() == false) return false;
        if (canvas.getPennableLayout().isEditable() == false) return false;
        if (canvas.getInk().isReady() == false) return false;
        return selection.hoveringAction(event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        SelectionFilter filter = selection.getSelectionFilter();
        // When the filter refuses the event, false is returned so the view does not consume it;
        // otherwise the filter may change it before any handler reads its coordinates.
        boolean mayProcess = filter.eatEvent(event);
        if (mayProcess == false) {
            return false;
        }
        filter.modifyEvent(event);

        boolean b = true;
        // Other actions leave b true, so they are consumed without any handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: b = mousePressed(event); break;
            case MotionEvent.ACTION_MOVE: b = mouseDragged(event); break;
            case MotionEvent.ACTION_UP: b = mouseReleased(event); break;
            // A cancelled gesture ends through the same path as a release.
            case MotionEvent.ACTION_CANCEL: b = mouseReleased(event); break;
        }

        return b;
    }

    public boolean mousePressed(MotionEvent event) {
        // In selection mode 0 every event is consumed but nothing is done.
        if (selectionManager.getSelectionMode() == 0) {
            return true;
        }

        int oldSubMode = selection.mSelectionSubMode;
        secondaryButtonDown = (event.getButtonState() & MotionEvent.BUTTON_SECONDARY) == MotionEvent.BUTTON_SECONDARY;
        // Erasing comes from the manual mode or from the first pointer being an eraser tool; both
        // flags hold until the next press.
        eraserActive = eraserMode || (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER);
        if (sideKeyEnabled == false) {
            secondaryButtonDown = false;
        }

        // Erasing is checked first, then the secondary button, then the sub-mode; erasing passes
        // action code 6 instead of the event action and acts only in sub-mode 0.
        if (eraserActive) {
            if (oldSubMode == 0) {
                selection.drawingAction(event, 6);
            }
        } else if (secondaryButtonDown) {
            selection.handleSelectionZone(event.getX(), event.getY(), MotionEvent.ACTION_DOWN, true);
        } else {
            if (oldSubMode != 0) {
                selection.doAction(event.getX(), event.getY());
            } else {
                selection.drawingAction(event, MotionEvent.ACTION_DOWN);
            }
        }

        return true;
    }

    public boolean mouseDragged(MotionEvent event) {
        if (selectionManager.getSelectionMode() == 0) {
            return true;
        }

        int oldSubMode = selection.mSelectionSubMode;

        if (eraserActive) {
            if (oldSubMode == 0) {
                selection.drawingAction(event, 6);
            }
        } else if (secondaryButtonDown) {
            selection.handleSelectionZone(event.getX(), event.getY(), MotionEvent.ACTION_MOVE, true);
        } else {
            if (oldSubMode != 0) {
                selection.doAction(event.getX(), event.getY());
            } else {
                selection.drawingAction(event, MotionEvent.ACTION_MOVE);
            }
        }
        return true;
    }

    public boolean mouseReleased(MotionEvent event) {
        if (selectionManager.getSelectionMode() == 0) {
            return true;
        }

        int oldSubMode = selection.mSelectionSubMode;
        boolean b = true;

        if (eraserActive) {
            if (oldSubMode == 0) {
                selection.drawingAction(event, 6);
            }
        } else if (secondaryButtonDown) {
            selection.handleSelectionZone(event.getX(), event.getY(), MotionEvent.ACTION_UP, true);
        } else {
            // Only this branch can return false, passing on the drawing result; every other path
            // returns true.
            if (oldSubMode == 0) {
                b = selection.drawingAction(event, MotionEvent.ACTION_UP);
            } else if (oldSubMode == 1) {
                selection.setSelection(event.getX(), event.getY(), false);
            } else {
                float x = event.getX();
                float y = event.getY();
                // The item is taken before validateAction and setSelection run, so the check below
                // uses the item that was current at release.
                SelectionItem oldItem = selection.getCurrentSelectionItem();
                boolean valid = selection.validateAction(x, y);
                if (!valid) {
                    selection.setSelection(x, y, false);
                }
                // Selections are erased only when both the item held at release and the item found
                // under the release point have position 7.
                if (oldItem != null) {
                    if (oldItem.mPosition == 7) {
                        SelectionItem item2 = selection.findSelectionItem(event.getX(), event.getY());
                        if (item2 != null && item2.mPosition == 7) {
                            selection.erasingSelections();
                       }
                    }
                }
            }
        }

        return b;
    }
}
