/*
 * Shows sent official documents through BaseCustomOfficialFragment using the "OfficialSend" key.
 * It reloads the list each time the send-document receiver fires while the fragment is attached.
 */
package com.dorratra.module.oa.official.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorratra.module.oa.web.receiver.DLOAWebReceiverClass;

/**
 * OfficialSendFragment
 * <p>
 * 已发文档
 */
public class OfficialSendFragment extends BaseCustomOfficialFragment {
	DLOAWebReceiverClass.DLOASendDocReceiver sendDocReceiver = new DLOAWebReceiverClass.DLOASendDocReceiver();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Paired with the unregister call in onDetach, so list reloads are limited to the attached
		// period.
		sendDocReceiver.register(activity, new DLOAWebReceiverClass.OnReceiveListener() {
			@Override
			public void onReceive(Context context, Intent intent) {
				initListViewsData();
			}
		});
	}

	@Override
	public void onDetach() {
		// Runs before super.onDetach, while getActivity still returns the host it was registered
		// with.
		sendDocReceiver.unRegister(getActivity());
		super.onDetach();
	}

	@Override
	protected String getOfficialTypeKey() {
		return "OfficialSend";
	}
}
