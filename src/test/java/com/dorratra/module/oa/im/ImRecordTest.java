/*
 * Robolectric tests that build chat screens against the signed-in test server and check what they
 * show. Each list test builds its activity with setup() and then polls with SignedInServer.waitFor
 * until the list holds rows, and asserts only after that. The record test reads the first message
 * row. The rotation test rebuilds the user list with recreate(). The picker test taps a tab inside
 * awayFor and waits for a failure toast and an ended progress.
 */
package com.dorratra.module.oa.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.im.activity.ImDepartmentActivity;
import com.dorratra.module.oa.im.activity.ImRecordActivity;
import com.dorratra.module.oa.im.activity.ImUsersActivity;
import com.dorratra.module.oa.official.SignedInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat's record list (as the chat's "records" button opens it) shows the talk with a user; the user list outlives a rotation;
 * the department picker's external systems end their progress when the server is away.
 */
@RunWith(RobolectricTestRunner.class)
public class ImRecordTest extends SignedInTest {


    @Test
    public void recordsOfTheTalkAreListed() throws Exception {
        Intent intent = new Intent().putExtra("senderId", "lisi").putExtra("senderName", "李四").putExtra("externalSystemNo", "0");
        ImRecordActivity activity = Robolectric.buildActivity(ImRecordActivity.class, intent).setup().get();
        final ListView list = ((DLPullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
        // Data rows are the adapter count minus header and footer views, so a list holding only
        // the pull-to-refresh header and the footer does not count as loaded.
        assertTrue("records loaded", SignedInServer.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0));
        // The first data row sits right after the headers: with one header it is position 1.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("张主任，会议材料已准备好。", ((TextView) row.findViewById(R.id.message)).getText().toString());
        // a tap on the sender's picture leaves the records as they are
        row.findViewById(R.id.userhead).performClick();
        // The records screen not finishing shows that the tap kept the user on it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theUserListIsShownAgainAfterARotation() {
        // recreate() destroys and rebuilds the activity as a rotation does, and the rebuilt one
        // must still have its list.
        ImUsersActivity users = Robolectric.buildActivity(ImUsersActivity.class).setup().recreate().get();
        assertNotNull(users.findViewById(R.id.expandableListView));
    }

    @Test
    public void aFailedExternalSystemsLoadInTheDepartmentPickerEndsItsProgress() throws Exception {
        final ImDepartmentActivity picker = Robolectric.buildActivity(ImDepartmentActivity.class).setup().get();
        final ListView departments = (ListView) picker.findViewById(R.id.MyListView);
        // The external tab is tapped only once the department list has rows.
        assertTrue("departments listed", SignedInServer.waitFor(() -> departments.getAdapter() != null && departments.getAdapter().getCount() > 0));
        // The progress layout is the grandparent of lvBranchs, and the check passes only when the
        // toast reads the failure text and that layout no longer shows progress.
        awayFor(() -> picker.findViewById(R.id.im_department_tab_ex).performClick(), () -> "加载失败".equals(ShadowToast.getTextOfLatestToast())
                && !((ProgressLinearLayout) picker.findViewById(R.id.lvBranchs).getParent().getParent()).isShowingProgress());
    }
}
