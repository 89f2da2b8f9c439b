package com.dorratra.module.oa.support.web.util;

import com.dorratra.module.oa.support.web.model.FileInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * 按照文件大小来排序的比较器
 */
class ComparatorByFileSize implements Comparator<FileInfo> {
	private boolean isAsc;

	/**
	 * Instantiates a new comparator by file size.
	 * 
	 * @param isAsc
	 *            the is asc
	 */
	public ComparatorByFileSize(boolean isAsc) {
		this.isAsc = isAsc;
	}

	/**
	 * 按照文件大小来排序.
	 * 
	 * @param obj1
	 *            the obj1
	 * @param obj2
	 *            the obj2
	 * @return the int
	 */
	@Override
	public int compare(FileInfo obj1, FileInfo obj2) {
		if (obj1.isDirectory()) {
			if (!obj2.isDirectory()) {
				return -1;
			}
		} else {
			if (obj2.isDirectory()) {
				return 1;
			}
		}

		// 只取差值的符号, 避免大差值转换为int时溢出
		int r = obj1.getFileSize() > obj2.getFileSize() ? 1
				: (obj1.getFileSize() < obj2.getFileSize() ? -1 : 0);

		// Only the size order is reversed for descending. A tie falls back to ascending name
		// order.
		if (r != 0) {
			if (!isAsc) {
				r = -r;
			}
		} else {
			r = Collator.getInstance()
					.compare(obj1.getFileName(), obj2.getFileName());
		}

		return r;
	}
}
