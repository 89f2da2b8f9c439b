/*
 * Implements the editor's options popup: a wrap-content PopupWindow with buttons for share, paste,
 * export, import, the guide, search toggle, settings and pen-select toggle. Before each
 * showAtLocation it refreshes the paste and pen-select buttons from the clipboard and the
 * PenSelectAction. Every click is handled in onClick, which then dismisses the popup. Export and
 * import start other activities for results with request codes 5 and 1, and clear the activity's
 * setNeedValidatePswWhenOnResume flag after launching. Sharing joins the first Editable of each
 * paragraph into plain text, and asks for confirmation and truncates when the text is over 50000
 * chars.
 */
package com.elnovex.enote.draft.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnovex.enote.draft.ENoteWriterActivity;
import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.content.EnoteLayout;
import com.elnovex.enote.draft.enote.DocumentInfo;
import com.elnovex.enote.draft.enote.EnoteClipboard;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.function.search.EnoteSearchView;
import com.elnovex.enote.draft.function.setting.SettingDialog;
import com.elnovex.enote.draft.input.EnoteInputEditor;
import com.elnovex.enote.draft.input.SoftKeyboardManager;
import com.elnovex.enote.draft.util.Constants;
import com.elnovex.enote.draft.util.ParagraphUtil;
import com.elnovex.enote.draft.util.ShareUtils;
import com.elnovex.enote.draft.util.UMengAgent;
import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.pennable.enote.content.Paragraphs;
import com.elnovex.util.PenSelectAction;

/**
 * 编辑页面的选项菜单。
 * 
 */
public class OptionPopup extends PopupWindow implements View.OnClickListener {

    private View mView;

    /**
     * Measured in Java chars of the joined text, not in words; longer text is cut to this many
     * chars and shared only after a warning dialog.
     */
    private static final int MAX_SHARE_WORD_COUNT = 50000;

    private Context mContext;

    private EnoteInputEditor mInputEditor;

    private ENoteWriterActivity mWriterActivity;

    /**
     * Created on the first settings click and reused afterwards; dismissSettingDialog lets the
     * owner close it.
     */
    private SettingDialog mSettingDialog;
    
    private DocumentInfo mDocInfo;

    private EnoteEditor mEditor;

    private PenSelectAction mPenSelectAction;

    public OptionPopup(ENoteWriterActivity context, EnoteInputEditor inputEditor, DocumentInfo docInfo,
            PenSelectAction penSelectAction) {
        super(context);
        this.mWriterActivity = context;
        this.mContext = context;
        this.mDocInfo = docInfo;
        LayoutInflater factory = LayoutInflater.from(mContext);
        this.mInputEditor = inputEditor;
        // The editor is fetched once here, so paste and share always act on the editor that
        // inputEditor returned at construction.
        mEditor = mInputEditor.getEnoteEditor();
        mView = factory.inflate(R.layout.actionbar_option_popup, null);
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Together with the non-null background drawable set next, this lets a touch outside the
        // popup dismiss it.
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.mPenSelectAction = penSelectAction;

        initLogic();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (mView != null) {
            // Button states are recomputed on every show because the clipboard and the pen-select
            // state can change while the popup is closed.
            setPasetBtnState();
            setPenSelectBtnState();
            // Also pushes the current pen-select flag to the input editor each time the menu
            // opens.
            mInputEditor.doPenSelectAction(mPenSelectAction.isPenSelectEnable());
        }
        // Shifts the requested position 8 px up and to the left, so callers pass unshifted
        // coordinates.
        super.showAtLocation(parent, gravity, x - 8, y - 8);
    }

    private void setPasetBtnState() {
        // The paste item is disabled and greyed out when the clipboard is empty, so its click
        // branch runs only when there is content.
        if (EnoteClipboard.hasContent(mContext)) {
            mView.findViewById(R.id.actionbar_paste).setEnabled(true);
            ((TextView) mView.findViewById(R.id.actionbar_paste_tv)).setTextColor(mContext
                    .getResources().getColor(R.color.option_popup_text_enable));
        } else {
            mView.findViewById(R.id.actionbar_paste).setEnabled(false);
            ((TextView) mView.findViewById(R.id.actionbar_paste_tv)).setTextColor(mContext
                    .getResources().getColor(R.color.option_popup_text_disable));
        }
    }

    public void setPenSelectBtnState() {
        if (mPenSelectAction != null) {
            // checked follows ON versus OFF, and enabled is false for the two DISENABLED states;
            // for example, PEN_SELECT_DISENABLED_ON shows a checked but unclickable button.
            // Nothing happens when no PenSelectAction was given.
            PenSelectAction.PenSelectState state = mPenSelectAction.getPenSelectState();
            final RadioButton radioButton = (RadioButton) mView
                    .findViewById(R.id.actionbar_pen_select);
            switch (state) {
                case PEN_SELECT_DISENABLED_ON:
                    radioButton.setChecked(true);
                    radioButton.setEnabled(false);
                    break;
                case PEN_SELECT_DISENABLED_OFF:
                    radioButton.setChecked(false);
                    radioButton.setEnabled(false);
                    break;
                case PEN_SELECT_OFF:
                    radioButton.setChecked(false);
                    radioButton.setEnabled(true);
                    break;
                case PEN_SELECT_ON:
                    radioButton.setChecked(true);
                    radioButton.setEnabled(true);
                    break;
            }
        }
    }

    public void dismissSettingDialog() {
        if (mSettingDialog != null && mSettingDialog.isShowing()) {
            mSettingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        final SoftKeyboardManager keyboardManager = SoftKeyboardManager.getInstance();
        int viewId = v.getId();
        if (viewId == R.id.actionbar_share) {
            startShareProgress();
            UMengAgent.onEvent(mContext, "draft_click_share");
        } else if (viewId == R.id.actionbar_paste) {
            mEditor.doPasteAction();
            UMengAgent.onEvent(mContext, "draft_click_menu_paste");
        } else if (viewId == R.id.actionbar_export) {
            // The keyboard is dismissed and the editor made non-focusable before handing over to
            // the file manager activity.
            keyboardManager.dismissTemp();
            mWriterActivity.getEnoteInputEditor().setFocusable(false);
            Intent intent = new Intent();
            intent.setAction("com.elnovex.filemanager.action.NAV_FMC_SAVE_FILE_UDISK");
            intent.putExtra("assign_path", Constants.EXPORT_DIR);
            intent.putExtra("no_follow_input", false);
            try {
                // Request code 5 identifies the export result in the activity's onActivityResult.
                // The flag is cleared only when the launch succeeds, because the exception skips
                // the next line.
                mWriterActivity.startActivityForResult(intent, 5);
                mWriterActivity.setNeedValidatePswWhenOnResume(false);
            } catch (ActivityNotFoundException e) {
                // When no activity handles the export action, an error dialog is shown instead.
                new AlertDialog.Builder(mContext).setTitle(R.string.export_fail_dialog_title)
                        .setMessage(R.string.export_fail_filemanager_not_install).create().show();
            }

        } else if (viewId == R.id.actionbar_import) {
            keyboardManager.dismissTemp();
            startImportAction();
        } else if (viewId == R.id.actionbar_useguide) {
            keyboardManager.dismissTemp();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.enote.GUIDE_EDRAFT");
            try {
                mWriterActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // A missing guide activity is only logged.
                e.printStackTrace();
            }
        } else if (viewId == R.id.actionbar_search) {
            keyboardManager.dismissTemp();
            mWriterActivity.getEnoteInputEditor().setFocusable(false);
            EnoteSearchView searchView = mWriterActivity.getSearchView();
            // Acts as a toggle: a visible search view is closed through the activity; otherwise it
            // is shown and the input and candidate windows are closed.
            if (searchView.isShown()) {
                mWriterActivity.cancelSearch();
            } else {
                searchView.setVisibility(View.VISIBLE);
				// 关闭输入窗口和候选窗口
                mInputEditor.dismissInputWindow();
                mInputEditor.dismissCadidateWindow();
                UMengAgent.onEvent(mContext, "draft_click_search");
            }
        } else if (viewId == R.id.actionbar_setting) {
        	keyboardManager.dismissTemp();
            mWriterActivity.getEnoteInputEditor().setFocusable(false);
            // A dialog that is already showing is closed and then shown again rather than stacked;
            // the same instance is reused each time.
            if (mSettingDialog != null && mSettingDialog.isShowing()) {
                mSettingDialog.dismiss();
            }
            if (mSettingDialog == null) {
                mSettingDialog = new SettingDialog(mContext, mInputEditor);
            }
            mSettingDialog.show();
        } else if (viewId == R.id.actionbar_pen_select) {
            // The flag is flipped first, so setPenSelectBtnState and the activity both see the new
            // value.
            mPenSelectAction.setPenSelectEnable(!mPenSelectAction.isPenSelectEnable());
            setPenSelectBtnState();
            mWriterActivity.doPenSelectAction(mPenSelectAction.isPenSelectEnable());
        }

        // Reached after every branch, so the popup closes after any click, including the
        // pen-select toggle.
        dismiss();
    }

    private void initLogic() {
        mView.findViewById(R.id.actionbar_share).setOnClickListener(this);
        mView.findViewById(R.id.actionbar_paste).setOnClickListener(this);
        mView.findViewById(R.id.actionbar_export).setOnClickListener(this);
        mView.findViewById(R.id.actionbar_import).setOnClickListener(this);
        mView.findViewById(R.id.actionbar_useguide).setOnClickListener(this);
        mView.findViewById(R.id.actionbar_search).setOnClickListener(this);
        mView.findViewById(R.id.actionbar_setting).setOnClickListener(this);
        mView.findViewById(R.id.actionbar_pen_select).setOnClickListener(this);
    }

    // 获取当前文本并进行分享
    private void startShareProgress() {
        // Returns silently, sharing nothing, when there is no layout or no paragraphs.
        EnoteLayout enoteLayout = mEditor.getEnoteLayout();
        if (enoteLayout == null)
            return;
        Paragraphs paragraphs = enoteLayout.getParagraphs();
        if (paragraphs == null)
            return;
        int count = paragraphs.count();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            Paragraph p = paragraphs.getParagraph(i);
            Editable[] es = p.getEditable();
            // Paragraphs with no Editable are skipped entirely, without a newline, and only the
            // first Editable of each paragraph is used.
            if (es == null || es.length <= 0)
                continue;
            // Example: an indented "ab" followed by "c" gives "\tab\nc\n", six chars, which is
            // shared directly.
            if (ParagraphUtil.isIndent(p))
                sb.append("\t");
            sb.append(es[0].toString());
            sb.append('\n');
        }

        String text = sb.toString();
        // Text of exactly 50000 chars is shared without a warning.
        if (text.length() > MAX_SHARE_WORD_COUNT) {
            showShareWordsWarningDialog(text.substring(0, MAX_SHARE_WORD_COUNT));
        } else {
            share(text);
        }
    }

    // 导入
    private void startImportAction() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/*");
        // Request code 1 marks the result as coming from import; the chooser has no title.
        mWriterActivity.startActivityForResult(Intent.createChooser(intent, null), 1);
        mWriterActivity.setNeedValidatePswWhenOnResume(false);
    }

    /**
     * The truncated text is captured by the listener and shared only on the confirm button; cancel
     * just closes the dialog.
     */
    private void showShareWordsWarningDialog(final String shareText) {
        new AlertDialog.Builder(mContext).setTitle(R.string.dialog_title)
                .setIcon(R.drawable.dialog_warning).setMessage(R.string.share_warning_manyword)
                .setPositiveButton(R.string.share_warning_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(shareText);
                    }
                }).setNegativeButton(R.string.share_warning_cancel, null).show();
    }

    private void share(String text) {
        // The file name from DocumentInfo and the text go to ShareUtils.send, and the resume flag
        // is cleared only when send reports success.
        boolean succ = ShareUtils.send(mContext, new ShareUtils.ShareExtra(mDocInfo
                .getFileName(), text));
        if (succ)
            mWriterActivity.setNeedValidatePswWhenOnResume(false);
    }

}
