/*
 * Concrete department fragment that reacts to three EventBus event types posted to it. An open-IM
 * event starts ImActivity with the event's bundle. A close-for-result event hands the event's
 * intent back to the host activity with RESULT_OK and finishes it. A close event either steps back
 * within this fragment's children or finishes the host.
 */
package com.dorratra.module.im.frament;

import android.app.Activity;
import android.content.Intent;

import com.dorratra.module.oa.im.activity.ImActivity;
import com.dorratra.module.oa.im.event.ImDepartmentEvent_Close;
import com.dorratra.module.oa.im.event.ImDepartmentEvent_CloseForResult;
import com.dorratra.module.oa.im.event.ImDepartmentEvent_OpenIM;
import com.dorratra.module.oa.im.fragment.BaseImDepartmentFragment;

import org.greenrobot.eventbus.Subscribe;

public class ImDepartmentFragment extends BaseImDepartmentFragment
 {
	@Subscribe
	public void onEvent(ImDepartmentEvent_OpenIM event) {
		Intent intent = new Intent(getActivity(), ImActivity.class);
		intent.putExtras(event.getData());
		startActivity(intent);
	}
	
	@Subscribe
	public void onEvent(ImDepartmentEvent_CloseForResult event) {
		getActivity().setResult(Activity.RESULT_OK, event.getResultIntent());
		getActivity().finish();
	}
	
	@Subscribe
	public void onEvent(ImDepartmentEvent_Close event) {
		// When isEx is true, only the top entry of the child fragment back stack is popped and the
		// activity stays open. Otherwise the whole host activity is finished without setting a
		// result.
		if (event.isEx()) {
			getChildFragmentManager().popBackStack();
		} else {
			getActivity().finish();
		}
	}
 }
