/*
 * Keeps the behaviour of ImUsersFragment but builds its view from the im_fragment_users_tab
 * layout. onCreateView binds each inherited widget field that the base class works with and
 * registers this fragment as the click listener of the three buttons. It also registers this
 * fragment as the progress-hide listener, so those callbacks reach the inherited handlers.
 */
package com.dorratra.module.im.frament;

import com.dorratra.module.oa.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;

public class ImUsersTabFragment extends ImUsersFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.im_fragment_users_tab, container, false);
		// The layout must contain every id looked up here. A missing id makes findViewById return
		// null, and the listener calls below would then throw NullPointerException for the
		// progress layout and the three buttons.
		expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
		find_content = (EditText) view.findViewById(R.id.find_et);
		find = (Button) view.findViewById(R.id.find);
		btnSearch = (Button) view.findViewById(R.id.btnSearch);
		searchGroup = (LinearLayout) view.findViewById(R.id.searchGroup);
		btnDepartments = (Button) view.findViewById(R.id.btnDepartments);
		mpProgressLinearLayout = (ProgressLinearLayout) view.findViewById(R.id.layout_init_wait);
		mpProgressLinearLayout.setOnHideProgressListener(this);
		btnDepartments.setOnClickListener(this);
		find.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		return view;
	}
}
