package com.lornevan.enote.notepad.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevan.enote.notepad.EditActivity;
import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.baidu.BaiduAgent;
import com.lornevan.enote.notepad.editor.EditController;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.ui.dialog.DatePickDialog;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.utils.ShowLogUtils;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.lornevan.enote.notepad.widget.AlwaysMarqueeTextView;
import com.lornevan.enote.notepad.widget.TitleInputView;
import com.lornevan.enote.notepad.widget.animation.AnimatorFactory;
import com.lornevan.enote.notepad.widget.animation.ScaleAnimator;

import java.util.Date;

public class PageEditView extends RelativeLayout {
    private static final String TAG = "PageEditView";
    public static final int ANIMATION_DURATION = 300;

    private TextView pageNumberText;
    private TextView dateText;
    private TextView titleText;
    private AlwaysMarqueeTextView bookNameText;
    private ImageView specialMark;
    private TitleInputView titleInput;

    /**
     * Checked before every click; if it returns true, the click is consumed and nothing else runs.
     */
    private HideOutlineNotifyReceiver hideOutlineNotifyReceiver;
    private EditController editController;

    private TextView todoText;
    private Intent dropAction;
    private Intent clickAction;
    private String mButtoText = "";

    public interface HideOutlineNotifyReceiver {
        public boolean onHideNotify();
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (hideOutlineNotifyReceiver != null && hideOutlineNotifyReceiver.onHideNotify())
                return;

            int id = v.getId();

            if (id == R.id.edit_date) {
                DatePickDialog pickDialog = new DatePickDialog(getContext(), PageModel
                        .curentPageInfo());
                pickDialog.setDateChangedListener(dateChangedListener);
                pickDialog.show();
                pickDialog.upDatePosition();
                // The date dialog is shown and positioned first, then the ink browser's editing UI
                // is ended so it does not stay active behind the dialog.
                editController.getInkBrowser().endEditUI();
            } else if (id == R.id.todo_text) {

                editController.getInkBrowser().endActiveShapeUI();
                addTodoTask();
            } else if (id == R.id.mark) {
                setSpecialMark();
            } else if (id == R.id.bar_title_edit) {
                showTitleInput();
                editController.getInkBrowser().endEditUI();
            } else if (id == R.id.title_cancel) {
                // Cancel only hides the input; unlike finish, it never calls saveTitle.
                titleInput.setVisibility(View.GONE);
                // In text mode the free-input edit text and its control view are shown again once
                // the title input closes.
                if (editController.isCurrTextMode()) {
                    editController.showFreeInputEditText(true);
                    editController.setFreeControllView(true);
                }
            } else if (id == R.id.title_finish) {
                titleInput.setVisibility(View.GONE);
                // Hiding comes before saving, so the input is already gone when saveTitle runs.
                titleInput.saveTitle();
                if (editController.isCurrTextMode()) {
                    editController.showFreeInputEditText(true);
                    editController.setFreeControllView(true);
                }
            }
        }
    };

    public PageEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditController(EditController editController) {
        this.editController = editController;
    }

    public void setHideOutlineNotifyReceiver(HideOutlineNotifyReceiver hideOutlineNotifyReceiver) {
        this.hideOutlineNotifyReceiver = hideOutlineNotifyReceiver;
    }

    // Only queries the visibility; the title input is left as it is.
    public void closeTitleInput(boolean isNotifyTitleChange) {
        titleInput.getVisibility();
    }

    /**
     * Acts only while the input is visible; the notify flag is handed to the input before it is
     * hidden so the hide can use it.
     */
    public void closeTitleInputText(boolean isNotifyTitleChange) {
        if (titleInput.getVisibility() == View.VISIBLE) {
            titleInput.setNotifyTitleChange(isNotifyTitleChange);
            titleInput.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public boolean isShowTitleInputView() {
        return titleInput.getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the current page and book on every call, so it must run again after the page or book
     * changes.
     */
    public void updateUI() {

        PageInfo curInfo = PageModel.curentPageInfo();

        int totalPageCount = BookModel.current().getPageCount();
        int curPageCount = curInfo.getPageNumber();

        // Clamps the shown page to the total; for example, page 7 in a 5-page book displays as
        // 5/5.
        if (curPageCount > totalPageCount)
            curPageCount = totalPageCount;

        // The current page and the total get different font colours, with a plain slash between
        // them.
        Spanned spanned = Html.fromHtml("<font color=#323232>" + curPageCount + "</font>"
                + "/<font color=#a99f77>" + totalPageCount + "</font>");

        pageNumberText.setText(spanned);

        String dateString = PageUtils.getPageDate(curInfo, getContext());
        dateText.setText(Html.fromHtml("<u>" + dateString + "</u>"));

        String curBookName = GDef.getShowBookName();
        // Keeps only the last path segment, so "Work/2024/Notes" shows as "Notes"; a name with no
        // slash is kept whole.
        String[] names = curBookName.split("/");
        curBookName = names[names.length - 1];
        ShowLogUtils.showLog("bookName", curBookName);
        if (curBookName != null)
            bookNameText.setText(getContext().getString(R.string.label_book_name_format,
                    curBookName));
        if (PathDef.STORAGE_PATH.contains(PathDef.MEETING_FOLDER)) {
            dateText.setVisibility(View.GONE);
            todoText.setVisibility(View.VISIBLE);
        } else {
            todoText.setVisibility(View.GONE);
            dateText.setVisibility(View.VISIBLE);
        }

        setSpecialMarkImage(curInfo);
    }

    /**
     * Called by the date dialog's listener; the date is stored on the model and shown at once,
     * without waiting for updateUI.
     */
    public void updateDateText(Date date) {

        PageInfo curInfo = PageModel.curentPageInfo();
        curInfo.setPickDate(date);

        // Pattern "MM-dd E" gives month, day and the short weekday name for the device locale.
        String calendarText = StringUtils.dateToString("MM-dd E", date);
        dateText.setText(Html.fromHtml("<u>" + calendarText + "</u>"));

        editController.getInkBrowser().setModified(true);

        BrowserModel browserModel = BrowserModel.getInstance();
        // Browser entries are zero-based while page numbers start at 1, so page 3 maps to index 2.
        PageInfo mBrowserpageInfo = browserModel.getPageInfo(curInfo.getPageNumber() - 1);
        mBrowserpageInfo.setPickDate(date);
        browserModel.reBuildData(false, curInfo.getPageNumber());
    }

    private final DatePickDialog.DateChangedListener dateChangedListener = new DatePickDialog.DateChangedListener() {
        public void onPageDateChanged(Date date) {
            updateDateText(date);
        };
    };

    /**
     * itemXY holds x, y, width and height of the start rectangle; for example, {40, 100, 200, 150}
     * starts the scale-in at (40,100)-(240,250) and grows it to DeviceInfo.WindowRect.
     */
    public void startAnimation(int[] itemXY, String text) {
        if (itemXY == null || StringUtils.isEmpty(text))
            return;

        Log.d(TAG, "startAnimation: itemXY[2] = " + itemXY[2] + " itemXY[3] = " + itemXY[3]);

        // The real view is hidden while a bitmap snapshot of it is drawn and animated; the
        // completion listener makes it visible again.
        setVisibility(View.INVISIBLE);
        // Needs a laid-out view, because getWidth or getHeight of 0 makes createBitmap throw.
        final Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        Rect start = new Rect(0, 0, itemXY[2], itemXY[3]);
        start.offset(itemXY[0], itemXY[1]);
        final ScaleAnimator animator = new ScaleAnimator(getContext());
        AnimatorFactory.Animation animation = animator.makeScaleIn(bitmap, start,
                DeviceInfo.WindowRect);
        animation.addListener(new AnimatorFactory.Listener() {
            public void onComplete() {
                setVisibility(View.VISIBLE);
                animator.dismiss();
            }
        });
        animation.start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        pageNumberText = (TextView) findViewById(R.id.page_number);
        dateText = (TextView) findViewById(R.id.edit_date);
        dateText.setOnClickListener(clickListener);
        todoText = (TextView) findViewById(R.id.todo_text);
        todoText.setOnClickListener(clickListener);
        bookNameText = (AlwaysMarqueeTextView) findViewById(R.id.book_name);
        specialMark = (ImageView) findViewById(R.id.mark);
        specialMark.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.bar_title_edit);
        titleText.setOnClickListener(clickListener);
        titleInput = (TitleInputView) findViewById(R.id.title_input_view);
        // The title buttons belong to the title input's own hierarchy, so they are looked up there
        // and not on this layout.
        titleInput.findViewById(R.id.title_cancel).setOnClickListener(clickListener);
        titleInput.findViewById(R.id.title_finish).setOnClickListener(clickListener);
    }

    /**
     * Toggles the flag between 1 and 0; the analytics event fires only when the star is turned on.
     */
    private void setSpecialMark() {
        PageInfo curInfo = PageModel.curentPageInfo();
        boolean oldFlag = curInfo.getSpecialMark() == 1;
        curInfo.setSpecialMark(oldFlag ? 0 : 1);
        if (!oldFlag) {
            BaiduAgent.onEventTimes(getContext(), "notepad_add_star", BaiduAgent.NONE_TYPE);
        }
        // Stamps a new modify date and marks the ink browser as modified, so the toggle is treated
        // as a page edit.
        curInfo.setModifyDate(new Date());
        setSpecialMarkImage(curInfo);
        editController.getInkBrowser().setModified(true);
        BrowserModel browserModel = BrowserModel.getInstance();
        // Same zero-based browser index as in updateDateText, keeping the browser copy's mark
        // equal to the page's.
        PageInfo mBrowserpageInfo = browserModel.getPageInfo(curInfo.getPageNumber() - 1);
        mBrowserpageInfo.setSpecialMark(curInfo.getSpecialMark());
        browserModel.reBuildData(false, curInfo.getPageNumber());
    }

    private void setSpecialMarkImage(PageInfo curInfo) {
        // Any value other than 1 is treated as unmarked.
        if (curInfo.getSpecialMark() == 1) {
            specialMark.setBackgroundResource(R.drawable.special_mark_pressed);
        } else {
            specialMark.setBackgroundResource(R.drawable.special_mark_normal);
        }
    }

    public void showTitleInput() {
        if (titleInput.getVisibility() != View.VISIBLE) {
            // Any ink selection is cleared before the title input appears; nothing happens if the
            // input is already visible.
            if (editController.getInkBrowser().isSelectionNode()) {
                editController.getInkBrowser().clearSelection();
            }
            titleInput.setVisibility(View.VISIBLE);
        }
    }

    public TitleInputView getTitleInputView() {
        return titleInput;
    }

    public boolean inRangeOfView(MotionEvent ev) {

        int[] location = new int[2];
        todoText.getLocationOnScreen(location);

        int buttonX = location[0];
        int buttonY = location[1];

        if (ev.getX() < buttonX || ev.getX() > (buttonX + todoText.getWidth())
                || ev.getY() < buttonY || ev.getY() > (buttonY + todoText.getHeight())) {
            return false;
        }
        return true;
    }

    public boolean getTodoVisible() {
        return todoText.getVisibility() == View.VISIBLE;
    }

    /**
     * Puts the dropped item's URI on the drop intent and starts it for REQUEST_TODO; the result
     * comes back through onActivityResult.
     */
    public void allTodoTask(Uri uri) {
        dropAction.setData(uri);
        // Launch is skipped when the intent resolves to a non-exported activity of this same
        // package.
        if (targetsPrivateComponent(dropAction)) {
            return;
        }
        ((Activity) getContext()).startActivityForResult(dropAction, EditActivity.REQUEST_TODO);

    }

    public void addTodoTask() {
        if (targetsPrivateComponent(clickAction)) {
            return;
        }
        ((Activity) getContext()).startActivityForResult(clickAction, EditActivity.REQUEST_TODO);

    }

    /**
     * Resolves the intent to its best-matching activity. It returns true only when that activity
     * is in this app's package and not exported. An intent that resolves to nothing returns false,
     * so the launch is still tried and can fail with ActivityNotFoundException.
     */
    private boolean targetsPrivateComponent(Intent intent) {
        ResolveInfo info = getContext().getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return false;
        }
        ActivityInfo activityInfo = info.activityInfo;
        return getContext().getPackageName().equals(activityInfo.packageName)
                && !activityInfo.exported;
    }

    public boolean onActivityResult(int requestCode, Intent data) {
        
        if (requestCode == EditActivity.REQUEST_TODO) {
            String text = mButtoText;
            GDef.setButtonText(mButtoText);
            if (data != null && data.getStringExtra("todo") != null) {
                text += data.getStringExtra("todo");
                new Bundle();
                GDef.setTodoText(data.getExtras().getString("todo"));
            }
            todoText.setText(text);
            return true;
            
        } else {
            return false;
        }
        
    }
    
    public void setDropAndClickAction(Intent dataIntent) {

        Bundle paramBundle = new Bundle();
        paramBundle = dataIntent.getExtras();
        if (paramBundle != null) {
            dropAction = (Intent) (paramBundle.getParcelable("drag_drop_action"));
            clickAction = (Intent) (paramBundle.getParcelable("click_action"));
            mButtoText = paramBundle.getString("button_text");
            String str = mButtoText;
            GDef.setDropAction(dropAction);
            GDef.setClickAction(clickAction);
            GDef.setButtonText(mButtoText);
            if (paramBundle.getString("todo") != null) {
                str += paramBundle.getString("todo");
                GDef.setTodoText(paramBundle.getString("todo"));
            }
            todoText.setText(str);     
        }
     
    }

    public void setActionDisableBackground() {

        if (todoText.getVisibility() == View.GONE) {
            return;
        }

        float paddingbackground = getResources().getDimension(R.dimen.actionpaddingbackground);
        int paddingleft = (int) getResources().getDimension(R.dimen.actionpaddingleft);
        Drawable draw = getResources().getDrawable(R.drawable.ic_move_to_todo_disable);
        // The icon is shifted right by actionpaddingleft and sized to its minimum dimensions,
        // because setCompoundDrawables needs bounds set beforehand.
        draw.setBounds(paddingleft, 0, paddingleft + draw.getMinimumWidth(),
                draw.getMinimumHeight());

        todoText.setCompoundDrawables(null, draw, null, null);
        todoText.setCompoundDrawablePadding((int) paddingbackground);

    }

    public void setActionNormalBackground() {

        if (todoText.getVisibility() == View.GONE) {
            return;
        }
       
        float paddingbackground = getResources().getDimension(R.dimen.actionpaddingbackground);
        Drawable draw = getResources().getDrawable(R.drawable.ic_move_to_todo_normal);
        int paddingleft = (int) getResources().getDimension(R.dimen.actionpaddingleft);
        draw.setBounds(paddingleft, 0, paddingleft + draw.getMinimumWidth(),
                draw.getMinimumHeight());
        todoText.setCompoundDrawables(null, draw, null, null);
        todoText.setCompoundDrawablePadding((int) paddingbackground);
        // -1 is the ARGB value 0xFFFFFFFF, opaque white.
        todoText.setTextColor(-1);

    }

    public void setActionPressBackground() {

        if (todoText.getVisibility() == View.GONE) {
            return;
        }

        float paddingbackground = getResources().getDimension(R.dimen.actionpaddingbackground);
        Drawable draw = getResources().getDrawable(R.drawable.ic_move_to_todo_press);
        int paddingleft = (int) getResources().getDimension(R.dimen.actionpaddingleft);
        draw.setBounds(paddingleft, 0, paddingleft + draw.getMinimumWidth(),
                draw.getMinimumHeight());

        todoText.setCompoundDrawables(null, draw, null, null);
        todoText.setCompoundDrawablePadding((int) paddingbackground);
        todoText.setTextColor(-1);

    }

    /**
     * Removes the top icon entirely and gives the text the bottom bar's normal colour.
     */
    public void setActionHideBackground() {

        if (todoText.getVisibility() == View.GONE) {
            return;
        }

        float paddingbackground = getResources().getDimension(R.dimen.actionpaddingbackground);
        int color = getResources().getColor(R.color.bottom_bar_text_color);

        todoText.setCompoundDrawables(null, null, null, null);
        todoText.setCompoundDrawablePadding((int) paddingbackground);
        todoText.setTextColor(color);

    }

}
