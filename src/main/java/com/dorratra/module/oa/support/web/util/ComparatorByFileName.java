package com.dorratra.module.oa.support.web.util;

import com.dorratra.module.oa.support.web.model.FileInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * 按照文件名来排序的比较器.
 */
class ComparatorByFileName implements Comparator<FileInfo> {
	private boolean isAsc;

	/**
	 * Instantiates a new comparator by file name.
	 * 
	 * @param isAsc
	 *            the is asc
	 */
	public ComparatorByFileName(boolean isAsc) {
		this.isAsc = isAsc;
	}

	/**
	 * 按照文件名比较两个文件, 文件夹排在前面.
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

		// 按照文件名排列
		int r = Collator.getInstance()
				.compare(obj1.getFileName(), obj2.getFileName());
		if (r != 0) {
			if (!isAsc) {
				r = -r;
			}
		} else {
			// Equal names yield 0, so two entries with the same name compare as
			// equal.
			r = 0;
		}

		return r;
	}

}
