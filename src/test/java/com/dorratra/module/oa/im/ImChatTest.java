/*
 * Full IM flows against the test servers: signInToMainScreen signs one user in through
 * LoginActivity (HTTP, then XMPP), opens the main screen and creates the services the sign-in
 * started, and lisiSends opens a second XMPP connection to send a message as the other user. Tests
 * then look for results by rendering adapter rows afresh (lisisLastMessage, lisiRow, lisiPosition)
 * inside SignedInServer.waitFor polls, since messages come in on other threads. Each test that
 * signed in ends with DLXmppConnectionManager.disconnect(), and those that opened their own
 * connection close it too, so no connection carries over to the next test.
 */
package com.dorratra.module.oa.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.androidfwk.utils.Encoder;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessageBody;
import com.dorratra.androidoa.MainActivity;
import com.dorratra.androidoa.MainFragmentTest;
import com.dorratra.androidoa.SignedInTest;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.config.function.DLConfigFunctionUtil;
import com.dorratra.module.oa.base.utils.xmpp.service.DLIMChatService;
import com.dorratra.module.oa.base.utils.xmpp.service.DLReConnectService;
import com.dorratra.module.oa.base.utils.xmpp.service.KeepAliveService;
import com.dorratra.module.oa.im.activity.ImActivity;
import com.dorratra.module.oa.im.activity.ImDepartmentActivity;
import com.dorratra.module.oa.im.activity.ImUsersActivity;
import com.dorratra.module.oa.login.activity.LoginActivity;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.preference.activity.PreferenceMainActivity;
import com.dorratra.module.oa.sms.activity.SmsActivity;
import com.google.gson.Gson;

import host.HostSession;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * zhangsan signs in (HTTP, then XMPP on prosody at 127.0.0.1:5222), opens a chat with lisi
 * and sends; lisi, on his own connection, receives it and answers; the chat shows the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatTest extends SignedInTest {

    /** zhangsan signs in and the main screen opens; the services it started are created. */
    public static MainActivity signInToMainScreen() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        CommUtil.destroyNewsMsgLayout(); // the unread badge of an earlier test's main screen, as in a new process
        // The IM function row is saved before any activity is built, so the main screen opened
        // below finds it.
        DLConfigFunctionUtil.getConfigFunctionDBUtilsInstance(app, null, null).save(MainFragmentTest.function(1, "zxjl", "IM"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_userid)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
        login.findViewById(R.id.login_btn_login).performClick();
        // A successful sign-in shows as a started activity; peek leaves it queued for the
        // getNextStartedActivity call that builds the main screen.
        assertTrue("signed in", SignedInServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        // The XMPP sign-in must already be authenticated by the time the next screen is started.
        assertTrue(DLXmppConnectionManager.getConnection().isAuthenticated());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Robolectric records started services without creating them; each one is found among the
        // started intents by class name and created with that intent. findFirst().get() throws if
        // one of the three was never started, which fails the test.
        for (Class<? extends Service> started : Arrays.asList(DLIMChatService.class, DLReConnectService.class, KeepAliveService.class)) {
            Intent service = shadowOf(app).getAllStartedServices().stream()
                    .filter(i -> started.getName().equals(i.getComponent().getClassName())).findFirst().get();
            Robolectric.buildService(started, service).create();
        }
        return main;
    }

    @Test
    public void theMenusRecordsFitsOnOneLine() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_DeviceDefault_Light_DarkActionBar);
        View chat = LayoutInflater.from(context).inflate(R.layout.im_fragment, null);
        chat.findViewById(R.id.bottomMenu).setVisibility(View.VISIBLE);
        // Measured at exactly 320 by 480, so the line count checked below does not depend on the
        // test device's screen.
        chat.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        chat.layout(0, 0, 320, 480);
        assertEquals(1, ((TextView) chat.findViewById(R.id.btnRecord)).getLineCount());
    }

    @Test
    public void backWithTheMenuOpenHidesTheMenuOnly() {
        ImActivity im = Robolectric.buildActivity(ImActivity.class, new Intent().putExtra("senderId", "lisi")).setup().get();
        im.findViewById(R.id.btnMenu).performClick();
        assertEquals(View.VISIBLE, im.findViewById(R.id.bottomMenu).getVisibility());
        // Both down and up are sent, as a real key press would be, so the chat's handling of
        // either event is exercised.
        im.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        im.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, im.findViewById(R.id.bottomMenu).getVisibility());
        assertFalse("chat still open", im.isFinishing());
    }

    @Test
    public void smsBeforeTheUserIsLoadedSaysThereIsNoNumber() throws Exception {
        // The HTTP server is stopped first so the chat partner's details can never load; the SMS
        // button then finds no number and shows the toast instead of leaving the chat.
        server.stop();
        ImActivity im = Robolectric.buildActivity(ImActivity.class, new Intent().putExtra("senderId", "lisi")).setup().get();
        im.findViewById(R.id.btnMenu).performClick();
        im.findViewById(R.id.btnSMS).performClick();
        assertEquals("没有手机号码！", ShadowToast.getTextOfLatestToast());
        assertFalse("chat still open", im.isFinishing());
    }

    @Test
    public void aMessageReachesLisiAndHisAnswerIsShown() throws Exception {
        signInToMainScreen();

        XMPPConnection lisi = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222));
        lisi.connect();
        // Logs in with the SHA-1 of the password in GB2312, upper-cased.
        lisi.login("lisi", Encoder.encodeBySHA1("lisi123456", "GB2312").toUpperCase());
        // The collector is made before anything is sent, so no incoming chat message can be
        // missed.
        PacketCollector inbox = lisi.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        final Chat[] chat = new Chat[1];
        // The listener records the chat created on the signed-in connection; the wait below needs
        // it before the text is sent.
        DLXmppConnectionManager.getConnection().getChatManager().addChatListener((c, local) -> chat[0] = c);

        ImActivity im = Robolectric.buildActivity(ImActivity.class, new Intent().putExtra("senderId", "lisi")).setup().get();
        final ListView list = ((DLPullToRefreshListView) im.findViewById(R.id.list)).getRefreshableView();
        assertTrue("chat open", SignedInServer.waitFor(() -> chat[0] != null && list.getAdapter() != null));
        ((EditText) im.findViewById(R.id.etMessage)).setText("明天九点开会");
        im.findViewById(R.id.btnSend).performClick();
        assertTrue("lisi got it", SignedInServer.waitFor(() -> {
            Message m = (Message) inbox.pollResult();
            // Message bodies are DLIMMessageBody JSON, so the received body is parsed and its body
            // field compared.
            return m != null && "明天九点开会".equals(new Gson().fromJson(m.getBody(), DLIMMessageBody.class).getBody());
        }));

        DLIMMessageBody answer = new DLIMMessageBody();
        answer.setMsgId("90001");
        answer.setBody("收到");
        answer.setHasAttachs(false);
        // The answer is sent as the same JSON form to the signed-in user's address, with no
        // message listener of its own.
        lisi.getChatManager().createChat("zhangsan@127.0.0.1", null).sendMessage(new Gson().toJson(answer));
        assertTrue("answer shown", SignedInServer.waitFor(() -> {
            // The last real row is the count minus the footer views minus one; rendering it reads
            // its text afresh on every poll.
            int last = list.getAdapter().getCount() - list.getFooterViewsCount() - 1;
            return "收到".equals(((TextView) list.getAdapter().getView(last, null, list).findViewById(R.id.message)).getText().toString());
        }));
        lisi.disconnect();
        DLXmppConnectionManager.disconnect();
    }

    /** The last message in lisi's row on the messages tab, or null. */
    private static String lisisLastMessage(ListView rows) {
        // Each row is rendered with no view to reuse; rows without the name view, such as headers,
        // are skipped.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // The row is matched by its shown name, not by the user id.
            TextView name = row == null ? null : (TextView) row.findViewById(R.id.activity_main_notification_item_tv_username);
            if (name != null && "李四".equals(name.getText().toString()))
                return ((TextView) row.findViewById(R.id.activity_main_notification_item_tv_im_info)).getText().toString();
        }
        return null;
    }

    /** With 消息 as the first module, zhangsan signs in; the messages tab's rows once lisi's row is listed. */
    private static ListView messagesTabWithLisisRow() throws Exception {
        // This function row goes at position 0, so the main screen opens on the messages list that
        // is looked up next.
        DLConfigFunctionUtil.getConfigFunctionDBUtilsInstance(RuntimeEnvironment.getApplication(), null, null).save(MainFragmentTest.function(0, "xxjm", "消息"));
        final ListView rows = ((DLPullToRefreshListView) signInToMainScreen().findViewById(R.id.main_notification_listview_userinfo)).getRefreshableView();
        // Returns only once the other user's row is listed, so each test only has to watch that
        // row's last message change.
        assertTrue("lisi's row", SignedInServer.waitFor(() -> lisisLastMessage(rows) != null));
        return rows;
    }

    /** lisi, signed in on a connection of his own, sends zhangsan a chat message; the connection. */
    public static XMPPConnection lisiSends(String msgId, String text) throws Exception {
        // The connection is returned still open; the caller decides when to disconnect.
        XMPPConnection lisi = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222));
        lisi.connect();
        lisi.login("lisi", Encoder.encodeBySHA1("lisi123456", "GB2312").toUpperCase());
        DLIMMessageBody body = new DLIMMessageBody();
        body.setMsgId(msgId);
        body.setBody(text);
        body.setHasAttachs(false);
        lisi.getChatManager().createChat("zhangsan@127.0.0.1", null).sendMessage(new Gson().toJson(body));
        return lisi;
    }

    /** A message lisi sends into the open chat becomes his last message on the messages tab too, with the new-message sound. */
    @Test
    @Config(shadows = HostSession.DevicePlayer.class)
    public void aMessageReceivedInTheOpenChatBecomesTheLastMessageOnTheMessagesTab() throws Exception {
        // Players are created on other threads while waitFor reads the list, hence a list that is
        // safe to read and add to at once.
        final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        final ListView rows = messagesTabWithLisisRow();
        ImActivity im = Robolectric.buildActivity(ImActivity.class, new Intent().putExtra("senderId", "lisi")).setup().get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = im.getComponentName();
        // The chat is made the top task, so the app sees it as the activity in front when the
        // message arrives.
        shadowOf(im.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        final ListView list = ((DLPullToRefreshListView) im.findViewById(R.id.list)).getRefreshableView();
        assertTrue("chat open", SignedInServer.waitFor(() -> list.getAdapter() != null));

        XMPPConnection lisi = lisiSends("90004", "三点开会别忘了");
        assertTrue("on the messages tab", SignedInServer.waitFor(() -> "三点开会别忘了".equals(lisisLastMessage(rows))));
        // Any MediaPlayer reaching STARTED counts as the sound having played.
        assertTrue("the sound plays", SignedInServer.waitFor(() -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED)));
        lisi.disconnect();
        DLXmppConnectionManager.disconnect();
    }

    /** lisi's row on the messages tab keeps his name when a second message without a sender name comes. */
    @Test
    public void lisisRowKeepsHisNameOverMessagesWithoutOne() throws Exception {
        final ListView rows = messagesTabWithLisisRow();
        // The first connection is closed right away, and the second message comes over a new
        // connection that stays open until the end.
        lisiSends("90006", "材料收到了吗").disconnect();
        assertTrue("first message", SignedInServer.waitFor(() -> "材料收到了吗".equals(lisisLastMessage(rows))));
        XMPPConnection lisi = lisiSends("90007", "请回复");
        assertTrue("second message under 李四", SignedInServer.waitFor(() -> "请回复".equals(lisisLastMessage(rows))));
        lisi.disconnect();
        DLXmppConnectionManager.disconnect();
    }

    /** lisi's earlier message was signed; a new one from him shows 1 on the messages tab's badge, as on his row. */
    @Test
    public void aNewMessageInASignedConversationCountsOnTheTabsBadge() throws Exception {
        // The stored message with id "1" is marked read before sign-in, so the new message alone
        // makes the badge count 1.
        server.getStore().find("messages", "id", "1").addProperty("readflag", 1);
        final ListView rows = messagesTabWithLisisRow();
        XMPPConnection lisi = lisiSends("90008", "看一下新文件");
        assertTrue("on his row", SignedInServer.waitFor(() -> "看一下新文件".equals(lisisLastMessage(rows))));
        // CommUtil holds the tab's unread badge, which must be visible and count 1.
        assertEquals(View.VISIBLE, CommUtil.getNewsMsgLayout().getVisibility());
        assertEquals(1, CommUtil.getNewsMsgLayout().getMsgCount());
        lisi.disconnect();
        DLXmppConnectionManager.disconnect();
    }

    /** After Logout and a new sign-in, the running chat service still takes messages: lisi's shows on the messages tab. */
    @Test
    public void messagesArriveAfterLoggingOutAndInAgain() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        DLConfigFunctionUtil.getConfigFunctionDBUtilsInstance(app, null, null).save(MainFragmentTest.function(0, "xxjm", "消息"));
        MainActivity main = signInToMainScreen();
        // This chat service is created before Logout and kept through it; after the new sign-in it
        // gets the start command a running service would receive.
        ServiceController<DLIMChatService> chat = Robolectric.buildService(DLIMChatService.class).create();
        main.findViewById(R.id.main_notification_navigationbar_imbtn_setup).performClick();
        Activity settings = Robolectric.buildActivity(PreferenceMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.preference_btn_logout).performClick();
        // the closed main screen lets go of its views (the unread badge), as its destroy does
        main.getSupportFragmentManager().beginTransaction().remove(main.getSupportFragmentManager().findFragmentById(R.id.content)).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        // Clearing recorded services makes getNextStartedService below return the one the new
        // sign-in starts.
        shadowOf(app).clearStartedServices();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_et_userid)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
        login.findViewById(R.id.login_btn_login).performClick();
        assertTrue("signed in again", SignedInServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Start id 2 follows the service's earlier life in this test.
        chat.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        final ListView rows = ((DLPullToRefreshListView) main.findViewById(R.id.main_notification_listview_userinfo)).getRefreshableView();

        XMPPConnection lisi = lisiSends("90005", "重新登录后收到");
        assertTrue("on the messages tab", SignedInServer.waitFor(() -> "重新登录后收到".equals(lisisLastMessage(rows))));
        lisi.disconnect();
        DLXmppConnectionManager.disconnect();
    }

    /** lisi's row in zhangsan's open user list, or null. */
    private static View lisiRow(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Only group 0 is searched; a null adapter ends the loop at once and the method returns
        // null.
        for (int i = 0; adapter != null && i < adapter.getChildrenCount(0); i++) {
            View row = adapter.getChildView(0, i, false, null, list);
            if ("李四".equals(((TextView) row.findViewById(R.id.username)).getText().toString()))
                return row;
        }
        return null;
    }

    /** A message lisi sends shows in the open user list as his row's last message, in the row's text, not over his avatar. */
    @Test
    public void aReceivedMessageBecomesTheSendersLastMessageInTheUserList() throws Exception {
        signInToMainScreen();
        ImUsersActivity users = Robolectric.buildActivity(ImUsersActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) users.findViewById(R.id.expandableListView);
        assertTrue("lisi listed", SignedInServer.waitFor(() -> lisiRow(list) != null));

        XMPPConnection lisi = lisiSends("90002", "下午的会改到三点");
        assertTrue("last message shown", SignedInServer.waitFor(() -> "下午的会改到三点".equals(
                ((TextView) lisiRow(list).findViewById(R.id.msg)).getText().toString())));
        View msg = lisiRow(list).findViewById(R.id.msg);
        assertTrue("in the row's text", msg.getParent() == lisiRow(list).findViewById(R.id.username).getParent());
        lisi.disconnect();
        DLXmppConnectionManager.disconnect();
    }

    /** A dropped XMPP connection comes back, signed in, after the network's connectivity change. */
    @Test
    public void aDroppedConnectionComesBackAfterAConnectivityChange() throws Exception {
        signInToMainScreen();
        final XMPPConnection connection = DLXmppConnectionManager.getConnection();
        // The private socket field is reached by reflection; closing the socket drops the
        // connection without a clean disconnect.
        Field socket = XMPPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((Socket) socket.get(connection)).close();
        // the drop has settled (its reader and writer ended) before the network comes back
        assertTrue("dropped", SignedInServer.waitFor(() -> !connection.isConnected()
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Smack Packet"))));

        // The connectivity broadcast is what is expected to bring the connection back.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("back", SignedInServer.waitFor(() -> connection.isConnected() && connection.isAuthenticated()));
        DLXmppConnectionManager.disconnect();
    }

    /** When the XMPP server drops the connection, it comes back, signed in, without a network change. */
    @Test
    public void aConnectionTheServerDroppedComesBackByItself() throws Exception {
        signInToMainScreen();
        final XMPPConnection connection = DLXmppConnectionManager.getConnection();
        Field socket = XMPPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((Socket) socket.get(connection)).close();
        assertTrue("dropped", SignedInServer.waitFor(() -> !connection.isConnected()));
        // one thread reconnects, though the sign-in connected the connection twice
        assertFalse("one reconnection", SignedInServer.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("Smack Reconnection Manager")).count() > 1));
        boolean back = false;
        // Up to six waits are allowed, since reconnection may take longer than one waitFor.
        for (int i = 0; i < 6 && !back; i++) {
            back = SignedInServer.waitFor(() -> connection.isConnected() && connection.isAuthenticated());
        }
        assertTrue("back", back);
        DLXmppConnectionManager.disconnect();
    }

    /** The chat with lisi, the file (note.txt) picked from its Upload button as the file explorer gives it back. */
    private static ImActivity attach(File file) {
        // External storage is set as mounted before the chat opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImActivity im = Robolectric.buildActivity(ImActivity.class, new Intent().putExtra("senderId", "lisi")).setup().get();
        im.findViewById(R.id.btnUpload).performClick();
        // The file picker's result is handed back to the chat: the path, the name note.txt and a
        // size of 2, the length of "hi".
        shadowOf(im).receiveResult(shadowOf(im).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("filepath", file.getPath()).putExtra("filename", "note.txt").putExtra("filesize", 2L));
        return im;
    }

    /** An attachment picked for a message shows its modification time (hours and minutes) in its properties. */
    @Test
    public void anAttachmentsPropertiesShowItsMinutes() throws Exception {
        signInToMainScreen();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        Files.write(file.toPath(), "hi".getBytes());
        // The modification time is set to a fixed local time at 09:05, so the properties text must
        // end with the date and a zero-padded minute.
        file.setLastModified(new GregorianCalendar(2026, Calendar.DECEMBER, 13, 9, 5).getTimeInMillis());
        ImActivity im = attach(file);
        ListView attachments = (ListView) im.findViewById(R.id.lvAttachments);
        // Clicking the attachment opens a popup window whose message view holds the properties.
        attachments.performItemClick(attachments.getAdapter().getView(0, null, attachments), 0, 0);
        TextView message = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().endsWith("2026年12月13日 09:05"));
        DLXmppConnectionManager.disconnect();
    }

    /** An uploaded attachment taken off the message again is deleted on the server without a failure dialog. */
    @Test
    public void anUploadedAttachmentIsDeletedAgain() throws Exception {
        signInToMainScreen();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        Files.write(file.toPath(), "hi".getBytes());
        ImActivity im = attach(file);
        final ListView attachments = (ListView) im.findViewById(R.id.lvAttachments);
        // The upload counts as finished once the row's progress bar is GONE.
        assertTrue("uploaded", SignedInServer.waitFor(() -> attachments.getAdapter().getView(0, null, attachments)
                .findViewById(R.id.pgrUpload).getVisibility() == View.GONE));
        attachments.getAdapter().getView(0, null, attachments).findViewById(R.id.attachemt_del).performClick();
        // No alert dialog may appear at any point during the whole wait.
        assertFalse("删除失败", SignedInServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        DLXmppConnectionManager.disconnect();
    }

    /** The + menu's SMS in a chat with a user of an external system addresses the SMS to that user. */
    @Test
    public void smsFromAChatWithAnExternalUserIsAddressedToHim() throws Exception {
        // A chat with a user of external system "2"; the title turns to the user's name once that
        // user's details have loaded.
        final ImActivity im = Robolectric.buildActivity(ImActivity.class, new Intent()
                .putExtra("senderId", "sunqi").putExtra("externalSystemNo", "2")).setup().get();
        assertTrue("user info", SignedInServer.waitFor(() -> "孙七".equals(((TextView) im.findViewById(R.id.title)).getText().toString())));
        im.findViewById(R.id.btnMenu).performClick();
        im.findViewById(R.id.btnSMS).performClick();
        SmsActivity sms = Robolectric.buildActivity(SmsActivity.class, shadowOf(im).getNextStartedActivity()).setup().get();
        final LinearLayout to = (LinearLayout) sms.findViewById(R.id.sendersLinearLayout);
        // The SMS page must hold exactly one recipient, shown with that user's name.
        assertTrue("to 孙七", SignedInServer.waitFor(() -> to.getChildCount() == 1 && "孙七".equals(((TextView) to.getChildAt(0)).getText().toString())));
    }

    /** lisi's position in the department picker's list, or -1. */
    private static int lisiPosition(ListView list) {
        // A null adapter ends the loop at once, so the method returns -1 until the list is filled.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.username);
            if (name != null && "李四".equals(name.getText().toString()))
                return i;
        }
        return -1;
    }

    /** A message sent in a chat opened from the department picker becomes lisi's last message there. */
    @Test
    public void aSentMessageBecomesTheLastMessageInTheDepartmentPicker() throws Exception {
        signInToMainScreen();
        ImDepartmentActivity picker = Robolectric.buildActivity(ImDepartmentActivity.class).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.MyListView);
        assertTrue("lisi listed", SignedInServer.waitFor(() -> lisiPosition(list) >= 0));
        int lisi = lisiPosition(list);
        // Clicking lisi's row starts the chat, and the started intent is used to build it.
        list.performItemClick(list.getAdapter().getView(lisi, null, list), lisi, lisi);
        ImActivity im = Robolectric.buildActivity(ImActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) im.findViewById(R.id.etMessage)).setText("从部门发出");
        im.findViewById(R.id.btnSend).performClick();
        // lisi's position is looked up again on each poll, since the list may be rebuilt when the
        // message arrives.
        assertTrue("last message shown", SignedInServer.waitFor(() -> "从部门发出".equals(((TextView) list.getAdapter()
                .getView(lisiPosition(list), null, list).findViewById(R.id.msg)).getText().toString())));
        DLXmppConnectionManager.disconnect();
    }
}
