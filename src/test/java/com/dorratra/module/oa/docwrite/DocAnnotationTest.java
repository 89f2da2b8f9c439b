package com.dorratra.module.oa.docwrite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.androidoa.SignedInTest;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.docwrite.activity.DocPzActivity;
import com.dorratra.module.oa.docwrite.activity.DocPzBgHisActivity;
import com.dorratra.module.oa.docwrite.activity.DocPzBgHisListActivity;
import com.dorratra.module.oa.docwrite.activity.HW_DocPzActivity;
import com.dorratra.module.oa.docwrite.activity.ScrawlActivity;
import com.dorratra.module.oa.official.SignedInServer;
import com.dorratra.module.oa.web.activity.DLWebActivity;
import com.elnovex.eink.api.DLTouchPennableView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import host.HostSession;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A document's annotation pages open from its page, a stroke written with the pen on the
 * first page is saved to the server, the document's history list shows the save (its pages titled
 * as the history), and the page opened again shows the saved stroke.
 */
@RunWith(RobolectricTestRunner.class)
public class DocAnnotationTest extends SignedInTest {

	/** Annotation pages take the pen on the pen tablet build only. */
	@Before
	public void penTablet() {
		DLKJPropertiesUtils.getProperties(RuntimeEnvironment.getApplication()).setProperty("isEBenz", "true");
	}

	@After
	public void plainDevice() {
		DLKJPropertiesUtils.getProperties(RuntimeEnvironment.getApplication()).setProperty("isEBenz", "false");
	}

	/**
	 * The page of an official document that needs annotation (收文管理 opens it) calls its bridge,
	 * android.METHOD(ARG): the activity that the call starts.
	 */
	private static Intent pageCalls(String method, String arg) throws Exception {
		String url = CommUtil.getServerUrl("/Document/docapply.aspx?flowid=105&type=0&workid=2&curpage=1");
		DLWebActivity web = Robolectric.buildActivity(DLWebActivity.class, new Intent().putExtra("url", url)).setup().get();
		Object bridge = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("android");
		Method call = bridge.getClass().getMethod(method, String.class);
		call.setAccessible(true);
		call.invoke(bridge, arg);
		ShadowLooper.idleMainLooper();
		return shadowOf(web).getNextStartedActivity();
	}

	@Test
	public void strokeIsSavedAndListedInHistory() throws Exception {
		Intent open = pageCalls("docwrite", "2");
		assertEquals(DocPzActivity.class.getName(), open.getComponent().getClassName());
		final DocPzActivity activity = Robolectric.buildActivity(DocPzActivity.class, open).setup().get();
		assertTrue("page ready", SignedInServer.waitFor(() -> {
			// Picasso hands its finished loads to the main thread in batches, 200 ms apart
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			DLTouchPennableView page = (DLTouchPennableView) activity.findViewById(R.id.DLTouchPennableView1);
			return page != null && !page.isReadOnly();
		}));
		DLTouchPennableView page = (DLTouchPennableView) activity.findViewById(R.id.DLTouchPennableView1);
		// a pen stroke on the screen: through the front layer and the pager to the page
		penStroke(activity, page, 40);
		assertTrue("stroke written", page.isDataModified());

		activity.findViewById(R.id.btn_save).performClick();
		assertTrue("saved", SignedInServer.waitFor(() -> activity.isFinishing()));

		final DocPzBgHisListActivity history = Robolectric.buildActivity(DocPzBgHisListActivity.class, open).setup().get();
		assertTrue("history listed", SignedInServer.waitFor(() -> {
			ListView list = (ListView) history.findViewById(R.id.listView);
			return list.getAdapter().getCount() == 1;
		}));
		// the save opened from the list: its pages are titled as the history's
		ListView saves = (ListView) history.findViewById(R.id.listView);
		saves.performItemClick(saves.getAdapter().getView(0, null, saves), 0, 0);
		final DocPzBgHisActivity his = Robolectric.buildActivity(DocPzBgHisActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		final TextView title = (TextView) his.findViewById(R.id.txt_title);
		assertTrue("history titled", SignedInServer.waitFor(() -> title.getText().length() > 0));
		assertEquals("Annotation history (第1页 / 共1页)", title.getText().toString());

		// opened again, the page shows the saved stroke over the document's page
		final DocPzActivity again = Robolectric.buildActivity(DocPzActivity.class, open).setup().get();
		assertTrue("saved stroke shown", SignedInServer.waitFor(() -> {
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			DLTouchPennableView shown = (DLTouchPennableView) again.findViewById(R.id.DLTouchPennableView1);
			if (shown == null || shown.isReadOnly()) return false;
			Bitmap shot = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
			shown.draw(new Canvas(shot));
			return shot.getPixel(104, 80) != Color.WHITE;
		}));
	}

	/** A read-only document that takes a make-up note: edit, a pen stroke, done. The note is saved and the pages close. */
	@Test
	public void makeUpNoteIsSavedOnDone() throws Exception {
		JsonObject doc = server.getStore().find("docs", "workId", "2");
		doc.addProperty("isReadOnly", true);
		doc.addProperty("isMakeUpMemo", true);
		final DocPzActivity activity = Robolectric.buildActivity(DocPzActivity.class, pageCalls("docwrite", "2")).setup().visible().get();
		assertTrue("edit offered", SignedInServer.waitFor(() -> activity.findViewById(R.id.btn_edit).getVisibility() == View.VISIBLE));
		activity.findViewById(R.id.btn_edit).performClick();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		pagesReady(pager, 0);
		frames(activity.getWindow().getDecorView(), 5);
		penStroke(activity, pager, 60);
		activity.findViewById(R.id.btn_complte1).performClick();
		assertTrue("saved", SignedInServer.waitFor(() -> activity.isFinishing()));
		assertEquals(1, server.getStore().where("pizhu", "Creater", "zhangsan").size());
	}

	/** The history and the document's pages left (back) before their lists arrive: the late lists do not crash the closed screens. */
	@Test
	public void screensLeftBeforeTheirListsArriveDoNotCrash() throws Exception {
		leaveBeforeTheList(Robolectric.buildActivity(DocPzBgHisActivity.class, new Intent().putExtra("WorkId", "2").putExtra("serialNo", "1")));
		leaveBeforeTheList(Robolectric.buildActivity(DocPzActivity.class, pageCalls("docwrite", "2")));
	}

	/** The screen opened and left while the server holds its reply; then the reply, on the main thread. */
	private void leaveBeforeTheList(ActivityController<? extends Activity> screen) throws Exception {
		synchronized (server.getStore()) {
			screen.setup().get().findViewById(R.id.btn_back).performClick();
			screen.pause().stop().destroy();
			ShadowLooper.idleMainLooper();
		}
		for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Turned to page 2 with the menu's 跳转页, a pen stroke there is drawn on the screen: the page's ink learns of the
	 * pager's scroll, as a device's frames tell it (HostSession.frame).
	 */
	@Test
	public void strokeOnSecondPageIsDrawn() throws Exception {
		final DocPzActivity activity = Robolectric.buildActivity(DocPzActivity.class, pageCalls("docwrite", "2")).setup().visible().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		pagesReady(pager, 1);
		jumpTo(activity, 2);
		View window = activity.getWindow().getDecorView();
		frames(window, 20);
		int[] at = penStroke(activity, pager, 150);
		assertEquals(1, pager.getCurrentItem());
		assertTrue("stroke drawn", frames(window, 3).getPixel(at[0] + 104, at[1] + 190) != Color.WHITE);
	}

	/** 跳转页 with the page written as a word (二): the user is told there is no such page, and stays on page 1. */
	@Test
	public void jumpToAPageWrittenAsAWordStaysOnThePage() throws Exception {
		final DocPzActivity activity = Robolectric.buildActivity(DocPzActivity.class, pageCalls("docwrite", "2")).setup().visible().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		pagesReady(pager, 0);
		jumpTo(activity, "二");
		ShadowLooper.idleMainLooper();
		assertEquals("该页不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pager.getCurrentItem());
	}

	/**
	 * 李四's mark (green) lies under zhangsan's strokes on page 1. Written on, turned to page 2 (which saves page 1) and
	 * back, written on again and saved: zhangsan's saved annotation holds his strokes only, not 李四's mark.
	 */
	@Test
	public void othersMarkIsNotSavedAsMineAfterAPageTurn() throws Exception {
		JsonObject mark = new JsonObject();
		mark.addProperty("workId", "2");
		mark.addProperty("BgId", "1");
		mark.addProperty("AxisStr", "0,0");
		mark.addProperty("Content", greenMark());
		mark.addProperty("ContentType", 1);
		mark.addProperty("Creater", "lisi");
		mark.addProperty("CreaterName", "李四");
		mark.addProperty("serialNo", "1");
		server.getStore().insert("pizhu", "PzId", mark);

		writeTurnAndSave(Robolectric.buildActivity(DocPzActivity.class, pageCalls("docwrite", "2")).setup().visible().get());

		String mine = server.getStore().where("pizhu", "Creater", "zhangsan").get(0).get("Content").getAsString();
		assertEquals("李四's mark in zhangsan's annotation", 0, greens(mine));
	}

	/**
	 * A meeting file's page shows the annotation saved before (green). Written on, turned to page 2 (which saves page
	 * 1) and back, written on again and saved: the new annotation holds the new strokes only, not the earlier one again.
	 */
	@Test
	public void meetingFilesEarlierAnnotationIsNotSavedAgainAfterAPageTurn() throws Exception {
		JsonObject page2 = new JsonObject();
		page2.addProperty("workId", "meeting-1");
		page2.addProperty("bgId", "12");
		page2.addProperty("bgIndex", 2);
		server.getStore().table("docBgs").add(page2);
		JsonObject earlier = new JsonObject();
		earlier.addProperty("bgid", "11");
		earlier.addProperty("creater", "zhangsan");
		earlier.addProperty("axisstr", "0,0");
		earlier.addProperty("content", greenMark());
		earlier.addProperty("submitno", "t0");
		server.getStore().insert("hwPizhu", "pzid", earlier);

		Intent open = new Intent().putExtra("meetingfileId", "1").putExtra("meetingId", "1").putExtra("IssueId", "1")
				.putExtra("ispz", "1").putExtra("creater", "zhangsan").putExtra("submitNo", "t1");
		writeTurnAndSave(Robolectric.buildActivity(HW_DocPzActivity.class, open).setup().visible().get());

		String saved = server.getStore().where("hwPizhu", "submitno", "t1").get(0).get("content").getAsString();
		assertEquals("the earlier annotation in the new one", 0, greens(saved));
	}

	/** Once the pages take the pen: a stroke on page 1, 跳转页 2 (which saves page 1) and back to 1, another stroke, Save. */
	private static void writeTurnAndSave(final Activity activity) throws Exception {
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		pagesReady(pager, 0);
		View window = activity.getWindow().getDecorView();
		frames(window, 5);
		penStroke(activity, pager, 60);
		jumpTo(activity, 2);
		frames(window, 20);
		jumpTo(activity, 1);
		frames(window, 20);
		penStroke(activity, pager, 120);
		activity.findViewById(R.id.btn_save).performClick();
		assertTrue("saved", SignedInServer.waitFor(() -> activity.isFinishing()));
	}

	/** Waits until the pager holds both pages and the page at child index i takes the pen. */
	private static void pagesReady(final ViewPager pager, final int i) throws Exception {
		assertTrue("pages ready", SignedInServer.waitFor(() -> {
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			return pager.getChildCount() == 2 && !((DLTouchPennableView) pager.getChildAt(i).findViewById(R.id.DLTouchPennableView1)).isReadOnly();
		}));
	}

	/** A 400 px green square, as a PNG in Base64. */
	private static String greenMark() {
		Bitmap green = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		green.compress(Bitmap.CompressFormat.PNG, 100, png);
		return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
	}

	/** The green pixels of a PNG in Base64. */
	private static int greens(String base64) {
		byte[] saved = Base64.decode(base64, Base64.DEFAULT);
		Bitmap shot = BitmapFactory.decodeByteArray(saved, 0, saved.length);
		int greens = 0;
		for (int x = 0; x < shot.getWidth(); x++) {
			for (int y = 0; y < shot.getHeight(); y++) {
				if (shot.getPixel(x, y) == Color.GREEN) greens++;
			}
		}
		return greens;
	}

	/** The menu's 跳转页 to page n. */
	private static void jumpTo(Activity activity, int n) {
		jumpTo(activity, "" + n);
	}

	/** The menu's 跳转页 with the page typed as page. */
	private static void jumpTo(Activity activity, String page) {
		activity.findViewById(R.id.btn_menu).performClick();
		ListView menu = (ListView) activity.findViewById(R.id.common_slidingmenu_left_content).findViewById(R.id.list);
		assertEquals("跳转页", menu.getAdapter().getItem(4));
		menu.performItemClick(null, 4, 4);
		AlertDialog jump = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) jump.findViewById(R.id.editText1)).setText(page);
		jump.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A pen stroke on the screen, down-right from (40, top) in the view; the view's place in the window. */
	private static int[] penStroke(Activity activity, View view, int top) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			activity.dispatchTouchEvent(pen(t, t + i * 10, action, at[0] + 40 + i * 8, at[1] + top + i * 5));
		}
		return at;
	}

	/** n frames 50 ms apart, as a device draws them; the last one. */
	private static Bitmap frames(View window, int n) {
		Bitmap frame = null;
		for (int i = 0; i < n; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			frame = HostSession.frame(window);
		}
		return frame;
	}

	/** A meeting file's annotation (android.hw_docwrite) has no make-up note: no dead "edit" button. */
	@Test
	public void meetingFileAnnotationShowsNoEditButton() throws Exception {
		Intent open = new Intent().putExtra("meetingfileId", "1").putExtra("meetingId", "1").putExtra("IssueId", "1")
				.putExtra("ispz", "1").putExtra("creater", "zhangsan").putExtra("submitNo", "t1");
		HW_DocPzActivity activity = Robolectric.buildActivity(HW_DocPzActivity.class, open).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.btn_edit).getVisibility());
	}

	/** On a plain device the meeting file's pages are read-only, and its menu still ticks "only annotated pages" when tapped. */
	@Test
	public void readOnlyMeetingFileMenuTicksOnlyAnnotatedPages() throws Exception {
		DLKJPropertiesUtils.getProperties(RuntimeEnvironment.getApplication()).setProperty("isEBenz", "false");
		Intent open = new Intent().putExtra("meetingfileId", "1").putExtra("meetingId", "1").putExtra("IssueId", "1")
				.putExtra("ispz", "0").putExtra("creater", "zhangsan").putExtra("submitNo", "t1");
		final HW_DocPzActivity activity = Robolectric.buildActivity(HW_DocPzActivity.class, open).setup().get();
		final ListView menu = (ListView) activity.findViewById(R.id.common_slidingmenu_left_content).findViewById(R.id.list);
		// the read-only menu: 跳转页, 只显示有批注的
		assertTrue("read-only menu", SignedInServer.waitFor(() -> menu.getAdapter().getCount() == 2));
		activity.findViewById(R.id.btn_menu).performClick();
		ShadowLooper.idleMainLooper();
		menu.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		View row = menu.getAdapter().getView(1, null, menu);
		assertTrue("ticked", row instanceof CheckedTextView && ((CheckedTextView) row).isChecked());
	}

	/** The scrawl that a document's page opens (android.scrawl) shows its whole pen view: colours and width over the ink. */
	@Test
	public void scrawlShowsItsWholePenView() throws Exception {
		ScrawlActivity activity = Robolectric.buildActivity(ScrawlActivity.class, pageCalls("scrawl", "scrawl:upload")).setup().visible().get();
		View colours = activity.findViewById(R.id.ebenap_penset_regulate_color_panel);
		android.graphics.Rect shown = new android.graphics.Rect();
		assertTrue("colours on screen", colours.getGlobalVisibleRect(shown));
		assertEquals(colours.getHeight(), shown.height());
	}

	/** On the scrawl, the pen view's green (its tenth colour) is picked: a pen stroke on the ink is drawn green. */
	@Test
	public void scrawlsGreenIsDrawnGreen() throws Exception {
		ScrawlActivity activity = Robolectric.buildActivity(ScrawlActivity.class, pageCalls("scrawl", "scrawl:upload")).setup().visible().get();
		android.view.ViewGroup colours = activity.findViewById(R.id.ebenap_penset_regulate_color_panel);
		colours.getChildAt(9).findViewById(R.id.ebenap_penset_color_choose_item).performClick();
		View ink = activity.findViewById(R.id.ink);
		int[] at = penStroke(activity, ink, 20);
		Bitmap frame = frames(activity.getWindow().getDecorView(), 3);
		int green = 0;
		for (int x = at[0] + 40; x <= at[0] + 120; x++) {
			for (int y = at[1] + 15; y <= at[1] + 75; y++) {
				if (frame.getPixel(x, y) == Color.GREEN) green++;
			}
		}
		assertTrue("green pixels " + green, green > 20);
	}

	/** A one-pointer event of the pen (a finger turns pages instead). */
	static MotionEvent pen(long down, long time, int action, float x, float y) {
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		p.toolType = MotionEvent.TOOL_TYPE_STYLUS;
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.x = x;
		c.y = y;
		c.pressure = 1;
		return MotionEvent.obtain(down, time, action, 1, new MotionEvent.PointerProperties[]{p}, new MotionEvent.PointerCoords[]{c}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_STYLUS, 0);
	}
}
