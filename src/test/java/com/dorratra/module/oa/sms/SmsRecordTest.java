/*
 * Robolectric tests of the SMS record screen against the server that SignedInTest provides. Each
 * test builds RecordActivity with setup and then waits on the list or a counter, since records
 * arrive from the server after the screen is created. The tests cover the first row's content,
 * checking a row's box with a real touch, which tab is marked at open and after a recreate, and
 * that a tap on the load-more footer leaves the checked count at zero.
 */
package com.dorratra.module.oa.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.sms.activity.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The SMS record screen lists the messages the user has sent. */
@RunWith(RobolectricTestRunner.class)
public class SmsRecordTest extends SignedInTest {


    @Test
    public void sentMessagesAreListed() throws Exception {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        final ListView sent = (ListView) activity.findViewById(R.id.list_records);
        // The adapter may be unset until the first reply arrives, so it is null-checked before
        // counting.
        assertTrue("records loaded", SignedInServer.waitFor(() -> sent.getAdapter() != null && sent.getAdapter().getCount() > 0));
        View row = sent.getAdapter().getView(0, null, sent);
        assertEquals("下午三点开会。", ((TextView) row.findViewById(R.id.txt_content)).getText().toString());
    }

    @Test
    public void aTapOnARecordsBoxChecksIt() throws Exception {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        final ListView sent = (ListView) activity.findViewById(R.id.list_records);
        // Waits for laid-out children rather than adapter rows, because the touch below needs a
        // row with real bounds.
        assertTrue("records loaded", SignedInServer.waitFor(() -> sent.getChildCount() > 1));
        View box = sent.getChildAt(0).findViewById(R.id.cb);
        // The centre of the box, from its bounds inside the row. For the first row at the list's
        // top, these match list coordinates.
        float x = box.getLeft() + box.getWidth() / 2f, y = box.getTop() + box.getHeight() / 2f;
        // A down and an up at the same point, 10 ms apart, make a tap that the list passes on to
        // the box.
        sent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        sent.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper one second, so posted and delayed click handling runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // tvCheckedCount shows how many records are checked.
        assertTrue("one checked", SignedInServer.waitFor(() -> "1".equals(((TextView) activity.findViewById(R.id.tvCheckedCount)).getText().toString())));
    }

    @Test
    public void theSentTabIsMarkedAtOpen() throws Exception {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        assertTrue("Sent marked", ((RadioButton) activity.findViewById(R.id.swipeTitleYF)).isChecked());
    }

    @Test
    public void aTapOnTheMoreRowKeepsTheScreen() throws Exception {
        // Eleven more messages from the signed-in user, enough to go past one page.
        for (int i = 0; i < 11; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("creater", "zhangsan");
            m.addProperty("tousers", "李四<13800000002>");
            m.addProperty("content", "通知" + i);
            m.addProperty("createtime", "2026-11-01 10:00:00");
            m.addProperty("sendtime", "2026-11-01 10:00:00");
            server.getStore().insert("sms", "id", m);
        }
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        final ListView sent = (ListView) activity.findViewById(R.id.list_records);
        // Waiting for exactly 11 rows makes sure the whole first page, plus its footer, is in.
        assertTrue("first page loaded", SignedInServer.waitFor(() -> sent.getAdapter() != null && sent.getAdapter().getCount() == 11));
        // the row after the ten records is the load-more footer
        sent.performItemClick(sent.getAdapter().getView(10, null, sent), 10, 10);
        // A footer tap must not count as checking a record, so the count stays at zero.
        assertEquals("0", ((TextView) activity.findViewById(R.id.tvCheckedCount)).getText().toString());
    }

    @Test
    public void afterARotationThePendingTabOpens() throws Exception {
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class).setup();
        // Rebuilds the activity as a rotation does. The Pending tab must still respond to a click
        // and become marked.
        controller.recreate();
        RecordActivity activity = controller.get();
        ((RadioButton) activity.findViewById(R.id.swipeTitleDF)).performClick();
        assertTrue("Pending marked", ((RadioButton) activity.findViewById(R.id.swipeTitleDF)).isChecked());
    }
}
