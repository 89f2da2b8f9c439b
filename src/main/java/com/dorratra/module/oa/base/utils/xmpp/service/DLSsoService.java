/*
 * A bound Android service that, on request through a Messenger, logs the current user into an XMPP
 * server for single sign-on, fetches the app configuration to learn a system number, and then
 * loads function configuration. Each stage's result goes back to the caller as an integer code.
 * While connected, a packet listener turns each incoming chat message into a stored IM message and
 * a notice. It broadcasts them, then alerts the user with a system notification if the app is in
 * the background, or with vibration or sound if it is in the foreground. The listener is attached
 * during login and detached on logout or destroy; the login stages pass the system number to each
 * other through a shared field.
 */
package com.dorratra.module.oa.base.utils.xmpp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.text.TextUtils;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.androidfwk.utils.system.DLSystemInfoUtil;
import com.dorratra.androidfwk.utils.ui.DLImageUtils;
import com.dorratra.androidfwk.utils.xmpp.manager.DLMessageManager;
import com.dorratra.androidfwk.utils.xmpp.manager.DLNoticeManager;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessage;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessageBody;
import com.dorratra.androidfwk.utils.xmpp.model.DLNotice;
import com.dorratra.androidfwk.utils.xmpp.model.DLPreferenceConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.base.utils.config.function.DLConfigFunctionUtil;
import com.dorratra.module.oa.base.utils.login.DLSSOLoginUtils;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.ConfigVersionHttpResult;
import com.dorratra.module.oa.http.beens.DLFunctionInfoEntity;
import com.dorratra.module.oa.http.beens.DLFunctionInfoHttpResult;
import com.dorratra.module.oa.http.beens.LoginBg;
import com.dorratra.module.oa.http.beens.LoginUser;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;

import retrofit2.Call;

public class    DLSsoService extends Service {
    /**
     * Request codes read from the "what" field of incoming Messenger messages; any other value
     * goes to the default Handler handling. Replies use a separate set of codes produced in
     * ssoLogin.
     */
    public static final int MSG_SSO_LOGIN = 1;
    public static final int MSG_SSO_LOGOUT = 2;
    //获取的运行环境
    protected Context context;
    /**
     * Created in onCreate and handed out by onBind, so every bound client talks to this one
     * Messenger.
     */
    private Messenger messenger;
    //通知管理器
    protected NotificationManager notificationManager;
    /**
     * Written by the second login stage and read by the third. It is only set when the
     * configuration request succeeds, and the third stage runs only after that.
     */
    private String ssoSystemNum;

    // 新消息监听器
    PacketListener pListener = new PacketListener() {

        @Override
        public void processPacket(Packet packet) {
            Gson gson;
            // The listener is registered with a chat-type MessageTypeFilter, which passes only
            // Message packets, so the cast holds for packets delivered through that registration.
            Message all = (Message) packet;
            // Messages with no body, or whose body is the literal text "null", are dropped before
            // anything is saved or broadcast.
            if (all == null || all.getBody() == null || all.getBody().equals("null")) {
                return;
            }

            //保存该消息
            DLIMMessageBody body;
            // A body that is not valid JSON for DLIMMessageBody is kept as plain IM text with no
            // attachments, so non-JSON chat still gets through.
            try {
                gson = new Gson();
                body = gson.fromJson(all.getBody(), DLIMMessageBody.class);
            } catch (Exception e1) {
                body = new DLIMMessageBody();
                body.setHasAttachs(false);
                body.setType(DLIMMessageBody.TYPE_IM);
                body.setBody(all.getBody());
            }

            // A missing or blank send time is replaced with the current time, so the message,
            // notice and broadcast all carry a timestamp.
            if (body.getSendtime() == null || body.getSendtime().trim().length() == 0) {
                body.setSendtime(CommUtil.getCurrentTimeDefaultFormat());
            }
            // This richer message object is only put into the broadcast; the copy saved to storage
            // is built separately below.
            final DLIMMessage message = new DLIMMessage();
            message.setTime(body.getSendtime());
            message.setContent(body.getBody());
            message.setMsgId(body.getMsgId());
            // An XMPP error-type message is marked ERROR; anything else SUCCESS.
            if (Message.Type.error == all.getType()) {
                message.setType(DLIMMessage.ERROR);
            } else {
                message.setType(DLIMMessage.SUCCESS);
            }
            // The sender is a full JID of the form user@host/resource. Splitting at "/" keeps the
            // bare JID, and parseName takes the part before "@". For example, "u1@host/res" gives
            // "u1@host" and then id "u1".
            String email = all.getFrom().split("/")[0];
            message.setFromSubJid(email);
            String id = StringUtils.parseName(email);
            message.setFromUserID(id);
            message.setDbRemoteUserID(id);
            message.setUserName(body.getFromUserName());
            message.setUserId(id);
            message.setFromUserFullName(body.getFromUserName());
            // Recipient fields come from the currently logged-in user, not from the packet.
            message.setToUserID(CommUtil.getCurUser().getUserid());
            message.setToUserName(CommUtil.getCurUser().getUsername());
            message.setFromsystemno(body.getFromSystemNo());
            message.setTosystemno(body.getToSystemNo());

            // The notice mirrors the body's text, sender and send time, and is what decides below
            // whether the message is broadcast.
            DLNoticeManager nm = DLNoticeManager.getInstance(context);
            DLNotice notice = new DLNotice();
            notice.setTitle("会话信息");
            notice.setNoticeType(3);
            notice.setContent(body.getBody());
            notice.setFrom(email);
            notice.setStatus(1);
            notice.setNoticeTime(body.getSendtime());

            // This second, smaller message is what gets persisted. It is saved before the notice,
            // so it is stored even when saving the notice fails and nothing is broadcast.
            DLIMMessage DLIMMessage = new DLIMMessage();
            DLIMMessage.setMsgType(0);
            DLIMMessage.setFromSubJid(email);
            DLIMMessage.setContent(body.getBody());
            DLIMMessage.setTime(body.getSendtime());
            DLIMMessage.setMsgId(body.getMsgId());
            DLMessageManager dlMessageManager = DLMessageManager.getInstance(context);
            dlMessageManager.saveIMMessage(DLIMMessage);
            // 保存消息
            if (nm.saveNotice(notice) != -1) {
                // 广播到消息界面
                Intent intent = new Intent("roster.newmessage");
                // Receivers of the "roster.newmessage" action read the message, notice and body
                // back under these exact extra keys; renaming a key breaks them.
                intent.putExtra("immessage.key", message);
                intent.putExtra("dlnotice.new.notice", notice);
                //加入消息体
                Bundle bundle=new Bundle();
                bundle.putSerializable("immessagebody.key",body);
                intent.putExtras(bundle);
                // 广播
                DLSSOLoginUtils.sendBroadcast(getApplicationContext(), intent);
                //判断程序是否在后台运行
                if (DLSystemInfoUtil.isApplicationGoIntoBackground(getApplicationContext())) {
                    // 如果application进入后台，则发通知
                    if (body.getType() == DLIMMessageBody.TYPE_TODO && !TextUtils.equals(body.getBody(),"删除提醒")) {
                        // In the background, only TYPE_TODO bodies raise a system notification, and
                        // bodies whose text is "删除提醒" are excluded.
                        setNotificationTypeForIM(R.drawable.icon_app, getResources().getString(R.string.new_transaction), body.getBody(), notice.getContent(), email, notice, body);
                    }
                } else if (body.getType() != 2 && body.getType() != 3) {
                    // 非更新类型且app 状态为前台时处理
                    operationForAppActive();
                }
            }
        }
    };

    /**
     * Same teardown as ssoLogout: detach the listener from the shared connection first, then
     * disconnect, so no packets reach a destroyed service.
     */
    @Override
    public void onDestroy() {
        XMPPConnection conn = DLSSOLoginUtils.getConnection();
        conn.removePacketListener(pListener);
        conn.disconnect();
        super.onDestroy();
    }

    /**
     * Start requests carry no work; login and logout requests arrive through the bound Messenger.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread, so ssoLogin and ssoLogout are entered there.
        messenger = new Messenger(new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case MSG_SSO_LOGIN:
                        ssoLogin(msg);
                        break;
                    case MSG_SSO_LOGOUT:
                        ssoLogout();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * Runs three stages in order with concat: XMPP login, configuration request, and function
     * configuration load. A stage that succeeds only completes, which starts the next stage. A
     * stage that fails emits a code without completing, so later stages never start. The codes are
     * 8 for XMPP errors 401 or 403, 9 for 502, and 10 for other XMPP errors. Code 11 means another
     * exception or no IM server, 12 means a configuration failure, and 7 means success. Work runs
     * on the io scheduler and replies are sent from the main thread.
     */
    public void ssoLogin(android.os.Message msg) {
        // The reply Messenger is taken from the request so codes emitted later can be sent back to
        // the caller.
        final Messenger replyTo = msg.replyTo;
        Observable.concat(
                Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        String imServer = CommUtil.getCurUser().getImserver();
                        // With no IM server configured, this stage reports 11 and does not complete,
                        // so the later stages do not start.
                        if (!TextUtils.isEmpty(imServer)) {
                            // 移除旧的消息监听器
                            DLSSOLoginUtils.getConnection().removePacketListener(pListener);
                            //如果连接没断开，则直接断开
                            DLSSOLoginUtils.disconnect();
                            // 添加新的消息监听器
                            DLSSOLoginUtils.getConnection().addPacketListener(pListener, new MessageTypeFilter(Message.Type.chat));
                            try {
                                // Connect first, then log in with the current user's SSO
                                // credentials. Only reaching onComplete lets the configuration
                                // stage run.
                                DLSSOLoginUtils.connect();
                                //连接之后，开始sso登录
                                LoginUser user = CommUtil.getCurUser();
                                DLSSOLoginUtils.getConnection().login(user.getSsoUserId(), user.getSsoPassword());
                                e.onComplete();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                if (e1 instanceof XMPPException) {
                                    // Stays 0 when the exception carries no XMPPError, which falls
                                    // through to code 10.
                                    int errorCode = 0;
                                    XMPPError error = ((XMPPException) e1).getXMPPError();
                                    if (error != null) {
                                        errorCode = error.getCode();
                                    }
                                    if (errorCode == 401) {
                                        // 未提供身份验证
                                        e.onNext(8);
                                    } else if (errorCode == 403) {
                                        // 身份验证失败
                                        e.onNext(8);
                                    } else if (errorCode == 502) {
                                        // 服务器连接失败
                                        e.onNext(9);
                                    } else {
                                        // 即时服务连接错误
                                        e.onNext(10);
                                    }
                                } else {
                                    // 即时服务连接错误
                                    e.onNext(11);
                                }
                            }
                        } else {
                            // 即时服务连接错误
                            e.onNext(11);
                        }
                    }
                }),
                Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                        // The login_bg URL is also the cache key for the last LoginBg. Its version
                        // is sent as dwver, or an empty string if nothing is cached; a cached
                        // version 5 is sent as "5".
                        String loginUrl = CommUtil.getMobileOAUrl(null) + "login_bg";
                        final LoginBg lastedLoginBgBean = (LoginBg) FwkCommUtil.cache.getAsObject(loginUrl);
                        String dwver = lastedLoginBgBean == null ? "" : lastedLoginBgBean.getVer() + "";
                        String appType;
                        //判断是pad还是手机(pad的appType固定为3)
                        if ("pad".equals(CommUtil.getAppType())) {
                            appType = "3";
                        } else {
                            appType = "2";
                        }
                        Call<ConfigVersionHttpResult> config;
                        // On the two device types checked here, the request uses the overload with
                        // the extra argument 4; all other devices use the two-argument form.
                        if(DLKJPropertiesUtils.isEBenz(context) || DLKJPropertiesUtils.isHuaweiPad(context)) {
                            config = HttpUtil.getRequestService(true).configGetCfgAndCheckVer(appType, dwver,4);
                        }else {
                            config = HttpUtil.getRequestService(true).configGetCfgAndCheckVer(appType, dwver);
                        }
                        // 执行请求
                        try {
                            // execute() is a blocking call, which is acceptable here because this
                            // stage is subscribed on the io scheduler.
                            ConfigVersionHttpResult responseObj = config.execute().body();
                            // 取出系统编号
                            ssoSystemNum = responseObj.getDataList().get(0).getSystemNo();
                            e.onComplete();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            e.onNext(12);
                        }
                    }
                }),
                Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                        // This stage completes only from OnFinishUpdated; OnFailUpdated emits 12
                        // without completing. The success and image callbacks do nothing.
                        DLConfigFunctionUtil configFunctionUtil = new DLConfigFunctionUtil(DLSsoService.this);
                        configFunctionUtil.getConfigData(ssoSystemNum, new DLConfigFunctionUtil.CallBackConfigData() {
                            @Override
                            public void OnSuccess(DLFunctionInfoHttpResult data) {

                            }

                            @Override
                            public void OnFinishUpdated() {
                                // The preference key is the cached local system number, a hyphen
                                // and the user id. For example, cached "S1" and user id "42" give
                                // "S1-42". This stores the new system number for this user.
                                String systemNumKey = FwkCommUtil.cache.getAsString("key_local_cache_systemNo") + "-" + CommUtil.getCurUser().getUserid();
                                setSsoSystemNum(DLSsoService.this, systemNumKey, ssoSystemNum);
                                //这里sso登录成功
                                DLApplication.getApplication().put("IS_SSO_LOGIN_SUCCESS", true);
                                e.onNext(7);
                                e.onComplete();
                            }

                            @Override
                            public void OnFailUpdated() {
                                e.onNext(12);
                            }

                            @Override
                            public void OnFunctionImageDownloaded(DLFunctionInfoEntity functionInfoEntity, boolean isSuccess) {

                            }

                            @Override
                            public void OnFunctionImageLastedInServer(DLFunctionInfoEntity functionInfoEntity) {

                            }
                        });

                    }
                })
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // The status code becomes the reply's "what" field; no target handler is
                        // needed because it travels through the Messenger.
                        android.os.Message msg = android.os.Message.obtain(null, integer);
                        try {
                            replyTo.send(msg);
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Detaches the listener before disconnecting, but keeps the service alive so a later login
     * request can reconnect.
     */
    public void ssoLogout() {
        XMPPConnection conn = DLSSOLoginUtils.getConnection();
        conn.removePacketListener(pListener);
        conn.disconnect();
    }


    /**
     * application处于前台时的处理
     */
    private void operationForAppActive() {
        // 获取配置参数
        DLPreferenceConfig preferenceConfig = DLSaveValue.getPreferenceConfig(getApplicationContext());
        // 判断是否开启震动提醒
        if (preferenceConfig.isShakeNoti()) {
            // 振动提醒
            Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            // Standard vibrate pattern: wait 100 ms, vibrate 400 ms, pause 100 ms, vibrate 400 ms.
            // A repeat index of -1 means it plays once.
            vib.vibrate(new long[]{100, 400, 100, 400}, -1);
        }
        // 判断是否开启声音提醒
        if (preferenceConfig.isSoundNoti()) {
            // 系统消息
            // A new player is created per message and is released when playback ends or fails.
            MediaPlayer mp = new MediaPlayer();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            try {
                mp.reset();
                // Plays the device's default notification sound instead of a bundled file.
                mp.setDataSource(getApplicationContext(),
                        RingtoneManager
                                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                mp.prepare();
                mp.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // Each failure path releases the player, since onCompletion never fires when
                // playback does not start.
                mp.release();
            } catch (SecurityException e) {
                e.printStackTrace();
                mp.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mp.release();
            } catch (IOException e) {
                e.printStackTrace();
                mp.release();
            }
        }
    }

    /**
     * 处理application处于后台时的会话消息
     *
     * @param icon
     * @param contentTitle
     * @param contentText
     * @param tickerText
     * @param email
     */
    protected void setNotificationTypeForIM(int icon, String contentTitle, String contentText, String tickerText, String email, DLNotice notice, DLIMMessageBody body) {
        // Called from the listener only while the app is in the background. Vibration is triggered
        // here directly, while sound is handled later through the notification's defaults.
        DLPreferenceConfig preferenceConfig = DLSaveValue.getPreferenceConfig(this);
        // 判断是否开启震动提醒
        if (preferenceConfig.isShakeNoti()) {
            // 振动提醒
            Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            vib.vibrate(new long[]{100, 400, 100, 400}, -1);
        }
        // 设置通知
        Notification notification;
        PendingIntent pendingIntent = null;
        // Only bodies that are not plain IM get a tap action opening the transaction screen; for
        // IM bodies the content intent stays null.
        if (body.getType() != DLIMMessageBody.TYPE_IM) {
            Intent intent = new Intent(DLApplication.getApplication(), DLClassUtil.getClass(DLClassUtil.DLClass.class_noti_transaction));
            // Request code 0 with FLAG_UPDATE_CURRENT means every such notification reuses one
            // PendingIntent and refreshes its extras; FLAG_ONE_SHOT lets it fire only once.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Bitmap bitmap = null;
        // If converting the app icon fails, the notification is shown without a large icon.
        try {
            bitmap = DLImageUtils.drawableToBitmap(getResources().getDrawable(
                    R.drawable.icon_app));
        } catch (Exception e) {
            bitmap = null;
        }

        // Both branches build the same notification. build() is used from API 16, where it exists,
        // and the older getNotification() below that.
        if (Build.VERSION.SDK_INT >= 16) {
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(contentTitle).setContentText(contentText)
                    .setContentIntent(pendingIntent).setSmallIcon(icon)
                    .setLargeIcon(bitmap);
            notification = builder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(contentTitle).setContentText(contentText)
                    .setContentIntent(pendingIntent).setSmallIcon(icon)
                    .setLargeIcon(bitmap);
            notification = builder.getNotification();
        }

        // Assigning the flags replaces any set by the builder, leaving auto-cancel so a tap
        // dismisses the notification. The lights flag is ORed in afterwards.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.tickerText = tickerText;
        // 判断是否开启提示灯
        if (preferenceConfig.isLights()) {
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 300; // 闪光时间，毫秒
            notification.ledOffMS = 1000; // 闪光时间间隔
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        // 放声响
        if (preferenceConfig.isSoundNoti()) {
            // Sound is added through the notification's defaults and not played by a MediaPlayer
            // as it is in the foreground path.
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        // 发送通知
        // 每条通知的ID既是标识符也如果是同一个ID也可以覆盖这条通知
        notificationManager.notify(0, notification);
    }

    /**
     * Reads the value stored under the user-specific key in the private "sso" preferences; returns
     * null when nothing has been saved under that key.
     */
    public static String getSsoSystemNum(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("sso", MODE_PRIVATE);
        return sp.getString(key, null);
    }
    public static void setSsoSystemNum(Context mContext, String key, String result) {
        // apply() writes asynchronously, so a read right after in the same process still sees the
        // new value through the in-memory preferences.
        mContext.getSharedPreferences("sso", MODE_PRIVATE).edit().putString(key, result).apply();
    }

}
