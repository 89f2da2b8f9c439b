/*
 * Exercises MailHomeActivity and MailListActivity against the signed-in server's mail store.
 * Folders load asynchronously, a folder click starts MailListActivity with an intent that the test
 * then builds itself, and a mail row click starts a screen whose "url" extra names the mail. rows
 * counts only data rows, and SignedInServer.waitFor polls until the views reflect either the
 * store's contents or changes made through server.getStore().
 */
package com.dorratra.module.oa.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshWithSwipDeleteListView;
import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.mail.activity.MailHomeActivity;
import com.dorratra.module.oa.mail.activity.MailListActivity;
import com.dorratra.module.oa.official.SignedInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mail folders show their unread counts, a folder opens its list of mails and each row its mail; its Back reloads the counts. */
@RunWith(RobolectricTestRunner.class)
public class MailTest extends SignedInTest {


    /**
     * While no adapter is set this gives 0; otherwise, for example, 1 header, 3 folders and 0
     * footers give 4 − 1 − 0 = 3.
     */
    static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void inboxShowsUnreadAndOpensItsMails() throws Exception {
        MailHomeActivity home = Robolectric.buildActivity(MailHomeActivity.class).setup().get();
        final ListView folders = ((DLPullToRefreshListView) home.findViewById(R.id.list_main)).getRefreshableView();
        assertTrue("folders loaded", SignedInServer.waitFor(() -> rows(folders) > 0));

        int inbox = -1;
        // The loop keeps the last folder whose unread badge reads "1"; getView needs the adapter
        // position, so the header count is added to i.
        for (int i = 0; i < rows(folders); i++) {
            View row = folders.getAdapter().getView(i + folders.getHeaderViewsCount(), null, folders);
            if ("1".equals(((TextView) row.findViewById(R.id.tv_unread_num)).getText().toString()))
                inbox = i;
        }
        assertTrue("a folder with one unread mail", inbox >= 0);

        // the folder code counts its rows from 1, under the pull-to-refresh header
        folders.performItemClick(null, inbox + 1, 0);
        // The folder click started an activity, and its intent is taken from the home activity's
        // shadow.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MailListActivity.class.getName(), open.getComponent().getClassName());

        // The list screen is built from the captured intent, so it gets exactly the extras the
        // folder sent.
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, open).setup().get();
        final ListView mails = ((DLPullToRefreshWithSwipDeleteListView) list.findViewById(R.id.maillist_lv_mail_info)).getRefreshableView();
        // The inbox must show exactly two mails.
        assertTrue("mails loaded", SignedInServer.waitFor(() -> rows(mails) == 2));
        View row = mails.getAdapter().getView(mails.getHeaderViewsCount(), null, mails);
        assertEquals("本周工作安排", ((TextView) row.findViewById(R.id.common_maillist_mian_item_content)).getText().toString());
        // the first and the second row each open their own mail, in the list and in search results
        opensMails(list, mails);
        ((EditText) list.findViewById(R.id.maillist_et_search_keyword)).setText("张三");
        list.findViewById(R.id.maillist_btn_search_click).performClick();
        final ListView found = ((DLPullToRefreshWithSwipDeleteListView) list.findViewById(R.id.maillist_lv_search_result)).getRefreshableView();
        // The search must also find exactly two mails for the keyword "张三".
        assertTrue("mails found", SignedInServer.waitFor(() -> rows(found) == 2));
        opensMails(list, found);
        // a search keeps its keyword: a pull on its results refreshes that search (it showed every mail)
        final EditText keyword = (EditText) list.findViewById(R.id.maillist_et_search_keyword);
        keyword.setText("工作");
        list.findViewById(R.id.maillist_btn_search_click).performClick();
        assertTrue("one mail found", SignedInServer.waitFor(() -> rows(found) == 1));
        ((DLPullToRefreshWithSwipDeleteListView) list.findViewById(R.id.maillist_lv_search_result)).setRefreshing(false);
        // The 1500 ms pause lets the refresh run, so that the poll below checks the refreshed rows
        // rather than the old ones.
        Thread.sleep(1500);
        assertTrue("refreshed search", SignedInServer.waitFor(() -> rows(found) == 1 && "工作".equals(keyword.getText().toString())));
        // the list's Back reloads the folders' counts (a mail read meanwhile counts no more)
        server.getStore().find("mailbox", "relationid", "1").addProperty("readflag", true);
        list.findViewById(R.id.maillist_btn_back).performClick();
        // The inbox's adapter position is fixed outside the lambda, which needs an effectively
        // final value.
        final int inboxRow = inbox + folders.getHeaderViewsCount();
        assertTrue("counts reloaded", SignedInServer.waitFor(() -> !"1".equals(((TextView) folders.getAdapter()
                .getView(inboxRow, null, folders).findViewById(R.id.tv_unread_num)).getText().toString())));
    }

    /** zhangsan's inbox mail number 100 + i, titled 通知i. */
    private static JsonObject inboxMail(int i, boolean read) {
        JsonObject m = new JsonObject();
        m.addProperty("owner", "zhangsan");
        m.addProperty("mailid", 100 + i);
        m.addProperty("mailtype", "InBox");
        m.addProperty("title", "通知" + i);
        m.addProperty("readflag", read);
        return m;
    }

    @Test
    public void moreThan99UnreadReads99Plus() throws Exception {
        // Adds 100 unread inbox mails on top of whatever the store already holds, so the unread
        // count is at least 100 and the badge caps at "99+".
        for (int i = 0; i < 100; i++) {
            server.getStore().insert("mailbox", "relationid", inboxMail(i, false));
        }
        MailHomeActivity home = Robolectric.buildActivity(MailHomeActivity.class).setup().get();
        final ListView folders = ((DLPullToRefreshListView) home.findViewById(R.id.list_main)).getRefreshableView();
        assertTrue("folders loaded", SignedInServer.waitFor(() -> rows(folders) > 0));
        // The first data row is expected to be the inbox.
        View inbox = folders.getAdapter().getView(folders.getHeaderViewsCount(), null, folders);
        assertEquals("收件箱", ((TextView) inbox.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("99+", ((TextView) inbox.findViewById(R.id.tv_unread_num)).getText().toString());
    }

    @Test
    public void aFailedLoadMoreAsksForThatPageAgain() throws Exception {
        // 25 read mails with a page size of 10 give pages of 10, 10 and 5.
        for (int i = 0; i < 25; i++) {
            JsonObject m = inboxMail(i, true);
            m.addProperty("mailfromname", "李四");
            m.addProperty("sendtime", "2026-11-01 09:00:00");
            m.addProperty("hasfile", false);
            server.getStore().insert("mailbox", "relationid", m);
        }
        // These extras match a folder click, asking for the inbox, page 1, 10 mails per page.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class).putExtra("title", "收件箱")
                .putExtra("externalId", "0").putExtra("mailType", "InBox").putExtra("searchType", "-1").putExtra("orderType", "1")
                .putExtra("keyWord", "").putExtra("pageSize", 10).putExtra("currentPage", 1);
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, open).setup().get();
        final ListView mails = ((DLPullToRefreshWithSwipDeleteListView) list.findViewById(R.id.maillist_lv_mail_info)).getRefreshableView();
        assertTrue("first page", SignedInServer.waitFor(() -> rows(mails) == 10));
        // The last adapter position holds the load-more footer, which the cast requires.
        final DLCommonLoadMoreLayout more = (DLCommonLoadMoreLayout) mails.getAdapter().getView(mails.getAdapter().getCount() - 1, null, mails);
        // the server is away for one tap on "more", back for the next
        awayFor(() -> more.getBtnLoadMore().performClick(), () -> !more.getStateLoading());
        // This second tap must ask for page 2 again: 20 rows means it did, while a request for
        // page 3 after the failed tap would give 10 + 5 = 15.
        more.getBtnLoadMore().performClick();
        assertTrue("second page", SignedInServer.waitFor(() -> rows(mails) == 20));
        // Adapter position headers + 10 is the first mail of the second page.
        View row = mails.getAdapter().getView(mails.getHeaderViewsCount() + 10, null, mails);
        assertEquals("通知14", ((TextView) row.findViewById(R.id.common_maillist_mian_item_content)).getText().toString());
    }

    /**
     * Clicks the first two data rows in turn; each click must start a screen whose url carries
     * mailId 1 and then 2.
     */
    private static void opensMails(MailListActivity activity, ListView mails) {
        for (int row = 0; row < 2; row++) {
            mails.performItemClick(null, mails.getHeaderViewsCount() + row, 0);
            Uri mail = Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
            assertEquals(String.valueOf(row + 1), mail.getQueryParameter("mailId"));
        }
    }
}
