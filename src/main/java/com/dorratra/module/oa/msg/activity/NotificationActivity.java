package com.dorratra.module.oa.msg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessage;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.base.static_keys.ImStaticValues;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.msg.fragment.NotificationFragmentBase;
import com.dorratra.module.oa.msg.util.NotificationAdapter;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Hosts NotificationFragmentBase with a back button and opens the chat screen when a message row
 * is tapped.
 */
public class NotificationActivity extends OABaseActivity implements ImStaticValues {

    //显示界面布局
    private NotificationFragmentBase notificationFragmentBase = null; //通知界面Fragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_main_container);

        /**
         * 如果保存实例化数据不为空，取回恢复的Fragment，防止重复创建
         */
        if (savedInstanceState != null) {
            notificationFragmentBase = (NotificationFragmentBase) getSupportFragmentManager().findFragmentById(R.id.content);
        } else {
            //创建主要内容界面
            notificationFragmentBase = new NotificationFragmentBase();
        }
        notificationFragmentBase.setShowBackButton(true);
        notificationFragmentBase.setOnEventShow(new NotificationFragmentBase.OnEventShow() {
            @Override
            public void OnMsgListItemClick(DLIMMessage message, int position, NotificationAdapter adapter) {
                // The target chat class is resolved at runtime through DLClassUtil, not referenced
                // directly.
                Intent intent = new Intent(NotificationActivity.this, DLClassUtil.getClass(DLClassUtil.DLClass.class_im));
                Bundle bundle = new Bundle();
                String senderId = StringUtils.parseName(message.getFromSubJid());
                // Falls back to the user part of the sender's JID when no full name is present.
                String senderName = message.getFromUserFullName() != null ? message.getFromUserFullName()
                        : StringUtils.parseName(message.getFromSubJid());
                bundle.putString("senderId", senderId);
                bundle.putString("senderName", senderName);
                bundle.putInt("noSignCount", message.getUnReadedCount());
                // Unlike NotificationFragmentImEvents, this passes the sender's system number even
                // when it is 0.
                bundle.putString("externalSystemNo", "" + message.getFromsystemno());

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.content, notificationFragmentBase);
            //加载fragment到视图中
            fragmentTransaction.commit();
        }

    }

    @Override
    protected void onStart() {

        super.onStart();

    }
}
