/*
 * Attribute wrapping an android.graphics.Matrix; it needs relayout but leaves the paint untouched,
 * so any use of the matrix happens in code that reads getValue.
 */
package com.elnovex.eink.style;

import android.graphics.Matrix;

public class Transform implements MetricAffectingAttribute {
	private final Matrix matrix;
	
	public Transform(Matrix matrix){
		// The matrix is stored as passed, not copied, so later changes the caller makes to it are
		// seen here.
		this.matrix = matrix;
	}

	@Override
	public boolean equals(Object object){
		if(object!=null && object instanceof Transform){
			Transform t=(Transform) object;
			if(this.getValue().equals(t.getValue()))
				return true;
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		return super.hashCode();
	}
	public Matrix getValue(){
		return matrix;
	}

	@Override
	public boolean isNeedLayout() {
		return true;
	}

	@Override
	public boolean updateDrawState(InkPaint paint) {
		return false;
	}
}
