package com.dorratra.module.oa.base.widgets.screenlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.widgets.screenlock.view.LockPatternUtils;
import com.dorratra.module.oa.base.widgets.screenlock.view.LockPatternView;

import java.util.List;

/**
 * Asks for the gesture password that is set, then: with "clearPwd" removes it, with "unlock"
 * just lets the user in (the lock at start, which back cannot skip), else goes on to set a new
 * one.
 */
public class ModifyGesturePasswordActivity extends Activity implements LockPatternView.OnPatternListener {

	public static final String EXTRA_CLEAR_PWD = "clearPwd";
	public static final String EXTRA_UNLOCK = "unlock";

	private TextView tvTip;
	private LockPatternView patternView;
	private boolean clearPwd;
	private boolean unlock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenlock_activity_gesture);
		clearPwd = getIntent().getBooleanExtra(EXTRA_CLEAR_PWD, false);
		unlock = getIntent().getBooleanExtra(EXTRA_UNLOCK, false);
		tvTip = (TextView) findViewById(R.id.gesture_tv_tip);
		patternView = (LockPatternView) findViewById(R.id.gesture_pattern_view);
		patternView.setOnPatternListener(this);
		Button btnCancel = (Button) findViewById(R.id.gesture_btn_cancel);
		btnCancel.setVisibility(unlock ? View.GONE : View.VISIBLE);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		tvTip.setText(R.string.gesture_tip_draw_old);
	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		if (!LockPatternUtils.getInstance().checkPattern(pattern)) {
			patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			tvTip.setText(R.string.gesture_tip_wrong);
			return;
		}
		if (clearPwd) {
			LockPatternUtils.getInstance().clearLock();
		} else if (!unlock) {
			startActivity(new Intent(this, CreateGesturePasswordActivity.class));
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (unlock) {
			moveTaskToBack(true);
		} else {
			super.onBackPressed();
		}
	}
}
