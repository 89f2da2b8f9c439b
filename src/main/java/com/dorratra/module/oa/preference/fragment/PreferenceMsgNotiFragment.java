/*
 * Shows three message-notification switches (sound, vibration, indicator light) and keeps each one
 * in step with the shared preference config. The checkboxes are looked up and filled from
 * CommUtil's config only after the activity exists, in onActivityCreated. From then on, every
 * toggle writes straight back through CommUtil.savePreferenceConfig, so there is no separate save
 * step. The back button finishes the hosting activity.
 */
package com.dorratra.module.oa.preference.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorratra.androidfwk.utils.xmpp.model.DLPreferenceConfig;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;

public class PreferenceMsgNotiFragment extends OABaseFragment implements
		View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	
	private CheckBox cb_Sound = null;
	private CheckBox cb_Shake = null;
	private CheckBox cb_Lights = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.preference_fragment_msg_noti, container, false);
		view.setBackgroundResource(R.drawable.common_background);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initViews();
	}
	
	/**
	 * Views are found through the activity rather than the inflated view, so this must run no
	 * earlier than onActivityCreated. The config is read once here only to seed the checkboxes.
	 */
	private void initViews(){
		DLPreferenceConfig config = CommUtil.getPreferenceConfig();
		
		//返回按钮的初始化
		btn_Back = (Button) this.getActivity().findViewById(R.id.preference_msg_noti_btn_back);
		btn_Back.setOnClickListener(this);
		
		
	    initBackButton();

		
		//提示音
		cb_Sound = (CheckBox) this.getActivity().findViewById(R.id.preference_msg_noti_cb_sound);
		// The listener is attached before setChecked. Restoring a stored true therefore fires
		// onCheckedChanged and writes that same value back. Restoring false on an already
		// unchecked box fires nothing.
		cb_Sound.setOnCheckedChangeListener(this);
		cb_Sound.setChecked(config.isSoundNoti());
		
		//震动
		cb_Shake = (CheckBox) this.getActivity().findViewById(R.id.preference_msg_noti_cb_shake);
		cb_Shake.setOnCheckedChangeListener(this);
		cb_Shake.setChecked(config.isShakeNoti());
		
		//指示灯
		cb_Lights = (CheckBox) this.getActivity().findViewById(R.id.preference_msg_noti_cb_lights);
		cb_Lights.setOnCheckedChangeListener(this);
		cb_Lights.setChecked(config.isLights());
		
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is routed here; any other id is ignored.
		if (v.getId() == R.id.preference_msg_noti_btn_back) {
			this.getActivity().finish();
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The config is fetched fresh on each toggle, exactly one flag is changed by view id, and
		// the whole config is saved. An id outside the three still causes a save of the unchanged
		// config.
		DLPreferenceConfig config = CommUtil.getPreferenceConfig();
		if (buttonView.getId() == R.id.preference_msg_noti_cb_sound ) {
			config.setSoundNoti(buttonView.isChecked());
		}else if (buttonView.getId() == R.id.preference_msg_noti_cb_shake ) {
			config.setShakeNoti(buttonView.isChecked());
		}else if (buttonView.getId() == R.id.preference_msg_noti_cb_lights ) {
			config.setLights(buttonView.isChecked());
		}
		CommUtil.savePreferenceConfig(config);
	}
}
