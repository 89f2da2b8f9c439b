/*
 * Drives a notebook's page browser screen. It binds a draggable thumbnail grid and, when the
 * layout has a grid/list switch, an expandable list, and routes their clicks, long presses and the
 * mark-filter button into the shared BrowserModel and DragMode singletons. The editMode field
 * moves between none, select and drag, and each enter or exit method keeps the ActionModeHandler,
 * the filter button and the adapters' selection state in step with it. Adapters are built lazily
 * once the model has finished loading, and notifyDataSetChanged refreshes only the adapter of the
 * mode being shown. Opening a page goes through backToEditor or backToPageEdit, which may divert
 * to book maintenance instead.
 */
package com.lornevan.enote.notepad.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.logic.model.browser.DragMode;
import com.lornevan.enote.notepad.logic.model.browser.ILoadDataObersver;
import com.lornevan.enote.notepad.ui.ActionModeHandler;
import com.lornevan.enote.notepad.ui.adapter.BrowserGridAdapter;
import com.lornevan.enote.notepad.ui.adapter.BrowserListAdapter;
import com.lornevan.enote.notepad.umeng.UmengAgent;
import com.lornevan.enote.notepad.utils.DefineSdkConstant;
import com.lornevan.enote.notepad.utils.EncryptHelper;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.widget.DragableExpandListView;
import com.lornevan.enote.notepad.widget.DraggableGridView;

/**
 * Registered as a load observer so that loaded() can build or refresh the grid once BrowserModel
 * finishes loading; until then showPages only reveals the loading indicator.
 */
public class BrowserController implements ILoadDataObersver {

    /** 上次list模式下的 可见item的id号 */
    public static int yPosition;
    /** 上次list模式下的 可见item的顶部距离 */
    public static int topPosition = 0;

    /**
     * Both panels are looked up only when the layout has the mode switch and stay null otherwise,
     * so setGridAndListVisibility is reachable only through the switch listener.
     */
    private RelativeLayout mGridMode;
    private RelativeLayout mListMode;

    private Context context;
    private View rootView;
    private View loadingView;
    private DraggableGridView gridView;
    private DragableExpandListView listView;
    private ActionModeHandler actionModeHandler;
    private BrowserGridAdapter gridAdapter;
    private BrowserListAdapter listAdapter;
    /**
     * When set, drag is refused through isStartDragEnable, and the filter button switches to its
     * pressed drawables and blue text.
     */
    private boolean isFilterMarkMode;
    /**
     * Fallback page to return to when no grid item is selected; getPageNumber overwrites it and
     * clamps it to the range 1 to the current page count.
     */
    private int pageNumber;
    /**
     * Grid position of the last clicked or long-pressed item, or -1 for none; getPageNumber uses
     * it to pick the page to open.
     */
    private int selectedPosition = -1;
    /**
     * One-shot request consumed by update(), which then recounts pages and relabels the header
     * before clearing it.
     */
    private boolean isRequestFlush;
    private int editMode = ActionModeHandler.MODE_NONE;
    /**
     * Its isAnimation flag is what stops the grid's layout listener from restarting the opening
     * animation on every layout pass.
     */
    private PageAnimationController pageAnimationController;
    /** 当前的浏览模式 默认为缩略图模式 */
    protected boolean isGridBrowserMode = true;

    /**
     * 当前的浏览模式 目前分为两类： 1.只有缩略图类型 2.有缩略图和列表两种模式
     */
    private boolean isOnlyGridMode = true;

    /**
     * pageNumber is the page the caller was on, and getPageNumber falls back to it when nothing in
     * the grid has been selected.
     */
    public BrowserController(Context context, View rootView,
            ActionModeHandler actionModeHandler, int pageNumber) {
        this.context = context;
        this.rootView = rootView;
        this.actionModeHandler = actionModeHandler;
        this.pageNumber = pageNumber;

        bindViews();
        setPageNumbersLabel();

        pageAnimationController = new PageAnimationController(context);
    }

    /**
     * 初始化
     */
    private void bindViews() {
        // 绑定缩略图和列表模式的切换
        RadioGroup mSwitchBrowseMode = (RadioGroup) rootView
                .findViewById(R.id.switch_view_mode);
        // The presence of the switch_view_mode group alone decides the layout type, and
        // isOnlyGridMode then guards every later use of the list view, list adapter and panels.
        if (null == mSwitchBrowseMode) {
            // there is not find the tab bar, let's do the initialization of
            // only grid mode
            isOnlyGridMode = true;
        } else {
            isOnlyGridMode = false;
            // 注册单选切换监听器
            mSwitchBrowseMode.setOnCheckedChangeListener(mSwitchBrowseModer);
        }

        // 绑定可拖拽的grid视图
        gridView = (DraggableGridView) rootView.findViewById(R.id.thumb_content);
        // Every layout change of the grid reaches animationLaucher, which starts the page
        // animation only while the controller is not already animating.
        gridView.addOnLayoutChangeListener(animationLaucher);
        gridView.setBrowserController(this);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemLongClickListener(longClickListener);

        // The list view, its split line and the two panels are bound only here, so in grid-only
        // layouts listView, mListMode and mGridMode remain null.
        if (!isOnlyGridMode) {
            // 绑定可拖拽的列表视图
            listView = (DragableExpandListView) rootView
                    .findViewById(R.id.list_content);
            listView.setOnChildClickListener(mChildClickListener);
            listView.setOnGroupClickListener(mGroupClickListener);
            listView.setOnItemLongClickListener(mListLongClickListener);
            listView.setSpliteLineView(rootView
                    .findViewById(R.id.list_drag_splite_line));
            listView.setBrowserController(this);
            listView.setOnCollapseAndExpandListener();

            mListMode = (RelativeLayout) rootView
                    .findViewById(R.id.list_content_panel);
            mGridMode = (RelativeLayout) rootView
                    .findViewById(R.id.grid_content_panel);
        }

        // The filter button is used without a null check here and in several methods below, so
        // every browser layout must contain filter_mark.
        View mFilterMark = rootView.findViewById(R.id.filter_mark);
        mFilterMark.setOnClickListener(filterMarkListener);

        // 正在加载的数据
        loadingView = rootView.findViewById(R.id.loading_page_data);
    }

    /**
     * 根据浏览模式 动态调整按钮的选中状态
     */
    private void setBrowserModeChecked(boolean isGridBrowserModel) {
        // Because the buttons sit in the switch group, checking one can fire mSwitchBrowseModer,
        // which in turn swaps the visible grid and list panels.
        RadioButton gridRadioBtn = (RadioButton) rootView
                .findViewById(R.id.grid_mode);
        RadioButton listRadioBtn = (RadioButton) rootView
                .findViewById(R.id.list_mode);
        gridRadioBtn.setChecked(isGridBrowserModel);
        listRadioBtn.setChecked(!isGridBrowserModel);

    }

    /**
     * 设置grid视图中item的列数
     */
    public void setNumColumns(int col) {
        // Columns can be set before or after binding; with no grid bound the call is ignored.
        if (gridView == null) {
            return;
        }
        gridView.setNumColumns(col);
    }

    /**
     * 系统的添加动画效果
     */
    private void setupAnimation() {
        // Only attached children are scanned, so the animation starts only when the remembered
        // grid position is currently on screen; each child's tag holds its adapter position.
        int count = gridView.getChildCount();
        View childView = null;
        for (int i = 0; i < count; i++) {
            childView = gridView.getChildAt(i);
            if (childView.getTag() != null
                    && BrowserModel.getInstance().getGridViewPosition() == (Integer) childView
                            .getTag()) {
                // The start rectangle is the page image's bounds moved to screen coordinates; for
                // a 120x160 image at screen (40, 300) it becomes Rect(40, 300, 160, 460).
                final View pageImage = childView.findViewById(R.id.page_image);
                Rect startRect = new Rect(0, 0, pageImage.getWidth(),
                        pageImage.getHeight());
                int[] vlocation = new int[2];
                pageImage.getLocationOnScreen(vlocation);
                startRect.offset(vlocation[0], vlocation[1]);
                pageAnimationController.startAnimation(startRect);
                // Stops at the first matching child; if none matches, no animation starts.
                return;
            }
        }
    }

    private void setPageNumbersLabel()
    {
        TextView pageNumbers = (TextView) rootView
                .findViewById(R.id.page_numbers);
        String format = context.getText(R.string.page_numbers_format).toString();
        // The page count is recomputed from the book files on each call and stored in BookModel
        // before it is formatted into the label.
        BookModel.current().setPageCount(BookFilesManager.calcPageCount());
        pageNumbers.setText(String.format(format, GDef.getShowBookName(),
                BookModel.current().getPageCount()));

        // 設置默認笔记为普通手写笔记时的笔记名称
        String mName = DefineSdkConstant.normalNoteConfiguration.getNoteName();
        // When the normal-note name is empty or contains the default handwriting-note marker, the
        // label is redone with the no-name format and an empty name, keeping only the page count.
        if (mName.equals("") || mName.contains("手写笔记丨")) {
            pageNumbers
                    .setText(String.format(context
                            .getText(R.string.page_numbers_format_noname)
                            .toString(), "", BookModel.current().getPageCount()));
        }
    }

    /**
     * Called on every edit-mode change: it hides both mode radio buttons and re-evaluates the
     * filter button, which shows only in MODE_NONE with marked pages.
     */
    private void setBrowserMode()
    {
        RadioButton grid = (RadioButton) rootView.findViewById(R.id.grid_mode);
        RadioButton list = (RadioButton) rootView.findViewById(R.id.list_mode);
        grid.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        setFilterButtonVisibility();
    }

    /**
     * 进入选择模式
     */
    public void enterSelectMode()
    {
        // editMode takes the handler's action-mode flags: MODE_NONE while browsing, MODE_DRAG
        // while dragging, MODE_SELECT while selecting.
        editMode = ActionModeHandler.MODE_SELECT;
        // editMode is assigned first so that setFilterButtonVisibility already sees the select
        // mode and hides the filter button.
        setBrowserMode();

        // Only the first call starts the action mode and clears the selection; repeated calls,
        // such as one per long press, keep the pages already selected.
        if (!actionModeHandler.inActionMode())
        {
            // 清空选择的pages
            BrowserModel.getInstance().clearSelectedPages();
            // 设置过滤按钮不可用
            enableFilterMark(false);
            actionModeHandler.startActionMode(ActionModeHandler.MODE_SELECT);
            // gridAdapter must already exist, which is why selectAllPages and cancelSelectAllPages
            // call showPages before entering select mode.
            gridAdapter.setSelectionMode(true);
            if (!isOnlyGridMode && listAdapter != null) {
                // 设置可选check box显示
                listAdapter.setCheckBoxStatus(true);
                // 刷新显示
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * With flag true the adapters leave selection display and selectedPosition is reset; with
     * false only the model's selection is cleared and the action mode ended.
     */
    public void exitSelectMode(boolean flag)
    {
        editMode = ActionModeHandler.MODE_NONE;
        setBrowserMode();
        if (flag && gridAdapter != null)
        {
            gridAdapter.setSelectionMode(false);
            // reset check box
            if (listAdapter != null)
                listAdapter.setCheckBoxStatus(false);
            notifyDataSetChanged();
        }
        // and now clear all selected pages
        BrowserModel.getInstance().clearSelectedPages();

        // The action mode is finished only if it was started for selection, so a drag action mode
        // survives this call.
        if (actionModeHandler.getActionModeFlag() == ActionModeHandler.MODE_SELECT)
        {
            enableFilterMark(true);
            actionModeHandler.finishActionMode();
        }
        if (flag)
            selectedPosition = -1;
    }

    /**
     * Dragging is refused while the mark filter is on.
     */
    public boolean isStartDragEnable()
    {
        return !isFilterMarkMode;
    }

    public boolean isDragMode()
    {
        return editMode == ActionModeHandler.MODE_DRAG;
    }

    public void enterDragMode()
    {
        // editMode is set before setBrowserMode so the filter button is hidden for the drag.
        editMode = ActionModeHandler.MODE_DRAG;
        setBrowserMode();

        actionModeHandler.setActionModeFlag(-1);
        // As in enterSelectMode, the filter, checkboxes and drag action mode are set up only if no
        // action mode is running; the menu starts with a count of 0.
        if (!actionModeHandler.inActionMode())
        {
            enableFilterMark(false);
            if (listAdapter != null)
            {
                // restore the check box display status
                listAdapter.setCheckBoxStatus(false);
                // refresh the display view
                listAdapter.notifyDataSetChanged();
            }

            actionModeHandler.startActionMode(ActionModeHandler.MODE_DRAG);
            actionModeHandler.changeMenuMode(0, isFilterMarkMode);
        }
    }

    // 取消拖拽
    public void cancelDrag()
    {
        // Both views are asked whether a drag changed their data before their cancelDrag calls
        // run, and only then is DragMode told to adjust the model data.
        boolean gd = gridView.isDataChanged();
        boolean ld = listView != null && listView.isDataChanged();

        if (gd || ld)
        {
            DragMode.getInstance().adjustData();
        }

        gridView.cancelDrag();
        if (listView != null)
            listView.cancelDrag();
        // Leaving drag mode before refreshing lets the adapters redraw in MODE_NONE.
        exitDragMode();
        notifyDataSetChanged();
    }

    /**
     * Mirror of enterDragMode: checkboxes are hidden, and the filter button and action mode are
     * restored only if the handler is still in drag mode.
     */
    private void exitDragMode()
    {
        editMode = ActionModeHandler.MODE_NONE;
        setBrowserMode();
        // hide check box display status
        if (listAdapter != null)
            listAdapter.setCheckBoxStatus(false);

        if (actionModeHandler.getActionModeFlag() == ActionModeHandler.MODE_DRAG)
        {
            enableFilterMark(true);
            actionModeHandler.finishActionMode();
        }

        // Clearing the selection means a later getPageNumber falls back to the stored pageNumber.
        selectedPosition = -1;
    }

    /**
     * 由于点击展开 的处理
     * 
     * @param pageInfo
     *            item选中的页页
     * @param position
     *            滚动到item位置
     * @param fold
     */
    public void foldGridGroup(PageInfo pageInfo, int position, boolean fold)
    {
        // Expanding or collapsing grid groups is ignored while dragging or selecting; otherwise
        // the model's expanded set is updated first and the grid group data rebuilt at the tapped
        // position.
        if (ActionModeHandler.MODE_DRAG == getEditMode()
                || ActionModeHandler.MODE_SELECT == getEditMode())
            return;

        int pageNumber = pageInfo.getPageNumber();
        String name = pageInfo.getPageTitle();

        BrowserModel.getInstance().adjustExpandedNumbers(fold, pageNumber);
        BrowserModel.getInstance().buildGridGroupData(position, name,
                pageNumber, fold);
        notifyDataSetChanged();
    }

    /**
     * 显示所有页
     */
    public void showPages() {
        // While the model is loading only the indicator is shown; loaded() calls showGridView
        // later, which hides it again.
        if (BrowserModel.getInstance().isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            showGridView();
            if (!isOnlyGridMode) {
                showListView();
                // The radio state is synced after both views exist, so a panel swap triggered by
                // it finds its adapter ready.
                setBrowserModeChecked(isGridBrowserMode);
            }
        }
    }

    private void showGridView() {
        // The adapter is created once and reused; later calls only refresh whichever adapter the
        // current mode uses.
        if (gridAdapter == null) {
            gridAdapter = new BrowserGridAdapter(context, this);
            gridView.setAdapter(gridAdapter);
        } else {
            notifyDataSetChanged();
        }
        // Restores the scroll position the model remembers for the grid.
        gridView.setSelection(BrowserModel.getInstance().getGridViewPosition());
        setFilterButtonVisibility();
        loadingView.setVisibility(View.GONE);
    }

    private void showListView() {
        if (listAdapter == null) {
            listAdapter = new BrowserListAdapter(context);
            listView.setAdapter(listAdapter);
        } else {
            notifyDataSetChanged();
        }
        // The model's list position is applied first, then overridden by the static yPosition
        // unless it is -1; since it starts at 0, the list goes to the top until a position is
        // recorded.
        listView.setSelection(BrowserModel.getInstance().getListViewPosition());
        setFilterButtonVisibility();

        // update to recorder position
        if (-1 != yPosition) {
            listView.setSelection(yPosition);
            listView.setTop(topPosition);
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Stores the first visible position into the shared static fields; topPosition changes only
     * when a child exists at that index.
     */
    public void getListPosition() {
        if (null != listView) {
            yPosition = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(yPosition);
            if (v != null) {
                topPosition = v.getTop();
            }
        }
    }

    /**
     * 记录list模式下的可见位置
     * 
     * @param position
     */
    public void setListPosition(int position) {
        // Passing -1 makes showListView keep the model's own list position.
        yPosition = position;
        return;
    }

    /**
     * 选中所有图标
     */
    public void selectAllPages()
    {
        // showPages and enterSelectMode run first so the adapters exist and the select action mode
        // is open before items are marked.
        showPages();
        enterSelectMode();

        BrowserModel model = BrowserModel.getInstance();
        if (model.getCount() > 0)
        {
            int gridcount;
            // The loop runs over the model's full count but selects only indices below the grid
            // count, read again on each pass; with 12 items and 8 grid items, positions 0 to 7 are
            // selected.
            for (int i = 0; i < model.getCount(); i++)
            {
                gridcount = model.getGridCount();
                if (i < gridcount) // 在缩略图列表中
                {
                    PageInfo info = model.getGridItem(i);
                    model.selectPageFromGrid(info.getPageNumber(), i, true);
                }
            }

            // updateSelectedCount leaves select mode again if nothing ended up selected, for
            // example when the grid is empty.
            updateSelectedCount();
            notifyDataSetChanged();
        }
    }

    /**
     * 取消选中所有图标
     */
    public void cancelSelectAllPages()
    {
        // Same setup as selectAllPages, unselecting each grid item instead; if the selection ends
        // empty, updateSelectedCount ends select mode.
        showPages();
        enterSelectMode();

        BrowserModel model = BrowserModel.getInstance();
        if (model.getCount() > 0)
        {
            int gridcount;
            for (int i = 0; i < model.getCount(); i++)
            {
                gridcount = model.getGridCount();
                if (i < gridcount) // 在缩略图列表中
                {
                    PageInfo info = model.getGridItem(i);
                    model.cancelSelectPageFromGrid(info.getPageNumber(), i);
                }
            }

            updateSelectedCount();
            notifyDataSetChanged();
        }
    }

    /**
     * A fresh adapter drops any checkbox display state held by the old one.
     */
    protected void resetListAdapter() {
        listAdapter = new BrowserListAdapter(context);
        listView.setAdapter(listAdapter);
    }

    /**
     * 刷新列表
     */
    public void update()
    {

        // Any selection and drag data in the shared models are discarded before the mode flags are
        // looked at.
        BrowserModel.getInstance().clearSelectedPages();
        DragMode.getInstance().cleaerDragData();

        // The header relabel and page recount happen only when setRequestFlush(true) was called
        // since the last update.
        if (isRequestFlush)
        {
            setPageNumbersLabel();
            if(BrowserModel.getInstance().isLoading()) loadingView.setVisibility(View.VISIBLE);
            isRequestFlush = false;
        }

        if (isDragMode())
        {

            // The grid is re-enabled here because it may have been disabled through setGridEnabled
            // during the drag.
            exitDragMode();
            setGridEnabled(true);
        }

        if (editMode == ActionModeHandler.MODE_SELECT)
        {
            exitSelectMode(true);
        }

        selectedPosition = -1;
    }

    /**
     * A count below 1 ends select mode, but the count is still passed on to the menu afterwards.
     */
    public void updateSelectedCount()
    {
        int count = BrowserModel.getInstance().getSelectedPages().size();
        if (count < 1)
            exitSelectMode(true);
        changMenuMode(count);

    }

    /**
     * Both the count and the filter state are given to the handler, which picks the menu to show.
     */
    public void changMenuMode(int count)
    {
        actionModeHandler.setSelectCount(count);
        actionModeHandler.changeMenuMode(count, isFilterMarkMode);
    }

    /**
     * Only the adapter of the current mode is refreshed; the other one is refreshed when the
     * switch brings it back through showGridView or showListView.
     */
    public void notifyDataSetChanged()
    {
        if (isGridBrowserMode) {
            if (gridAdapter == null) {
                return;
            }
            gridAdapter.notifyDataSetChanged();
        } else {
            if (isOnlyGridMode){
                return;
            }
            if (listAdapter == null){
                return;
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The grid's adapter is detached before the adapter is destroyed so the view no longer calls
     * into it.
     */
    public void onDestroy()
    {
        gridView.setAdapter(null);
        if (gridAdapter != null)
            gridAdapter.destroy();
    }

    public void setRequestFlush(boolean flush)
    {
        isRequestFlush = flush;
    }

    /**
     * Unlike a tap on the button, this only sets the flag and the button's look and does not
     * rebuild the model's data.
     */
    public void setFilterMarkMode(boolean flag)
    {
        isFilterMarkMode = flag;
        Button mFilterMark = (Button) rootView.findViewById(R.id.filter_mark);
        setMarkButtonBackground(mFilterMark);
    }

    /**
     * Fires on every grid layout change, but the controller's animation flag limits it to one
     * animation start until that flag is cleared again.
     */
    private View.OnLayoutChangeListener animationLaucher = new View.OnLayoutChangeListener()
    {
        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            if (pageAnimationController.isAnimation())
            {
                return;
            }
            pageAnimationController.setAnimation(true);
            setupAnimation();

        }
    };

    // 单元格单击
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id)
        {
            BrowserModel model = BrowserModel.getInstance();
            PageInfo gridItem = model.getGridItem(position);
            // The position is recorded before the mode check so that getPageNumber sees it when
            // the editor is opened.
            selectedPosition = position;

            // In select mode a tap changes the item's selection; in drag mode taps are ignored.
            if (editMode == ActionModeHandler.MODE_SELECT)
            {
                model.selectPageFromGrid(gridItem.getPageNumber(), position,
                        false);
                updateSelectedCount();
                notifyDataSetChanged();
            }
            else if (editMode == ActionModeHandler.MODE_DRAG)
            {
                return;
            }
            else
            {
                int[] location = getItemViewXY(view);
                // A plain page, or a group subject whose group is already expanded, opens the
                // editor; a collapsed group subject is passed to foldGridGroup with fold false
                // instead.
                if (!gridItem.isGroupSubject())
                {
                    backToEditor(location, gridItem.getPagePath(), true);
                }
                else if (model.gridIsExpanded(gridItem.getPageNumber()))
                {
                    backToEditor(location, gridItem.getPagePath(), true);
                }
                else
                {
                    foldGridGroup(gridItem, position, false);
                }
            }
        }

    };

    private RadioGroup.OnCheckedChangeListener mSwitchBrowseModer = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Any id other than the two mode buttons is treated as list mode.
            if (checkedId == R.id.grid_mode)
            {
                // 缩略图浏览模式
                isGridBrowserMode = true;
            }
            else if (checkedId == R.id.list_mode)
            {
                // 列表浏览模式
                isGridBrowserMode = false;
            }
            else
            {
                // default is false
                isGridBrowserMode = false;
            }

            changBrowserMode(isGridBrowserMode);
        }
    };

    // 单元格长按 多页选中
    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id)
        {
            // The position is stored and handed to the grid's delayed message before the drag
            // check, so a long press in drag mode is still recorded.
            selectedPosition = position;
            gridView.sendMsgDelayed(selectedPosition);
            if (ActionModeHandler.MODE_DRAG == editMode)
                return true;

            enterSelectMode();
            BrowserModel model = BrowserModel.getInstance();
            // The static drag count is reset with each new long-press selection.
            BrowserModel.mdragcount = 0;
            int pageNumber = model.getGridItem(position).getPageNumber();
            // The long-pressed page becomes the first selected page once select mode has been
            // entered.
            model.selectPageFromGrid(pageNumber, position, false);

            updateSelectedCount();
            notifyDataSetChanged();
            UmengAgent.onEvent(context, "notepad_thumb_mode_long_press");
            return true;
        }
    };

    /** list模式下子项的点击事件 */
    private ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener()
    {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                int groupPosition, int childPosition, long id)
        {
            PageInfo mListItem = BrowserModel.getInstance().getListChildItem(
                    groupPosition, childPosition);

            // In select mode the child's selection changes; returning false in every branch leaves
            // default click handling to the list.
            if (editMode == ActionModeHandler.MODE_SELECT)
            {
                listAdapter.setCheckBoxStatus(true);
                BrowserModel.getInstance().selectPageFromList(groupPosition,
                        childPosition, mListItem);
                updateSelectedCount();
                notifyDataSetChanged();
            }
            else if (editMode == ActionModeHandler.MODE_DRAG)
            {
                return false;
            }
            else
            {
                backToPageEdit((Activity) context, mListItem);
            }
            return false;
        }

    };

    /** list模式下主项的点击事件 */
    private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener()
    {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                int groupPosition, long id)
        {
            // Returns true in all modes, consuming the click so the list never toggles groups
            // itself; group subjects are opened or closed through foldListGroup.
            PageInfo mListItem = BrowserModel.getInstance().getListGroupItem(
                    groupPosition);

            if (editMode == ActionModeHandler.MODE_SELECT)
            {
                listAdapter.setCheckBoxStatus(true);
                BrowserModel.getInstance().selectPageFromList(groupPosition,
                        -1, mListItem);
                updateSelectedCount();
                notifyDataSetChanged();
            }
            else if (editMode == ActionModeHandler.MODE_DRAG)
            {
                return true;
            }
            else
            {
                if (!mListItem.isGroupSubject())
                {
                    backToPageEdit((Activity) context, mListItem);
                }
                else
                {
                    foldListGroup(groupPosition);

                }
            }
            return true;
        }
    };

    /** list模式下的长按事件 启动多选 */
    private AdapterView.OnItemLongClickListener mListLongClickListener = new AdapterView.OnItemLongClickListener()
    {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id)
        {
            // A long press first collapses any expanded groups and stops there, so only a long
            // press on a fully collapsed list goes on to selection or drag.
            if (foldAllListGroup())
            {
                return true;
            }

            // In select mode the flat list position is treated as a group index; if any page is
            // selected afterwards, the long press ends here.
            if (ActionModeHandler.MODE_SELECT == getEditMode())
            {
                PageInfo mListItem1 = BrowserModel.getInstance()
                        .getListGroupItem(position);
                listAdapter.setCheckBoxStatus(true);
                BrowserModel.getInstance().selectPageFromList(position, -1,
                        mListItem1);
                updateSelectedCount();
                notifyDataSetChanged();
                if (BrowserModel.getInstance().getSelectedPages().size() > 0)
                    return true;
            }
            // The list's delayed message is sent before the drag check, as in the grid's
            // long-press handler.
            listView.sendMsgDelayed();

            if (ActionModeHandler.MODE_DRAG == getEditMode())
                return true;

            enterSelectMode();
            // The adapter tags each row with its group and child index; a child index of -1 marks
            // a group row, whose group item is selected instead.
            int groupPositon = (Integer) view
                    .getTag(R.id.list_group_key);
            int child = (Integer) view
                    .getTag(R.id.list_child_key);

            PageInfo mListItem = (-1 == child) ? (BrowserModel.getInstance()
                    .getListGroupItem(groupPositon)) : (BrowserModel
                    .getInstance().getListChildItem(groupPositon, child));
            BrowserModel.getInstance().selectPageFromList(groupPositon, child,
                    mListItem);
            updateSelectedCount();
            notifyDataSetChanged();
            return true;
        }
    };

    /**
     * Expanded groups are cleared and the page number resolved before the password check, so the
     * maintenance path also resets the expanded state.
     */
    public void backToEditor(int[] location, String pagePath,
            boolean isCheckOut)
    {
        BrowserModel.getInstance().clearExpandedNumbers();
        int pNumber = getPageNumber(isCheckOut);

        // When the page requires password repair, the editor is told to close by broadcast and
        // book maintenance is opened for the current book path instead of the page.
        if (EncryptHelper.isRequestRepairPassword(pNumber))
        {
            // 通知结束当前编辑界面，然后进入笔记本维护
            Intent finishItent = new Intent("com.lornevan.enote.action.EDIT_EXIT");
            context.sendBroadcast(finishItent);
            PageUtils.startBookMaintain((Activity) context, GDef.getBookPath()
                    .getPath());
            return;
        }

        PageUtils.backToPageEdit((Activity) context, pNumber, location,
                pagePath);
    }

    /**
     * The mark count is shown only while browsing and when marks exist; INVISIBLE rather than GONE
     * keeps the button's space in the layout.
     */
    private void setFilterButtonVisibility()
    {
        Button mFilterMark = (Button) rootView.findViewById(R.id.filter_mark);
        // The same blue and white that setMarkButtonBackground uses for the on and off filter
        // states.
        int color = Color.rgb(93, 162, 202);
        int white = Color.rgb(255, 255, 255);
        mFilterMark.setTextColor(isFilterMarkMode ? color : white);

        BrowserModel model = BrowserModel.getInstance();
        boolean flag = editMode == ActionModeHandler.MODE_NONE;
        if (model.getMarkCount() > 0 && flag)
        {
            mFilterMark.setText(String.valueOf(model.getMarkCount()));
            mFilterMark.setVisibility(View.VISIBLE);
        }
        else
        {
            mFilterMark.setVisibility(View.INVISIBLE);
        }
    }

    private void enableFilterMark(boolean enabled)
    {
        View mFilterMark = rootView.findViewById(R.id.filter_mark);
        mFilterMark.setEnabled(enabled);
    }

    /**
     * 设置GridView的enable状态 flag == false不可点击
     * 
     * @param flag
     *            启用禁用标签
     */
    public void setGridEnabled(boolean flag)
    {
        // update() calls this with true after leaving drag mode.
        gridView.setEnabled(flag);
    }

    private View.OnClickListener filterMarkListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Button mFilterMark = (Button) v;
            // The flag is flipped before the button restyle and model rebuild, so both use the new
            // state; expanded groups are cleared first.
            isFilterMarkMode = !isFilterMarkMode;
            setMarkButtonBackground(mFilterMark);
            BrowserModel model = BrowserModel.getInstance();
            model.clearExpandedNumbers();
            model.reBuildData(isFilterMarkMode, 1);
            notifyDataSetChanged();
        }

    };

    /**
     * 获取是否是过滤器模式 true 打开 false 关闭
     * 
     * @return 是否是过滤器模式
     */
    public boolean isFilterMarkMode()
    {
        return isFilterMarkMode;
    }

    public int getEditMode()
    {
        return editMode;
    }

    public void setSelectedPosition(int selectedPos)
    {
        this.selectedPosition = selectedPos;
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    /**
     * 专用函数，不要改动。
     * 
     * @param flag
     *            执行点击/长按调用true，强制返回首页调用false
     * @return 通过选中的pages来调用方法 或者 是保存的编辑页
     */
    public int getPageNumber(boolean flag)
    {
        // With a grid item selected and flag true, the number is the item's page number minus the
        // selection size, made positive; page 10 with 2 selected pages gives 8.
        if (-1 != selectedPosition && flag)
        {
            BrowserModel model = BrowserModel.getInstance();
            PageInfo info = model.getGridItem(selectedPosition);
            int base = info.getPageNumber();
            pageNumber = Math.abs(base - model.getSelectedPages().size());
        }

        // The result is clamped to the page count on disk and to at least 1, and stays in the
        // field for later calls; with 5 pages, 8 becomes 5.
        int mMaxCount = BookFilesManager.calcPageCount();
        if (mMaxCount < pageNumber)
            pageNumber = mMaxCount;
        if (pageNumber < 1)
            pageNumber = 1;
        return pageNumber;
    }

    private void setMarkButtonBackground(Button mFilterMark)
    {
        // Icon, text color and background all switch together on isFilterMarkMode.
        mFilterMark.setCompoundDrawablesWithIntrinsicBounds(
                isFilterMarkMode ? R.drawable.filter_mark_press
                        : R.drawable.filter_mark_normal, 0, 0, 0);
        mFilterMark.setTextColor(isFilterMarkMode ? Color.rgb(93, 162, 202)
                : Color.rgb(255, 255, 255));
        mFilterMark.setBackgroundResource(isFilterMarkMode ? R.drawable.btn_filter_mark_press
                : R.drawable.btn_filter_mark_normal);
    }

    /**
     * 改变缩略图和列表模式的浏览状态
     * 
     * @param isGridBrowserMode
     * 
     */
    private void changBrowserMode(boolean isGridBrowserMode) {
        // Only the panels' visibility changes; edit mode and selection are kept.
        setGridAndListVisibility(isGridBrowserMode);
    }

    /**
     * 动态设置缩略图和列表Layout的显示状态
     * 
     * @param isShowGridLayout
     *            是否显示gridLayout
     */
    private void setGridAndListVisibility(boolean isShowGridLayout) {
        // A panel is refreshed through showGridView or showListView only when it was hidden, right
        // before being made visible.
        if (isShowGridLayout) {
            // 显示缩略图的gridview
            if (mGridMode.getVisibility() == View.GONE) {
                // 参见show
                showGridView();
                mGridMode.setVisibility(View.VISIBLE);
            }
            if (mListMode.getVisibility() == View.VISIBLE) {
                mListMode.setVisibility(View.GONE);
            }
        } else {
            // 显示列表
            if (mListMode.getVisibility() == View.GONE) {
                // 参见show
                showListView();
                mListMode.setVisibility(View.VISIBLE);
            }
            if (mGridMode.getVisibility() == View.VISIBLE) {
                mGridMode.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 获取item对象的位置
     * 
     * @param view
     *            item的view
     * @return 返回view相对于屏幕的<code>x<code>与<code>y<code>的值,长 宽
     */
    private int[] getItemViewXY(View view) {
        // The first two slots are filled by getLocationOnScreen, and width and height are appended
        // as slots 2 and 3.
        View imageView = view.findViewById(R.id.page_image);
        int[] mCoordinate = new int[4];
        imageView.getLocationOnScreen(mCoordinate);
        mCoordinate[2] = imageView.getWidth();
        mCoordinate[3] = imageView.getHeight();
        return mCoordinate;
    }

    /**
     * 进入列表模式下的编辑界面
     * 
     * @param act
     *            browser 的activity对象
     * @param mListItem
     *            列表模式下的项
     */
    protected void backToPageEdit(Activity act, PageInfo mListItem) {
        // No screen location is passed, unlike grid taps, which pass the thumbnail's bounds from
        // getItemViewXY.
        PageUtils.backToPageEdit(act, mListItem.getPageNumber(), null,
                mListItem.getPagePath());
    }

    /**
     * List模式 展开或者折叠主项的点击事件
     * 
     * @param position
     *            主项点击的位置
     */
    public void foldListGroup(int position) {
        // Toggles the group's expansion, because onGroupClick consumes the click and the list does
        // not do it itself.
        if (listView.isGroupExpanded(position)) {
            listView.collapseGroup(position);
        } else {
            listView.expandGroup(position);
        }
    }

    /**
     * 若有展开项，则合并全部的展开项
     * 
     * @return 展开项存在返回true，否则false
     */
    public boolean foldAllListGroup() {
        boolean collapsed = false;
        // Walks every group the model reports and collapses the expanded ones, returning true if
        // at least one was collapsed.
        int count = BrowserModel.getInstance().getListGroupCount();
        for (int i = 0; i < count; i++) {
            if (listView.isGroupExpanded(i)) {
                listView.collapseGroup(i);
                collapsed = true;
            }
        }
        return collapsed;
    }

    @Override
    public void loaded() {
        // Only the grid is built here; the list adapter is created when showPages or the mode
        // switch shows the list.
        showGridView();
    }

}
