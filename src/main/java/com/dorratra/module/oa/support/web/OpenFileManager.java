package com.dorratra.module.oa.support.web;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dorratra.module.oa.base.OABaseActivity;

public class OpenFileManager extends OABaseActivity   {
 
	OpenFileManagerFragment mOpenFileManagerFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		
		super.onCreate(savedInstanceState);
		
		// The fragment is only added on first creation, because after recreation the fragment
		// manager restores it. In that case the restored fragment is looked up so key events are forwarded.
		if(savedInstanceState==null){
			
			mOpenFileManagerFragment = new OpenFileManagerFragment();
			this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mOpenFileManagerFragment).commit();
			
		} else if (this.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof OpenFileManagerFragment) {
			mOpenFileManagerFragment = (OpenFileManagerFragment) this.getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if(mOpenFileManagerFragment != null && mOpenFileManagerFragment.onKeyDown(keyCode, event)){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


}
