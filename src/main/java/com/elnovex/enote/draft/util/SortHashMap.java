/*
 * Stores key/value pairs in insertion order in two parallel ArrayLists. Every method that changes
 * the contents changes both lists at the same index, so key i always belongs to value i. Lookups
 * are linear indexOf scans that find the first match, and duplicate keys are allowed. Bad indexes
 * are ignored or give null, except in getKey, which passes them straight to ArrayList.get.
 */
package com.elnovex.enote.draft.util;

import java.util.ArrayList;
import java.util.List;

public class SortHashMap<Key, Value> {
	private static final String TAG = "SortHashMap";

	private ArrayList<Key> mKeyList;
	private ArrayList<Value> mValueList;

	public SortHashMap() {
		mKeyList = new ArrayList<Key>();
		mValueList = new ArrayList<Value>();
	}

	public SortHashMap(int capacity) {
		mKeyList = new ArrayList<Key>(capacity);
		mValueList = new ArrayList<Value>(capacity);
	}

	public void put(Key key, Value value) {
		mKeyList.add(key);
		mValueList.add(value);
	}

	/**
	 * Any index outside 0..size-1 falls back to appending; with size 3, put(5, k, v) lands at
	 * index 3.
	 */
	public void put(int index, Key key, Value value) {
		if (!isAvailableIndex(index)) {
			put(key, value);
			return;
		}
		mKeyList.add(index, key);
		mValueList.add(index, value);
	}

	public void remove(Key key) {
		// A missing key gives -1, which removeByIndex ignores; only the first matching key is
		// removed.
		int index = mKeyList.indexOf(key);
		removeByIndex(index);
	}

	public void removeByIndex(int index) {
		if (!isAvailableIndex(index)) {
			return;
		}
		mKeyList.remove(index);
		mValueList.remove(index);
	}

	public int size() {
		return mKeyList.size();
	}

	public Key getKey(int index) {
		// Unlike the other accessors, this method does not check the index, so a bad index throws
		// IndexOutOfBoundsException.
		return mKeyList.get(index);
	}

	public Key getKeyByValue(Value value) {
		// The first value that is equal wins, and its key at the same index is returned.
		int index = mValueList.indexOf(value);
		if (!isAvailableIndex(index)) {
			return null;
		}
		return mKeyList.get(index);
	}

	public Value getValue(Key key) {
		int index = mKeyList.indexOf(key);
		if (!isAvailableIndex(index)) {
			return null;
		}
		return mValueList.get(index);
	}

	public Value getValueByIndex(int index) {
		if (!isAvailableIndex(index)) {
			return null;
		}
		return mValueList.get(index);
	}

	public int getIndex(Key key) {
		int index = mKeyList.indexOf(key);
		// Returns -1 for a missing key and logs the miss as an error, while getIndexByValue logs
		// it only as a warning.
		if (index < 0) {
			if (key == null) {
				Log.e(TAG, "The key is null!");
			} else {
				Log.e(TAG, "Map doesnot contains key " + key.toString());
			}
		}
		return index;
	}

	public int getIndexByValue(Value value) {
		int index = mValueList.indexOf(value);
		if (index < 0) {
			if (value == null) {
				Log.w(TAG, "The value is null!");
			} else {
				Log.w(TAG, "Map doesnot contains value " + value.toString());
			}
		}
		return index;
	}

	public Value getFirstValue() {
		int size = mValueList.size();
		if (size == 0)
			return null;
		return mValueList.get(0);
	}

	public Value getLastValue() {
		int size = mValueList.size();
		if (size == 0)
			return null;
		return mValueList.get(size - 1);
	}

	public List<Value> getValueList() {
		// The caller gets a new list, so adding or removing items there does not change this map.
		ArrayList<Value> vl = new ArrayList<Value>();
		for (Value value : mValueList) {
			vl.add(value);
		}
		return vl;
	}

	public void clear() {
		mKeyList.clear();
		mValueList.clear();
	}

	private boolean isAvailableIndex(int index) {
		// Valid indexes are 0 through size-1, so an empty map rejects every index.
		if (index >= size()) {
			return false;
		}
		if (index < 0) {
			return false;
		}
		return true;
	}
}
