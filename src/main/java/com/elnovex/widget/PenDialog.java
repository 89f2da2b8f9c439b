/*
 * Shows a PenPickerView in a PopupWindow and implements PenPanel by forwarding nearly every call
 * to that picker. When the picker reports a pen change, a listener set through
 * setOnPenSelectedChangedListener receives the index, color and width and takes precedence. Only
 * when no such listener is set is the Callback saved by onAdded told, through sendPenChanged with
 * the picker's current pen. The popup itself is opened by the show overloads that take a View,
 * while show and hide taking a Context go to the picker.
 */
package com.elnovex.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.elnovex.penpanel.PenManager;
import com.elnovex.penpanel.PenPanel;

public class PenDialog extends PopupWindow implements PenPanel {
    /**
     * Receives the pen index, color and width in the order the picker reports them.
     */
    public interface OnPenSelectedChangedListener {
        void onPenChanged(int i, int j, float f);
    }
    
	private final PenPickerView penPickerView;
	private final Context context;

	/**
	 * Set by onAdded; until then, a pen change with no selected listener is reported to no one.
	 */
	private Callback penCallback;

	public PenDialog(Context context) {
		super(context);
		this.context = context;

        penPickerView = new PenPickerView(context, context.getPackageName());
        setContentView(penPickerView);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setTouchable(true);

        penPickerView.setOnPenChangedListener(new PenPickerView.OnPenChangedListener() {
			@Override
			public void onPenChanged(int penIndex, int penColor, float penWidth) {
				// selectedListener is read when the change happens, so a listener set after
				// construction still takes effect.
				if (selectedListener != null) {
					selectedListener.onPenChanged(penIndex, penColor, penWidth);
				} else if (penCallback != null) {
					penCallback.sendPenChanged(PenDialog.this.context,
							penPickerView.getCurrentPen());
				}
			}
		});
	}

	@Override
	public Pen[] getAll() {
		return penPickerView.getAll();
	}

    public void getAllPen(int[] colors, float[] widths) {
        penPickerView.getAllPen(colors, widths);
    }
    
	@Override
	public Pen getCurrentPen() {
		return penPickerView.getCurrentPen();
	}

	@Override
	public int getCurrentPenIndex() {
		return penPickerView.getCurrentPenIndex();
	}

	@Override
	public Pen getPen(int index) {
		return penPickerView.getPen(index);
	}

	@Override
	public int getPenCount() {
		return penPickerView.getPenCount();
	}

	@Override
	public String getPenPanelName() {
		return penPickerView.getPenPanelName();
	}

	@Override
	public void hide(Context context) {
		penPickerView.hide(context);
	}

	@Override
	public int indexOfPen(Pen pen) {
		return penPickerView.indexOfPen(pen);
	}

	@Override
	public boolean isCustomUi() {
		return penPickerView.isCustomUi();
	}

	@Override
	public boolean onAdded(PenManager penManager, Callback callback) {
		this.penCallback = callback;
		return penPickerView.onAdded(penManager, callback);
	}

	@Override
	public boolean onPenChanged(Context context, Pen pen) {
		return penPickerView.onPenChanged(context, pen);
	}

	@Override
	public void setCurrentPen(int index) {
		penPickerView.setCurrentPen(index);
	}

    public void setCurrentPen(int penIndex,int penColor,float penWidth){
        penPickerView.setCurrentPen(penIndex,penColor,penWidth);
    }
    
    public void setSinglePen(int penIndex,int penColor,float penWidth){
        penPickerView.setSinglePen(penIndex,penColor,penWidth);
    }
    
    public void setAllPen(int[] colors,float[] widths)
    {
        penPickerView.setAllPen(colors,widths);
    }
    
	@Override
	public void setDefault(int index, Pen pen) {
		penPickerView.setDefault(index, pen);
	}

	public void setOnPenSelectedChangedListener(
			OnPenSelectedChangedListener listener) {
		this.selectedListener = listener;
	}

	@Override
	public void setPen(int index, Pen pen) {
		penPickerView.setPen(index, pen);
	}

	@Override
	public void show(Context context, Intent intent) {
		penPickerView.show(context, intent);
	}

    public void show(View v) {
        // Places the popup below the anchor view, shifted by the given offsets in pixels for the
        // overload below.
        showAsDropDown(v, 0, 0);
    }
    
    public void show(View v, int xoff, int yoff) {
        showAsDropDown(v, xoff, yoff);
    }
    
    /**
     * Places the popup in the window of parent, at x and y measured according to gravity.
     */
    public void show(View parent, int gravity, int x, int y) {
        showAtLocation(parent,gravity,x, y);
    }
    
    /**
     * Declared last, but the constructor's anonymous listener reads it only when a change occurs,
     * so declaration order does not matter.
     */
    private OnPenSelectedChangedListener selectedListener;
}
