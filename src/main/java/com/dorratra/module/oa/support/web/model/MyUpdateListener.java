/*
 * Single-method callback; implementers act when myUpdate is called.
 */
package com.dorratra.module.oa.support.web.model;

public interface MyUpdateListener {
	public void myUpdate();
}
