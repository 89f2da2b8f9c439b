/*
 * Drives the SMS screens against the signed-in test server from SignedInTest. Recipients are
 * picked in UsersActivity or brought by a user card, the text is sent, and the server's SMS list
 * is searched to check the recipients it recorded. Asynchronous work is awaited with
 * SignedInServer.waitFor. Started activities are taken from the shadow and built by hand, because
 * Robolectric records started intents instead of launching them. Other tests check the recipient
 * screen's department walk, its private list and what it prints to standard error while opening.
 */
package com.dorratra.module.oa.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.MsgUser;
import com.dorratra.module.oa.im.activity.ImUserInfoActivity;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.sms.activity.SmsActivity;
import com.dorratra.module.oa.sms.activity.UsersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Users picked from the department list get the typed message; it is in the record. */
@RunWith(RobolectricTestRunner.class)
public class SmsSendTest extends SignedInTest {

    @Test
    public void pickedUserIsSentTo() throws Exception {
        SmsActivity sms = Robolectric.buildActivity(SmsActivity.class).setup().get();
        sms.findViewById(R.id.btnAddUsers).performClick();
        // The add button must start UsersActivity for a result; its intent is reused both to build
        // that screen and to hand the result back.
        Intent pick = shadowOf(sms).getNextStartedActivityForResult().intent;
        assertEquals(UsersActivity.class.getName(), pick.getComponent().getClassName());

        UsersActivity users = Robolectric.buildActivity(UsersActivity.class, pick).setup().get();
        final ListView list = (ListView) users.findViewById(R.id.lvUsers);
        // More than one item beyond the footer views means the user rows have arrived, not just
        // the footer.
        assertTrue("users listed", SignedInServer.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() > 1));
        // Linear search for the row whose userid is lisi; the loop has no bound, so it relies on
        // lisi being listed.
        int lisi = 0;
        while (!"lisi".equals(((MsgUser) list.getAdapter().getItem(lisi)).getUserid()))
            lisi++;
        // getView supplies the row view that the item click handler receives.
        list.performItemClick(list.getAdapter().getView(lisi, null, list), lisi, lisi);
        users.findViewById(R.id.btnSave).performClick();
        assertTrue(users.isFinishing());
        // The finished picker's result code is handed back to SmsActivity with null data, after
        // which the first recipient button must read 李四.
        shadowOf(sms).receiveResult(pick, shadowOf(users).getResultCode(), null);
        assertEquals("李四", ((Button) ((LinearLayout) sms.findViewById(R.id.sendersLinearLayout)).getChildAt(0)).getText().toString());

        final EditText content = (EditText) sms.findViewById(R.id.etContent);
        content.setText("明天九点出发。");
        sms.findViewById(R.id.btnSend).performClick();
        // The content box being emptied is the sign that the send finished.
        assertTrue("sent", SignedInServer.waitFor(() -> content.getText().length() == 0));
        // The server's list is searched for "明天"; its first entry's recipients are recorded as the
        // name followed by the mobile in angle brackets.
        assertEquals("李四<13800000002>", HttpUtil.getRequestService().smsGetSmsList(0, "明天", 10, 1,
                CommUtil.getSessionKey()).execute().body().getDataList().get(0).getTousers());
    }

    @Test
    public void aUserCardsSmsGoesToTheUserOnce() throws Exception {
        // A card opened for userid lisi gives the same recorded form as a pick from the department
        // list.
        assertEquals("李四<13800000002>", smsFromCard(new Intent().putExtra("userid", "lisi"), "名片上发的短信。"));
    }

    /** The card's SMS button tapped, TEXT sent from the screen it opens: the recipients the server recorded. */
    private String smsFromCard(Intent cardIntent, String text) throws Exception {
        ImUserInfoActivity card = Robolectric.buildActivity(ImUserInfoActivity.class, cardIntent).setup().get();
        final TextView mobile = (TextView) card.findViewById(R.id.tvMobile);
        // The card's mobile text is filled only once its user data arrives, so the SMS button is
        // tapped after that.
        assertTrue("card filled", SignedInServer.waitFor(() -> mobile.getText().length() > 0));
        card.findViewById(R.id.img_sms).performClick();
        SmsActivity sms = Robolectric.buildActivity(SmsActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        final LinearLayout senders = (LinearLayout) sms.findViewById(R.id.sendersLinearLayout);
        // The SMS screen opened from the card adds its recipient asynchronously, as a child of the
        // senders layout.
        assertTrue("recipient", SignedInServer.waitFor(() -> senders.getChildCount() > 0));
        final EditText content = (EditText) sms.findViewById(R.id.etContent);
        content.setText(text);
        sms.findViewById(R.id.btnSend).performClick();
        assertTrue("sent", SignedInServer.waitFor(() -> content.getText().length() == 0));
        // The first two characters of TEXT are the search key, so TEXT needs at least two
        // characters.
        return HttpUtil.getRequestService().smsGetSmsList(0, text.substring(0, 2), 10, 1,
                CommUtil.getSessionKey()).execute().body().getDataList().get(0).getTousers();
    }

    @Test
    public void anExternalUserCardsSmsGoesToHisMobile() throws Exception {
        // his system gives the mobile that the app asks it for, and no hidden one
        server.getStore().table("foreignUsers").forEach(u -> u.remove("hidmobile"));
        // With systemNo 2 the card belongs to an external system; once hidmobile is removed, the
        // recorded recipient is the bare mobile with no name around it.
        assertEquals("13700000001", smsFromCard(new Intent().putExtra("userid", "sunqi").putExtra("systemNo", "2"), "外部系统的短信。"));
    }

    @Test
    public void recipientsScreenShowsItsTabsAsItOpens() throws Exception {
        SmsActivity sms = Robolectric.buildActivity(SmsActivity.class).setup().get();
        sms.findViewById(R.id.btnAddUsers).performClick();
        Intent pick = shadowOf(sms).getNextStartedActivityForResult().intent;
        // errPrintedWhile returns what was printed to standard error while the screen was set up.
        String printed = SignedInServer.errPrintedWhile(() -> Robolectric.buildActivity(UsersActivity.class, pick).setup());
        // not half a second later, after an IllegalStateException
        assertFalse(printed, printed.contains("IllegalStateException"));
    }

    @Test
    public void phrasesFitsOnOneLine() throws Exception {
        // visible() attaches the screen to a window so the button gets laid out; without a layout,
        // getLineCount gives 0 instead of the real count.
        SmsActivity sms = Robolectric.buildActivity(SmsActivity.class).setup().visible().get();
        assertEquals(1, ((Button) sms.findViewById(R.id.button_common_statement)).getLineCount());
    }

    @Test
    public void departmentsAreWalkedDownAndUp() throws Exception {
        SmsActivity sms = Robolectric.buildActivity(SmsActivity.class).setup().get();
        sms.findViewById(R.id.btnAddUsers).performClick();
        UsersActivity users = Robolectric.buildActivity(UsersActivity.class,
                shadowOf(sms).getNextStartedActivityForResult().intent).setup().get();
        final TextView name = (TextView) users.findViewById(R.id.tvDepartmentName);
        final TextView parent = (TextView) users.findViewById(R.id.tvParentDepartmentName);
        // The list opens at 本部, whose first choice is 总公司, and under 总公司 the second choice is 技术部.
        assertTrue("top", SignedInServer.waitFor(() -> "本部".equals(name.getText().toString())));

        pick(users, 0);
        assertTrue("总公司", SignedInServer.waitFor(() -> "总公司".equals(name.getText().toString())));
        assertEquals("本部", parent.getText().toString());
        pick(users, 1);
        assertTrue("技术部", SignedInServer.waitFor(() -> "技术部".equals(name.getText().toString())));
        assertEquals("总公司", parent.getText().toString());
        // no departments below: the Select button and its label are gone
        assertEquals(View.GONE, users.findViewById(R.id.btn_select).getVisibility());
        assertEquals(View.GONE, users.findViewById(R.id.txt_select).getVisibility());

        // Tapping the parent name goes back up one level, where sub-units exist again, so the
        // Select label shows once more.
        parent.performClick();
        assertTrue("up to 总公司", SignedInServer.waitFor(() -> "总公司".equals(name.getText().toString())));
        assertEquals(View.VISIBLE, users.findViewById(R.id.txt_select).getVisibility());
    }

    @Test
    public void anEmptyPrivateListIsNotAllTicked() throws Exception {
        // With nobody on the private list, the All box must stay unchecked.
        server.getStore().table("privatePersons").clear();
        SmsActivity sms = Robolectric.buildActivity(SmsActivity.class).setup().get();
        sms.findViewById(R.id.btnAddUsers).performClick();
        UsersActivity users = Robolectric.buildActivity(UsersActivity.class,
                shadowOf(sms).getNextStartedActivityForResult().intent).setup().get();
        // This tap switches the pager to the private page.
        users.findViewById(R.id.swipeTitleSR).performClick();
        // the private page: the pager's page without a department bar
        final ViewGroup pager = (ViewGroup) users.findViewById(R.id.pager_users);
        // A one-element array lets the lambda hand out the page it finds; the page without a
        // department name view is the private one, and it counts as loaded once its progress is
        // hidden.
        final ProgressLinearLayout[] page = new ProgressLinearLayout[1];
        assertTrue("private users loaded", SignedInServer.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i).findViewById(R.id.tvDepartmentName) == null)
                    page[0] = (ProgressLinearLayout) pager.getChildAt(i);
            return page[0] != null && !page[0].isShowingProgress();
        }));
        assertFalse("All ticked with nobody listed", ((CheckBox) page[0].findViewById(R.id.cbAll)).isChecked());
    }

    /** The Select button's list of departments: the one at index. */
    private static void pick(UsersActivity users, int index) throws Exception {
        // Waits for the Select button, which shows only while the current department has
        // sub-units, then clicks row index in the list of the dialog it opens.
        assertTrue("Select shown", SignedInServer.waitFor(() -> users.findViewById(R.id.btn_select).getVisibility() == View.VISIBLE));
        users.findViewById(R.id.btn_select).performClick();
        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    }
}
