/*
 * Fans every view callback out to an ordered list of child UIs, in list order. Touch, hover and
 * key events stop at the first child that returns true, so earlier entries take priority, and
 * statckUI inserts a child ahead of the first entry of a given class. Lifecycle runs outside-in:
 * onLoad calls super before the children, while onUnload unloads the children before super.
 * dispose leaves the list empty.
 */
package com.elnovex.widget.ui;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.widget.DLInkView;
import com.elnovex.widget.DLUI;

import java.util.ArrayList;
import java.util.List;

public class DLCompositeUI extends DLUI.DLAbstractUI {
	List<DLUI> mUIs = new ArrayList<DLUI>();
	
	public void addUI(DLUI ui) {
		mUIs.add(ui);
	}
	
	// Inserts the UI before the first UI of the given class, or at the end if none matches.
	public void statckUI(Class<?> defaultUIClass, DLUI ui) {
		// If nothing matches, index ends equal to the size and the UI is appended. With [A, B, C]
		// and B's class, index is 1 and the new UI goes between A and B.
		int index = 0;
		for (; index < mUIs.size(); index++) {
			if (defaultUIClass.isInstance(mUIs.get(index))) {
				break;
			}
		}
		mUIs.add(index, ui);
	}
	
	/**
	 * Returns the first matching child in list order, or null if none is an instance of the class.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getUI(Class<T> defaultUIClass) {
		for (DLUI ui : mUIs) {
			if (defaultUIClass.isInstance(ui)) {
				return (T) ui;
			}
		}
		return null;
	}
	
	/**
	 * Only the first match is removed. The break right after remove leaves the loop before the
	 * iterator advances again, which would throw ConcurrentModificationException.
	 */
	public void removeUI(Class<?> defaultUIClass) {
		for (DLUI ui : mUIs) {
			if (defaultUIClass.isInstance(ui)) {
				mUIs.remove(ui);
				break;
			}
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (DLUI ui : mUIs) {
			ui.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		for (DLUI ui : mUIs) {
			ui.onLayout(changed, left, top, right, bottom);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A child that returns true consumes the event, and later children never see it.
		for (DLUI ui : mUIs) {
			if (ui.onTouch(v, event)) {
				if (ui instanceof DLShapeUI || ui instanceof DLSpanTextUI) {
					cancleEditStatu(ui);
				}
				return true;
			}
		}
		return false;
	}
	
	// Ends editing in the shape UIs when a text UI takes the touch, and vice versa.
	private void cancleEditStatu(DLUI ui) {
		if (ui instanceof DLShapeUI) {
			for (DLUI dlUI : mUIs) {
				if (ui != dlUI && dlUI instanceof DLSpanTextUI) {
					dlUI.endEdit();
				}
			}
		} else if (ui instanceof DLSpanTextUI) {
			for (DLUI dlUI : mUIs) {
				if (ui != dlUI && dlUI instanceof DLShapeUI) {
					dlUI.endEdit();
				}
			}
		}
	}

	@Override
	public boolean onHover(View v, MotionEvent event) {
		for (DLUI ui : mUIs) {
			if (ui.onHover(v, event)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void endEdit() {
		for (DLUI ui : mUIs) {
			ui.endEdit();
		}
	}

	@Override
	public void onLoad(DLInkView view) {
		super.onLoad(view);
		for (DLUI ui : mUIs) {
			ui.onLoad(view);
		}
	}

	@Override
	public void onUnload() {
		// Children unload before super, the reverse of the order onLoad uses.
		for (DLUI ui : mUIs) {
			ui.onUnload();
		}
		super.onUnload();
	}

	@Override
	public void onViewSizeChanged(int width, int height) {
		for (DLUI ui : mUIs) {
			ui.onViewSizeChanged(width, height);
		}
	}

	@Override
	public void onViewPortChanged(Rect oldPort, Rect newPort) {
		for (DLUI ui : mUIs) {
			ui.onViewPortChanged(oldPort, newPort);
		}
	}

	@Override
	public void onAttributeValueChanged(String name, Object oldValue,
			Object newValue) {
		for (DLUI ui : mUIs) {
			ui.onAttributeValueChanged(name, oldValue, newValue);
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		for (DLUI ui : mUIs) {
			if (ui.onKey(v, keyCode, event)) {
				return true;
			}
			
		}
		return false;
	}

	@Override
	public void dispose() {
		for (DLUI ui : mUIs) {
			ui.dispose();
		}
		// Emptied after every child is disposed, so later callbacks reach no child.
		mUIs.clear();
	}
}
