/*
 * Robolectric tests that drive the schedule calendar, list and detail screens against the server
 * that SignedInTest provides. Before each test, the stored schedule with id 1 is moved onto today,
 * so the calendar's opening month always holds it. The static helpers chain together:
 * opensTheMeeting checks the single listed row and returns the detail intent it starts,
 * savedWithDailyRepeat replays that intent in a new detail activity and saves a daily repeat, and
 * nextDayListsTheMeeting taps tomorrow and expects the repeated occurrence. Each activity is built
 * on its own, so results are handed back by hand with receiveResult.
 */
package com.dorratra.module.oa.sched.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.sched.activity.SchedCalendarActivity;
import com.dorratra.module.oa.sched.activity.SchedDetailActivity;
import com.dorratra.module.oa.sched.activity.SchedListActivity;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The calendar and the list show the server's schedules and open one in the detail. */
@RunWith(RobolectricTestRunner.class)
public class SchedCalendarListTest extends SignedInTest {

    @Before
    public void meetingToday() {
        // Uses the same yyyy-MM-dd pattern as the date part of the stored times, so only the day
        // changes.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JsonObject meeting = server.getStore().find("schedules", "id", "1");
        // These hours are what the later checks expect back, 09:00 to 10:00, on whatever day the
        // occurrence falls.
        meeting.addProperty("begintime", today + " 09:00");
        meeting.addProperty("endtime", today + " 10:00");
    }

    /** Waits for the one schedule row, checks it and opens it; returns the detail's intent. */
    static Intent opensTheMeeting(Activity activity, ListView scheds) throws Exception {
        // Exactly one row must be listed, so any other schedule on the shown day would fail every
        // test that uses this helper.
        assertTrue("schedule listed", SignedInServer.waitFor(() -> scheds.getAdapter().getCount() == 1));
        // The row is built straight from the adapter rather than read from a laid-out child, so
        // this works before the ListView is measured.
        TextView title = (TextView) scheds.getAdapter().getView(0, null, scheds).findViewById(R.id.tvName);
        assertEquals("部门例会", title.getText().toString());
        // A null view at position 0 is enough for the click listener to pick the first schedule,
        // and it must start the detail for result.
        scheds.performItemClick(null, 0, 0);
        // getNextStartedActivityForResult takes the recorded start off Robolectric's list, so a
        // second call would not find it again.
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SchedDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The id extra is what the detail screen loads, and "1" is the record moved onto today
        // above.
        assertEquals("1", detail.getStringExtra("id"));
        return detail;
    }

    @Test
    public void calendarMarksTodayAndListsItsSchedule() throws Exception {
        // setup() runs create, start and resume, so the first load from the server is under way
        // when this returns.
        SchedCalendarActivity activity = Robolectric.buildActivity(SchedCalendarActivity.class).setup().get();
        opensTheMeeting(activity, (ListView) activity.findViewById(R.id.lv_scheds));
        GridView days = (GridView) activity.findViewById(R.id.grid_days);
        // Counts day cells whose label ends with the one-schedule suffix. Only today holds the
        // meeting, so exactly one cell may carry it.
        int marked = 0;
        for (int i = 0; i < days.getAdapter().getCount(); i++)
            if (((TextView) days.getAdapter().getView(i, null, days)).getText().toString().endsWith("(1)"))
                marked++;
        assertEquals(1, marked);
    }

    /** Ticks Repeat (Daily from the meeting's day) in the opened detail and taps Save; returns the finished detail. */
    static SchedDetailActivity savedWithDailyRepeat(Intent opened) throws Exception {
        // The new detail is built from the intent the list started, so it loads schedule 1 from
        // the server.
        SchedDetailActivity detail = Robolectric.buildActivity(SchedDetailActivity.class, opened).setup().get();
        // Waits for the loaded title before touching the form, so Repeat and Save act on the
        // loaded schedule and not on an empty form.
        assertTrue("schedule read", SignedInServer.waitFor(() -> "部门例会".equals(((EditText) detail.findViewById(R.id.edt_title)).getText().toString())));
        // One click turns Repeat on. The Daily type, starting on the meeting's day, is whatever
        // the screen preselects.
        detail.findViewById(R.id.chk_circle).performClick();
        detail.findViewById(R.id.btnSave).performClick();
        // Finishing is the sign that the save went through. The returned activity holds the result
        // code that callers pass back.
        assertTrue("saved", SignedInServer.waitFor(detail::isFinishing));
        return detail;
    }

    /** Taps the next day on the calendar: the meeting is listed with that day's times. */
    static void nextDayListsTheMeeting(SchedCalendarActivity calendar) throws Exception {
        Calendar next = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so the last day of a month becomes the
        // first of the next.
        next.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(next.getTime());
        GridView days = (GridView) calendar.findViewById(R.id.grid_days);
        ListView scheds = (ListView) calendar.findViewById(R.id.lv_scheds);
        // The calendar's fragment sits in the content frame. Its mDays list backs the grid one to
        // one, so an index into it is a grid position.
        SchedCalendarFragment fragment = (SchedCalendarFragment) calendar.getSupportFragmentManager().findFragmentById(android.R.id.content);
        int position = 0;
        // Scans mDays until a day formats as tomorrow. With no match, get throws and the test
        // fails.
        while (!tomorrow.equals(fragment.mDateFormat.format(fragment.mDays.get(position))))
            position++;
        // A day click reloads the list for that day.
        days.performItemClick(null, position, position);
        assertTrue("listed on the next day", SignedInServer.waitFor(() -> scheds.getAdapter().getCount() == 1));
        TextView time = (TextView) scheds.getAdapter().getView(0, null, scheds).findViewById(R.id.tvTime);
        // The occurrence shows tomorrow's date with the original 09:00 and 10:00, which shows the
        // repeat kept the stored times.
        assertEquals(tomorrow + " 09:00 - " + tomorrow + " 10:00", time.getText().toString());
    }

    @Test
    public void meetingSavedWithDailyRepeatShowsOnTheNextDay() throws Exception {
        SchedCalendarActivity calendar = Robolectric.buildActivity(SchedCalendarActivity.class).setup().get();
        Intent opened = opensTheMeeting(calendar, (ListView) calendar.findViewById(R.id.lv_scheds));
        // Passes the saved detail's result code back with the opening intent. This result is what
        // makes the calendar reload before the next-day check.
        shadowOf(calendar).receiveResult(opened, shadowOf(savedWithDailyRepeat(opened)).getResultCode(), null);
        nextDayListsTheMeeting(calendar);
    }

    /** The same change made on the List screen shows on the calendar once the list is closed. */
    @Test
    public void meetingRepeatedFromTheListShowsOnTheCalendarAfterBack() throws Exception {
        SchedCalendarActivity calendar = Robolectric.buildActivity(SchedCalendarActivity.class).setup().get();
        // The List button must start SchedListActivity. The intent is kept so the list's result
        // can be returned under it later.
        calendar.findViewById(R.id.btn_list).performClick();
        Intent listed = shadowOf(calendar).getNextStartedActivity();
        assertEquals(SchedListActivity.class.getName(), listed.getComponent().getClassName());
        SchedListActivity list = Robolectric.buildActivity(SchedListActivity.class, listed).setup().get();
        Intent opened = opensTheMeeting(list, (ListView) list.findViewById(R.id.lv_scheds));
        // The list gets the detail's result the same way the calendar does in the test above.
        shadowOf(list).receiveResult(opened, shadowOf(savedWithDailyRepeat(opened)).getResultCode(), null);
        // Back must finish the list. Its result code is then handed to the calendar, which must
        // reload and show the repeat saved from the list.
        list.findViewById(R.id.btnBack).performClick();
        assertTrue(list.isFinishing());
        shadowOf(calendar).receiveResult(listed, shadowOf(list).getResultCode(), null);
        nextDayListsTheMeeting(calendar);
    }

    /** Turned (made again, as a rotation does): the calendar shows once, with its Back button. */
    @Test
    public void turnedCalendarShowsOnceWithItsBackButton() throws Exception {
        ActivityController<SchedCalendarActivity> controller = Robolectric.buildActivity(SchedCalendarActivity.class).setup();
        // recreate destroys and rebuilds the activity as a configuration change does, so the
        // fragment comes back from saved state.
        controller.recreate();
        SchedCalendarActivity calendar = controller.get();
        // One child in the content frame means the restored fragment was not stacked under a newly
        // added one.
        assertEquals(1, ((ViewGroup) calendar.findViewById(android.R.id.content)).getChildCount());
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.btnBack).getVisibility());
    }

    @Test
    public void todayFitsOnOneLine() throws Exception {
        // visible() attaches the window so the text is laid out. getLineCount is 0 while a
        // TextView has no layout.
        SchedCalendarActivity activity = Robolectric.buildActivity(SchedCalendarActivity.class).setup().visible().get();
        assertEquals(1, ((TextView) activity.findViewById(R.id.btn_current_month)).getLineCount());
    }

    @Test
    public void listFindsTheScheduleByKeyword() throws Exception {
        SchedListActivity activity = Robolectric.buildActivity(SchedListActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_keyword)).setText("例会");
        // The keyword is part of the seeded title, and the search must return just that schedule,
        // since opensTheMeeting expects one row.
        activity.findViewById(R.id.btnSearch).performClick();
        opensTheMeeting(activity, (ListView) activity.findViewById(R.id.lv_scheds));
    }
}
