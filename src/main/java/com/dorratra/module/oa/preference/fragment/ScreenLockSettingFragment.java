/*
 * Turns the gesture screen lock on or off and offers changing the pattern. The checkbox mirrors
 * whether a saved pattern exists. Checking it opens the create-pattern activity; unchecking it
 * opens the modify activity with "clearPwd" set. Because those activities may finish without
 * saving, onResume re-reads the pattern state and resets the checkbox and the modify panel to
 * match.
 */
package com.dorratra.module.oa.preference.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.widgets.screenlock.activity.CreateGesturePasswordActivity;
import com.dorratra.module.oa.base.widgets.screenlock.activity.ModifyGesturePasswordActivity;
import com.dorratra.module.oa.base.widgets.screenlock.view.LockPatternUtils;

public class ScreenLockSettingFragment extends OABaseFragment implements View.OnClickListener {
    Button btnBack;
    CheckBox screenLockCheckBox;
    Button btnsScreenLockModify;
    LinearLayout screenLockModifyPanel;
    /**
     * Reacts only to user-driven changes. Code that sets the checkbox detaches this listener first
     * so it does not launch an activity.
     */
    CompoundButton.OnCheckedChangeListener screenLocklistener = new CompoundButton.OnCheckedChangeListener() {


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked){
                Intent createIntent = new Intent(getActivity(), CreateGesturePasswordActivity.class);
                startActivity(createIntent);
            }else {
                Intent clearIntent = new Intent(getActivity(), ModifyGesturePasswordActivity.class);
                clearIntent.putExtra("clearPwd",true);
                startActivity(clearIntent);
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preference_fragment_screen_lock_setting, container, false);
        screenLockCheckBox = (CheckBox)view.findViewById(R.id.screenLockCheckBox);
        boolean hasPattern = LockPatternUtils.getInstance().savedPatternExists();
        // Set before the listener is attached, so the initial state starts no activity.
        screenLockCheckBox.setChecked(hasPattern);
        screenLockCheckBox.setOnCheckedChangeListener(screenLocklistener);
        btnBack = (Button)view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnsScreenLockModify = (Button)view.findViewById(R.id.btnsScreenLockModify);
        btnsScreenLockModify.setOnClickListener(this);
        screenLockModifyPanel = (LinearLayout)view.findViewById(R.id.screenLockModifyPanel);

        // The modify panel is only visible when a pattern is saved.
        if (LockPatternUtils.getInstance().savedPatternExists()){
            screenLockModifyPanel.setVisibility(View.VISIBLE);
        }else{
            screenLockModifyPanel.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean hasPattern = LockPatternUtils.getInstance().savedPatternExists();
        // Example: the user checks the box, then leaves the create screen without saving. Here
        // savedPatternExists is false, so the box is unchecked again silently, with no clear flow
        // started.
        screenLockCheckBox.setOnCheckedChangeListener(null);
        screenLockCheckBox.setChecked(hasPattern);
        screenLockCheckBox.setOnCheckedChangeListener(screenLocklistener);
        if (LockPatternUtils.getInstance().savedPatternExists()){
            screenLockModifyPanel.setVisibility(View.VISIBLE);
        }else{
            screenLockModifyPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack){
            getActivity().finish();
        }else if (v.getId() == R.id.btnsScreenLockModify){
            // Opened without "clearPwd", unlike the uncheck path, so the modify activity runs in
            // its plain mode.
            startActivity(new Intent(getActivity(),ModifyGesturePasswordActivity.class));
        }
    }


}
