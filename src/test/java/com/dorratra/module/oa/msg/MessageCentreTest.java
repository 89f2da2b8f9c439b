package com.dorratra.module.oa.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.msg.activity.NotificationActivity;
import com.dorratra.module.oa.notification.transaction.activity.NotiTransactionActivity;
import com.dorratra.module.oa.official.SignedInServer;

import android.view.View;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.androidoa.MainFragmentTest;
import com.dorratra.module.oa.base.utils.config.function.DLConfigFunctionUtil;
import com.dorratra.module.oa.im.ImChatTest;
import com.google.gson.JsonObject;
import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The message centre shows the latest reminder from the server; its button opens the
 * reminders screen (class_noti_transaction, also the notifications' target), which lists the
 * reminders and opens one in the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest extends SignedInTest {


    @Test
    public void latestReminderOpensTheRemindersAndOne() throws Exception {
        final NotificationActivity centre = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final TextView latest = (TextView) centre.findViewById(R.id.main_notification_tv_title);
        assertTrue("latest reminder shown", SignedInServer.waitFor(() -> "请办理: 采购申请".equals(latest.getText().toString())));
        centre.findViewById(R.id.main_notification_btn_noti_transaction).performClick();
        Intent reminders = shadowOf(centre).getNextStartedActivity();
        assertEquals(NotiTransactionActivity.class.getName(), reminders.getComponent().getClassName());

        final NotiTransactionActivity activity = Robolectric.buildActivity(NotiTransactionActivity.class, reminders).setup().get();
        final ListView list = ((DLPullToRefreshListView) activity.findViewById(R.id.noti_transaction_lv_main_info)).getRefreshableView();
        assertTrue("reminders loaded", SignedInServer.waitFor(() ->
                list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));

        // row 1 is the first reminder, under the pull-to-refresh header
        list.performItemClick(null, 1, 1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertNotNull(web);
        assertEquals("com.dorratra.module.oa.web.activity.DLWebActivity", web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").toLowerCase().contains("commonapply.aspx"));
    }

    @Test
    public void cancellingTheLastReminderClearsTheHeader() throws Exception {
        final NotificationActivity centre = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final TextView title = (TextView) centre.findViewById(R.id.main_notification_tv_title);
        final TextView time = (TextView) centre.findViewById(R.id.main_notification_tv_sendtime);
        assertTrue("latest reminder shown", SignedInServer.waitFor(() -> time.getText().length() > 0));

        final NotiTransactionActivity activity = Robolectric.buildActivity(NotiTransactionActivity.class).setup().get();
        final ListView list = ((DLPullToRefreshListView) activity.findViewById(R.id.noti_transaction_lv_main_info)).getRefreshableView();
        assertTrue("reminders loaded", SignedInServer.waitFor(() ->
                list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        list.getAdapter().getView(1, null, list).findViewById(R.id.noti_transaction_item_btn_cancel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the seed's one reminder is gone: no reminder, and no send time left from it
        assertTrue("header reset", SignedInServer.waitFor(() -> "暂无通知".equals(title.getText().toString())));
        assertEquals("", time.getText().toString());
    }

    /** Twelve reminders: Load more under the first page lists the last two once, after the first ten. */
    @Test
    public void loadMoreListsEachReminderOnce() throws Exception {
        assertEquals(12, loadMore(twelveReminders().getRefreshableView()));
    }

    /** After a pull to refresh, Load more lists the second page again (it asked for the third). */
    @Test
    public void loadMoreAfterARefreshListsTheSecondPage() throws Exception {
        DLPullToRefreshListView pull = twelveReminders();
        final ListView list = pull.getRefreshableView();
        loadMore(list);
        pull.setRefreshing(false);
        assertTrue("first page again", SignedInServer.waitFor(() -> rows(list) == 10));
        assertEquals(12, loadMore(list));
    }

    /** Cancel all after Load more takes every reminder off the list (it kept the first page's). */
    @Test
    public void cancelAllAfterLoadMoreEmptiesTheList() throws Exception {
        DLPullToRefreshListView pull = twelveReminders();
        final ListView list = pull.getRefreshableView();
        loadMore(list);
        pull.getRootView().findViewById(R.id.tv_all_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("all cancelled", SignedInServer.waitFor(() -> rows(list) == 0));
    }

    /** Twelve reminders: after a Load more that fails, the next one lists the second page (it asked for the third). */
    @Test
    public void aFailedLoadMoreAsksForTheSecondPageAgain() throws Exception {
        final ListView list = twelveReminders().getRefreshableView();
        final DLCommonLoadMoreLayout more = (DLCommonLoadMoreLayout) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // the server is away for one tap on Load more, back for the next
        awayFor(() -> more.getBtnLoadMore().performClick(), () -> !more.getStateLoading());
        assertEquals(12, loadMore(list));
    }

    private DLPullToRefreshListView twelveReminders() throws Exception {
        for (int i = 0; i < 11; i++) {
            JsonObject remind = new JsonObject();
            remind.addProperty("userid", "zhangsan");
            remind.addProperty("subject", "提醒" + i);
            server.getStore().insert("reminds", "id", remind);
        }
        final NotiTransactionActivity activity = Robolectric.buildActivity(NotiTransactionActivity.class).setup().get();
        DLPullToRefreshListView pull = (DLPullToRefreshListView) activity.findViewById(R.id.noti_transaction_lv_main_info);
        final ListView list = pull.getRefreshableView();
        assertTrue("reminders loaded", SignedInServer.waitFor(() -> list.getAdapter() != null && rows(list) > 0));
        return pull;
    }

    /** Taps the footer's Load more and gives the rows listed once the next page is in. */
    private static int loadMore(final ListView list) throws Exception {
        final int before = rows(list);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.common_loadmore_btn_loadMore).performClick();
        assertTrue("next page loaded", SignedInServer.waitFor(() -> rows(list) > before));
        return rows(list);
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** After a rotation the message centre is shown again, and a tap on a talk opens the chat. */
    @Test
    public void aTalkOpensTheChatAfterARotation() throws Exception {
        NotificationActivity centre = Robolectric.buildActivity(NotificationActivity.class).setup().recreate().get();
        final ListView list = ((DLPullToRefreshListView) centre.findViewById(R.id.main_notification_listview_userinfo)).getRefreshableView();
        assertTrue("talks listed", SignedInServer.waitFor(() -> rows(list) > 0));
        list.performItemClick(null, 1, 1);
        assertEquals("lisi", shadowOf(centre).getNextStartedActivity().getStringExtra("senderId"));
    }

    /** A message whose body names no sender is shown in the message centre under the sender's name, looked up from the server. */
    @Test
    public void aMessageWithoutTheSendersNameShowsTheNameInTheMessageCentre() throws Exception {
        DLConfigFunctionUtil.getConfigFunctionDBUtilsInstance(RuntimeEnvironment.getApplication(), null, null).save(MainFragmentTest.function(0, "xxjm", "消息"));
        final ListView list = ((DLPullToRefreshListView) ImChatTest.signInToMainScreen().findViewById(R.id.main_notification_listview_userinfo)).getRefreshableView();
        XMPPConnection lisi = ImChatTest.lisiSends("90003", "资料已发邮箱");
        assertTrue("shown under 李四", SignedInServer.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView content = row == null ? null : (TextView) row.findViewById(R.id.activity_main_notification_item_tv_im_info);
                if (content != null && "资料已发邮箱".equals(content.getText().toString()))
                    return "李四".equals(((TextView) row.findViewById(R.id.activity_main_notification_item_tv_username)).getText().toString());
            }
            return false;
        }));
        lisi.disconnect();
        DLXmppConnectionManager.disconnect();
    }
}
