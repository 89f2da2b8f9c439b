/*
 * Shows received official documents through BaseCustomOfficialFragment using the
 * "OfficialReceived" key. It reloads the list each time the receive-document receiver fires while
 * the fragment is attached.
 */
package com.dorratra.module.oa.official.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorratra.module.oa.web.receiver.DLOAWebReceiverClass;

/**
 * OfficialReceivedFragment
 * <p>
 * 已收文档
 */
public class OfficialReceivedFragment extends BaseCustomOfficialFragment {

	DLOAWebReceiverClass.DLOAReceiveDocReceiver receivedocReceiver = new DLOAWebReceiverClass.DLOAReceiveDocReceiver();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered in onAttach and unregistered in onDetach, so reloads only happen while
		// attached.
		receivedocReceiver.register(activity, new DLOAWebReceiverClass.OnReceiveListener() {
			@Override
			public void onReceive(Context context, Intent intent) {
				initListViewsData();
			}
		});
	}

	@Override
	public void onDetach() {
		// Unregisters before super.onDetach, while getActivity still returns the host.
		receivedocReceiver.unRegister(getActivity());
		super.onDetach();
	}

	@Override
	protected String getOfficialTypeKey() {
		// The type key the base class reads; the send fragment returns "OfficialSend".
		return "OfficialReceived";
	}

}
