/*
 * Lets the user pick a target notebook for the selected pages and sends the move request as an
 * intent. onCreate wires the buttons and starts a background thread that loads all books and
 * fences, groups the books by fence into notepadsName, sorts each group, and posts a message so
 * the handler builds the expandable list on the main thread. Tapping a child records groupPosition
 * and childPosition and enables confirm; confirm then collects the selected page paths from
 * BrowserModel and starts the MOVE_PAGE action within this app's package. Dismissing sets
 * isLoadBookCancle, which the loader checks to stop early.
 */
package com.lornevan.enote.notepad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.editor.PaperResourceHandler;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.been.BookInfo;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.ui.adapter.MovePageListAdapter;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.lornevan.enote.notepad.widget.ENoteToast;
import com.elnovex.enote.fence.FenceManager;
import com.elnovex.enote.shared.utils.other.PinyinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MovePageDialog extends Dialog {

	/**
	 * Value getSortType returns when no name-sort flag file exists; it selects the time
	 * comparator.
	 */
	private static final int DEFAULT_SORT_TYPE = 1;
	private static final int LOAD_BOOKINFO_FINISHED_MSG = 1000;
	public static final String KEY_DUPLICATE = "key_move_duplicate";
	public static final String KEY_DATA = "key_move_data";
	public static final String KEY_TARGET_BOOK_NAME = "key_move_target_book_name";
	private Context context;

	private ExpandableListView listView;
	private MovePageListAdapter adapter;
	private View processView;

	private List<String> fenceName;
	/**
	 * One list per fence, in the same order as fenceName, filled by the loader thread before the
	 * adapter is built.
	 */
	private List<List<BookAttrs>> notepadsName = new ArrayList<List<BookAttrs>>();
	/**
	 * -1 means no notebook has been picked; movePage refuses to proceed while either position is
	 * still -1.
	 */
	private int groupPosition = -1;
	private int childPosition = -1;
	/**
	 * Follows the duplicate checkbox and is sent as KEY_DUPLICATE; it is true until the checkbox
	 * changes.
	 */
	private boolean isMoveDuplicate = true;
	/**
	 * Set on dismiss and polled by the loader thread so a closed dialog never builds its list.
	 */
	private boolean isLoadBookCancle;

	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// groups stay expanded
			return true;
		}
	};

	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Remembers the picked notebook for movePage, enables confirm and redraws the list;
			// returning false leaves the click to default handling.
			MovePageDialog.this.groupPosition = groupPosition;
			MovePageDialog.this.childPosition = childPosition;
			setFunctionEnable(true);
			adapter.notifyDataSetChanged();
			return false;
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.move_page_cancel) {
				dismiss();
			} else if (id == R.id.move_page_confirm) {
				movePage(groupPosition, childPosition);
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			isMoveDuplicate = isChecked;
		}
	};

	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			isLoadBookCancle = true;
		}
	};

	/**
	 * Orders by compareByName: Hanzi names after the others, and Hanzi names among themselves by
	 * pinyin.
	 */
	private Comparator<BookAttrs> comparatorByName = new Comparator<BookAttrs>() {
		@Override
		public int compare(BookAttrs bookAttrs1, BookAttrs bookAttrs2) {
			return compareByName(bookAttrs1.bookName, bookAttrs2.bookName);
		}
	};

	private Comparator<BookAttrs> comparatorByTime = new Comparator<BookAttrs>() {

		@Override
		public int compare(BookAttrs bookAttrs1, BookAttrs bookAttrs2) {
			// Both dates are parsed with the same pattern that prepareNotepadsData uses when it
			// fills in a missing date.
			Date date1 = StringUtils.stringToDate(
					"yyyy-MM-dd HH:mm:ss",
					bookAttrs1.modifyDate);
			Date date2 = StringUtils.stringToDate(
					"yyyy-MM-dd HH:mm:ss",
					bookAttrs2.modifyDate);
			// Newer books sort first. Equal times compare as equal.
			long time1 = date1.getTime();
			long time2 = date2.getTime();
			// Example: time1 = 100 and time2 = 200 give 1, so the book modified at 200 sorts
			// ahead.
			return (time1 < time2) ? 1 : ((time1 == time2) ? 0 : -1);
		}
	};

	/**
	 * Row data for one notebook; modifyDate is kept as text and parsed by comparatorByTime.
	 */
	public class BookAttrs {
		public String bookName;
		public int imageId;
		public boolean isEncrypted;
		public String modifyDate;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public int getChildPosition() {
		return childPosition;
	}

	public MovePageDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.move_page_dialog);
		setTitle(R.string.move_page_title);
		// Registered before loading starts, so any dismissal, from the cancel button or from
		// movePage, stops the loader.
		setOnDismissListener(dismissListener);

		bindView();
		// Loading runs off the main thread; listView and adapter stay null until the handler's
		// message arrives.
		loadBookInfoData();
	}

	private void setFunctionEnable(boolean enable) {
		Button confirm = (Button) findViewById(R.id.move_page_confirm);
		confirm.setEnabled(enable);
	}

	private void bindView() {
		findViewById(R.id.move_page_cancel).setOnClickListener(clickListener);
		Button confirm = (Button) findViewById(R.id.move_page_confirm);
		confirm.setOnClickListener(clickListener);
		// Confirm starts disabled and only a child click enables it.
		confirm.setEnabled(false);
		((CheckBox) findViewById(R.id.check_move_duplicate))
				.setOnCheckedChangeListener(checkedChangeListener);
		processView = findViewById(R.id.load_bookinfo_progress);
	}

	/**
	 * Runs on the main thread from the handler; every group is expanded so all notebooks show at
	 * once.
	 */
	private void setTargetBookList() {
		listView = (ExpandableListView) findViewById(R.id.book_list);
		listView.setOnChildClickListener(childClickListener);
		listView.setOnGroupClickListener(groupClickListener);
		adapter = new MovePageListAdapter(context, fenceName, notepadsName,
				this);
		listView.setAdapter(adapter);

		int groupSize = fenceName == null ? 0 : fenceName.size();
		for (int i = 0; i < groupSize; i++) {
			listView.expandGroup(i);
		}
	}

	private void movePage(int groupPosition, int childPosition) {
		if (-1 != groupPosition && -1 != childPosition) {
			// setPackage limits the target of startActivity to this app's own package.
			Intent intent = new Intent("lornevan.intent.action.MOVE_PAGE");
			intent.setPackage(context.getPackageName());
			intent.putExtra(KEY_DUPLICATE, isMoveDuplicate);

			BookAttrs attrs = adapter.getChild(groupPosition, childPosition);
			String bookName = attrs.bookName;
			intent.putExtra(KEY_TARGET_BOOK_NAME, bookName);

			BrowserModel bookBrowserModel = BrowserModel.getInstance();

			// Each selected page number is the key into getSelectedPages, so paths follow the
			// order of getSelectPagesNumbers.
			Integer[] selectPages = bookBrowserModel.getSelectPagesNumbers();
			ArrayList<String> paths = new ArrayList<String>();

			for (Integer page : selectPages) {
				PageInfo pageInfo = bookBrowserModel.getSelectedPages().get(
						page);
				String pagePath = pageInfo.getPagePath();
				paths.add(pagePath);
			}
			intent.putStringArrayListExtra(KEY_DATA, paths);
			intent.putExtra("password",
					GDef.getPassword());

			context.startActivity(intent);
			// Dismissing also sets isLoadBookCancle, but loading has already finished by the time
			// confirm can be enabled.
			dismiss();
		} else {
			ENoteToast.show(context, R.string.move_page_target_null);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the dialog, normally
	 * the main thread, so handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_BOOKINFO_FINISHED_MSG:
				setTargetBookList();
				listView.setVisibility(View.VISIBLE);
				processView.setVisibility(View.GONE);
				break;
			}
		};
	};

	/**
	 * Reloads fences and inserts the default fence's display name at index 0, so group 0 is the
	 * default fence, which prepareNotepadsData looks up with a null name.
	 */
	private void prepareFenceData() {
		FenceManager fm = FenceManager.getInstance();
		fm.reload();
		fenceName = fm.listFences();
		String defaultFenceName = GDef.getResources().getText(
				R.string.fence_default_name).toString();
		fenceName.add(0, defaultFenceName);
	}

	/**
	 * For each fence, keeps the books whose names that fence lists and sorts them; an early return
	 * on cancel leaves notepadsName partly filled, but the handler is then never told to show it.
	 */
	private void prepareNotepadsData(List<BookInfo> bookInfos,
			List<String> fenceNames) {
		FenceManager fm = FenceManager.getInstance();
		fm.reload();
		for (int i = 0; i < fenceNames.size(); i++) {
			// group 0 is the default fence, listed with a null name
			List<String> bookNames = fm.listNotepads(i == 0 ? null : fenceNames
					.get(i));
			List<BookAttrs> tmp = new ArrayList<BookAttrs>();
			for (BookInfo book : bookInfos) {
				if (isLoadBookCancle) {
					return;
				}

				if (bookNames != null && bookNames.contains(book.getName())) {
					BookAttrs attrs = new BookAttrs();
					attrs.bookName = book.getName();
					attrs.imageId = PaperResourceHandler.getCoverId(book
							.getCoverIndex());
					attrs.isEncrypted = book.isEncrypted();
					String modifyDate = book.getModifyDate();
					// A book without a modify date gets the current time as text, so
					// comparatorByTime has a string to parse and such books sort as newest.
					if (StringUtils.isEmpty(modifyDate)) {
						modifyDate = StringUtils.dateToString(
								"yyyy-MM-dd HH:mm:ss",
								new Date());
					}
					attrs.modifyDate = modifyDate;
					tmp.add(attrs);
				}
			}
			// getSortType returning DEFAULT_SORT_TYPE (1) picks time order; 0 picks name order.
			Collections.sort(tmp, getSortType() == DEFAULT_SORT_TYPE ? comparatorByTime
					: comparatorByName);
			notepadsName.add(tmp);
		}
	}

	/**
	 * Order matters: fenceName must be filled before prepareNotepadsData walks it, and the finish
	 * message is sent only if nothing cancelled along the way.
	 */
	private void loadBookInfoData() {
		new Thread() {
			@Override
			public void run() {
				List<BookInfo> bookInfos = BookModel.loadBookInfos();
				prepareFenceData();
				if (isLoadBookCancle) {
					return;
				}
				prepareNotepadsData(bookInfos, fenceName);
				if (isLoadBookCancle) {
					return;
				}
				handler.sendEmptyMessage(LOAD_BOOKINFO_FINISHED_MSG);
			}
		}.start();
	}

	// a "0" flag file selects sorting by name, otherwise by time
	private int getSortType() {
		File sortNameFlag = new File(PathDef.BOOK_SORT_FILE, "0");
		return sortNameFlag.exists() ? 0 : 1;
	}

	/**
	 * Example: if isHanzi is false for the first name and true for the second, the result is -1,
	 * so non-Hanzi names sort first; two Hanzi names compare by their pinyin, two others by plain
	 * case-sensitive String.compareTo.
	 */
	private int compareByName(String bookName1, String bookName2) {

		if (PinyinUtil.isHanzi(bookName1)) {
			if (PinyinUtil.isHanzi(bookName2)) {
				bookName1 = PinyinUtil.getPinYin(bookName1);
				bookName2 = PinyinUtil.getPinYin(bookName2);
				return bookName1.compareTo(bookName2);
			} else {
				return 1;
			}
		} else {
			if (PinyinUtil.isHanzi(bookName2)) {
				return -1;
			} else {
				return bookName1.compareTo(bookName2);
			}
		}
	}
}
