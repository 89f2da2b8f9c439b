/*
 * Keeps an in-memory grouping of notepad folder names into named fences, loaded from a text file
 * under the notepad root and written back by save. reload parses lines of the form
 * "fence:notepad'notepad" into fenceList, which holds fences in display order, and notepadsMap,
 * which maps each fence to its notepads. The mutating methods change only these two structures, so
 * nothing reaches disk until save is called. getInstance creates one shared instance lazily, and
 * each reload replaces both collections.
 */
package com.elnovex.enote.fence;

import android.text.TextUtils;
import android.util.Log;

import com.elnovex.enote.shared.encryption.utils.PathDef;
import com.elnovex.enote.template.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FenceManager {
	private static final String TAG = "FenceManager";
	
	public static final File NOTEPAD_ROOT = new File(PathDef.SCAN_ROOT_FOLDER);
	public static final String BOOK_INFO_FILE_NAME = ".bookinfo";
	public static final String FENCE_DATA_FILE_NAME = ".fence.dat";
	public static final File FENCE_DATA_FILE = new File(NOTEPAD_ROOT, FENCE_DATA_FILE_NAME);
	public static final String NOTEPADS_SPLIT = "'";
	public static final String FIELDS_SPLIT = ":";
	
	private static FenceManager instance = null;
	//保存围栏名列表，便于将围栏以期望顺序显示出来
	private List<String> fenceList;
	//保存围栏名到笔记本名列表的映射
	private Map<String, List<String>> notepadsMap;
	
	public static FenceManager getInstance() {
		if (instance == null) {
			instance = new FenceManager();
		}
		return instance;
	}
	
	private FenceManager() {
		reload();
	}
	
	/**
	 * Both collections are replaced before reading, so when FileUtils.asString yields null the
	 * manager is left empty and false is returned.
	 */
	public boolean reload() {
		fenceList = new ArrayList<String>();
		notepadsMap = new HashMap<String, List<String>>();
		String dataText = FileUtils.asString(FENCE_DATA_FILE);
		if (dataText == null) return false;
		for (String line : dataText.split("\n")) {
			// The line is split only at the first colon, so "A:x'y" gives fence "A" with notepads
			// x and y. Lines without a colon are skipped, and repeated lines for one fence merge
			// into a single list.
			int end = line.indexOf(FIELDS_SPLIT);
			if (end < 0) {
				continue;
			}
			String key = line.substring(0, end);	//围栏名
			String value = line.substring(end + 1);	//笔记本列表
			List<String> notepadList = notepadsMap.get(key);	//通过围栏名得到其下笔记本列表
			if (notepadList == null) {
				notepadList = new ArrayList<String>();
				fenceList.add(key);
				notepadsMap.put(key, notepadList);
			}
			// Empty entries, such as those from doubled separators or spaces, are dropped;
			// duplicate names within a fence are kept.
			for (String notepad : value.split(NOTEPADS_SPLIT)) {
				notepad = notepad.trim();
				if (notepad.length() > 0) {
					notepadList.add(notepad.trim());	//添加到笔记本列表
				}
			}
		}
		return true;
	}
	
	public List<String> listFences() {
		return new ArrayList<String>(fenceList);
	}
	
	public void addFence(String name) {
		if (!notepadsMap.containsKey(name)) {
			fenceList.add(name);
			notepadsMap.put(name, new ArrayList<String>());
		}
	}
	
	/**
	 * The new order is applied only when its size matches the current count and every name is a
	 * known fence; otherwise the order is left unchanged.
	 */
	public boolean adjustFencesOrder(List<String> expectedOrder) {
		if (expectedOrder.size() != fenceList.size()) {
			return false;
		}
		for (String name : expectedOrder) {
			if (!notepadsMap.containsKey(name)) {
				return false;
			}
		}
		fenceList.clear();
		fenceList.addAll(expectedOrder);
		return true;
	}
	
	/**
	 * Lists folders directly under the root whose names don't start with "~" or ".". Returns null
	 * when listFiles returns null.
	 */
	public List<String> allNotepads() {
		File[] notepadDirs = FenceManager.NOTEPAD_ROOT.listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {
				return file.isDirectory()
						&& !file.getName().startsWith("~")
						&& !file.getName().startsWith(".");
			}
		});
		if (notepadDirs == null) {
			return null;
		}
		List<String> notepadNames = new ArrayList<String>();
		for (File notepadDir : notepadDirs) {
			notepadNames.add(notepadDir.getName());
		}
		return notepadNames;
	}
	
	public List<String> listNotepads(String fenceName) {
		// An empty or null name asks for notepads in no fence: all folders minus every notepad
		// listed under any fence. A non-empty name gets a copy of that fence's list, or null if
		// the fence is unknown.
		if (TextUtils.isEmpty(fenceName)) {
			List<String> tmpNotepads = allNotepads();
			if (tmpNotepads == null) {
				return null;
			}
			for (String fence : fenceList) {
				if (TextUtils.isEmpty(fence)) continue;
				List<String> fenceNotepads = notepadsMap.get(fence);
				if (fenceNotepads != null) tmpNotepads.removeAll(fenceNotepads);
			}
			return tmpNotepads;
		} else {
			List<String> notepadNames = notepadsMap.get(fenceName);
			if (notepadNames == null) {
				return null;
			}
			return new ArrayList<String>(notepadNames);
		}
	}
	
	public boolean moveNotepad(String notepad, String fromFence, String toFence) {
		// A null toFence only removes the notepad from fromFence, and a null fromFence only adds
		// it to toFence once. Otherwise it is added to the target and removed from the source.
		// Returns false only when both fences are null.
		if (fromFence == null && toFence == null) {
			return false;
		}
		List<String> toNotepads = notepadsMap.get(toFence);
		if (toNotepads == null) {
			toNotepads = new ArrayList<String>();
		}
		if (toFence == null) {
			List<String> fromNotepads = notepadsMap.get(fromFence);
			if (fromNotepads != null) {
				fromNotepads.remove(notepad);
			}
		} else if (fromFence == null) {
			if (!toNotepads.contains(notepad)) {
				toNotepads.add(notepad);
			}
		} else {
			if (!toNotepads.contains(notepad)) {
				toNotepads.add(notepad);
			}
			List<String> fromNotepads = notepadsMap.get(fromFence);
			if (fromNotepads != null) {
				fromNotepads.remove(notepad);
			}
		}
		return true;
	}
	
	public void removeFence(String name) {
		fenceList.remove(name);
		notepadsMap.remove(name);
	}
	
	public void renameFence(String oldName, String newName) {
		// Does nothing if oldName is unknown or newName is already a fence. Otherwise the fence
		// keeps its position and its notepad list.
		if (!notepadsMap.containsKey(oldName) || notepadsMap.containsKey(newName)) {
			return;
		}
		List<String> notepads = notepadsMap.remove(oldName);
		notepadsMap.put(newName, notepads);
		int index = fenceList.indexOf(oldName);
		fenceList.set(index, newName);
	}
	
	public void renameNotepad(String oldName, String newName, String fenceName) {
		List<String> notepads = notepadsMap.get(fenceName);
		if (notepads != null) {
			notepads.remove(oldName);
			// The renamed notepad is appended at the end of the list rather than kept in its old
			// place.
			notepads.add(newName);
		}
	}
	
	public void removeNotepad(String notepad, String fenceName) {
		List<String> notepads = notepadsMap.get(fenceName);
		if (notepads != null) {
			notepads.remove(notepad);
		}
	}
	
	/**
	 * Rewrites the whole file with one line per fence, in fenceList order and in the format reload
	 * parses. Returns false if the file can't be opened.
	 */
	public boolean save() throws UnsupportedEncodingException {
		 PrintWriter pw = null;
		try {
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(FENCE_DATA_FILE), "UTF-8"));
			
			for (String fence : fenceList) {
				List<String> notepadList = notepadsMap.get(fence);
				Log.d(TAG, "save:fence =  "+fence+"  notepadList :"+notepadList.toString());
				pw.printf("%s%s%s\n", fence, FIELDS_SPLIT, FenceManager.composeList(notepadList, NOTEPADS_SPLIT));
				pw.flush();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
	
	/**
	 * A null or empty list gives ""; for example, [a, b] joined with "'" gives "a'b".
	 */
	public static String composeList(List<String> list, String split) {
		if (list == null) return "";
		int size = list.size();
		if (size == 0) return "";
		StringBuilder builder = new StringBuilder(list.get(0));
		for (int i = 1; i < size; ++i) {
			builder.append(split).append(list.get(i));
		}
		return builder.toString();
	}
}
