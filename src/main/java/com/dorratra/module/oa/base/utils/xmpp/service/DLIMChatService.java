/*
 * Alerts the user to an incoming instant message or notice. The inherited hook
 * setNotificationTypeForIM reads the saved preference config and may vibrate. It then builds a
 * PendingIntent that opens either the chat screen for the sender or the notice transaction screen.
 * Except on Xiaomi devices, it posts a status-bar notification with an optional green LED and the
 * default sound. The context and notificationManager used here are inherited from
 * DLBaseIMChatService, and the service can only be started, since binding returns null.
 */
package com.dorratra.module.oa.base.utils.xmpp.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.utils.ui.DLImageUtils;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessageBody;
import com.dorratra.androidfwk.utils.xmpp.model.DLNotice;
import com.dorratra.androidfwk.utils.xmpp.model.DLPreferenceConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.DLClassUtil;

public class DLIMChatService extends DLBaseIMChatService {


    @Override
    protected void setNotificationTypeForIM(int icon, String contentTitle,
                                            String contentText, String tickerText, String from, DLNotice notice, DLIMMessageBody imMsg) {

        DLPreferenceConfig preferenceConfig;
        preferenceConfig = DLSaveValue.getPreferenceConfig(this);


        // The pattern alternates off and on in milliseconds: wait 100, buzz 400, wait 100, buzz
        // 400; the repeat index -1 plays it once.
        if (preferenceConfig.isShakeNoti()) {    // if shake
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[]{100, 400, 100, 400}, -1);
        }

        PendingIntent notice_pendingIntent = null;

        // Chat messages open the chat screen for the sender; any other message type opens the
        // notice transaction screen.
        if (imMsg.getType() == DLIMMessageBody.TYPE_IM) {

            Intent main_intent = new Intent(DLApplication.getApplication(), DLClassUtil.getClass(DLClassUtil.DLClass.class_im));
            Bundle bundle = new Bundle();
            // Keeps only the user part of the JID, e.g. "alice@host/res" gives "alice"; a value
            // without "@" is passed whole.
            bundle.putString("senderId", from.split("@")[0]);
            bundle.putBoolean("is_new_msg", true);
            main_intent.putExtras(bundle);
            // Both branches use request code 0, so FLAG_UPDATE_CURRENT replaces the extras of an
            // earlier pending intent and the latest sender wins; FLAG_ONE_SHOT lets the intent
            // fire only once.
            notice_pendingIntent = PendingIntent.getActivity(this, 0, main_intent, PendingIntent.FLAG_ONE_SHOT
                    | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            //点击启动
            notice_pendingIntent = PendingIntent.getActivity(this, 0, new Intent(DLApplication.getApplication(), DLClassUtil.getClass(DLClassUtil.DLClass.class_noti_transaction)), PendingIntent.FLAG_ONE_SHOT
                    | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // On Xiaomi devices no notification is posted, so only the vibration above takes effect.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {

        } else {
            Bitmap icon_bitmap = null;

            // If the drawable cannot be converted, icon_bitmap stays null and the notification
            // gets no large icon.
            try {
                icon_bitmap = DLImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.icon_app));
            } catch (Exception e) {

            }


            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(notice_pendingIntent)
                    .setSmallIcon(icon)
                    .setLargeIcon(icon_bitmap);
            Notification notification;


            // build() exists from API 16; older releases fall back to getNotification().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
            } else {
                notification = builder.getNotification();
            }
            // This assignment replaces any flags set by the builder so that the notification is
            // dismissed when tapped; the LED step below ORs its flag onto this value.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            notification.tickerText = tickerText;

            if (preferenceConfig.isLights()) { // if light
                notification.ledARGB = Color.GREEN;
                // The LED blinks green, 300 ms on and 1000 ms off.
                notification.ledOnMS = 300;
                notification.ledOffMS = 1000;
                notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
            }

            if (preferenceConfig.isSoundNoti()) {
                notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
            }

            // The fixed id 0 makes each new alert replace the previous one instead of stacking.
            notificationManager.notify(0, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private Notification getNotification1() {
        NotificationCompat.Builder notification_builder = new NotificationCompat.Builder(this)
                .setContentTitle("")
                .setContentText("");


        Notification iNotification = notification_builder.build();
        iNotification.flags = Notification.FLAG_AUTO_CANCEL;


        return iNotification;
    }

}
