/*
 * Keeps one lazily created UICache for the whole process, which stores the current
 * FragmentActivity so other code can reach that activity's support FragmentManager without being
 * passed the activity.
 */
package com.dorratra.androidfwk.utils.ui.base;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class DLBaseUIUtil {
	
	private static UICache uiCache;
	
	public static UICache getUICacheInstance(){
		if(uiCache == null){
			uiCache = new UICache();
		}
		return uiCache;
	}
	
	public static class UICache{
		private FragmentManager fragmentManager;
		private FragmentActivity fragmentActivity;
		public FragmentManager getFragmentManager() {
			// The manager is read again from the stored activity on each call, so it follows the
			// latest setFragmentActivity; with no activity set it returns whatever manager an
			// earlier call cached, or null.
			if(this.getFragmentActivity() != null){
				fragmentManager = this.getFragmentActivity().getSupportFragmentManager();
			}
			return fragmentManager ;
		}
		public FragmentActivity getFragmentActivity() {
			return fragmentActivity;
		}
		public void setFragmentActivity(FragmentActivity fragmentActivity) {
			this.fragmentActivity = fragmentActivity;
		}
	}

}
