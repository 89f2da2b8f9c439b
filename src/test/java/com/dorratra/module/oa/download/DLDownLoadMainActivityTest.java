package com.dorratra.module.oa.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.model.DLDownloadFileInfo;
import com.dorratra.module.oa.download.activities.DLDownLoadMainActivity;
import com.dorratra.module.oa.download.services.DLDownloadService;
import com.dorratra.module.oa.download.utils.DLDownloadStorageUtils;
import com.dorratra.module.oa.support.web.OpenFileManager;
import com.dorratra.module.oa.support.web.model.FileInfo;
import com.sun.net.httpserver.HttpServer;

import com.dorratra.module.oa.official.SignedInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A file handed to the download page (the way attachments and web links hand it over)
 * goes to the download service, shows in the downloading list, is saved, and is opened when
 * complete.
 */
@RunWith(RobolectricTestRunner.class)
public class DLDownLoadMainActivityTest {

	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// a phone with its storage mounted (the host's default is none)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/mobileoa/downloadex.aspx", exchange -> {
			byte[] body = "minutes".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		SignedInServer.clearPicasso();
		server.stop(0);
		// the FileProvider keeps the first test's storage folder (each test has its own)
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	@Test
	public void downloadCompletesAndOpens() throws Exception {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/mobileoa/downloadex.aspx?downloadtype=onlinemessage&id=5";
		DLDownloadFileInfo info = new DLDownloadFileInfo();
		info.getProperty().setDownloadURL(url);
		info.getProperty().setFileFullName("minutes.txt");
		Intent open = new Intent().putExtra(DLDownLoadMainActivity.VALUE_DOWNLOAD_SINGLE_INFO, info);
		DLDownLoadMainActivity activity = Robolectric.buildActivity(DLDownLoadMainActivity.class, open).setup().get();

		// the page's commands reach the service (the host starts services this way)
		ServiceController<DLDownloadService> service = Robolectric.buildService(DLDownloadService.class).create();
		Intent command;
		while ((command = shadowOf(activity).getNextStartedService()) != null) {
			if (command.getAction() != null && command.getAction().endsWith("IDLDownloadService")) {
				service.withIntent(command).startCommand(0, 1);
			}
		}
		File file = new File(DLDownloadStorageUtils.getSDCardDownloadRootDirectory("onlinemessage"), "minutes.txt");
		Intent view = null;
		for (int i = 0; i < 300 && view == null; i++) {
			ShadowLooper.idleMainLooper();
			view = shadowOf(activity).getNextStartedActivity();
			Thread.sleep(20);
		}
		assertNotNull("the finished file is opened", view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// handed to other apps through the FileProvider (file:// throws from SDK 24 on)
		assertEquals("content", view.getData().getScheme());
		assertTrue(file.isFile());
		ListView downloading = (ListView) activity.findViewById(R.id.download_lv_downloading);
		assertEquals(0, downloading.getAdapter().getCount());
		service.destroy();
	}

	@Test
	public void upAfterOpeningAFileShowsTheParentFolder() throws Exception {
		File doc = new File(DLDownloadStorageUtils.getSDCardDownloadRootDirectory(), "doc");
		doc.mkdirs();
		new FileOutputStream(new File(doc, "minutes.txt")).close();
		DLDownLoadMainActivity activity = Robolectric.buildActivity(DLDownLoadMainActivity.class).setup().get();
		ListView files = (ListView) activity.findViewById(R.id.listview_files);
		files.performItemClick(null, 0, 0); // the folder doc
		files.performItemClick(null, 0, 0); // its file, opened
		activity.findViewById(R.id.upto_parentBtn).performClick();
		assertEquals("", ((TextView) activity.findViewById(R.id.currentPathTV)).getText().toString());
	}

	/** A file renamed to the name of a folder beside it is not renamed: the toast says so and the list keeps its name. */
	@Test
	public void aRenameThatFailsKeepsTheName() throws Exception {
		File root = new File(DLDownloadStorageUtils.getSDCardDownloadRootDirectory());
		new File(root, "doc").mkdirs();
		new FileOutputStream(new File(root, "minutes.txt")).close();
		DLDownLoadMainActivity activity = Robolectric.buildActivity(DLDownLoadMainActivity.class).setup().get();
		ListView files = (ListView) activity.findViewById(R.id.listview_files);
		int row = ((FileInfo) files.getItemAtPosition(0)).getFileName().equals("minutes.txt") ? 0 : 1;
		tapInBox(activity, files, row, R.id.btn_rename);
		View dialog = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) dialog.findViewById(R.id.valueField)).setText("doc");
		dialog.findViewById(R.id.okbut).performClick();
		assertTrue(new File(root, "minutes.txt").isFile());
		assertEquals("minutes.txt", ((FileInfo) files.getItemAtPosition(row)).getFileName());
		assertEquals("操作有误!请保证你有足够的权限,且文件没有被其它程序使用!!", ShadowToast.getTextOfLatestToast());
	}

	/** A download folder deleted from the list is not deleted (only files are): the toast says so and the row stays. */
	@Test
	public void aFolderThatIsNotDeletedStaysListed() throws Exception {
		File doc = new File(DLDownloadStorageUtils.getSDCardDownloadRootDirectory(), "doc");
		doc.mkdirs();
		new FileOutputStream(new File(doc, "minutes.txt")).close();
		DLDownLoadMainActivity activity = Robolectric.buildActivity(DLDownLoadMainActivity.class).setup().get();
		ListView files = (ListView) activity.findViewById(R.id.listview_files);
		tapInBox(activity, files, 0, R.id.btn_delete, R.id.okbut);
		assertTrue(doc.isDirectory());
		assertEquals(1, files.getAdapter().getCount());
		assertEquals("操作有误!请保证你有足够的权限,且文件没有被其它程序使用!!", ShadowToast.getTextOfLatestToast());
	}

	/** Edit, Select all, Cancel, then Edit and Select all again: every file is checked (the first tap unchecked). */
	@Test
	public void selectAllAfterACancelChecksTheFiles() throws Exception {
		File root = new File(DLDownloadStorageUtils.getSDCardDownloadRootDirectory());
		root.mkdirs();
		new FileOutputStream(new File(root, "minutes.txt")).close();
		DLDownLoadMainActivity activity = Robolectric.buildActivity(DLDownLoadMainActivity.class).setup().get();
		for (int id : new int[] {R.id.btn_edit, R.id.btn_select_all, R.id.btn_cancel, R.id.btn_edit, R.id.btn_select_all}) {
			activity.findViewById(id).performClick();
		}
		ListView files = (ListView) activity.findViewById(R.id.listview_files);
		assertTrue(((Checkable) files.getAdapter().getView(0, null, files).findViewById(R.id.checkBox1)).isChecked());
	}

	/** Open in a file's long-press box hands the file to a viewer, with the type it needs. */
	@Test
	public void openFromAFilesBoxReachesAViewer() throws Exception {
		File root = new File(DLDownloadStorageUtils.getSDCardDownloadRootDirectory());
		root.mkdirs();
		new FileOutputStream(new File(root, "minutes.txt")).close();
		ComponentName viewer = new ComponentName("viewer", "ViewerActivity");
		IntentFilter views = new IntentFilter(Intent.ACTION_VIEW, "*/*");
		views.addCategory(Intent.CATEGORY_DEFAULT);
		DLDownLoadMainActivity activity = Robolectric.buildActivity(DLDownLoadMainActivity.class).setup().get();
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, views);
		ListView files = (ListView) activity.findViewById(R.id.listview_files);
		tapInBox(activity, files, 0, R.id.btn_open);
		assertEquals("text/plain", shadowOf(activity).getNextStartedActivity().getType());
	}

	/** A file deleted in the file manager (where attachments are picked) leaves its list. */
	@Test
	public void aFileDeletedInTheFileManagerLeavesTheList() throws Exception {
		File root = new File(DLDownloadStorageUtils.getSDCardDownloadRootDirectory());
		root.mkdirs();
		File file = new File(root, "minutes.txt");
		new FileOutputStream(file).close();
		OpenFileManager manager = Robolectric.buildActivity(OpenFileManager.class, new Intent().putExtra("file", root)).setup().get();
		ListView files = (ListView) manager.findViewById(R.id.listview_files);
		tapInBox(manager, files, 0, R.id.btn_delete, R.id.okbut);
		assertFalse(file.exists());
		assertEquals(0, files.getAdapter().getCount());
	}

	/** A row's long press, then a button of the box it opens, and of each box that button opens in turn. */
	private static void tapInBox(Activity activity, ListView files, int row, int... buttons) {
		files.getOnItemLongClickListener().onItemLongClick(files, files.getChildAt(row), row, row);
		for (int button : buttons) {
			shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		}
	}
}
