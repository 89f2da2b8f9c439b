package com.dorratra.androidfwk.widgets.pull.internal;

import android.view.View;

/**
 * Simple interface which allows either PullToRefreshBase or it's sub-classes to
 * set Views on it's wrapped content view.
 * 
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls View.setEmptyView() on the Adapter View which is wrapped by this
	 * View. If the wrapped view does not contain an Adapter View, a call to
	 * this method may result in a crash.
	 * 
	 * @param emptyView
	 *          - View to set as Empty View
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Calls View.setEmptyView() on the Adapter View which is wrapped by this
	 * View. If the wrapped view does not contain an Adapter View, a call to
	 * this method may result in a crash.
	 * <p/>
	 * Note: Certain implementations may call this method with a null value, so
	 * implementations should take this in to account. Otherwise accessing this
	 * method may result in a NullPointerException.
	 * 
	 * @param emptyView
	 *          - View to set as Empty View
	 */
	public void setEmptyViewInternal(View emptyView);
}
