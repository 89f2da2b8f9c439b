/*
 * Shared base of the OA fragments. onAttach stores the host as context and its application as
 * dlApplication. Every onResume calls initFragmentDatas, so loading code placed there runs on the
 * first show and again each time the fragment returns. The back button follows a flag:
 * setShowBackButton stores it and applies it through initBackButton, which acts only once a
 * subclass has found btn_Back.
 */
package com.dorratra.module.oa.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.activity.DLFragment;
import com.dorratra.androidfwk.utils.network.DLNetWorkUtils;

/**
 * Base of the OA fragments: the context and application, the arguments, the back button that
 * the host decides to show, the check for a network, and the hook initFragmentDatas that runs
 * each time the fragment is shown (resumed), where a fragment loads what it shows.
 */
public abstract class OABaseFragment extends DLFragment {

	/**
	 * Told when the back button of a fragment is pressed, for hosts that close it themselves.
	 */
	public interface OnOABaseFragmentBtnBackOnClickListener {
		void OnBack(View v);
	}

	/**
	 * Null until onAttach runs.
	 */
	protected Context context;
	protected DLOAApplication dlApplication;

	/** The back button of the fragment's top bar; the fragment finds it, initBackButton shows it or not. */
	protected Button btn_Back;
	/** The "delete all" button of the fragments whose top bar has one. */
	protected TextView tv_all_delete;

	private boolean showBackButton = false;

	protected OnOABaseFragmentBtnBackOnClickListener onOABaseFragmentBtnBackOnClickListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// The cast throws ClassCastException if the host's application is not a DLOAApplication.
		dlApplication = (DLOAApplication) activity.getApplication();
	}

	@Override
	public void onResume() {
		super.onResume();
		initFragmentDatas();
	}

	/**
	 * Loads what the fragment shows; runs each time it is shown. Fragments that load once keep
	 * their own flag.
	 */
	public void initFragmentDatas() {
	}

	public DLOAApplication getDLApplication() {
		return dlApplication;
	}

	/**
	 * The arguments, or an empty Bundle when none were set.
	 */
	public Bundle getArgumentsNonNull() {
		Bundle args = getArguments();
		// The fresh Bundle made for the empty case is not stored as the arguments, so values put
		// into it are lost.
		return args == null ? new Bundle() : args;
	}

	public boolean isShowBackButton() {
		return showBackButton;
	}

	/**
	 * Whether the fragment shows its back button (true when an activity of its own hosts it).
	 */
	public void setShowBackButton(boolean showBackButton) {
		this.showBackButton = showBackButton;
		// Before the subclass has found btn_Back, this only records the flag. The subclass must
		// call initBackButton after finding the button for the flag to take effect.
		initBackButton();
	}

	/**
	 * Shows btn_Back or hides it as setShowBackButton asked.
	 */
	protected void initBackButton() {
		if (btn_Back != null) {
			btn_Back.setVisibility(showBackButton ? View.VISIBLE : View.GONE);
		}
	}

	public void setOnOABaseFragmentBtnBackOnClickListener(OnOABaseFragmentBtnBackOnClickListener listener) {
		this.onOABaseFragmentBtnBackOnClickListener = listener;
	}

	/**
	 * True when the device has a network; else tells the user and gives false.
	 */
	protected boolean validateInternet() {
		// getContext is null while the fragment is detached, and the check then returns false
		// without showing a toast.
		Context c = getContext();
		if (c == null) {
			return false;
		}
		if (DLNetWorkUtils.isNetworkAvailable(c)) {
			return true;
		}
		Toast.makeText(c, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * The selector drawable of the user lists, -1 for the list's own.
	 */
	protected int getSelectorIDForUserList() {
		return -1;
	}
}
