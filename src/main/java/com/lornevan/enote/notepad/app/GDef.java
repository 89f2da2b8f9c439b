/*
 * Keeps the state of the book currently open in static fields shared across the app: name, type,
 * title, paper and cover indices, template and paper paths, password, pending intents and texts,
 * plus cached bitmaps for the background, template and screen-sized paper. prepare is called when
 * a book is opened. It first compares the incoming book with the stored values to decide whether
 * the cached bitmaps are stale, then stores the new values and rebuilds only what was released.
 * dispose recycles every cached bitmap and clears the references, so the next prepare decodes them
 * again.
 */
package com.lornevan.enote.notepad.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.editor.PaperResourceHandler;
import com.lornevan.enote.notepad.logic.PageNumberGenerator;
import com.lornevan.enote.notepad.logic.model.been.BookInfo;
import com.lornevan.enote.notepad.widget.TurnPageWidget;

import java.io.File;

public class GDef {
	public static final int CAMERA_IMAGE_WIDTH = 300;
	public static final int CAMERA_IMAGE_HEIGHT = 400;
	public final static String DEFAULT_VERSION = "3.4.1.7";
	public static final String INTENT_EXTRA_CLICK_ACTION = "click_action";
	public static final String INTENT_EXTRA_DRAG_ACTION = "drag_drop_action";
	public static final String INTENT_EXTRA_TODO = "todo";
	public static final String INTENT_BUTTON_TEXT = "button_text";
	public static final String KEY_PAPER_INDEX = "title_page_name";
	public static final String KEY_COVER_INDEX = "SVG_template_name";
	public static final String KEY_PAPER_PATH = "paper_path";
	public static final String KEY_TEMPLATE_PATH = "template_path";
	public static final String KEY_PAGE_NUMBER = "page_number";
	public static final String KEY_SEARCH_BACK = "browser_search_back";
	public static final String KEY_BROWSER_BACK = "browser_back";
	public static final String KEY_ITEM_LOCATION = "item_locatioin";
	public static final String KEY_PATH = "path";
	public static final String KEY_BOOK_NAME = "book_name";
	public static final String KEY_PAGE_PATH = "page_path";
	public static final String KEY_THUMB_PATH = "thumb_path";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_FROM_STATUSBAR = "from_statusbar";
	public static final String KEY_BOOK_TYPE = "book_type";
	public static final String KEY_BOOK_TITLE = "book_title";
	public static final String KEY_NEW_BOOK_NAME = "new_book_name";
	
	public static final int BOOK_NOTEPAD = 1;
	public static final int BOOK_MEET = 2;
	// 定义日期格式
	public static final String FULL_TIME_FORMAT = "yyyy-MM-dd HH.mm.ss";
	public static final String COMMON_DATE_FORMAT = "yyyy-MM-dd";
	public static final String SHOW_DATE_FORMAT_1 = "MM-dd E";
	public static final String SHOW_DATE_FORMAT_2 = "HH:mm";
	public static final String BOOK_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static final int UPDATEMODE_NONE = 0;
	public static final int UPDATEMODE_AUDIO = 1;
	/**
	 * Starts as UPDATEMODE_NONE. It is public and not final, so any class may assign it directly;
	 * getCurrentMode only reads it.
	 */
	public static int CURRENTMODE = UPDATEMODE_NONE;
	private static String bookName;
	private static String bookTitle;
	private static int bookType;
	/**
	 * Starts as an empty Rect, so getMargins returns a non-null Rect until setMargins is called.
	 * setMargins keeps the caller's own Rect, so later changes the caller makes to it show up
	 * here.
	 */
	private static Rect margins = new Rect();
	private static Bitmap paper;
	private static Bitmap background;
	private static int paperIndex;
	private static int coverIndex;
	private static Bitmap lockedMaskBitmap;
	private static Resources resources;
	private static String password;
	private static String templatePath;
	private static String paperPath = "";
	/**
	 * When non-null, this bitmap from prepare takes precedence over the decoded paper resource in
	 * getBackground and getBackground2.
	 */
	private static Bitmap template;
	private static boolean isRebuildBackground;
	private static Intent dropAction;
	private static Intent clickAction;
	private static String buttonText;
	private static String todoText;
	
	public static void setBookName(String name) {
		bookName = name;
	}

	public static void setBookType(int type) {
		bookType = type;
	}
	
	public static int getBookType() {
		return bookType;
	}
	public static void setMargins(Rect rect) {
		margins = rect;
	}

	/**
	 * The comparison must run before paperIndex, templatePath and paperPath are overwritten,
	 * because it measures the new book against the previous one. prepareBitmap must run after,
	 * because it decodes the background from the newly stored paperIndex.
	 */
	public static void prepare(Context context, BookInfo book, Bitmap template) {
		confirmRebuildBackground(book.getPaperIndex(),
				book.getTemplatePath(), book.getPaperPath(), template);

		paperIndex = book.getPaperIndex();
		coverIndex = book.getCoverIndex();

		resources = context.getResources();
		templatePath = book.getTemplatePath();
		paperPath = book.getPaperPath();
		prepareBitmap(context, template);
	}

	/**
	 * Null paths on either side become empty strings so equals can compare them, which makes null
	 * and empty count as the same path. Without a template, a change of paper index also forces a
	 * rebuild; with one, only a path change does. Example: same paths, index 2 to 3, gives true
	 * with a null template and false with a non-null one.
	 */
	private static void confirmRebuildBackground(int paperIndex,
			String templatePath, String paperPath, Bitmap template) {
		if (GDef.templatePath == null) {
			GDef.templatePath = "";
		}
		if (GDef.paperPath == null) {
			GDef.paperPath = "";
		}
		if (templatePath == null) {
			templatePath = "";
		}
		if (paperPath == null) {
			paperPath = "";
		}

		if (template == null) {
			if (paperIndex != GDef.getPaperIndex()) {
				isRebuildBackground = true;
			} else {
				isRebuildBackground = (!GDef.templatePath
						.equals(templatePath)) || (!GDef.paperPath.equals(paperPath));
			}
		} else {
			isRebuildBackground = (!GDef.templatePath.equals(templatePath))
					|| (!GDef.paperPath.equals(paperPath));
		}
	}

	/**
	 * Each of the three cached bitmaps is released when a rebuild was requested, then created only
	 * if its slot is empty, so an unchanged book reuses what is cached.
	 */
	private static void prepareBitmap(Context context, Bitmap template) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;

		if (isRebuildBackground)
			if (background != null) {
				background.recycle();
				background = null;
			}

		if (background == null) {
			background = BitmapFactory.decodeResource(context.getResources(),
					GDef.getPaperResourceId(), opt);
		}

		if (isRebuildBackground)
			if (GDef.template != null) {
				GDef.template.recycle();
				GDef.template = null;
			}
		// When no rebuild was requested and a template is already cached, the template argument is
		// not stored and the cached one stays in use.
		if (GDef.template == null) {
			GDef.template = template;
		}

		if (isRebuildBackground)
			if (paper != null) {
				paper.recycle();
				paper = null;
			}

		// Scaled last because getBackground returns the template if present, else the background
		// decoded above. The width is the window width minus TurnPageWidget.WIDTH_OFFSET; the
		// height is the full window height.
		if (paper == null) {
			paper = Bitmap.createScaledBitmap(getBackground(),
					DeviceInfo.windowWidth - TurnPageWidget.WIDTH_OFFSET,
					DeviceInfo.windowHeight, true);
		}
	}

	public static String getBookName() {
		return bookName;
	}
	
	/**
	 * Notepad books show the whole name. Other types split it on single spaces: two or more tokens
	 * give the second one trimmed, so "A B C" gives "B". One token gives an empty string for
	 * meeting books and the trimmed token for any other type.
	 */
	public static String getShowBookName() {
		if (bookType == BOOK_NOTEPAD) {
			return bookName;
		}

		String[] bookNames = bookName.split(" ");
		
		if (bookNames != null) {
			if (bookNames.length == 1) {
				if (bookType == BOOK_MEET) return "";
				return bookNames[0].trim();
			} else if (bookNames.length > 1) {
				return bookNames[1].trim();
			}
		}
		
		// Reached when split yields no tokens, as for a name made only of spaces, since split
		// drops trailing empty strings.
		return null;
	}

	public static Rect getMargins() {
		return margins;
	}

	public static File getBookPath() {
		if (bookName != null) {
			return new File(PathDef.STORAGE_PATH, bookName);
		}
		return null;
	}

	public static Bitmap getBackground() {
		if (template != null) {
			return template;
		}
		if (background == null) {
			return null;
		}
		background.prepareToDraw();
		return background;
	}
	
	/**
	 * Same precedence as getBackground, but a missing background is decoded lazily from the paper
	 * resource for the current paperIndex, so this works before prepare has built anything.
	 */
	public static Bitmap getBackground2(Context context) {
		if (template != null) {
			return template;
		}
		if (background == null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;

			background = BitmapFactory.decodeResource(context.getResources(),
					GDef.getPaperResourceId(), opt);
		}
		background.prepareToDraw();
		return background;
	}
	
	public static Bitmap getPaper() {
		if (paper == null) {
			return null;
		}
		paper.prepareToDraw();
		return paper;
	}

	public static String createNewPageName() {
		return PathDef.STORAGE_PATH + File.separator + getBookName()
				+ File.separator + PageNumberGenerator.getAppendPageNumber(null);
	}

	public static int getCoverResourceId() {
		return PaperResourceHandler.getCoverId(coverIndex);
	}

	public static int getPaperResourceId() {
		return PaperResourceHandler.getPaperId(paperIndex);
	}

	public static int getCoverIndex() {
		return coverIndex;
	}

	public static int getPaperIndex() {
		return paperIndex;
	}

	/**
	 * Decoded on first call and reused until dispose. It uses the Resources stored by prepare, so
	 * prepare must have run first.
	 */
	public static Bitmap getLockedMaskBitmap() {
		if (lockedMaskBitmap == null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			lockedMaskBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.encrypt_data, opt);
		}
		return lockedMaskBitmap;
	}

	public static Resources getResources() {
		return resources;
	}

	public static void setPassword(String str) {
		password = str;
	}

	public static String getPassword() {
		return password;
	}
	
	public static String getTemplatePath() {
		return templatePath;
	}

	public static Intent getDropAction() {
		return dropAction;
	}
	
	public static Intent getClickAction() {
		return clickAction;
	}
	
	public static void setDropAction(Intent intent) {
		dropAction = intent;
	}
	
	public static void setClickAction(Intent intent) {
		clickAction = intent;
	}
	
	public static String getButtonText() {
		return buttonText;
	}
	
	public static void setButtonText(String value) {
		buttonText = value;
	}
	
	public static String getTodoText() {
		return todoText;
	}
	
	public static void setTodoText(String value) {
		todoText = value;
	}

	public static int getCurrentMode() {
		return CURRENTMODE;
	}

	/**
	 * Each bitmap is recycled only if not already recycled, then nulled, so a repeated call does
	 * nothing more. The template passed to prepare is recycled as well, so its caller must not
	 * draw it afterwards.
	 */
	public static void dispose() {
		if (background != null) {
			if (!background.isRecycled()) {
				background.recycle();
			}
		}
		background = null;

		if (paper != null) {
			if (!paper.isRecycled()) {
				paper.recycle();
			}
		}
		paper = null;

		if (lockedMaskBitmap != null) {
			if (!lockedMaskBitmap.isRecycled()) {
				lockedMaskBitmap.recycle();
			}
		}
		lockedMaskBitmap = null;

		if (template != null) {
			if (!template.isRecycled()) {
				template.recycle();
			}
		}
		template = null;
	}
	
	/**
	 * Stored only for meeting books, so setBookType must be called first; for other types the
	 * previous title stays.
	 */
	public static void setBookTitle(String bookTitle) {
		if (bookType == BOOK_MEET) {
			GDef.bookTitle = bookTitle;
		}
	}
	
	public static String getBookBookTitle() {
		return bookTitle;
	}
}
