package com.dorratra.module.oa.base.widgets.screenlock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.widgets.screenlock.view.LockPatternUtils;
import com.dorratra.module.oa.base.widgets.screenlock.view.LockPatternView;

import java.util.List;

/**
 * Sets the gesture password: the pattern is drawn twice (at least four dots) and saved when
 * both agree.
 */
public class CreateGesturePasswordActivity extends Activity implements LockPatternView.OnPatternListener {

	private TextView tvTip;
	private LockPatternView patternView;
	/** The first drawing, null until it is made. */
	private List<LockPatternView.Cell> firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenlock_activity_gesture);
		tvTip = (TextView) findViewById(R.id.gesture_tv_tip);
		patternView = (LockPatternView) findViewById(R.id.gesture_pattern_view);
		patternView.setOnPatternListener(this);
		Button btnCancel = (Button) findViewById(R.id.gesture_btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		tvTip.setText(R.string.gesture_tip_draw_new);
	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		if (firstPattern == null) {
			if (pattern.size() < LockPatternUtils.MIN_LOCK_PATTERN_SIZE) {
				patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				tvTip.setText(R.string.gesture_tip_too_short);
				return;
			}
			firstPattern = pattern;
			patternView.clearPattern();
			tvTip.setText(R.string.gesture_tip_confirm);
		} else if (firstPattern.equals(pattern)) {
			LockPatternUtils.getInstance().saveLockPattern(pattern);
			Toast.makeText(this, R.string.gesture_tip_saved, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		} else {
			firstPattern = null;
			patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			tvTip.setText(R.string.gesture_tip_not_same);
		}
	}
}
