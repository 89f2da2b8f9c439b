package com.dorratra.module.oa.support.web.util;

import com.dorratra.module.oa.support.web.model.FileInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * 时间比较器.
 */
class ComparatorBylastModifiedTime implements Comparator<FileInfo> {
	private boolean isAsc;

	/**
	 * Instantiates a new comparator bylast modified time.
	 * 
	 * @param isAsc
	 *            the is asc
	 */
	public ComparatorBylastModifiedTime(boolean isAsc) {
		this.isAsc = isAsc;
	}

	/**
	 * 时间大小比较.
	 * 
	 * @param obj1
	 *            the obj1
	 * @param obj2
	 *            the obj2
	 * @return the int
	 */
	@Override
	public int compare(FileInfo obj1, FileInfo obj2) {

		if (obj1 == null) {
			return -1;
		}
		if (obj2 == null) {
			return 1;
		}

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
		int r = obj1.getLastModifiedTime() > obj2.getLastModifiedTime() ? 1
				: (obj1.getLastModifiedTime() < obj2.getLastModifiedTime() ? -1 : 0);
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
