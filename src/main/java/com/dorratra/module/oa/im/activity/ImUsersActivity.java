package com.dorratra.module.oa.im.activity;

import com.dorratra.module.oa.R;

import android.os.Bundle;

import com.dorratra.module.im.frament.ImUsersFragment;
import com.dorratra.module.oa.base.OABaseActivity;

public class ImUsersActivity extends OABaseActivity {

	ImUsersFragment mImUsersFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	        setContentView(R.layout.common_activity);
		   // After recreation the fragment manager restores the fragment into R.id.content, so
		   // none is added again.
		   if (savedInstanceState != null) {
	            return;
	        }
	        mImUsersFragment = new ImUsersFragment();
	     getSupportFragmentManager().beginTransaction().add(R.id.content,mImUsersFragment).commit();
	}

	
}
