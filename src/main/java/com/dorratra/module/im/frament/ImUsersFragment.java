/*
 * Supplies the navigation hooks that BaseImUsersFragment calls. Opening a chat starts ImActivity
 * with the given bundle as its extras. Opening departments starts ImDepartmentActivity for a
 * result. Opening user info starts ImUserInfoActivity with the user id. The selection hooks have
 * empty bodies, so selecting or unselecting a user changes nothing here.
 */
package com.dorratra.module.im.frament;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorratra.module.oa.im.activity.ImActivity;
import com.dorratra.module.oa.im.activity.ImDepartmentActivity;
import com.dorratra.module.oa.im.activity.ImUserInfoActivity;
import com.dorratra.module.oa.im.fragment.BaseImUsersFragment;

public class ImUsersFragment extends BaseImUsersFragment {

	@Override
	protected void openIM(Bundle data, String userid, int position) {
		Intent intent = new Intent(getActivity(), ImActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}

	@Override
	protected void openDepartment() {
		Intent intent = new Intent(getActivity(), ImDepartmentActivity.class);
		// Because this is started from the fragment with DEPT_REQUEST_CODE, the department result
		// is delivered to this fragment's onActivityResult rather than only to the host activity.
		startActivityForResult(intent, DEPT_REQUEST_CODE);
	}

	@Override
	protected void onSelectedUser(View view) {

	}

	@Override
	protected void onUnselectedUser(View view) {

	}

	@Override
	protected void openUserInfo(String userid) {
		Intent intent = new Intent(getActivity(), ImUserInfoActivity.class);
		// Passes only the id, as a string extra named "userid".
		intent.putExtra("userid", userid);
		startActivity(intent);
	}
}
