/*
 * Runs the download service under Robolectric against a loopback HTTP server that always answers
 * with the same fixed body, then checks what the service broadcasts and what it leaves on disk.
 * setUp starts the server on a free port, builds the task URL from that port and creates the
 * service. Each test hands the service a command intent built by command() and waits with
 * waitForBroadcast for a given broadcast type. tearDown destroys the service and stops the server
 * after each test.
 */
package com.dorratra.module.oa.download;

import android.content.Intent;

import com.dorratra.module.oa.base.model.DLDownloadFileInfo;
import com.dorratra.module.oa.download.services.DLDownloadService;
import com.dorratra.module.oa.download.utils.DLDownloadStorageUtils;
import com.sun.net.httpserver.HttpServer;

import com.dorratra.module.oa.official.SignedInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download service the download page drives: a task is saved under its download type and
 * reported complete with its path; a file already there is reported instead of downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DLDownloadServiceTest {

	/**
	 * Every request gets this body, so the first test can compare the saved file with it byte for
	 * byte.
	 */
	private static final byte[] BODY = "week plan attachment".getBytes(StandardCharsets.UTF_8);
	private HttpServer server;
	private String url;
	private ServiceController<DLDownloadService> controller;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, read back from getAddress() when the URL is
		// built; a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The handler never reads the query, so downloadtype and id only matter to the service,
		// which takes the folder name from them.
		server.createContext("/mobileoa/downloadex.aspx", exchange -> {
			// The exact length is sent up front, so the response has a fixed Content-Length rather
			// than chunked encoding.
			exchange.sendResponseHeaders(200, BODY.length);
			OutputStream out = exchange.getResponseBody();
			out.write(BODY);
			out.close();
		});
		server.start();
		// downloadtype=worklog is why both tests expect the file under the "worklog" folder of the
		// download root.
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/mobileoa/downloadex.aspx?downloadtype=worklog&id=3";
		// Only create() runs here; each test delivers its own start command with the task it
		// needs.
		controller = Robolectric.buildService(DLDownloadService.class).create();
	}

	@After
	public void tearDown() throws Exception {
		SignedInServer.clearPicasso();
		controller.destroy();
		server.stop(0);
	}

	/**
	 * The "type" of 6 sent here is the same number the first test waits for as the "added"
	 * broadcast.
	 */
	private Intent command(DLDownloadFileInfo info) {
		Intent intent = new Intent("com.dorratra.androidoa.download.services.IDLDownloadService");
		intent.putExtra("type", 6);
		intent.putExtra("download_info", info);
		return intent;
	}

	/**
	 * Polls at most 200 rounds of 25 ms, about five seconds plus looper time, and returns null on
	 * timeout so the caller's assertNotNull fails with its message. Each round first idles the
	 * main looper so that broadcasts posted to it are delivered before the list is read.
	 */
	private Intent waitForBroadcast(int type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			List<Intent> sent = shadowOf(controller.get().getApplication()).getBroadcastIntents();
			// the download thread sends while this looks: a copy of the list as it stands
			for (Intent intent : sent.toArray(new Intent[0])) {
				// The -1 default means a broadcast without a "type" extra never matches any type
				// the tests ask for.
				if (intent != null && "com.ydy.download.activities.Activity".equals(intent.getAction()) && intent.getIntExtra("type", -1) == type) {
					return intent;
				}
			}
			Thread.sleep(25);
		}
		return null;
	}

	@Test
	public void downloadsToTheTypeFolderAndReportsTheFile() throws Exception {
		DLDownloadFileInfo info = new DLDownloadFileInfo();
		info.getProperty().setDownloadURL(url);
		info.getProperty().setFileFullName("plan.txt");
		// Flags 0 and start id 1 are passed to the service's start command.
		controller.withIntent(command(info)).startCommand(0, 1);

		// Each wait searches the whole list of sent broadcasts, so these two waits pass whichever
		// order the added and completed broadcasts arrive in.
		assertNotNull("added", waitForBroadcast(6));
		Intent done = waitForBroadcast(1);
		assertNotNull("completed", done);
		assertEquals(url, done.getStringExtra("url"));
		// The expected file is the worklog folder plus the task's own name, matching the
		// downloadtype in the URL.
		File file = new File(DLDownloadStorageUtils.getSDCardDownloadRootDirectory("worklog"), "plan.txt");
		assertEquals(file.getAbsolutePath(), done.getStringExtra("file_absolute_path"));
		assertTrue(java.util.Arrays.equals(BODY, Files.readAllBytes(file.toPath())));
		// No file named after the target with ".tmp" added may remain once completion is reported.
		assertFalse(new File(file.getPath() + ".tmp").exists());
	}

	@Test
	public void aFileThatIsThereAlreadyIsReportedNotFetched() throws Exception {
		// The file is written at the exact path the task will map to before the service starts.
		File file = new File(DLDownloadStorageUtils.getSDCardDownloadRootDirectory("worklog"), "old.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		DLDownloadFileInfo info = new DLDownloadFileInfo();
		info.getProperty().setDownloadURL(url);
		info.getProperty().setFileFullName("old.txt");
		controller.withIntent(command(info)).startCommand(0, 1);

		// Type 10 carries the task under the extra key "exist_file+info", and its fileURL is
		// expected to be the existing file's absolute path.
		Intent exists = waitForBroadcast(10);
		assertNotNull(exists);
		DLDownloadFileInfo reported = (DLDownloadFileInfo) exists.getSerializableExtra("exist_file+info");
		assertEquals(file.getAbsolutePath(), reported.getProperty().getFileURL());
		// The content is still "old", so the server's body was never written over the file.
		assertEquals("old", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
