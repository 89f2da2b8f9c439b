/*
 * Holds the page list of a notepad browser and derives grid and list views from it, turning each
 * run of consecutive pages that share a title into one subject group item. A background thread
 * loads the pages. The handler's thread then replaces pagesInfo, finds the subject titles, builds
 * the parallel grid and list collections, assigns alternating group colours and notifies the
 * registered observers. Selection, grid expansion and drag reordering all work on these derived
 * lists by page number, and the code takes a page's index in pagesInfo to be its page number minus
 * one. reBuildData regenerates the views without reloading, can show only specially marked pages,
 * and does nothing while a load is running.
 */
package com.lornevan.enote.notepad.logic.model.browser;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.lornevan.enote.notepad.logic.cache.PagePropertiesCache;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BrowserModel implements  ILoadDataObersvable {
	/**
	 * The only message handleMessage acts on; it is sent once a load's pages have been turned into
	 * views.
	 */
	public static final int DATA_LOADED_MSG = 10001;
	private static BrowserModel browserModel = null;
	/**
	 * Static, so it is shared by every caller; draggedChangeGridData sets it to true.
	 */
	public static boolean mdragModel=false;
	/**
	 * Counts grid drags; cancelDragAdjustData resets it to zero.
	 */
	public static int mdragcount = 0;
	/**
	 * Titles shared by two or more consecutive pages, filled by enumSubjectTitles; prepareData
	 * uses them to decide which runs become groups.
	 */
	private List<String> subjectTitles = new ArrayList<String>();
	/**
	 * Flat list of all pages in order. The code reads index i as page number i + 1, so
	 * groupNumberSpace "3-5" means indices 2 to 4.
	 */
	private List<PageInfo> pagesInfo = new ArrayList<PageInfo>();

    /**
     * Items the grid shows: one per group or single page, plus a group's later pages while that
     * group is expanded in the grid.
     */
    private List<PageInfo> gridGroupPagesInfo = new ArrayList<PageInfo>();
    /**
     * Kept index-aligned with listChildPagesInfo, so the group at position p has its pages at
     * position p there; single pages get an empty child list.
     */
    private List<PageInfo> listGroupPagesInfo = new ArrayList<PageInfo>();

	private List<List<PageInfo>> listChildPagesInfo = new ArrayList<List<PageInfo>>();

    /**
     * Only the group items, in page order; setGridGroupColor colours them by their position in
     * this list.
     */
    private List<PageInfo> groupPagesInfo = new ArrayList<PageInfo>();


    /**
     * Colour of each group, keyed by its groupNumberSpace such as "3-5".
     */
    private Map<String, Integer> gridGroupColor = new HashMap<String, Integer>();


	/**
	 * Page numbers of the groups currently expanded in the grid.
	 */
	private List<Integer> expandedNumbers = new ArrayList<Integer>();

    /**
     * Selected pages, keyed by page number. A collapsed grid group is stored under its own page
     * number, where it stands for its first page.
     */
    private Map<Integer, PageInfo> selectedPages = new HashMap<Integer, PageInfo>();

    /**
     * Page to scroll to. setViewPosition matches items against it, and it is clamped to the page
     * count before the views are built.
     */
    private int currentPageNumber;
	private int markCount;
	private boolean isFilterMark;

	private List<ILoadDataObersver> obersvers = new ArrayList<ILoadDataObersver>();

	/**
	 * True from the start of the load thread's run until its posted work has built the views;
	 * reBuildData only stores its parameters while this is set.
	 */
	private boolean isLoading;

	/**
	 * Index of the view item that holds currentPageNumber; -1 means none has been found yet, and
	 * the getters then report 0.
	 */
	private int gridViewPosition = -1;
	private int listViewPosition = -1;

	private boolean isCancel;

	private LoadDataThread initDataThread;
	/**
	 * Created on the thread that first calls getInstance, so the load thread posts its pages here
	 * and the views are built and observers notified on that thread rather than on the load thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_LOADED_MSG:
				notifyObservers();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Creation is lazy and unsynchronised, so the first call fixes the thread the handler field is
	 * bound to; the no-argument Handler constructor needs that thread to have a Looper.
	 */
	public static BrowserModel getInstance() {
		if (null == browserModel) {
			browserModel = new BrowserModel();
		}
		return browserModel;
	}

	private BrowserModel() {
	}

	/**
	 * Records the page to scroll to and starts a background load; the views and observers are
	 * updated later, through the handler.
	 */
	public void load(Context context, int pageNumber, boolean isClearFileCache) {
		currentPageNumber = pageNumber;
		isCancel = false;
		initDataThread = new LoadDataThread(isClearFileCache);
		initDataThread.start();
	}

	/**
	 * Called on the handler's thread with the loaded pages, both before the views are built and
	 * again when a load is cancelled, so that no half-built view data is left behind.
	 */
	private void release() {
		clearPosition();
		pagesInfo.clear();
		subjectTitles.clear();
        listGroupPagesInfo.clear();
        gridGroupPagesInfo.clear();
		listChildPagesInfo.clear();
        gridGroupColor.clear();
        groupPagesInfo.clear();
	}

	/**
	 * Marks both positions as unset, so the next view build looks for the current page again.
	 */
	private void clearPosition() {
		gridViewPosition = -1;
		listViewPosition = -1;
	}

/**
 * groupNumberSpace holds the group's first and last page numbers, which become the index range
 * start-1 up to end, exclusive. E.g. "3-5" scans indices 2, 3 and 4 for a mark of 1. A null value
 * or one without "-" gives false.
 */
public boolean hasSpecialMarkFromGrid(PageInfo page) {
		
		String number = page.getGroupNumberSpace();
		
		if(pagesInfo.size()<1||number==null||
				!number.contains("-")){
			return false;
		}
		
		int start,end;
		String[] temp = number.split("-");
		start = Integer.valueOf(temp[0])-1;
		end = Integer.valueOf(temp[1]);
		
		for(int i=start;i<end;i++){
			if(pagesInfo.get(i).getSpecialMark()==1)
				return true;
		}
		
		return false;
	}

	/**
	 * Only the group's child pages are checked, so a single page, which has an empty child list,
	 * or an out-of-range position gives false.
	 */
	public boolean hasSpecialMarkFromList(int groupPosition) {
		if(groupPosition>=getListGroupCount()){
			return false;
		}
		List<PageInfo> listChilds = getListChild(groupPosition);
		if(listChilds==null||listChilds.size()<=0){
			return false;
		}
		for (PageInfo listChild : listChilds) {
			if(1==listChild.getSpecialMark()){
				return true;
			}
		}
		return false;
	}

	public boolean gridIsExpanded(int pageNumber) {
		return expandedNumbers.contains(pageNumber);
	}

	/**
	 * Returns the selected page numbers in ascending order; checkSelectedSubject depends on the
	 * first and last being the lowest and highest.
	 */
	public Integer[] getSelectPagesNumbers() {
        Integer[] tempNumbers = new Integer[selectedPages.size()];
        selectedPages.keySet().toArray(tempNumbers);
        Arrays.sort(tempNumbers);
        return tempNumbers;

	}
	
	/**
	 * Discards drag reordering by rebuilding the grid and list items from pagesInfo, which the
	 * drag methods do not change, and resets the drag count.
	 */
	public void cancelDragAdjustData(){
		clearPosition();
        gridGroupPagesInfo.clear();
	    listChildPagesInfo.clear();
		listGroupPagesInfo.clear();
		initGroupDataAndChildData();
		mdragcount = 0;
	}
	
	/**
	 * Removal is by value: the cast selects List.remove(Object) instead of removal by index.
	 */
	public void adjustExpandedNumbers(boolean isRemove, int pageNumber) {
		if(isRemove){
			expandedNumbers.remove((Integer)pageNumber);
		}else{
			expandedNumbers.add(pageNumber);
		}
	}
	/**
	 * Inserting before removing keeps fromposition valid. For [a,b,c,d], moving 0 to 2 inserts a
	 * at 3 to give [a,b,c,a,d], then removes index 0 to give [b,c,a,d]; moving 3 to 1 inserts d at
	 * 1 and removes the shifted original at index 4, giving [a,d,b,c].
	 */
	public void draggedChangeGridData(int fromposition, int toPosition){
		PageInfo pdfinfo = gridGroupPagesInfo.get(fromposition);
		if(fromposition < toPosition)
		{
          gridGroupPagesInfo.add(toPosition+1, pdfinfo);
          gridGroupPagesInfo.remove(fromposition);
		}else
		{
          gridGroupPagesInfo.add(toPosition, pdfinfo);
          gridGroupPagesInfo.remove(fromposition+1);
		}
		mdragcount ++;
		mdragModel = true;
		
	}

	/**
	 * Same move as draggedChangeGridData, applied to the group and child lists together so that
	 * each group keeps its children at the same index.
	 */
	public void draggedChangeListData(int fromposition, int toPosition){

        PageInfo pdfinfo = listGroupPagesInfo.get(fromposition);
        List<PageInfo> childs = listChildPagesInfo.get(fromposition);
		if(fromposition < toPosition)
		{
            listGroupPagesInfo.add(toPosition+1, pdfinfo);
            listGroupPagesInfo.remove(fromposition);
            listChildPagesInfo.add(toPosition+1, childs);
            listChildPagesInfo.remove(fromposition);
		}else
		{
            listGroupPagesInfo.add(toPosition, pdfinfo);
            listGroupPagesInfo.remove(fromposition+1);
            listChildPagesInfo.add(toPosition, childs);
            listChildPagesInfo.remove(fromposition+1);
		}
	}
	
	/**
	 * Takes the child at index fromchild of group toGroup out of that group's live child list. It
	 * is inserted at fromGroup as a standalone list item with an empty child list, which keeps the
	 * two lists aligned.
	 */
	public void draggedChangeListData(int fromGroup, int toGroup,long fromchild){
		List<PageInfo> childList = new ArrayList<PageInfo>();
		PageInfo pdfinfo = listChildPagesInfo.get(toGroup).get((int)fromchild);
		childList = listChildPagesInfo.get(toGroup);
		childList.remove(pdfinfo);
		listGroupPagesInfo.add(fromGroup, pdfinfo);
		listChildPagesInfo.add(fromGroup, new ArrayList<PageInfo>());
	}
	
	public void clearExpandedNumbers() {
		expandedNumbers.clear();
	}
	
	public void clearSelectedPages() {
		selectedPages.clear();
	}
	
	public boolean isSelected(int pageNumber) {
		return selectedPages.containsKey(pageNumber);
	}
	
	public Map<Integer, PageInfo> getSelectedPages() {
        return selectedPages;
	}
	
	/**
	 * Returns a subject title when the selection belongs to a series, otherwise null; fewer than
	 * two pages, or no selection, give null.
	 */
	public String checkSelectedSubject() {
		int selectedSize = selectedPages.size();
		if (getCount() < 2) {
			return null;
		}
		Integer[] tempNumbers = getSelectPagesNumbers();
		// The numbers one below and one above the selected number are clamped to 0..count-1 and
		// used as positions in getPageInfo. E.g. with count 5 and number 4, before is 3 and after
		// is 5, clamped to 4. The selected title is returned when it is a subject title and either
		// of those pages also has one.
		if (selectedSize == 1) {
            int currentPageNumber = tempNumbers[0];

			int beforeNumber = tempNumbers[0] - 1;
			int  afterNumber = tempNumbers[0] + 1;
			int count = getCount();
			beforeNumber = beforeNumber < 0 ? 0 : beforeNumber;
			afterNumber = afterNumber >= count ? count - 1 : afterNumber;

			String currentTitle = selectedPages.get(currentPageNumber)
					.getPageTitle();
			String beforeTitle = getPageInfo(beforeNumber).getPageTitle();
			String afterTitle = getPageInfo(afterNumber).getPageTitle();
			boolean isCurrentSeries = isSeriesSubject(currentTitle);
			
			return isCurrentSeries
					&& (isSeriesSubject(beforeTitle) || isSeriesSubject(afterTitle)) ? currentTitle
					: null;
		} else if (selectedSize > 1) {
            // With several selections only the lowest and highest numbered pages are compared;
            // both must carry the same non-empty subject title.
            int firstNumber = tempNumbers[0];
            int lastNumber = tempNumbers[selectedSize - 1];

			String firstTitle = selectedPages.get(firstNumber).getPageTitle();
			String lastTitle = selectedPages.get(lastNumber).getPageTitle();
			if (!StringUtils.isEmpty(firstTitle)
					&& !StringUtils.isEmpty(lastTitle)
					&& isSeriesSubject(firstTitle) && isSeriesSubject(lastTitle)
					&& firstTitle.equals(lastTitle)) {
				return firstTitle;
			}
		}
		return null;
	}
	
	public void selectPageFromList(int groupPosition,int childPostion, PageInfo info) {
		selectPagesByList(selectedPages, groupPosition,childPostion, info);
	}
	
	public void selectPageFromGrid(int pageNumber, int position,boolean foreceSelect) {
		boolean isContains = selectedPages.containsKey(pageNumber);
		// Toggles the page, unless foreceSelect is true, in which case the page is always added.
		if (foreceSelect ? false : isContains) {
			removeSelectedPages(selectedPages, pageNumber);
		} else {
			addSelectedPagesByGrid(selectedPages, pageNumber, position);
		}
	}
	
	public void cancelSelectPageFromGrid(int pageNumber, int position) {
		// Only removes; a page that is not selected is left alone, unlike the toggle in
		// selectPageFromGrid.
		if(selectedPages.containsKey(pageNumber)){
			removeSelectedPages(selectedPages, pageNumber);
		}
	}
	
	public boolean isSubjectTitle(String pageTitle) {
		return subjectTitles.contains(pageTitle);
	}

	public int getCount() {
		return pagesInfo.size();
	}
	
	public int getSubjectCount() {
		return subjectTitles.size();
	}
	
	public void cancelLoading() {
		isCancel = true;
	}
	
	public int getListViewPosition() {
		// A position of -1 (not found) is reported as 0, the top of the view.
		return listViewPosition < 0 ? 0 : listViewPosition;
	}

	public int getGridViewPosition() {
		return gridViewPosition < 0 ? 0 : gridViewPosition;
	}
	
	public boolean isLoading() {
		return isLoading;
	}
	
	public boolean isSeriesSubject(String pageTitle) {
		return subjectTitles.contains(pageTitle);
	}

	public int getGridCount() {
		return gridGroupPagesInfo.size();
	}

	public PageInfo getGridItem(int position) {
		if (getGridCount() > position)
            return gridGroupPagesInfo.get(position);
		return null;
	}

	public int getListGroupCount() {
		return listGroupPagesInfo.size();
	}
	
	/**
	 * Returns null only when there are no groups; any other position goes straight to the list.
	 */
	public PageInfo getListGroupItem(int position) {
		if (listGroupPagesInfo.size() < 1) {
			return null;
		}
		return listGroupPagesInfo.get(position);
	}
	
	public int getListChildCount(int groupPosition) {
		return listChildPagesInfo.get(groupPosition).size();
	}

	public List<PageInfo> getListChild(int groupPosition) {
		if(groupPosition >= listChildPagesInfo.size())
			return null;
		return listChildPagesInfo.get(groupPosition);
	}
	/**
	 * Returns null when the group has no child pages, which is the case for single pages.
	 */
	public PageInfo getListChildItem(int groupPosition, int childPosition) {
		List<PageInfo> groups = listChildPagesInfo.get(groupPosition);
		if (groups.size() < 1) {
			return null;
		}
		return groups.get(childPosition);
	}

	/**
	 * An empty list or an out-of-range position falls back to PageModel.curentPageInfo() instead
	 * of null.
	 */
	public PageInfo getPageInfo(int position) {
		if (pagesInfo == null || pagesInfo.size() == 0 || pagesInfo.size() <= position
				|| position < 0) {
			return PageModel.curentPageInfo();
		}
		return pagesInfo.get(position);
	}
	

	public int getMarkCount() {
		return markCount;
	}

	public int getCurrentPageNumber() {
		return currentPageNumber;
	}
	
	public void setCurrentPageNumber(int currentPageNumber) {
		this.currentPageNumber = currentPageNumber;
	}

	/**
	 * A collapsed grid group is removed along with all its pages. end is the index of the group's
	 * last page, so keys pageNumber through end+1 go: a group at page 3 over indices 2..4 removes
	 * keys 3, 4 and 5. An expanded group or a single page removes only its own key.
	 */
	public void removeSelectedPages(Map<Integer, PageInfo> selectedPages,
			int pageNumber) {
		PageInfo tempPage = selectedPages.get(pageNumber);
		if (tempPage.isGroupSubject() && !gridIsExpanded(pageNumber)) {
			int end = jumpOverSameTitlePages(tempPage.getPageTitle(), pageNumber - 1);
			for (int i = pageNumber; i < end + 2; i++) {
				selectedPages.remove(i);
			}
		} else {
			selectedPages.remove(pageNumber);
		}
		
	}
	
	/**
	 * Returns 3 when every child is selected, 2 when some are and 1 when none are; an empty child
	 * list gives 3 because 0 equals its size.
	 */
	public int getChildSelectedSpace(Map<Integer, PageInfo> selectedPages, int groupPosition) {
		int count = getChildSelectedCount(selectedPages, groupPosition);
		if (count == listChildPagesInfo.get(groupPosition).size()) {
			return 3;
		} 
		if (count > 0) {
			return 2;
		}
		return 1;
	}


	public int getChildSelectedCount(Map<Integer, PageInfo> selectedPages, int groupPosition) {
		List<PageInfo> childs = listChildPagesInfo.get(groupPosition);
		int count = 0;
		for (PageInfo pageInfo : childs) {
			if (selectedPages.containsKey(pageInfo.getPageNumber())) {
				count ++;
			}
		}
		return count;
	}
	
	/**
	 * A group header selects all its children, or deselects them all when every one is already
	 * selected, and a single page toggles. The group item itself is not stored in the map.
	 */
	public void selectPagesByList(Map<Integer, PageInfo> selectedPages, int groupPosition,int childPosition,
			PageInfo info) {
		if (info.isGroupSubject()) {
			List<PageInfo> childsInfo = listChildPagesInfo.get(groupPosition);
			boolean containsAll = getChildSelectedCount(selectedPages, groupPosition) == childsInfo.size() ? true
					: false;
			for (PageInfo tempVar : childsInfo) {
				int pageNumber = tempVar.getPageNumber();
				if (containsAll) {
					selectedPages.remove(pageNumber);
				} else {
					selectedPages.put(pageNumber, tempVar);
				}
			}
		} else {
			int pageNumber = info.getPageNumber();
			if (selectedPages.containsKey(pageNumber)) {
				selectedPages.remove(pageNumber);
			} else {
				selectedPages.put(pageNumber, info);
			}
		}
	}
	
	/**
	 * For a collapsed grid group, this adds the pages at indices pageNumber through the group's
	 * last index, which is every page except the first. It then stores the group item under
	 * pageNumber to stand for that first page. An expanded group adds only its own entry, since
	 * its pages are separate grid items.
	 */
	public void addSelectedPagesByGrid(Map<Integer, PageInfo> selectedPages, int pageNumber,
			int position) {
		PageInfo info = gridGroupPagesInfo.get(position);
		if (info.isGroupSubject()) {
			if (!gridIsExpanded(pageNumber)) {
				int end = jumpOverSameTitlePages(info.getPageTitle(), pageNumber - 1);
				List<PageInfo> childsList = pagesInfo.subList(pageNumber,
						end + 1);
				for (PageInfo pageInfo : childsList) {
					selectedPages.put(pageInfo.getPageNumber(), pageInfo);
				}
			}
		}
		selectedPages.put(pageNumber, info);
	}

    /**
     * Looks up the colour by exact groupNumberSpace, or else by any stored range that contains the
     * page number, so a page shown in an expanded grid group gets its group's colour. E.g. page 4
     * matches key "3-5". Returns 0 when nothing matches.
     */
    public int getGridGroupColor(PageInfo info){
        String groupNumberSpace = info.getGroupNumberSpace();
        if(gridGroupColor.containsKey(groupNumberSpace))
            return gridGroupColor.get(groupNumberSpace);
        int pageNumber = info.getPageNumber();
        Set<String> keys =  gridGroupColor.keySet();
        for(String key : keys){
            String[] temp = key.split("-");
            int start = Integer.valueOf(temp[0]);
            int end = Integer.valueOf(temp[1]);
            if(pageNumber>=start && pageNumber <=end)
                return gridGroupColor.get(key);
        }
        return 0;
    }
	
	/**
	 * Expands or collapses a grid group. The run's end is found from index childStartNumber - 1,
	 * so the range starts at the group's second page. Those pages are removed when isGroup is
	 * true, otherwise inserted just after position.
	 */
	public void buildGridGroupData(int position,String pageTitle,int childStartNumber, boolean isGroup){
        int end = jumpOverSameTitlePages(pageTitle, childStartNumber - 1);
        List<PageInfo> tempChildInfo = this.pagesInfo.subList(childStartNumber, end + 1);
        if (isGroup) {
            gridGroupPagesInfo.removeAll(tempChildInfo);
        } else {
            gridGroupPagesInfo.addAll(
                    position+1, tempChildInfo);
        }
    }

	
	/**
	 * Inserts info at index pageNumber-1 when clipBool is true, otherwise removes the page at
	 * index position-1, then shifts the number of each later page by +1 or -1. E.g. removing with
	 * position 3 takes out index 2 and renumbers from index 2 on, so page 4 becomes 3. Only
	 * pagesInfo changes; the view lists are left as they were.
	 */
	public void reBuildPageList(PageInfo info,int position,boolean clipBool){
		if(clipBool){
			position = info.getPageNumber();
		}
		if (clipBool) {
			pagesInfo.add(position - 1, info);
		} else {
			position--;
			pagesInfo.remove(position);
		}
		while (position < getCount()) {
			PageInfo tempVar = getPageInfo(position);
			int p = tempVar.getPageNumber();
			if (clipBool) {
				p += 1;
			} else {
				p -= 1;
			}
			tempVar.setPageNumber(p);
			position ++;
		}
	}
	
	/**
	 * Rebuilds the grid and list items from the current pagesInfo without reloading it. In filter
	 * mode each page with mark 1 becomes a flat item and setViewPosition is not called, so both
	 * positions report 0.
	 */
	public void reBuildData(boolean isFilter, int currentNumber) {
		this.currentPageNumber = currentNumber;
		this.isFilterMark = isFilter;
		// While a load is running only the parameters are stored. The load builds the views
		// itself using currentPageNumber.
		if (isLoading) {
			return;
		}
		subjectTitles.clear();
        listGroupPagesInfo.clear();
		gridGroupPagesInfo.clear();
		listChildPagesInfo.clear();
        gridGroupColor.clear();
        groupPagesInfo.clear();
		clearPosition();
		markCount = 0;
		if (isFilter) {
			prepareMarkData();
		} else {
			enumSubjectTitles();
			initGroupDataAndChildData();
            setGridGroupColor();
		}
	}

    /**
     * Alternates two translucent colours (alpha 10) by the group's order, so consecutive groups
     * get different colours.
     */
    private void setGridGroupColor() {
        int length = groupPagesInfo.size();
        for(int i=0;i<length;i++){
            int colorID = i%2==0?Color.argb(10,255,177,0):Color.argb(10,0,177,255);
            PageInfo info = groupPagesInfo.get(i);
            gridGroupColor.put(info.getGroupNumberSpace(),colorID);
        }
    }

	/**
	 * Adds a title when a page repeats the title of the page before it, then jumps to the end of
	 * that run. E.g. titles A,B,B,C add B once; a title that forms two separate runs is added once
	 * for each run.
	 */
	private void enumSubjectTitles() {
        int length = pagesInfo.size();
        if (length > 0) {
            String tempTitle = pagesInfo.get(0)
                    .getPageTitle();
            for (int i = 1; i < length; i++) {
                PageInfo tempI = pagesInfo.get(i);
                String pageTitle = tempI.getPageTitle();
                if (pageTitle != null && pageTitle.equals(tempTitle)) {
                    subjectTitles.add(pageTitle);
                    i = jumpOverSameTitlePages(pageTitle, i);
                }
                tempTitle = pageTitle;
            }
        }
	}

	/**
	 * Returns the index of the last page in the run of equal titles that starts at i. E.g. for
	 * titles A,B,B,B,C with i=1 it returns 3, and if the next page differs it returns i unchanged.
	 * title must not be null.
	 */
	public int jumpOverSameTitlePages(String title, int i) {
	    int length = this.pagesInfo.size() - 1;
	    while (i < length) {
	        PageInfo tempVar = this.pagesInfo.get(i + 1);

	        if (!title.equals(tempVar.getPageTitle())) {
	            break;
	        }
	        i++;
	    }
	    return i;
	}
	 
	/**
	 * Clamps currentPageNumber to the page count, so a number past the end is treated as the last
	 * page.
	 */
	private void initGroupDataAndChildData() {
		int size = pagesInfo.size();
		markCount = 0;
		if (currentPageNumber > size) {
			currentPageNumber = size;
		}
		prepareData(size);
	}

	/**
	 * Each page with mark 1 becomes a flat item with no children, whatever its title.
	 */
	private void prepareMarkData() {
		for (PageInfo info : pagesInfo) {
			int mark = info.getSpecialMark();
			if(mark==1){
				addGroupAndChildData(info, new ArrayList<PageInfo>());
			}
		}
	}
	
	/**
	 * Walks the pages once. A run of two or more pages with a subject title becomes one group item
	 * over a copy of the run, and i skips to the end of the run. Any other page becomes a single
	 * item.
	 */
	private void prepareData(int size) {
		for (int i = 0; i < size; i++) {
			PageInfo info = pagesInfo.get(i);
			String title = info.getPageTitle();
			if (!StringUtils.isEmpty(title) && isSubjectTitle(title)) {
				if (isSubjectTitle(title)) {
                    int lastIndex = jumpOverSameTitlePages(title, i);
					if (i == lastIndex) {
						addGroupAndChildData(info, new ArrayList<PageInfo>());
						setViewPosition(info,-1,-1);
					} else {
						// The copy means that changes to a child list, such as a drag removing a
						// child, leave pagesInfo unchanged.
						List<PageInfo> copy = new ArrayList<PageInfo>(pagesInfo.subList(i,
								lastIndex + 1));
						PageInfo firstChild = copy.get(0);
						PageInfo groupInfo = createSubjectPageAttrs(firstChild,lastIndex + 1);
						addGroupAndChildData(groupInfo,copy);
						setViewPosition(groupInfo,i,lastIndex);
					}
					i = lastIndex;
				}
			} else {
				addGroupAndChildData(info, new ArrayList<PageInfo>());
				setViewPosition(info,-1,-1);
			}
		}
	}
	
	/**
	 * Appends at the same index in the child, list and grid lists. For a group, markCount counts
	 * its marked children, not the mark the group copied from its first page.
	 */
	private void addGroupAndChildData(PageInfo groupInfo,List<PageInfo> childInfo) {
		listChildPagesInfo.add(childInfo);
        listGroupPagesInfo.add(groupInfo);
        gridGroupPagesInfo.add(groupInfo);

        if(groupInfo.isGroupSubject()){
            groupPagesInfo.add(groupInfo);
            for (PageInfo info : childInfo) {
                if(info.getSpecialMark()==1)
                    markCount++;
            }
        }else{
            if(groupInfo.getSpecialMark()==1)
                markCount++;
        }
	}
	
	/**
	 * Positions are recorded only for the first match. An item matches when its page number equals
	 * currentPageNumber, or when it is a group whose index range contains currentPageNumber - 1,
	 * e.g. page 4 within a group over indices 2..4. The recorded position is that of the item just
	 * appended, the last index of each list.
	 */
	private void setViewPosition(PageInfo groupInfo,int groupPosition,int childEndIndex) {
		if (!(gridViewPosition == -1) && !(listViewPosition == -1)) {
			return;
		}
		int pageNumber = groupInfo.getPageNumber();
		if (pageNumber == currentPageNumber) {
			gridViewPosition = gridGroupPagesInfo.size() - 1;
			listViewPosition = listGroupPagesInfo.size() - 1;
		} else {
			boolean isSubject = groupInfo.isGroupSubject();
			if (isSubject) {
				if ((currentPageNumber - 1) >= groupPosition
						&& (currentPageNumber - 1) <= childEndIndex) {
					gridViewPosition = gridGroupPagesInfo.size() - 1;
					listViewPosition = listGroupPagesInfo.size() - 1;
				}
			}
		}
	}

	/**
	 * Copies the first page's dates, title, path, page number and mark into a new group header;
	 * lastIndex here is already the number of the run's last page.
	 */
	private PageInfo createSubjectPageAttrs(PageInfo source,int lastIndex) {
		PageInfo group = new PageInfo();
		group.setModifyDate(source.getModifyDate());
		group.setPickDate(source.getPickDate());
		group.setPageTitle(source.getPageTitle());
		group.setGroupSubject(true);
		group.setPagePath(source.getPagePath());
		group.setPageNumber(source.getPageNumber());
		group.setSpecialMark(source.getSpecialMark());
		group.setGroupNumberSpace(String.format("%d%s%d",source.getPageNumber(),"-",lastIndex));
		return group;
	}

	/**
	 * Checks for cancellation between the stages so that a cancelled load stops early. isCancel is
	 * reset when load starts a new load, so a cancel only stops the load it was made for.
	 */
	private boolean startLoadData(List<PageInfo> pages) {
		// pagesInfo is replaced even when the load has already been cancelled; the caller's second
		// release then clears it.
		pagesInfo = pages;
		if (isCancel) {
            return false;
        }
		enumSubjectTitles();
		if (isCancel) {
			return false;
		}
		initGroupDataAndChildData();
		if (isCancel) {
			return false;
		}
        setGridGroupColor();
		return true;
	}

	@Override
	public void addObserver(ILoadDataObersver obersver) {
		obersvers.add(obersver);
	}

	@Override
	public void deleteObserver(ILoadDataObersver obersver) {
		obersvers.remove(obersver);
	}

	/**
	 * Called from handleMessage, so observers run on the handler's thread.
	 */
	@Override
	public void notifyObservers() {
		for (ILoadDataObersver observer : obersvers) {
			observer.loaded();
		}
	}

	/**
	 * Only the page loading runs on this thread; all work on the view lists is posted to the
	 * handler.
	 */
	private class LoadDataThread extends Thread {
		boolean isClearFileCache;

		public LoadDataThread(boolean isClearFileCache) {
			super();
			this.isClearFileCache = isClearFileCache;
		}

		@Override
		public void run() {
			isLoading = true;
			if (isClearFileCache) {
				PagePropertiesCache.getInstance().clearCache();
			}
			final List<PageInfo> pages = PageModel.loadAll();
			// The lists that the adapters read are cleared and filled on the handler's thread, not
			// while they read them.
			handler.post(new Runnable() {
				@Override
				public void run() {
					release();
					// A false result means cancelLoading was called during the build, so the
					// partly built views are cleared again.
					boolean isAchive = startLoadData(pages);
					isLoading = false;
					if (isAchive) {
						// Observers are notified through a second message, which is handled after
						// this runnable returns.
						handler.sendEmptyMessage(DATA_LOADED_MSG);
					} else {
						release();
					}
				}
			});
		}
	}

	public void notifyItemRename(Context context,
			ArrayList<String> pageNumberList, ArrayList<String> newTitles) {
	}

}
