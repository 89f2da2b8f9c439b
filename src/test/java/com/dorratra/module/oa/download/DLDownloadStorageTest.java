/*
 * Checks the static path helpers with no service running: the download root under external storage
 * per user and per download type, the external storage state checks, how a task's file name and
 * path come from its own name or its URL, and the percentage helper. root() builds the expected
 * prefix from Environment, so the assertions follow whatever external directory Robolectric gives.
 * The @After method clears Picasso after each test.
 */
package com.dorratra.module.oa.download;

import android.os.Environment;

import com.dorratra.module.oa.base.model.DLDownloadFileInfo;
import com.dorratra.module.oa.base.utils.model.DLCommonValuesManager;
import com.dorratra.module.oa.download.utils.DLDownloadStorageUtils;
import com.dorratra.module.oa.download.utils.DLDownloadUtils;

import com.dorratra.module.oa.official.SignedInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Where downloads are kept: the user's folder (the same one the web download service uses),
 * a folder per download type, and a file name that cannot leave its folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DLDownloadStorageTest {

	/**
	 * The prefix every expected root starts with; the tests append a user folder and "downloads".
	 */
	private static String root() {
		return Environment.getExternalStorageDirectory() + "/dlkj/mboa/";
	}

	@After
	public void clearPicasso() throws Exception {
		SignedInServer.clearPicasso();
	}

	@Test
	public void rootFollowsTheSignedInUserAndFallsBackToCommon() throws Exception {
		// With no user id saved yet, the user folder is "common".
		assertEquals(root() + "common/downloads", DLDownloadStorageUtils.getSDCardDownloadRootDirectory());
		DLCommonValuesManager.saveUserId("zhangsan");
		assertEquals(root() + "zhangsan/downloads", DLDownloadStorageUtils.getSDCardDownloadRootDirectory());
		assertEquals(root() + "zhangsan/downloads/onlinemessage", DLDownloadStorageUtils.getSDCardDownloadRootDirectory("onlinemessage"));
		// An empty download type gives the plain root, with no trailing slash or empty segment
		// added.
		assertEquals(root() + "zhangsan/downloads", DLDownloadStorageUtils.getSDCardDownloadRootDirectory(""));
		// mkdir creates the current user's root, which the next line checks with isDirectory.
		DLDownloadStorageUtils.mkdir();
		assertTrue(new File(DLDownloadStorageUtils.getSDCardDownloadRootDirectory()).isDirectory());
	}

	@Test
	public void noCardNoDownloads() {
		// With the media removed both checks are false; switching back to mounted makes
		// isSDCardPresent true again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(DLDownloadStorageUtils.isSDCardPresent());
		assertFalse(DLDownloadStorageUtils.isSdCardWrittenable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(DLDownloadStorageUtils.isSDCardPresent());
	}

	@Test
	public void fileNameAndPathOfATask() {
		DLDownloadFileInfo info = new DLDownloadFileInfo();
		info.getProperty().setDownloadURL("http://127.0.0.1/mobileoa/downloadex.aspx?downloadtype=worklog&id=7&filename=plan.doc");
		// the URL's filename when the task names none
		assertEquals("plan.doc", DLDownloadUtils.getFileName(info));
		assertEquals(DLDownloadStorageUtils.getSDCardDownloadRootDirectory("worklog") + "/plan.doc", DLDownloadUtils.getFilePath(info));
		// the task's own name wins, and cannot climb out of the folder
		info.getProperty().setFileFullName("../../secret.txt");
		// Only the part after the last slash is kept, so "../../secret.txt" becomes "secret.txt".
		assertEquals("secret.txt", DLDownloadUtils.getFileName(info));
		// A downloadtype of "../.." is expected to add no folder at all, leaving the user root
		// plus "/secret.txt".
		info.getProperty().setDownloadURL("http://127.0.0.1/mobileoa/downloadex.aspx?downloadtype=../..&id=7");
		assertEquals(DLDownloadStorageUtils.getSDCardDownloadRootDirectory() + "/secret.txt", DLDownloadUtils.getFilePath(info));
		// last path segment when there is no name at all
		DLDownloadFileInfo bare = new DLDownloadFileInfo();
		bare.getProperty().setDownloadURL("http://127.0.0.1/files/report.pdf");
		assertEquals("report.pdf", DLDownloadUtils.getFileName(bare));
	}

	@Test
	public void progressIsAPercentage() {
		// An unknown total of -1 gives 0, not a negative number; 512 of 2048 is 25, and equal
		// values give 100.
		assertEquals(0, DLDownloadUtils.getProgress(10, -1));
		assertEquals(25, DLDownloadUtils.getProgress(512, 2048));
		assertEquals(100, DLDownloadUtils.getProgress(2048, 2048));
	}
}
