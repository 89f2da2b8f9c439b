package com.dorratra.module.oa.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.sms.activity.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the SMS record screen lists the messages the user has sent. */
@RunWith(RobolectricTestRunner.class)
public class SmsRecordTest extends SignedInTest {


    @Test
    public void sentMessagesAreListed() throws Exception {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        final ListView sent = (ListView) activity.findViewById(R.id.list_records);
        assertTrue("records loaded", SignedInServer.waitFor(() -> sent.getAdapter() != null && sent.getAdapter().getCount() > 0));
        View row = sent.getAdapter().getView(0, null, sent);
        assertEquals("下午三点开会。", ((TextView) row.findViewById(R.id.txt_content)).getText().toString());
    }
}
