/*
 * Hosts a single web browser fragment in the main content area and turns the hardware back key
 * into a local broadcast. On a fresh start the fragment is created with a copy of the launch
 * intent's extras as its arguments; after a restore the fragment kept by the fragment manager is
 * reused. The activity closes only when the fragment calls back through OnFinish, because the back
 * key is consumed here and never finishes the activity by itself.
 */
package com.dorratra.module.oa.web.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.dorratra.androidfwk.utils.communication.DLBroadcastUtil;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.web.fragment.WebBrowserFragment;

public class DLWebActivity extends OABaseActivity implements WebBrowserFragment.OnEventWebBrowserFragment {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity_main);
        // A restored activity already has the fragment re-added by the fragment manager, so adding
        // it again would stack a second browser; the restored one only gets its back button and
        // listener again, which it does not keep.
        if (savedInstanceState != null) {
            WebBrowserFragment restored = (WebBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
            restored.setShowBackButton(true);
            restored.setOnEvent(this);
            return;
        }

        WebBrowserFragment currentFragment = new WebBrowserFragment();
        currentFragment.setShowBackButton(true);
        if (getIntent().getExtras() != null) {
            // The fragment gets its own Bundle copied from the extras instead of the intent's
            // bundle; with no extras it gets no arguments at all.
            currentFragment.setArguments(new Bundle(getIntent().getExtras()));
        }
        currentFragment.setOnEvent(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.main_content, currentFragment);
        ft.commit();
    }

    @Override
    public void OnBackClick() {

    }

    @Override
    public void OnFinish(WebBrowserFragment webBrowserFragment) {
        // The only close path in this activity: onKeyDown consumes back, so the fragment decides
        // when the screen ends.
        finish();
    }

    @Override
    public void OnShow_WebBrowser(Bundle bundle) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true stops the default back handling, which would finish the activity; what
        // back does is up to whoever listens for this local action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回
            //向WebBrowserFragment发送返回事件
            Intent it = new Intent("com.dorratra.action.WebBrowserFragmentBackKey");
            DLBroadcastUtil.sendBroadcastLocal(it);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
