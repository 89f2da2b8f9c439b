/*
 * Works out, for a page or a collapsed page group dropped at a new spot in grid or list browsing,
 * which file name each moved page should take, and records it in dragPageData keyed by PageInfo
 * rather than renaming the dragged pages. draggedChangeGridData and draggedChangeListData sort the
 * drop spot into first, last or middle and pick the neighbouring pages, using a collapsed group's
 * first or last page. They then hand off to insertPage or appendPage. Names between two neighbours
 * come from PageNumberGenerator. If both neighbours carry the same number, correctPageFileName
 * first renames a run of files on disk. getFileFromDragData reads earlier entries back, so later
 * drops build on pending names until cleaerDragData or adjustData clears them.
 */
package com.lornevan.enote.notepad.logic.model.browser;

import android.content.Context;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.logic.PageNumberGenerator;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拖动处理器:<br/>
 * 1. 负责拖动交换的逻辑数据处理；<br/>
 * 2. 负责拖动位置的逻辑数据计算及处理；
 */
public class DragMode {

	/**
	 * Created lazily by getInstance; the one shared instance holds the pending drag names for
	 * every caller.
	 */
	private static DragMode dragMode;

	/**
	 * Keys are PageInfo objects taken from BrowserModel.getPageInfo and values are target files; a
	 * page missing here keeps its current path in getFileFromDragData.
	 */
	private Map<PageInfo, File> dragPageData = new HashMap<PageInfo, File>(); // 拖动文件对应

	/**
	 * Separates the two 1-based page numbers of a group number space, such as "4-6".
	 */
	public static final String NUMBER_SPLIT_MARK = "-";

	private DragMode() {

	}

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static DragMode getInstance() {
		if (dragMode == null) {
			dragMode = new DragMode();
		}

		return dragMode;
	}

	/**
	 * 获取重排模式下拖动数据
	 * 
	 * @return
	 */
	public Map<PageInfo, File> getDragPageData() {
		// Returns the live map itself, so callers see later updates and any change they make
		// affects this instance.
		return dragPageData;
	}

	/**
	 * 清除拖动数据
	 */
	public void cleaerDragData() {
		dragPageData.clear();
	}

	public void adjustData() {
		// Pending names are dropped locally before BrowserModel is asked to undo its drag
		// adjustments.
		cleaerDragData();
		BrowserModel.getInstance().cancelDragAdjustData();
	}

	/**
	 * 处理格子浏览模式下的拖动数据
	 * 
	 * @param pageNum
	 *            格子浏览拖动项对应位置
	 */
	public void draggedChangeGridData(Context context, int pageNum) {
		BrowserModel model = BrowserModel.getInstance();
		PageInfo gridItem = model.getGridItem(pageNum);
		// currentPos is 1-based: pageNum 0 is the first item, and currentPos reaching getGridCount
		// marks the last item.
		int currentPos = pageNum + 1;

		if (1 == currentPos) { // 拖动项目为首项；
			// At the front there is no previous neighbour, so prevPage is null; the next neighbour
			// is grid index 1, or its group's first page if that group is collapsed.
			insertPage(context, null, getAdjacentPageFromGrid(1, false), gridItem,
					getGridSubjectPages(gridItem));
		} else if (currentPos >= model.getGridCount()) { // 拖动项目为尾项
			// Example: count 5, pageNum 4 gives currentPos 5, so the item is appended after index
			// 3, or after that group's last page if it is collapsed.
			appendPage(getAdjacentPageFromGrid(pageNum - 1, true), gridItem, getGridSubjectPages(gridItem));
		} else if (1 < currentPos && currentPos < model.getGridCount()) { // 拖动项目为中间项
			// Middle drop: pageNum 2 uses index 1 as the previous neighbour (its last page if
			// collapsed) and index 3 as the next (its first page if collapsed).
			insertPage(context, getAdjacentPageFromGrid(pageNum - 1, true),
					getAdjacentPageFromGrid(currentPos, false), gridItem,
					getGridSubjectPages(gridItem));
		}
	}

	/**
	 * 处理列表浏览模式下的拖动数据
	 * 
	 * @param pageNum
	 *            列表浏览中拖动项对应的位置
	 */
	public void draggedChangeListData(Context context, int pageNum) {
		BrowserModel model = BrowserModel.getInstance();
		// Same classification as the grid case, using list group items. Group members are still
		// gathered through getGridSubjectPages, so collapse is judged by the grid's expansion
		// state.
		PageInfo listItem = model.getListGroupItem(pageNum);
		int currentPos = pageNum + 1;

		if (1 == currentPos) {
			insertPage(context, null, getAdjacentPageFromList(1, false), listItem,
					getGridSubjectPages(listItem));
		} else if (currentPos >= model.getListGroupCount()) {
			appendPage(getAdjacentPageFromList(pageNum - 1, true), listItem, getGridSubjectPages(listItem));
		} else if (1 < currentPos && currentPos < model.getListGroupCount()) {
			insertPage(context, getAdjacentPageFromList(pageNum - 1, true),
					getAdjacentPageFromList(currentPos, false), listItem,
					getGridSubjectPages(listItem));
		}
	}

	/**
	 * 获取组内分页，若当前项为组首且中间已收放，返回组内所有分页，带格式化的合并项目格式 ：【合并组号范围
	 * -】，其它状况返回当前项
	 * 
	 * @param item
	 * @return List<PageInfo>
	 */
	private List<PageInfo> getGridSubjectPages(PageInfo item) {
		// For a collapsed group head, the 1-based range is turned into 0-based indices; "4-6"
		// yields pages 3, 4 and 5 in order. Any other item yields a one-element list.
		List<PageInfo> pages = new ArrayList<PageInfo>();
		if (item.isGroupSubject() && gridUnExpanded(item)) {
			String numRange[] = item.getGroupNumberSpace().split(NUMBER_SPLIT_MARK);
			int startPage = Integer.valueOf(numRange[0]) - 1;
			int endPage = Integer.valueOf(numRange[1]) - 1;
			for (int i = startPage; i <= endPage; i++) {
				pages.add(BrowserModel.getInstance().getPageInfo(i));
			}
		} else {
			pages.add(item);
		}
		return pages;
	}

	/**
	 * 获取格子浏览可插入位置，当位置为组首且中间已收放，返回组内的首页或末页，其它状况为当前位置
	 * 
	 * @param pageNum
	 *            偏移分页索引
	 * @param isBefore
	 *            为true时取组内末页，否则取组内首页
	 * @return PageInfo
	 */
	private PageInfo getAdjacentPageFromGrid(int pageNum, boolean isBefore) {
		BrowserModel model = BrowserModel.getInstance();
		PageInfo adjacentItem = model.getGridItem(pageNum);
		// For a collapsed group head, isBefore picks the group's last page (the neighbour sits
		// before the drop) and otherwise its first page, so the new name falls outside the group's
		// range.
		if (gridUnExpanded(adjacentItem)) {
			String numRange[] = adjacentItem.getGroupNumberSpace().split(NUMBER_SPLIT_MARK);
			if (isBefore) {
				adjacentItem = model.getPageInfo(Integer.valueOf(numRange[1]) - 1);
			} else {
				adjacentItem = model.getPageInfo(Integer.valueOf(numRange[0]) - 1);
			}
		}

		return adjacentItem;
	}

	/**
	 * 获取列表可插入位置，当位置为组首且中间已收放，返回组内的首页或末页，其它状况为当前位置
	 * 
	 * @param pageNum
	 * @param isBefore
	 * @return PageInfo
	 */
	private PageInfo getAdjacentPageFromList(int pageNum, boolean isBefore) {
		BrowserModel model = BrowserModel.getInstance();
		PageInfo adjacentItem = model.getListGroupItem(pageNum);
		// List-mode twin of getAdjacentPageFromGrid; collapse is judged the same way, through
		// gridUnExpanded.
		if (gridUnExpanded(adjacentItem)) {
			String numRange[] = adjacentItem.getGroupNumberSpace().split(NUMBER_SPLIT_MARK);
			if (isBefore) {
				adjacentItem = model.getPageInfo(Integer.valueOf(numRange[1]) - 1);
			} else {
				adjacentItem = model.getPageInfo(Integer.valueOf(numRange[0]) - 1);
			}
		}

		return adjacentItem;
	}

	/**
	 * 拖动项放到末尾时，处理拖动的位置数据
	 * 
	 * @param prevPage
	 * @param dragItem
	 */
	private void appendPage(PageInfo prevPage, PageInfo dragItem, List<PageInfo> dragGroup) {
		BrowserModel model = BrowserModel.getInstance();
		File newFileName, previousFile;
		// Starts from the previous neighbour's pending name if it has one, otherwise its current
		// path.
		newFileName = getFileFromDragData(model.getPageInfo(prevPage.getPageNumber() - 1));

		if (dragItem.isGroupSubject()) {
			// Each group page takes the append name following the one before it, because
			// newFileName is chained. An empty name stops the loop and keeps entries already
			// written.
			for (PageInfo item : dragGroup) {
				String appendPageFileName = PageUtils.getAppendPageFile(newFileName);
				if (StringUtils.isEmpty(appendPageFileName)) {
					return;
				}
				newFileName = new File(appendPageFileName);
				dragPageData.put(model.getPageInfo(item.getPageNumber() - 1), newFileName);
			}
		} else {
			String appendPageFileName = PageUtils.getAppendPageFile(newFileName);
			if (StringUtils.isEmpty(appendPageFileName)) {
				return;
			}
			previousFile = new File(appendPageFileName);
			dragPageData.put(model.getPageInfo(dragItem.getPageNumber() - 1), previousFile);
		}
	}

	/**
	 * 编辑工具处于编辑状态时，处理拖动的位置数据
	 * 
	 * @param prevPage
	 *            前一分页数据
	 * @param nextPage
	 *            后一分页数据
	 * @param dragItem
	 *            当前拖动项数据
	 */
	private void insertPage(Context context, PageInfo prevPage, PageInfo nextPage, PageInfo dragItem,
			List<PageInfo> dragGroup) {
		// Works with the current or pending files of both neighbours; prevFile stays null when
		// dropping at the front.
		BrowserModel model = BrowserModel.getInstance();
		File prevFile, nextFile;

		if (null != prevPage) {
			prevFile = getFileFromDragData(model.getPageInfo(prevPage.getPageNumber() - 1));
		} else {
			prevFile = null;
		}
		nextFile = getFileFromDragData(model.getPageInfo(nextPage.getPageNumber() - 1));
		if (dragItem.isGroupSubject()) {
			// Walks the group backwards and uses each new name as the next bound. For pages A, B,
			// C: C goes between prev and next, then B between prev and C, then A between prev and
			// B, which keeps their order.
			for (int i = dragGroup.size() - 1; i >= 0; i--) {
				if (null != prevPage) {
					// Re-read on each pass because getInsertPageFile may rename files and update
					// PageInfo paths through correctPageFileName.
					prevFile = getFileFromDragData(model.getPageInfo(prevPage.getPageNumber() - 1));
				}
				String newFileName = getInsertPageFile(context, prevFile, nextFile);
				// Null means a file number could not be read or renumbering failed; entries
				// already written for the group stay in the map.
				if (null == newFileName) {
					return;
				}
				nextFile = new File(newFileName);
				dragPageData.put(model.getPageInfo(dragGroup.get(i).getPageNumber() - 1), nextFile);
			}
		} else {
			String newFileName = getInsertPageFile(context, prevFile, nextFile);
			if (null == newFileName) {
				return;
			}

			dragPageData.put(model.getPageInfo(dragItem.getPageNumber() - 1), new File(newFileName));
		}
	}

	/**
	 * 获取插入的新文件路径
	 * 
	 * @param prevFile
	 * @param nextFile
	 * @return
	 */
	private String getInsertPageFile(Context context, File prevFile, File nextFile) {
		// A null file means that end is open, and its null number is passed to PageNumberGenerator
		// unchanged.
		String prevFileNumber = null;
		String nextFileNumber = null;

		if (null != prevFile) {
			prevFileNumber = PageUtils.getNumberByFileName(prevFile);
			if (null == prevFileNumber) {
				return null;
			}
		}
		if (null != nextFile) {
			nextFileNumber = PageUtils.getNumberByFileName(nextFile);
			if (null == nextFileNumber) {
				return null;
			}
		}

		// Equal numbers leave no room between the neighbours, so the run is renumbered first. The
		// new numbers are taken from the renamed files: "after_page_file" as the previous bound
		// and "before_page_file" as the next.
		if ((null != prevFile && null != nextFile) && prevFileNumber.equals(nextFileNumber)) { // 前后文件对象都不为空更新相关文件
			Map<String, File> correctFileName = correctPageFileName(context, prevFile, nextFile);
			if (null == correctFileName) { // 重命名数据处理失败
				return null;
			}
			prevFileNumber = PageUtils.getNumberByFileName(correctFileName.get("after_page_file"));
			nextFileNumber = PageUtils.getNumberByFileName(correctFileName.get("before_page_file"));
		}

		String insertPageNumber = PageNumberGenerator.getInsertPageNumber(prevFileNumber, nextFileNumber);
		// The new path is the generated number used as a file name inside GDef.getBookPath().
		File newFile = new File(GDef.getBookPath(), insertPageNumber);
		return newFile.getPath();
	}

	/**
	 * 修正页面间连续插入时命名错位问题
	 * 
	 * @param beforeFile
	 *            拖动到此文件位置前
	 * @param selectedFile
	 *            当前选择文件
	 * @return
	 */
	private Map<String, File> correctPageFileName(Context c, File beforeFile, File selectedFile) {

		// Also filled by PageUtils.getDisorderedFiles. Afterwards "after_page_file" holds
		// beforeFile's new name and "before_page_file" holds selectedFile's new name.
		Map<String, File> newFileMap = new HashMap<String, File>();
		File pageFiles[] = BookFilesManager.getSortPageFiles();

		int pageCount = BookFilesManager.getPageNumber(pageFiles, beforeFile);
		String beforeFileNumber = PageUtils.getNumberByFileName(beforeFile);
		if (null == beforeFileNumber) {
			return null;
		}

		List<File> disoderedFiles = PageUtils.getDisorderedFiles(beforeFileNumber, pageCount, pageFiles,
				newFileMap);
		// positionInBook - 1 + i indexes BrowserModel pages, which assumes the renamed run is
		// contiguous in book order starting from its first file.
		int positionInBook = BookFilesManager.getPageNumber(pageFiles, disoderedFiles.get(0));

		File changedSelectedFile = newFileMap.get("before_page_file");
		File changedBeforeFile = newFileMap.get("after_page_file");

		ArrayList<String> oldFilesPaths = new ArrayList<String>();
		ArrayList<String> newFilesPaths = new ArrayList<String>();

		// 开始修正编号
		for (int i = 0, size = disoderedFiles.size(); i < size; i++) {
			File filePath = disoderedFiles.get(i);
			// Each name is derived from the last produced name (changedBeforeFile), chaining the
			// run in order.
			String newFileName = PageUtils.getNewPageFile(changedSelectedFile, changedBeforeFile,
					beforeFile);
			changedBeforeFile = new File(newFileName);
			filePath.renameTo(changedBeforeFile);

			oldFilesPaths.add(filePath.getPath());
			newFilesPaths.add(changedBeforeFile.getPath());

			// Records the neighbours' new names so getInsertPageFile can read them back.
			if (filePath.getName().equals(beforeFile.getName())) {
				newFileMap.put("after_page_file", changedBeforeFile);
			}
			if (filePath.getName().equals(selectedFile.getName())) {
				newFileMap.put("before_page_file", changedBeforeFile);
			}

			BrowserModel.getInstance().getPageInfo(positionInBook - 1 + i).setPagePath(changedBeforeFile.getPath());
		}

		// The old and new path lists are filled in step, so index i of each describes the same
		// file.
		BrowserModel.getInstance().notifyItemRename(c, oldFilesPaths, newFilesPaths);

		return newFileMap;
	}

	/**
	 * 获取对应分页的文件路径，如果处于拖动模式，返回处理后的拖动状态，否则返回原路径
	 * 
	 * @param pageInfo
	 *            分页数据
	 */
	private File getFileFromDragData(PageInfo pageInfo) {
		File dragFile;
		// A pending name wins over the stored path, so a page already moved in this drag session
		// counts at its new position.
		if (dragPageData.containsKey(pageInfo)) {
			dragFile = dragPageData.get(pageInfo);
		} else {
			dragFile = new File(pageInfo.getPagePath());
		}
		return dragFile;
	}

	private boolean gridUnExpanded(PageInfo pageInfo) {
		BrowserModel model = BrowserModel.getInstance();
		// False for any item that is not a group head, whatever the expansion state.
		return pageInfo.isGroupSubject() && !model.gridIsExpanded(pageInfo.getPageNumber());
	}
}
