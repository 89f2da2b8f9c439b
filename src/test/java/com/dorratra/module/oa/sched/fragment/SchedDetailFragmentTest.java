/*
 * Robolectric tests of the schedule detail screen, most of them reaching into SchedDetailFragment
 * in the content frame through its mSchedDetailController. verify gives null when the form is
 * acceptable and a non-null value otherwise, and getSaveCall builds the request a save sends.
 * Three tests start a server for one user with SignedInServer.start and stop it in finally, so a
 * failed assertion still frees it. The weekly test starts no server: it only points CommUtil at a
 * login config and inspects the save URL without sending it. After each test, Picasso's singleton
 * is cleared.
 */
package com.dorratra.module.oa.sched.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.SchedDetail;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.sched.activity.SchedDetailActivity;

import java.util.Calendar;

import oaserver.OaServer;
import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The schedule detail screen: a stored schedule is read from the server and saved back; a
 * new weekly schedule is checked and sent with its repeat rule.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedDetailFragmentTest {

    @Test
    public void storedScheduleIsReadAndSavedBack() throws Exception {
        OaServer server = SignedInServer.start("zhangsan");
        try {
            // startDate here is the current time, yet the start button must show the stored begin
            // time, so a loaded schedule wins over the passed day.
            Intent intent = new Intent().putExtra("id", "1").putExtra("startDate", new java.util.Date());
            final SchedDetailActivity activity = Robolectric.buildActivity(SchedDetailActivity.class, intent).setup().get();
            final EditText title = (EditText) activity.findViewById(R.id.edt_title);
            assertTrue("schedule read", SignedInServer.waitFor(() -> "部门例会".equals(title.getText().toString())));
            assertEquals("2026-12-14 09:00", ((Button) activity.findViewById(R.id.btn_start_date)).getText().toString());
            // The stored online-remind flag must come back checked.
            assertTrue(((CheckBox) activity.findViewById(R.id.chk_online_remind)).isChecked());

            title.setText("部门例会(改)");
            SchedDetailFragment fragment = (SchedDetailFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
            // A null from verify means no validation message. execute then runs the save
            // synchronously on the test thread, without the Save button or finishing.
            assertNull(fragment.mSchedDetailController.verify());
            assertTrue(fragment.mSchedDetailController.getSaveCall().execute().body().isSuccess());
            // Reads schedule 1 back through the same request service, so the check is against the
            // server's copy and not the form.
            SchedDetail stored = HttpUtil.getRequestService().schedGetPlan(3, "1", CommUtil.getSessionKey())
                    .execute().body().getDataList().get(0);
            assertEquals("部门例会(改)", stored.getTitle());
            // The end time was not edited, so the save must send it unchanged along with the new
            // title.
            assertEquals("2026-12-14 10:00", stored.getEndtime());
        } finally {
            server.stop();
        }
    }

    @Test
    public void storedScheduleTurnedToRepeatKeepsItsTimes() throws Exception {
        OaServer server = SignedInServer.start("zhangsan");
        try {
            // the calendar opens a schedule with its day at midnight
            java.util.Date day = new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-12-14");
            // The schedule is opened with its day at midnight, as the calendar does.
            Intent intent = new Intent().putExtra("id", "1").putExtra("startDate", day);
            SchedDetailActivity activity = Robolectric.buildActivity(SchedDetailActivity.class, intent).setup().get();
            final EditText title = (EditText) activity.findViewById(R.id.edt_title);
            assertTrue("schedule read", SignedInServer.waitFor(() -> "部门例会".equals(title.getText().toString())));
            // Turning Repeat on must fill the repeat hours from the loaded begin and end times, 09
            // and 10. Taking them from the midnight startDate would give 00.
            activity.findViewById(R.id.chk_circle).performClick();
            assertEquals("09", ((Button) activity.findViewById(R.id.btn_circle_start_hour)).getText().toString());
            assertEquals("10", ((Button) activity.findViewById(R.id.btn_circle_end_hour)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void savedRepeatingScheduleOpensAsRepeating() throws Exception {
        // A second account, so the new schedule does not land on the first user's calendar.
        OaServer server = SignedInServer.start("lisi");
        try {
            // today at 10:00, so that the hour it lasts ends the same day whenever the test runs
            java.util.Calendar ten = java.util.Calendar.getInstance();
            ten.set(java.util.Calendar.HOUR_OF_DAY, 10);
            ten.set(java.util.Calendar.MINUTE, 0);
            // With no id extra, the screen opens as a new schedule starting at that time.
            final SchedDetailActivity add = Robolectric.buildActivity(SchedDetailActivity.class,
                    new Intent().putExtra("startDate", ten.getTime())).setup().get();
            ((EditText) add.findViewById(R.id.edt_title)).setText("晨会");
            add.findViewById(R.id.chk_circle).performClick();
            add.findViewById(R.id.btnSave).performClick();
            // Finishing is the sign that the new schedule was saved.
            assertTrue("saved", SignedInServer.waitFor(add::isFinishing));
            // lisi's first schedule: id 2 after zhangsan's seeded one
            final SchedDetailActivity open = Robolectric.buildActivity(SchedDetailActivity.class,
                    new Intent().putExtra("id", "2").putExtra("startDate", new java.util.Date())).setup().get();
            // Reopens the new record by id and waits for its title to load.
            assertTrue("schedule read", SignedInServer.waitFor(() -> "晨会".equals(((EditText) open.findViewById(R.id.edt_title)).getText().toString())));
            // A stored repeat rule must bring the checkbox back checked and show the repeat panel.
            assertTrue("repeat checked", ((CheckBox) open.findViewById(R.id.chk_circle)).isChecked());
            assertEquals(View.VISIBLE, open.findViewById(R.id.layout_circle_detail).getVisibility());
        } finally {
            server.stop();
        }
    }

    @After
    public void resetPicasso() throws Exception {
        // clearPicasso resets Picasso's singleton so the next test's application can set it again.
        SignedInServer.clearPicasso();
    }

    @Test
    public void newWeeklyScheduleIsCheckedAndSavedWithItsDays() {
        // Sets only a login config and starts no server. The request is never sent; only its URL
        // is read.
        DLLoginConfig server = new DLLoginConfig();
        server.setXmppHost("127.0.0.1");
        server.setWebPort("8080");
        CommUtil.setLoginConfig(server);
        Calendar monday = Calendar.getInstance();
        // set leaves seconds and milliseconds from getInstance. The URL times show only hours and
        // minutes, so those do not matter.
        monday.set(2026, Calendar.DECEMBER, 14, 9, 30);
        Intent intent = new Intent().putExtra("startDate", monday.getTime());
        SchedDetailActivity activity = Robolectric.buildActivity(SchedDetailActivity.class, intent).setup().get();
        // Drains pending main-looper tasks, so the form's initial setup has run before verify is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
        SchedDetailFragment fragment = (SchedDetailFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        // no title yet
        assertNotNull(fragment.mSchedDetailController.verify());
        ((EditText) activity.findViewById(R.id.edt_title)).setText("Weekly meeting");
        // The title was the only missing field, so verify now passes.
        assertNull(fragment.mSchedDetailController.verify());

        ((CheckBox) activity.findViewById(R.id.chk_circle)).setChecked(true);
        // Turning Repeat on swaps the single start-date row for the repeat panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_circle_detail).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_start_date).getVisibility());

        activity.findViewById(R.id.btn_circle_type).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 of the repeat-type dialog is the weekly choice, as the week row appearing next
        // shows. It is sent as circleType 1.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_circle_by_week).getVisibility());
        // weekly repeats run three months from the start
        assertEquals("2027-03-14", ((Button) activity.findViewById(R.id.btn_circle_end_date)).getText().toString());

        // the start day (Monday) is preselected; Wednesday is added, Monday removed again
        ((CheckBox) activity.findViewById(R.id.chk_wed_by_select_week)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.chk_mon_by_select_week)).setChecked(false);
        // request() builds the HTTP request without executing it, so nothing reaches the network.
        HttpUrl url = fragment.mSchedDetailController.getSaveCall().request().url();
        assertEquals("1", url.queryParameter("circle"));
        assertEquals("1", url.queryParameter("circleType"));
        // With Monday unticked and only Wednesday ticked, selectWeek is 3.
        assertEquals("3", url.queryParameter("selectWeek"));
        // startDate keeps the start day and 09:30. endDate puts the repeat end date together with
        // the end time, one hour later at 10:30.
        assertEquals("2026-12-14 09:30", url.queryParameter("startDate"));
        assertEquals("2027-03-14 10:30", url.queryParameter("endDate"));
        assertEquals("Weekly meeting", url.queryParameter("title"));

        ((CheckBox) activity.findViewById(R.id.chk_wed_by_select_week)).setChecked(false);
        // A weekly repeat with no weekday ticked fails verify again.
        assertNotNull(fragment.mSchedDetailController.verify());
    }

    @Test
    public void repeatTimeRowFitsTheScreen() {
        // visible() lays out the window, so getWidth below returns a real width.
        SchedDetailActivity activity = Robolectric.buildActivity(SchedDetailActivity.class, new Intent().putExtra("startDate", new java.util.Date())).setup().visible().get();
        ((CheckBox) activity.findViewById(R.id.chk_circle)).setChecked(true);
        // Idling lets the layout pass that follows showing the repeat panel run.
        shadowOf(Looper.getMainLooper()).idle();
        Button endMinute = (Button) activity.findViewById(R.id.btn_circle_end_minute);
        float text = endMinute.getPaint().measureText(endMinute.getText().toString());
        // The button must be at least as wide as its text plus padding, or the minute would be
        // clipped.
        assertTrue("end minute shown", endMinute.getWidth() >= text + endMinute.getTotalPaddingLeft() + endMinute.getTotalPaddingRight());
    }
}
