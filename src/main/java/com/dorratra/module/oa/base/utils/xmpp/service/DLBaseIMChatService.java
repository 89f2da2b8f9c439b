/*
 * Background service that listens on the shared XMPP connection for chat messages. It turns each
 * message into stored message and notice records, broadcasts them to the UI, updates the unread
 * and pending counts and the launcher badge, and alerts the user. initChatManager, run from
 * onCreate and from every start command, registers pListener with a chat-type filter, and
 * onDestroy removes it. When the app is in the background, IM and to-do messages go to the
 * subclass's setNotificationTypeForIM, sometimes only after an asynchronous user-name lookup. In
 * the foreground, the service vibrates or plays a sound according to the user's preferences.
 */
package com.dorratra.module.oa.base.utils.xmpp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.utils.preference.DLPreferenceUtil;
import com.dorratra.androidfwk.utils.system.DLSystemInfoUtil;
import com.dorratra.androidfwk.utils.xmpp.manager.DLMessageManager;
import com.dorratra.androidfwk.utils.xmpp.manager.DLNoticeManager;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessage;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessageBody;
import com.dorratra.androidfwk.utils.xmpp.model.DLNotice;
import com.dorratra.androidfwk.utils.xmpp.model.DLPreferenceConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.UserInfo;
import com.dorratra.module.oa.http.beens.UserInfoHttpResult;
import com.google.gson.Gson;

import java.io.IOException;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 聊天的服务,用于接收新消息等
 *
 */
public abstract class DLBaseIMChatService extends Service{
    // 通知Id,但使用同一值是不太好的, 因为有时候收到的消息不止一条,而由于id相同导致会将前面的消息覆盖
    protected static final int NOTIFICATION_ID = android.os.Process.myPid();
    /**
     * Set in initChatManager; badgerNum relies on it, so it must not be used before onCreate has
     * run.
     */
    protected NotificationManager notificationManager;  //消息通知管理器
    protected Context context;

    /**
     * Removing the listener stops the shared connection from calling into a destroyed service.
     */
    @Override
    public void onDestroy() {
        // 把关联的监听器移除掉
        DLXmppConnectionManager.getConnection().removePacketListener(pListener);
        super.onDestroy();
    }

    @Override
    public void onCreate() { // 后台服务创建完成,执行步骤:
        // 1) 获取notificationManager,以便发出类似"new message"的通知
        // 2) 初始化服务端聊天管理器
        super.onCreate();
        // Assigned before the listener is registered, so the first packet already finds the
        // context that the message and notice managers need.
        this.context = this;
        initChatManager();
    }

    /**
     * A sign-out's disconnect clears the connection's listeners, and the main screen starts the
     * running service again after the next sign-in: each start adds the listener again (once).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initChatManager();
        return super.onStartCommand(intent, flags, startId);
    }

    //PacketListener
    PacketListener pListener = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            Message message = (Message) packet;
            // The chat MessageTypeFilter lets only Message packets through, so the cast holds.
            // Packets with no body, or with the literal text "null", are dropped before parsing.
            if (message == null || message.getBody() == null || message.getBody().equals("null")) {
                return;
            }
            DLIMMessageBody dlImMessageBody = null;
            // A body that is not valid JSON is kept as a plain TYPE_IM message with the raw text,
            // so it still reaches storage and notification.
            try {
                //从服务端获取新消息的消息体message
                dlImMessageBody = new Gson().fromJson(message.getBody(), DLIMMessageBody.class);
            } catch (Exception e) {
                dlImMessageBody = new DLIMMessageBody();
                dlImMessageBody.setHasAttachs(false);
                dlImMessageBody.setType(DLIMMessageBody.TYPE_IM);
                dlImMessageBody.setBody(message.getBody());
            }
            // A missing or blank send time is replaced with the current time, so the stored
            // message, the notice and the broadcast all carry a time.
            if (dlImMessageBody.getSendtime() == null ||
                    dlImMessageBody.getSendtime().trim().length() == 0) {
                dlImMessageBody.setSendtime(
                        CommUtil.getCurrentTimeDefaultFormat());
            }
            //根据消息体构建DlImMessage、DlNotice和IMMessage三个峰封装类
            DLIMMessage imMessage = new DLIMMessage();
            imMessage.setTime(dlImMessageBody.getSendtime());
            imMessage.setContent(dlImMessageBody.getBody());
            imMessage.setMsgId(dlImMessageBody.getMsgId());
            if (Message.Type.error == message.getType()) {
                imMessage.setType(DLIMMessage.ERROR);
            } else {
                imMessage.setType(DLIMMessage.SUCCESS);
            }

            // "user@server/phone" gives the bare JID "user@server", and parseName then yields
            // "user". That local part is used as the sender id on the broadcast message.
            String bareJid = message.getFrom().split("/")[0];//以‘/’切割，取第 0 段
            imMessage.setFromSubJid(bareJid);
            String userid = StringUtils.parseName(bareJid);
            imMessage.setFromUserID(userid);
            imMessage.setDbRemoteUserID(userid);
            imMessage.setUserName(dlImMessageBody.getFromUserName());
            imMessage.setUserId(userid);
            imMessage.setFromUserFullName(dlImMessageBody.getFromUserName());
            // Requires CommUtil.getCurUser() to be non-null whenever a chat packet arrives.
            imMessage.setToUserID(CommUtil.getCurUser().getUserid());
            imMessage.setToUserName(CommUtil.getCurUser().getUsername());
            imMessage.setFromsystemno(dlImMessageBody.getFromSystemNo());
            imMessage.setTosystemno(dlImMessageBody.getToSystemNo());

            // Only TYPE_IM messages raise the unread count; the pending count and badge below are
            // set for every type, from the server's count and not this counter.
            if (dlImMessageBody.getType() == DLIMMessageBody.TYPE_IM) {
                //message:会话消息
                int oldNumber = DLPreferenceUtil.getValue(DLApplication.getApplication()
                        , "xmpp_msg_num", 0);
                DLPreferenceUtil.putValue(DLApplication.getApplication(), "xmpp_msg_num", ++oldNumber);
            }
            // The pending count and the badge take the msgCnt carried in the body as given, so
            // each message overwrites the previous value instead of adding to it.
            DLPreferenceUtil.putValue(DLApplication.getApplication(), "wait_transter_num"
                    , dlImMessageBody.getMsgCnt());
            // Runs before any database save, so the badge is updated even if the notice is not
            // saved.
            badgerNum(dlImMessageBody.getMsgCnt());

            //将新消息保存入数据库
            DLNoticeManager dlNoticeManager = DLNoticeManager.getInstance(context);
            DLNotice dlNotice = new DLNotice();
            dlNotice.setTitle("会话信息");
            dlNotice.setNoticeType(3);
            dlNotice.setContent(dlImMessageBody.getBody());
            dlNotice.setFrom(bareJid);
            dlNotice.setStatus(1);
            dlNotice.setNoticeTime(dlImMessageBody.getSendtime());
            DLIMMessage dlIMBody = new DLIMMessage();
            dlIMBody.setMsgType(0);
            dlIMBody.setFromSubJid(bareJid);
            dlIMBody.setContent(dlImMessageBody.getBody());
            dlIMBody.setTime(dlImMessageBody.getSendtime());
            dlIMBody.setMsgId(dlImMessageBody.getMsgId());
            DLMessageManager.getInstance(context).saveIMMessage(dlIMBody);
            // 保存接收到的消息, 并发送到对应的聊天ui上
            if (dlNoticeManager.saveNotice(dlNotice) != -1) {
                //向聊天界面Activity发出通知广播
                Intent intent = new Intent("roster.newmessage");
                intent.putExtra("immessage.key", imMessage);
                intent.putExtra("dlnotice.new.notice", dlNotice);
                Bundle bundle = new Bundle();
                bundle.putSerializable("immessagebody.key", dlImMessageBody);
                intent.putExtras(bundle);
                DLXmppConnectionManager.sendBroadcast(getApplicationContext(), intent);
                // The background branch leaves the alert to the subclass notification. The
                // foreground branch only vibrates or plays a sound.
                if (DLSystemInfoUtil.isApplicationGoIntoBackground(
                        getApplicationContext())) {
                    //程序在后台运行
                    //执行对应IM消息的判断与提示
                    if (dlImMessageBody.getType() == DLIMMessageBody.TYPE_IM) {
                        // When the body carries no sender name, the notification is raised later
                        // from UserNameCallBack. The title there is replaced by the fetched name,
                        // or otherwise by the JID's local part.
                        if (imMessage.getUserName() == null) {
                            getUserInfoName(R.drawable.icon_app,
                                    StringUtils.parseResource(bareJid),
                                    dlNotice.getContent(), bareJid, dlNotice, dlImMessageBody);
                        } else {
                            setNotificationTypeForIM(R.drawable.icon_app,
                                    imMessage.getUserName(),
                                    imMessage.getContent(), imMessage.getUserName()
                                            + ":" + imMessage.getContent(), bareJid, dlNotice, dlImMessageBody);
                        }

                    } else if (dlImMessageBody.getType() == DLIMMessageBody.TYPE_TODO) {
                        // To-do messages whose body equals this fixed text raise no notification.
                        if (!TextUtils.equals(dlImMessageBody.getBody(), "删除提醒")) {
                            setNotificationTypeForIM(R.drawable.icon_app,
                                    getResources().getString(
                                            R.string.new_transaction),
                                    dlImMessageBody.getBody(), dlNotice.getContent(), bareJid, dlNotice, dlImMessageBody);
                        }

                    } else if (dlImMessageBody.getType() == 2) {
                        //设置在线用户在线，离线

                    } else if (dlImMessageBody.getType() == 3) {
                        //系统消息
                    }
                } else {
                    // In the foreground, message types 2 and 3 make no sound or vibration; every
                    // other type does.
                    if (dlImMessageBody.getType() != 2
                            && dlImMessageBody.getType() != 3) {
                        operationForAppActive();
                    }
                }
            }
        }

    };



    /**
     * 适应各个手机厂商的桌面角标启动器
     */
    private int notificationId = 0;

    /**
     * For the manufacturer named in the check, the badge count is carried on a notification. All
     * of this manager's notifications are cancelled, a new id is taken, and the count is attached
     * before posting; for example, num 5 posts notification 1 with count 5. Other launchers get
     * applyCount.
     */
    private void badgerNum(int num) {
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            notificationManager.cancelAll();
            ++notificationId;
            Notification notification = getNotification();
            ShortcutBadger.applyNotification(getApplicationContext(), notification, num);
            notificationManager.notify(notificationId, notification);
        } else {
            ShortcutBadger.applyCount(DLApplication.getApplication(), num);
        }

    }

    /**
     * FLAG_AUTO_CANCEL replaces any flags the builder set, so tapping the notification dismisses
     * it.
     */
    private Notification getNotification() {
        Notification notification = new NotificationCompat.Builder(this).setContentTitle("OA")
                .setContentText("您有最新消息,请注意查收")
                .setSmallIcon(R.drawable.icon_app)
                .build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    //初始化聊天管理器，并加入监听器
    private void initChatManager() {
        // "notification" is the value of Context.NOTIFICATION_SERVICE.
        this.notificationManager = ((NotificationManager) getSystemService("notification"));
        // The filter passes only messages of type chat, so other message types never reach
        // pListener.
        DLXmppConnectionManager.getConnection().addPacketListener(this.pListener, new MessageTypeFilter(Message.Type.chat));
    }

    /**
     * 执行对应方法
     */
    protected abstract void setNotificationTypeForIM(int id, String contentTitle,
                                                     String contentText, String tickerText, String bareJid, DLNotice notice, DLIMMessageBody dlImMessageBody);

    /**
     * The preference config is read for each message, so a changed vibrate or sound setting
     * applies to the next message.
     */
    private void operationForAppActive() {
        DLPreferenceConfig pc = DLSaveValue
                .getPreferenceConfig(getApplicationContext());
        if (pc.isShakeNoti()) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // 第一个｛｝里面是节奏数组， 包含等待时间， 振动时间。
            // 第二个参数 -1 表示不重复。
            vibrator.vibrate(new long[]{100, 400, 100, 400}, -1);
        }
        if (pc.isSoundNoti()) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // A new player is created for each message and is released when playback ends or fails.
            MediaPlayer player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            // Each failure path releases the player itself, because the completion listener never
            // fires when playback does not start.
            try {
                player.reset();
                player.setDataSource(getApplicationContext(), uri);
                player.prepare();
                player.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                player.release();
            } catch (SecurityException e) {
                e.printStackTrace();
                player.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                player.release();
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
            }
        }
    }

    //获取另一方用户名称，id等
    private void getUserInfoName(int id, String contentTitle,
                                 String contentText, String bareJid, DLNotice notice, DLIMMessageBody dlImMessageBody) {
        // Asks for the userid, username and sex fields of the sender's local part. The result
        // arrives later on the callback, not in this call.
        Call<UserInfoHttpResult> userInfoHttpResultCall = HttpUtil.getRequestService().userGetUserInfo(StringUtils.parseName(bareJid), "userid,username,sex", CommUtil.getSessionKey());
        UserNameCallBack userNameCallBack = new UserNameCallBack(id, StringUtils.parseName(bareJid), contentText, bareJid, notice, dlImMessageBody);
        userInfoHttpResultCall.enqueue(userNameCallBack);
    }

    /**
     * Keeps the notification arguments until the user-info reply arrives, then builds the
     * notification with the fetched name as title.
     */
    private class UserNameCallBack implements Callback<UserInfoHttpResult> {
        private int iconId;
        private String contentTitle;
        private String contentText;
        private String from;
        private DLNotice notice;
        private String userName;
        private DLIMMessageBody dlImMessageBody;
        private String userid;

        /**
         * contentTitle passed here is the JID's local part; it stays the title unless the reply
         * supplies a name.
         */
        public UserNameCallBack(int iconId, String contentTitle, String contentText, String from, DLNotice notice, DLIMMessageBody dlImMessageBody) {
            userid = StringUtils.parseResource(from);
            this.iconId = iconId;
            this.contentTitle = contentTitle;
            this.contentText = contentText;
            this.from = from;
            this.notice = notice;
            this.dlImMessageBody = dlImMessageBody;
        }

        @Override
        public void onResponse(Call<UserInfoHttpResult> call, Response<UserInfoHttpResult> response) {
            // A non-successful HTTP status, or a failure reaching onFailure, raises no
            // notification at all.
            if (response.isSuccessful()) {
                try {
                    UserInfoHttpResult userInfoHttpResult = response.body();
                    // An empty result list also raises no notification.
                    if (userInfoHttpResult.getDataList().size() == 0) {
                        return;
                    }
                    UserInfo userInfo = userInfoHttpResult.getDataList().get(0);
                    // An empty username falls back to the user id as title. A null username, or a
                    // null body, throws, and the catch below still notifies with the local part as
                    // title.
                    if (userInfo.getUsername().equals("")) {
                        contentTitle = userInfo.getUserid();
                    } else {
                        contentTitle = userInfo.getUsername();
                    }
                    setNotificationTypeForIM(iconId, contentTitle, contentText,
                            contentTitle + ":" + contentText, from, notice, dlImMessageBody);
                } catch (Exception e) {
                    e.printStackTrace();
                    //若联系人还未保存
                    setNotificationTypeForIM(iconId, contentTitle, contentText,
                            contentTitle + ":" + contentText, from, notice, dlImMessageBody);
                }
            }
        }

        @Override
        public void onFailure(Call<UserInfoHttpResult> call, Throwable t) {

        }
    }
}
