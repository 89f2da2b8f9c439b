/*
 * Decides where the app goes at start-up. It shows any restart message and seeds the saved login
 * config from the properties once, then sends a first-time user to the welcome screen with the
 * task cleared. Otherwise it hosts LaunchFragment in the content area, reattaching to the existing
 * instance after recreation. It listens for the fragment's sign-in result to open the main or
 * sign-in screen and close itself.
 */
package com.dorratra.module.oa.update.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.update.fragment.LaunchFragment;

/**
 * The program's start (the launcher). Until server settings are made, they are taken from the
 * deployment properties (dlkj_config.properties). On the very first start it shows the welcome
 * pages, which come back here; else it hosts LaunchFragment (version and function check, then
 * auto sign-in or the sign-in screen) and goes on to the main screen when signed in.
 */
public class LaunchActivity extends OABaseActivity implements LaunchFragment.OnEventsLaunch {

    private LaunchFragment launchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the message a restart of the program brings (CommUtil.ReLaunchApplicationInActivity)
        String relaunchMsg = getIntent().getStringExtra(CommUtil.EXTRA_RELAUNCH_APP_MSG);
        if (relaunchMsg != null) {
            CommUtil.showShortToast(relaunchMsg);
        }
        // The flag set in initServerSettings makes this run once, so later starts never overwrite
        // saved settings.
        if (!DLSaveValue.getHasInitConfig(this)) {
            initServerSettings();
        }
        if (DLSaveValue.getAPPIsFirstStart(this)) {
            Intent intent = new Intent(this, DLClassUtil.getClass(DLClassUtil.DLClass.class_welcome));
            // CLEAR_TASK, which needs NEW_TASK, empties the current task, so back from the welcome
            // screen does not land here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            // Returning here means no fragment is attached.
            return;
        }
        // After recreation the framework restores the fragment, so adding another would stack a
        // second one; it is looked up instead.
        if (savedInstanceState == null) {
            launchFragment = new LaunchFragment();
            launchFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, launchFragment).commit();
        } else {
            launchFragment = (LaunchFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        if (launchFragment != null) {
            // Called in both branches because the listener must point at this activity instance.
            launchFragment.setOnEventsLaunch(this);
        }
    }

    private void initServerSettings() {
        // Copies the XMPP host and port and the web port from the properties into the saved
        // config, persists it, marks it done, and also hands it to CommUtil for this session.
        DLLoginConfig config = DLSaveValue.getDlLoginConfig(this);
        config.setXmppHost(DLKJPropertiesUtils.getXMPPHost(this));
        config.setXmppPort(DLKJPropertiesUtils.getXMPPPort(this));
        config.setWebPort(DLKJPropertiesUtils.getWebPort(this));
        DLSaveValue.saveDLLoginConfig(config, this);
        DLSaveValue.setHasInitConfig(this, true);
        CommUtil.setLoginConfig(config);
    }

    /**
     * Auto sign-in succeeded: the main screen.
     */
    @Override
    public void OnLoginSuccess() {
        startActivity(new Intent(this, DLClassUtil.getClass(DLClassUtil.DLClass.class_main)));
        // finish removes the launcher, so back from the next screen does not return here.
        finish();
    }

    /**
     * Auto sign-in failed: the sign-in screen, where the user can try again or change the
     * server settings.
     */
    @Override
    public void OnLoginServerRemoteError() {
        startActivity(new Intent(this, DLClassUtil.getClass(DLClassUtil.DLClass.class_login)));
        finish();
    }
}
