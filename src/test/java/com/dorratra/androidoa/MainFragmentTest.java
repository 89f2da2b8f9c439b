/*
 * Tests the main screen as built from the function entities saved in the config-function database
 * before MainActivity starts. With more than five functions, the first four become tabs and a
 * fifth tab opens a grid of the rest; with exactly five, the fifth tab is the fifth module. The
 * tests click tabs and grid cells, then read the visible fragment or the intent captured by
 * Robolectric. One test opens the settings screen from the started intent, and another signs out
 * and builds a new main screen. A final test checks that every activity class the app may start
 * resolves through the package manager.
 */
package com.dorratra.androidoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.dorratra.androidfwk.db.DbUtils;
import com.dorratra.androidoa.more.fragment.MoreMainFragment;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.base.utils.config.function.DLConfigFunctionImageUtil;
import com.dorratra.module.oa.base.utils.config.function.DLConfigFunctionUtil;
import com.dorratra.module.oa.contact.fragment.ContactFragment;
import com.dorratra.module.oa.declaration.activity.DeclarationActivity;
import com.dorratra.module.oa.docwrite.activity.DocPzActivity;
import com.dorratra.module.oa.docwrite.activity.DocPzBgHisActivity;
import com.dorratra.module.oa.docwrite.activity.DocPzBgHisListActivity;
import com.dorratra.module.oa.docwrite.activity.HW_DocPzActivity;
import com.dorratra.module.oa.docwrite.activity.ScrawlActivity;
import com.dorratra.module.oa.flowapply.activity.FlowApplyActivity;
import com.dorratra.module.oa.flowapply.entity.FlowApplyArguments;
import com.dorratra.module.oa.http.beens.DLFunctionInfoEntity;
import com.dorratra.module.oa.http.beens.LoginFunction;
import com.dorratra.module.oa.mail.fragment.MailHomeFragment;
import com.dorratra.module.oa.preference.activity.PreferenceMainActivity;
import com.dorratra.module.oa.sched.activity.SchedCalendarActivity;
import com.dorratra.module.oa.support.web.write.dlwrite_ydy.WriteByHand;
import com.dorratra.module.oa.workflow.activity.WorkflowActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowAttentionActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowWeekWorkPlan2Activity;
import com.dorratra.module.oa.workflow.activity.WorkflowWorklogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen: the first four modules become tabs, the others sit behind "more" (notices
 * among them); settings from the messages tab offer sign-out; every activity the app starts is declared.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest extends SignedInTest {

    /**
     * Builds an enabled function entity for the database, using order as both id and orderno,
     * fixed title colours and an empty advanceconfig, so tabs are sorted by the order passed in.
     */
    public static DLFunctionInfoEntity function(int order, String id, String name) {
        DLFunctionInfoEntity e = new DLFunctionInfoEntity();
        e.setId(order);
        e.setOrderno(order);
        e.setFunctionid(id);
        e.setFunctionname(name);
        e.setEnabled(1);
        e.setTitlecolornormal("666666");
        e.setTitlecolorselected("1E88E5");
        e.setAdvanceconfig("");
        return e;
    }

    @Test
    public void tabsSwitchModulesAndMoreOpensTheRest() throws Exception {
        // Functions are saved through the same DbUtils instance the main screen reads from, so
        // they must be saved before the activity is built.
        DbUtils db = DLConfigFunctionUtil.getConfigFunctionDBUtilsInstance(RuntimeEnvironment.getApplication(), null, null);
        // There are seven functions in all, enough that the rest go behind the fifth tab.
        String[][] functions = {{"txl", "Contacts"}, {"dzyx", "Mail"}, {"sjdx", "SMS"}, {"zxjl", "IM"},
                {"grrc", "Schedule"}, {"ywxt", "Business"}, {"ggxx", "Notices"}};
        for (int i = 0; i < functions.length; i++)
            db.save(function(i + 1, functions[i][0], functions[i][1]));

        // setup() runs the activity through create, start and resume, and idling the main looper
        // then finishes the fragment transactions.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RadioGroup tabs = tabs(activity);
        // Five tabs are the first four functions plus the tab that opens the rest.
        assertEquals(5, tabs.getChildCount());
        // A zero height here would mean the fragment container got no space in the layout.
        assertTrue("modules have room", activity.findViewById(R.id.main_fl_fragment_content).getHeight() > 0);
        assertTrue(shown(activity) instanceof ContactFragment);

        // Tab index 1 is the second saved function, "dzyx".
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MailHomeFragment);

        // Tab index 4 is the fifth tab, which opens MoreMainFragment.
        tabs.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MoreMainFragment more = (MoreMainFragment) shown(activity);
        GridView grid = (GridView) more.getView().findViewById(R.id.more_grid_modules);
        // Seven functions minus the four tabs leaves three cells in the grid.
        assertEquals(3, grid.getAdapter().getCount());
        // Grid position 0 is the fifth saved function, "grrc", so a click must start
        // SchedCalendarActivity.
        grid.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchedCalendarActivity.class.getName(), started.getComponent().getClassName());
        // Grid position 2 is the seventh saved function, "ggxx", and its click must start
        // DeclarationActivity.
        grid.performItemClick(null, 2, 2);
        assertEquals(DeclarationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsFromTheMessagesTabOfferSignOut() throws Exception {
        // The only saved function is "xxjm", so the main screen opens on it and its navigation bar
        // shows the settings button.
        DLConfigFunctionUtil.getConfigFunctionDBUtilsInstance(RuntimeEnvironment.getApplication(), null, null)
                .save(function(1, "xxjm", "Messages"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageButton setup = (ImageButton) activity.findViewById(R.id.main_notification_navigationbar_imbtn_setup);
        // A null drawable would mean the icon did not load, even though the button exists.
        assertNotNull("the settings button shows its icon", setup.getDrawable());
        setup.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Building PreferenceMainActivity from the captured intent passes on whatever extras the
        // settings button set.
        Activity preferences = Robolectric.buildActivity(PreferenceMainActivity.class, settings).setup().get();
        assertEquals(View.VISIBLE, preferences.findViewById(R.id.preference_btn_logout).getVisibility());
        assertEquals("Personal details", ((Button) preferences.findViewById(R.id.preference_btn_personal_detail)).getText().toString());
    }

    @Test
    public void withMessagesSecondTheMainScreenOpensAgainAfterSignOut() throws Exception {
        CommUtil.destroyNewsMsgLayout(); // the unread badge of an earlier test's main screen, as in a new process
        DbUtils db = DLConfigFunctionUtil.getConfigFunctionDBUtilsInstance(RuntimeEnvironment.getApplication(), null, null);
        db.save(function(1, "txl", "Contacts"));
        // "xxjm" comes second here, so its tab must be selected by a click and is not shown at
        // launch.
        db.save(function(2, "xxjm", "Messages"));
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        tabs(first.get()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        first.get().findViewById(R.id.main_notification_navigationbar_imbtn_setup).performClick();
        Activity preferences = Robolectric.buildActivity(PreferenceMainActivity.class,
                shadowOf(first.get()).getNextStartedActivity()).setup().get();
        // The logout click must not throw; the main screen is then destroyed by hand before the
        // new one is built.
        preferences.findViewById(R.id.preference_btn_logout).performClick();
        first.pause().stop().destroy(); // sign-out closes the main screen
        // signed in again: a new main screen with the messages tab's badge
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building a second MainActivity after sign-out must succeed, with the bottom tab bar
        // present.
        assertNotNull(again.findViewById(R.id.main_tab_bottom));
    }

    @Test
    public void aFlowApplicationTabKeepsTheNextTabsModule() throws Exception {
        DbUtils db = DLConfigFunctionUtil.getConfigFunctionDBUtilsInstance(RuntimeEnvironment.getApplication(), null, null);
        DLFunctionInfoEntity leave = function(1, "ldyzhy", "Leave");
        // This advanceconfig string gives the function a flow id and a title, and a later test
        // reads the title back from FlowApplyArguments.
        leave.setAdvanceconfig("app:lcyy|flowid=1|title=Leave");
        db.save(leave);
        db.save(function(2, "txl", "Contacts"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the second tab must show the second function's module, so the first tab's flow
        // entry must not shift the tab-to-module mapping.
        tabs(activity).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ContactFragment);
    }

    @Test
    public void anOfficialManagementTabKeepsTheNextTabsModule() throws Exception {
        DbUtils db = DLConfigFunctionUtil.getConfigFunctionDBUtilsInstance(RuntimeEnvironment.getApplication(), null, null);
        DLFunctionInfoEntity official = function(1, "gwgl", "Official");
        db.save(official);
        db.save(function(2, "txl", "Contacts"));
        LoginFunction power = new LoginFunction(); // the user may use it
        power.setFunctionId("gwgl");
        power.setPower(1);
        // The power is added to the current user's function power list, which the main screen
        // checks for "gwgl".
        CommUtil.getCurUser().getFunctionPower().add(power);
        // its tab's icons, where the function images' download puts them
        File images = new File(DLConfigFunctionImageUtil.getCacheRootPath(official, RuntimeEnvironment.getApplication()));
        // mkdirs creates the cache folder for this function, so the icon files can be written
        // before the activity reads them.
        images.mkdirs();
        for (String name : new String[]{"icon_normal", "icon_selected"})
            try (FileOutputStream out = new FileOutputStream(new File(images, name))) {
                // Each icon is written as a 30x30 PNG under the file name the tab looks for.
                Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // As in the flow test, the second tab must still open the second saved function's module.
        tabs(activity).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ContactFragment);
    }

    /** Contacts, Mail, SMS, IM and Schedule saved as the user's modules. */
    private static DbUtils fiveModules() throws Exception {
        // These five functions take orders 1 to 5, so a function saved with order 6 lands first
        // under "more".
        DbUtils db = DLConfigFunctionUtil.getConfigFunctionDBUtilsInstance(RuntimeEnvironment.getApplication(), null, null);
        String[][] functions = {{"txl", "Contacts"}, {"dzyx", "Mail"}, {"sjdx", "SMS"}, {"zxjl", "IM"}, {"grrc", "Schedule"}};
        for (int i = 0; i < functions.length; i++)
            db.save(function(i + 1, functions[i][0], functions[i][1]));
        return db;
    }

    @Test
    public void aFlowApplicationUnderMoreOpensItsFlow() throws Exception {
        DbUtils db = fiveModules();
        // With order 6 this is the sixth function, which makes "more" hold two cells: "grrc" at
        // position 0 and this flow at position 1.
        DLFunctionInfoEntity leave = function(6, "ldyzhy", "Leave");
        leave.setAdvanceconfig("app:lcyy|flowid=1|title=Leave");
        db.save(leave);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Tab index 4 opens the grid of functions beyond the first four tabs.
        tabs(activity).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) shown(activity).getView().findViewById(R.id.more_grid_modules)).performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlowApplyActivity.class.getName(), started.getComponent().getClassName());
        // The flow's title must travel to FlowApplyActivity inside the serializable "args" extra.
        assertEquals("Leave", ((FlowApplyArguments) started.getSerializableExtra("args")).getTitle());
    }

    @Test
    public void withFiveModulesTheFifthTabOpensItsModule() throws Exception {
        // Exactly five functions means five tabs and no "more" tab.
        fiveModules();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the fifth module is the fifth tab (no More): it threw IndexOutOfBoundsException
        tabs(activity).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The class is matched by simple name, so only the fragment's type name is checked.
        assertEquals("SchedCalendarFragment", shown(activity).getClass().getSimpleName());
    }

    @Test
    public void activitiesTheAppStartsResolve() {
        Context context = RuntimeEnvironment.getApplication();
        // These activities are started directly; the loop below adds every DLClassUtil entry that
        // maps to an Activity subclass.
        List<Class<?>> started = new ArrayList<>(Arrays.asList(WorkflowActivity.class,
                WorkflowAttentionActivity.class, WorkflowWorklogActivity.class, WorkflowWeekWorkPlan2Activity.class,
                DocPzActivity.class, HW_DocPzActivity.class, DocPzBgHisActivity.class, DocPzBgHisListActivity.class,
                ScrawlActivity.class, WriteByHand.class));
        for (DLClassUtil.DLClass c : DLClassUtil.DLClass.values())
            if (DLClassUtil.getClass(c) != null && Activity.class.isAssignableFrom(DLClassUtil.getClass(c)))
                started.add(DLClassUtil.getClass(c));
        for (Class<?> c : started)
            assertNotNull(c.getName(), context.getPackageManager().resolveActivity(new Intent(context, c), 0));
    }

    /** The main screen's module tabs. */
    static RadioGroup tabs(MainActivity activity) {
        // The tab RadioGroup lives inside the included bottom-tab layout and is found by the
        // framework module's id, not the app's.
        return (RadioGroup) activity.findViewById(R.id.main_tab_bottom).findViewById(com.dorratra.androidfwk.R.id.common_bottom_tabs_rg);
    }

    static Fragment shown(MainActivity activity) {
        // Returns the first visible fragment in MainFragment's list_Fragments, or null when none
        // is visible, for example before the looper has been idled.
        for (Fragment f : ((MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).list_Fragments)
            if (f.isVisible())
                return f;
        return null;
    }
}
