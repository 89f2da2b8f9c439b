/*
 * Each creation starts the IM, reconnect and keep-alive services, then reuses or makes the single
 * MainFragment, gives it its callbacks and adds it to R.id.content. The menu callback opens the
 * class_preference screen, when one is configured, with editing off and the sign-out entry shown.
 */
package com.dorratra.androidoa;

import android.content.Intent;
import android.os.Bundle;

import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.base.utils.DLCheckXMPPConnection;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.base.utils.xmpp.service.DLReConnectService;
import com.dorratra.module.oa.base.utils.xmpp.service.KeepAliveService;

/**
 * 主界面(class_main): 承载MainFragment的模块页签; 启动IM消息服务(class_im_service)、断网重连服务和保活服务; 菜单打开设置, XMPP断开时提示重新登录。
 */
public class MainActivity extends OABaseActivity {

    MainFragment mMainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_main_container);
        startService(new Intent(this, DLClassUtil.getClass(DLClassUtil.DLClass.class_im_service)));
        startService(new Intent(this, DLReConnectService.class));
        startService(new Intent(this, KeepAliveService.class));
        // After recreation, the fragment manager has already put the old MainFragment back in
        // R.id.content. Reusing it avoids a second copy.
        if (savedInstanceState != null)
            mMainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (mMainFragment == null)
            mMainFragment = new MainFragment();
        // Listeners are not saved with the fragment's state. They are therefore set again on every
        // creation, whether the fragment was restored or is new.
        mMainFragment.setOnEvent(new MainFragment.OnEvent() {
            @Override
            public void OnShowMenu(boolean isShowMenu) {
                Class<?> preference = DLClassUtil.getClass(DLClassUtil.DLClass.class_preference);
                if (isShowMenu && preference != null)
                    startActivity(new Intent(MainActivity.this, preference).putExtra("key_is_can_edite", false)
                            .putExtra("preference_key_is_show_logout", true));
            }
        });
        // The logout check is registered only if XMPP is connected at the moment the screen is
        // created. A connection made later does not register it here.
        if (DLXmppConnectionManager.isConnected()) {
            mMainFragment.setOnEventCheckXMPP(this, new DLCheckXMPPConnection.OnEventCheckXMPP() {
                @Override
                public void OnLogout() {
                    mMainFragment.operationReLogin();
                }
            });
        }
        // A restored fragment is already added, so it is only added once.
        if (!mMainFragment.isAdded())
            getSupportFragmentManager().beginTransaction().add(R.id.content, mMainFragment).commit();
    }
}
