/*
 * Root node whose node sequence is a single EditableImpl, created lazily and reused on every later
 * getNodeSequence call.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;

public class EditableRootGNI extends RootGNI implements RootGraphicsNode {
	private EditableImpl editable;
	
	@Override
	public NodeSequence getNodeSequence() {
		if ( editable == null ) {
			editable = new EditableImpl( this );
		}
		return editable;
	}
}
