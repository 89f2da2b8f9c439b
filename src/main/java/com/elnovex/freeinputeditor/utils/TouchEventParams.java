/*
 * Holds the state of one touch gesture. down records the point and the side-key state, and move
 * marks the gesture as moved once it strays more than 10 px on either axis. up only clears
 * touching, and reset zeroes everything for the next gesture.
 */
package com.elnovex.freeinputeditor.utils;

import android.view.MotionEvent;

import com.elnovex.penpanel.PenManager;

public class TouchEventParams {
	private float downX;
	private float downY;
	private boolean sideKeyDown;
	private boolean sideKeyMove;
	private boolean moved;
	private boolean longClick;
	private boolean touching;

	public void down(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		sideKeyDown = ev.getButtonState() == PenManager.SELECTION_STATUS;
		sideKeyMove = sideKeyDown;

		touching = true;
	}

	public void move(MotionEvent ev) {
		if (longClick) {
			return;
		}
		if (moved) {
			if (sideKeyMove) {
				// After the move threshold, the side-key move flag stays on only while the
				// secondary button bit stays set. It can turn off but cannot turn back on until
				// the next down.
				sideKeyMove = (ev.getButtonState() & MotionEvent.BUTTON_SECONDARY) == MotionEvent.BUTTON_SECONDARY;
			}
			return;
		} else {
			// The threshold is in raw pixels: a down at (100,100) followed by a move to (105,112)
			// marks the gesture as moved, because Y changed by 12.
			if (Math.abs(ev.getY() - downY) > 10 || Math.abs(ev.getX() - downX) > 10) {
				moved = true;
				if (sideKeyMove) {
					sideKeyMove = ev.getButtonState() == PenManager.SELECTION_STATUS;
				}
			}
		}
	}

	public void up(MotionEvent ev) {
		touching = false;
	}

	public void reset() {
		downX = 0;
		downY = 0;
		sideKeyDown = false;
		sideKeyMove = false;
		moved = false;
		longClick = false;
		touching = false;
	}

	public void setLongClick(boolean longClick) {
		this.longClick = longClick;
	}

	public float getDownX() {
		return downX;
	}

	public float getDownY() {
		return downY;
	}

	public boolean isSideKeyDown() {
		return sideKeyDown;
	}

	public boolean isSideKeyMove() {
		return sideKeyMove;
	}

	public boolean isMoved() {
		return moved;
	}

	public boolean isLongClick() {
		return longClick;
	}

	public boolean isTouching() {
		return touching;
	}

	
}
