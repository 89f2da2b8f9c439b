package com.dorratra.module.oa.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.MsgUser;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.sms.activity.SmsActivity;
import com.dorratra.module.oa.sms.activity.UsersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: users picked from the department list get the typed message; it is in the record. */
@RunWith(RobolectricTestRunner.class)
public class SmsSendTest extends SignedInTest {

    @Test
    public void pickedUserIsSentTo() throws Exception {
        SmsActivity sms = Robolectric.buildActivity(SmsActivity.class).setup().get();
        sms.findViewById(R.id.btnAddUsers).performClick();
        Intent pick = shadowOf(sms).getNextStartedActivityForResult().intent;
        assertEquals(UsersActivity.class.getName(), pick.getComponent().getClassName());

        UsersActivity users = Robolectric.buildActivity(UsersActivity.class, pick).setup().get();
        final ListView list = (ListView) users.findViewById(R.id.lvUsers);
        assertTrue("users listed", SignedInServer.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() > 1));
        int lisi = 0;
        while (!"lisi".equals(((MsgUser) list.getAdapter().getItem(lisi)).getUserid()))
            lisi++;
        list.performItemClick(list.getAdapter().getView(lisi, null, list), lisi, lisi);
        users.findViewById(R.id.btnSave).performClick();
        assertTrue(users.isFinishing());
        shadowOf(sms).receiveResult(pick, shadowOf(users).getResultCode(), null);
        assertEquals("李四", ((Button) ((LinearLayout) sms.findViewById(R.id.sendersLinearLayout)).getChildAt(0)).getText().toString());

        final EditText content = (EditText) sms.findViewById(R.id.etContent);
        content.setText("明天九点出发。");
        sms.findViewById(R.id.btnSend).performClick();
        assertTrue("sent", SignedInServer.waitFor(() -> content.getText().length() == 0));
        assertEquals("李四<13800000002>", HttpUtil.getRequestService().smsGetSmsList(0, "明天", 10, 1,
                CommUtil.getSessionKey()).execute().body().getDataList().get(0).getTousers());
    }
}
