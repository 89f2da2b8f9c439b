/*
 * Drives the contacts screens in Robolectric against the signed-in test server from SignedInTest.
 * Tests open activities, then poll with SignedInServer.waitFor until server answers fill the
 * lists, because loads finish after setup returns. Failure cases use awayFor to take the server
 * away for one action and wait for the failure toast and for progress to end, or call server.stop
 * for the rest of the test. Clicks are checked through the intents that Robolectric records, and
 * some of those intents are then built into the next activity. The helpers add users to the
 * server's store so there is a second page, retry a failed load-more, and pick the first entry in
 * a select dialog.
 */
package com.dorratra.module.oa.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.contact.activity.ContactActivity;
import com.dorratra.module.oa.contact.activity.ContactSearchActivity;
import com.dorratra.module.oa.contact.activity.ContactUserInfoActivity;
import com.dorratra.module.oa.contact.activity.ExternalSystemActivity;
import com.dorratra.module.oa.im.activity.ImUserInfoActivity;
import com.dorratra.module.oa.official.SignedInServer;
import com.google.gson.JsonObject;

import host.HostSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Contacts list the departments' users and the external systems from the server; the
 * search finds users by name (an empty name lists everyone) and a found user opens the user card; a load
 * that fails ends its progress, and a failed next page can be asked for again.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest extends SignedInTest {


    @Test
    public void departmentsUsersAndExternalSystemsAreBrowsed() throws Exception {
        final ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // The list is filled by a server answer after setup, so the test polls until an adapter
        // with at least one row is present.
        assertTrue("system users listed", SignedInServer.waitFor(() -> {
            ListView users = (ListView) activity.findViewById(R.id.lvUsers);
            return users != null && users.getAdapter() != null && users.getAdapter().getCount() > 0;
        }));

        ((RadioButton) activity.findViewById(R.id.swipeTitleWB)).setChecked(true);
        assertTrue("external systems listed", SignedInServer.waitFor(() -> {
            ListView systems = (ListView) activity.findViewById(R.id.lvBranchs);
            return systems != null && systems.getAdapter() != null && systems.getAdapter().getCount() > 0;
        }));
        ListView systems = (ListView) activity.findViewById(R.id.lvBranchs);
        // A null row view is enough here; only the position is used to choose the system to open.
        systems.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The first external system opens ExternalSystemActivity and carries its number as the
        // systemNo extra.
        assertEquals(ExternalSystemActivity.class.getName(), open.getComponent().getClassName());
        assertNotNull(open.getStringExtra("systemNo"));
    }

    @Test
    public void theShownTabIsMarkedAtOpen() throws Exception {
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // At open the system tab's radio button is already checked, before any tap.
        assertTrue("System marked", ((RadioButton) activity.findViewById(R.id.swipeTitleXT)).isChecked());
    }

    @Test
    public void aPrivateContactOpensItsCard() throws Exception {
        final ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.swipeTitleSR)).setChecked(true);
        // the pager's second page: the private contacts
        final ListView users = (ListView) ((ViewGroup) activity.findViewById(R.id.pager)).getChildAt(1).findViewById(R.id.lvUsers);
        assertTrue("private contacts listed", SignedInServer.waitFor(() -> users.getAdapter() != null
                && users.getAdapter().getCount() - users.getFooterViewsCount() > 0));
        // A real row from getView is passed as the clicked view, in case the click handler reads
        // from the row.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        final ContactUserInfoActivity card = Robolectric.buildActivity(ContactUserInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The card loads its user after opening, so the test waits for the expected name in
        // tvName.
        assertTrue("card filled", SignedInServer.waitFor(() -> "陈先生".equals(((TextView) card.findViewById(R.id.tvName)).getText().toString())));
    }

    @Test
    public void searchByNameOpensTheUserCard() throws Exception {
        final ContactSearchActivity activity = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        final ListView users = (ListView) activity.findViewById(R.id.lvUsers);

        // The find field is still empty, so this search lists every seeded user: four rows once
        // footers are subtracted.
        activity.findViewById(R.id.find).performClick();
        assertTrue("everyone listed", SignedInServer.waitFor(() -> users.getAdapter().getCount() - users.getFooterViewsCount() == 4));

        ((EditText) activity.findViewById(R.id.find_et)).setText("李四");
        activity.findViewById(R.id.find).performClick();
        // The name narrows the same list to a single row.
        assertTrue("one found", SignedInServer.waitFor(() -> users.getAdapter().getCount() - users.getFooterViewsCount() == 1));
        View row = users.getAdapter().getView(0, null, users);
        assertEquals("李四", ((TextView) row.findViewById(R.id.tvName)).getText().toString());

        users.performItemClick(row, 0, 0);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImUserInfoActivity.class.getName(), card.getComponent().getClassName());
        // The card intent names the found user by the userid extra.
        assertEquals("lisi", card.getStringExtra("userid"));
        // The card is built from that very intent and must set up its icon view.
        ImUserInfoActivity shown = Robolectric.buildActivity(ImUserInfoActivity.class, card).setup().get();
        assertNotNull(shown.findViewById(R.id.ivIcon));
    }

    @Test
    public void aFailedSearchEndsItsProgress() throws Exception {
        final ContactSearchActivity activity = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        final ProgressLinearLayout loading = (ProgressLinearLayout) activity.findViewById(R.id.layout_loading);
        // The server is away during the tap, so the search must show the failure toast and hide
        // its loading progress, not leave it spinning.
        awayFor(() -> activity.findViewById(R.id.find).performClick(), () -> "加载失败".equals(ShadowToast.getTextOfLatestToast()) && !loading.isShowingProgress());
    }

    @Test
    public void aFailedNextPageOfASearchCanBeAskedAgain() throws Exception {
        // With eleven users the first page shows ten rows plus one load-more row, so count - 1 ==
        // 10 marks the first page.
        elevenUsers();
        final ContactSearchActivity activity = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        final ListView users = (ListView) activity.findViewById(R.id.lvUsers);
        activity.findViewById(R.id.find).performClick();
        assertTrue("first page", SignedInServer.waitFor(() -> users.getAdapter().getCount() - 1 == 10));
        secondPageAfterAFailure(users);
    }

    @Test
    public void aCardsMobileGoesToTheDialer() throws Exception {
        final ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        final ListView users = (ListView) activity.findViewById(R.id.lvUsers);
        assertTrue("system users listed", SignedInServer.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() > 1));
        // Position 1 is clicked with its own row view, opening the card of the second listed user.
        users.performItemClick(users.getAdapter().getView(1, null, users), 1, 1);
        final ImUserInfoActivity card = Robolectric.buildActivity(ImUserInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final TextView mobile = (TextView) card.findViewById(R.id.tvMobile);
        // The card's mobile number arrives from the server after setup, so the test waits for it.
        assertTrue("card filled", SignedInServer.waitFor(() -> "13800000002".equals(mobile.getText().toString())));
        // a device: an activity nothing resolves is not found, and its dialer takes the number
        HostSession.dialer(card.getApplication());
        // Once checkActivities is on, starting an intent that no activity resolves fails, so the
        // tap only succeeds through the registered dialer.
        shadowOf(card.getApplication()).checkActivities(true);
        mobile.performClick();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the number shown on the card as a tel: URI.
        assertEquals("tel:13800000002", dial.getDataString());
    }

    @Test
    public void selectLabelGoesWithItsButton() throws Exception {
        final ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        final View button = activity.findViewById(R.id.btn_select), label = activity.findViewById(R.id.txt_select);
        // The select button appears only after the top-level departments load, and its label
        // appears with it.
        assertTrue("Select shown", SignedInServer.waitFor(() -> button.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, label.getVisibility());
        // The first pick goes to the top department; its lack of users shows the no-records view
        // while the button and label stay.
        pickFirst(button);
        // 总公司: its departments and then its users (none) answered
        assertTrue(SignedInServer.waitFor(() -> activity.findViewById(R.id.txt_no_records).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, label.getVisibility());
        pickFirst(button);
        // 办公室 has no departments below: no button, and no label without it
        assertTrue(SignedInServer.waitFor(() -> button.getVisibility() == View.GONE));
        assertEquals("办公室", ((TextView) activity.findViewById(R.id.tvDepartmentName)).getText().toString());
        // The label follows the button's visibility, so both are gone at the leaf department.
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void aFailedDepartmentLoadOfAnExternalSystemEndsItsProgress() throws Exception {
        // The system number and name extras select which external system's departments are loaded.
        Intent intent = new Intent().putExtra("systemNo", "2").putExtra("name", "分公司");
        final ExternalSystemActivity activity = Robolectric.buildActivity(ExternalSystemActivity.class, intent).setup().get();
        final View button = activity.findViewById(R.id.btn_select);
        final ProgressLinearLayout content = (ProgressLinearLayout) activity.findViewById(R.id.layout_content);
        // The test waits until the departments are listed and progress has ended, so that the
        // failure is caused by the pick and not by the first load.
        assertTrue("departments listed", SignedInServer.waitFor(() -> button.getVisibility() == View.VISIBLE && !content.isShowingProgress()));
        // The server stays stopped for the rest of the test, so the department load that the pick
        // starts must fail.
        server.stop();
        pickFirst(button);
        assertTrue("progress ended", SignedInServer.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()) && !content.isShowingProgress()));
    }

    @Test
    public void aFailedLoadMoreOfSystemUsersCanBeTappedAgain() throws Exception {
        elevenUsers();
        final ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        final ListView users = (ListView) activity.findViewById(R.id.lvUsers);
        assertTrue("first page", SignedInServer.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() - 1 == 10));
        secondPageAfterAFailure(users);
    }

    @Test
    public void aFailedPrivateOrExternalLoadEndsItsProgress() throws Exception {
        final ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        final ListView users = (ListView) activity.findViewById(R.id.lvUsers);
        assertTrue("system users listed", SignedInServer.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() > 0));
        // Page 1 is the private contacts tab (SR) and page 2 the external tab (WB); the loop index
        // is also the pager child whose progress is checked.
        for (int page = 1; page <= 2; page++) {
            final int shown = page;
            // The toast is reset each round, so the failure toast from page 1 cannot satisfy the
            // wait for page 2.
            ShadowToast.reset();
            awayFor(() -> activity.findViewById(shown == 1 ? R.id.swipeTitleSR : R.id.swipeTitleWB).performClick(), () -> "加载失败".equals(ShadowToast.getTextOfLatestToast())
                    && !((ProgressLinearLayout) ((ViewGroup) activity.findViewById(R.id.pager)).getChildAt(shown)).isShowingProgress());
        }
    }

    @Test
    public void imOnACardThatCouldNotLoadLeavesTheCardOpen() throws Exception {
        // With the server stopped before the card opens, the user cannot load, so the IM button
        // starts no activity and the card is not finished.
        server.stop();
        ImUserInfoActivity card = Robolectric.buildActivity(ImUserInfoActivity.class, new Intent().putExtra("userid", "lisi")).setup().get();
        card.findViewById(R.id.img_im).performClick();
        assertNull(shadowOf(card).getNextStartedActivity());
        assertFalse(card.isFinishing());
    }

    /** 加载更多 under a first page of ten: the server is away for one tap, back for the next, which lists the second page. */
    private void secondPageAfterAFailure(final ListView users) throws Exception {
        // Position 10, just after the ten users, is the load-more row, built as a
        // DLCommonLoadMoreLayout.
        final DLCommonLoadMoreLayout more = (DLCommonLoadMoreLayout) users.getAdapter().getView(10, null, users);
        // The first tap fails while the server is away; the retry below then runs with the server
        // back and must reach 11 users, so count - 1 == 11.
        awayFor(() -> more.getBtnLoadMore().performClick(), () -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        more.getBtnLoadMore().performClick();
        assertTrue("second page", SignedInServer.waitFor(() -> users.getAdapter().getCount() - 1 == 11));
    }

    /** Seven more users beside the four seeded: a second page of ten. */
    private void elevenUsers() {
        for (int i = 0; i < 7; i++) {
            // Each new user is a deep copy of an existing row with a new userid (user0 to user6),
            // so the seven additions are separate objects with distinct ids.
            JsonObject user = server.getStore().find("users", "userid", "wangwu").deepCopy();
            user.addProperty("userid", "user" + i);
            server.getStore().table("users").add(user);
        }
    }

    private static void pickFirst(View select) {
        // The button opens a selection dialog; choosing item 0 in the most recent AlertDialog
        // picks the first department it offers.
        select.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }
}
