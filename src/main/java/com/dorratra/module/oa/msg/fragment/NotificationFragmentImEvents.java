package com.dorratra.module.oa.msg.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessage;
import com.dorratra.module.oa.base.static_keys.ImStaticValues;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.msg.util.NotificationAdapter;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Notification list that installs its own row-click handler, replacing any OnEventShow set before
 * onActivityCreated.
 */
public class NotificationFragmentImEvents extends NotificationFragmentBase implements ImStaticValues {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setOnEventShow(new OnEventShow() {
            @Override
            public void OnMsgListItemClick(DLIMMessage message, int position, NotificationAdapter adapter) {
                Intent intent = new Intent(getActivity(), DLClassUtil.getClass(DLClassUtil.DLClass.class_im));
                Bundle bundle = new Bundle();
                String senderId = StringUtils.parseName(message.getFromSubJid());
                String senderName = message.getFromUserFullName() != null ? message.getFromUserFullName()
                        : StringUtils.parseName(message.getFromSubJid());
                bundle.putString("senderId", senderId);
                bundle.putString("senderName", senderName);
                bundle.putInt("noSignCount", message.getUnReadedCount());
                // A sender system number of 0 is replaced by the receiver's, matching the avatar
                // choice in NotificationAdapter.
                bundle.putString("externalSystemNo", "" + (message.getFromsystemno() == 0 ? message.getTosystemno() : message.getFromsystemno()));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }
}
