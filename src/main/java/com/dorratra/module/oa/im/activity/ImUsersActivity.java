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
		   // After recreation the activity returns early, skipping setContentView. The restored
		   // fragment has no R.id.content container in this case.
		   if (savedInstanceState != null) {
	            return;
	        }
	        setContentView(R.layout.common_activity);
	        mImUsersFragment = new ImUsersFragment();
	     getSupportFragmentManager().beginTransaction().add(R.id.content,mImUsersFragment).commit();
	}

	
}
