/*
 * The sign-in screen hands its views to a LoginController, which fills them, watches them and runs
 * the sign-in. The controller calls back into this activity through two listener interfaces: once
 * when its data is ready, and during and after each sign-in attempt. The views are bound only in
 * onInitedData. A successful sign-in opens the main screen, closes the other screens and then this
 * one. onDestroy stops any sign-in that is still running.
 */
package com.dorratra.module.oa.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.DLOAApplication;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.login.engine.LoginController;
import com.dorratra.module.oa.preference.activity.PreferenceServerActivity;

/**
 * The sign-in screen (class_login): LoginController fills and watches its views and signs in;
 * on success the main screen follows, on failure the screen stays with the server's message.
 * The settings button opens the server settings.
 */
public class LoginActivity extends OABaseActivity implements LoginController.OnInitedDataListener,
        LoginController.OnLoginListener {

    private LoginController loginController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_main);
        // The listeners are registered before initData so that its onInitedData callback already
        // reaches this activity.
        loginController = new LoginController(this);
        loginController.setOnInitedDataListener(this);
        loginController.setOnLoginListener(this);
        loginController.initData(this);
        // The settings button works apart from the controller, so it is usable even before the
        // controller's data is ready.
        findViewById(R.id.login_btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, PreferenceServerActivity.class));
            }
        });
    }

    @Override
    public void onInitedData(LoginController controller) {
        // the server's login colour when it sent one; else the layout's own blue, which the white
        // check box labels need (colour 0 made the root transparent and the labels unreadable)
        if (controller.getBackgroudColor() != 0) {
            controller.bindBackgroundColor(findViewById(R.id.login_ll_root));
        }
        // Each bind call hands one view to the controller, which both fills it and reads it back
        // when the user signs in.
        controller.bindBackgroundImage((ImageView) findViewById(R.id.login_iv_background));
        controller.bindLogo((ImageView) findViewById(R.id.login_iv_logo));
        controller.bindUserid((EditText) findViewById(R.id.login_et_userid));
        controller.bindPwd((EditText) findViewById(R.id.login_et_pwd));
        controller.bindCbRebPwd((CheckBox) findViewById(R.id.login_cb_remember_pwd));
        controller.bindSavePwd((CheckBox) findViewById(R.id.login_cb_auto_login));
        controller.bindLogin((Button) findViewById(R.id.login_btn_login));
    }

    @Override
    public void onLogining(LoginController controller) {
        // The keyboard is closed as the request starts so it does not cover the screen while the
        // result is awaited.
        controller.hideSystemKeyboard(findViewById(R.id.login_et_pwd));
    }

    @Override
    public void onLoginSuccess(LoginController controller) {
        // The main screen is started before exitOther and finish, so the app always has a screen
        // on top while the others close.
        startActivity(new Intent(this, DLClassUtil.getClass(DLClassUtil.DLClass.class_main)));
        ((DLOAApplication) getApplication()).exitOther(this);
        finish();
    }

    @Override
    public void onLoginFail(LoginController controller) {
    }

    @Override
    protected void onDestroy() {
        // The controller's running sign-in is stopped before the activity goes away, so no success
        // or failure callback reaches a destroyed screen.
        loginController.stoplogin();
        super.onDestroy();
    }
}
