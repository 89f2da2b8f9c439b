/*
 * Graphics node holding candidate strings; the setter keeps the caller's array reference instead
 * of copying it.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.CandidateNode;

public class CandidateNodeImpl extends GraphicsNodeImpl implements
		CandidateNode {
	protected String[] candidates;

	@Override
	public String[] getCandidate() {
		return candidates;
	}

	@Override
	public void setCandidate(String[] candidates) {
		this.candidates=candidates;
	}
}
