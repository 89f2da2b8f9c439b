/*
 * Dialog for the recognition engine, paragraph indent, writing stroke width and stroke color,
 * which are kept in the "enote_document_info" preferences. show reloads the saved values into
 * mSettingInfo and copies them into the widgets. On confirm, the widgets are read into a new
 * SettingInfo, and applyNewSetting compares it field by field with mSettingInfo, applying and
 * storing only the changed values. Indent or width changes lead to one relayout, followed by cache
 * removal, a redraw and a delayed cursor update. Every dismissal also asks the soft keyboard
 * manager to show again after a delay.
 */
package com.elnovex.enote.draft.function.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.input.EnoteInputEditor;
import com.elnovex.enote.draft.input.HandInputView;
import com.elnovex.enote.draft.input.SoftKeyboardManager;
import com.elnovex.enote.draft.widget.StrokeColorPickButton;
import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.enote.content.Paragraphs;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphNode;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphsCache;

public class SettingDialog extends Dialog implements View.OnClickListener {
	private static final float WRITING_STROKE_WIDTH_THIN = 2.0f;
	private static final float WRITING_STROKE_WIDTH_NORMAL = 3.0f;
	private static final float WRITING_STROKE_WIDTH_THICK = 4.0f;

	public static final int RECOG_HW = 1;
	public static final int RECOG_VO = 2;

	private Context mContext;
	private View mView;
	
	private EnoteInputEditor mInputEditor;
	private EnoteEditor mEditor;
	private SettingInfo mSettingInfo;
	
	public SettingDialog(Context context, EnoteInputEditor inputEditor) {
		super(context, R.style.DialogStyle);
		
		// On a null editor the constructor returns early, leaving the context, view, editors and
		// mSettingInfo null, and later methods use these without checks.
		if(inputEditor == null) {
		    new NullPointerException("SettingDialog init inputEditor is null").printStackTrace();
		    return;
		}
		
		mContext = context;
		mInputEditor = inputEditor;
		mEditor = mInputEditor.getEnoteEditor();

		mSettingInfo = new SettingInfo();

		LayoutInflater mInflater = LayoutInflater.from(context);
		mView = mInflater.inflate(R.layout.setting_dialog, null);
		setContentView(mView);
		
		setTitle(R.string.setting_dialog_title);
		getWindow().setGravity(Gravity.CENTER);
		// Width and height come from dimension resources and are written straight into the
		// window's layout attributes.
		getWindow().getAttributes().width = (int) context.getResources()
				.getDimension(R.dimen.setting_dialog_width);
		getWindow().getAttributes().height = (int) context.getResources()
				.getDimension(R.dimen.setting_dialog_height);

		View button;
		// Both buttons share this dialog as listener, and onClick tells them apart by view id.
		button = (View) mView.findViewById(R.id.setting_dialog_confirm);
		button.setOnClickListener(this);
		button = (View) mView.findViewById(R.id.setting_dialog_cancel);
		button.setOnClickListener(this);
	}
	
	@Override
	public void show() {
	    // The saved values must be reloaded before refreshUI so the widgets show them; widget
	    // edits left by a cancelled session are overwritten here.
	    mSettingInfo.resetInfo();
	    refreshUI();
	    super.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Confirm applies and then dismisses; cancel only dismisses, so the unsaved widget state
		// is dropped at the next show.
		if (id == R.id.setting_dialog_confirm) {
			applyNewSetting();
			dismiss();
		} else if (id == R.id.setting_dialog_cancel) {
			dismiss();
		}
	}

	private void applyNewSetting() {
	    applyNewSetting(createSettingInfo());
	}

	private SettingInfo createSettingInfo() {
	    SettingInfo settingInfo = new SettingInfo();
	    
	    RadioGroup recogGroup = (RadioGroup) mView
                .findViewById(R.id.setting_recog);
        int checkedId = recogGroup.getCheckedRadioButtonId();
        // Any checked id other than the handwriting button maps to RECOG_VO, including no
        // selection at all.
        if (checkedId == R.id.setting_recog_hw) {
            settingInfo.mRecogEngine = RECOG_HW;
        } else {
            settingInfo.mRecogEngine = RECOG_VO;
        }

        Switch paragraphIndent = (Switch) mView
                .findViewById(R.id.setting_paragraph_indent);
        settingInfo.mParagraphIndent = paragraphIndent.isChecked();

        RadioGroup widthGroup = (RadioGroup) mView
                .findViewById(R.id.setting_writing_stroke_width);
        checkedId = widthGroup.getCheckedRadioButtonId();
        // Any width choice other than thin or normal, including no selection, becomes thick.
        if (checkedId == R.id.setting_writing_stroke_width_thin) {
            settingInfo.mWritingStrokeWidth = WRITING_STROKE_WIDTH_THIN;
        } else if (checkedId == R.id.setting_writing_stroke_width_normal) {
            settingInfo.mWritingStrokeWidth = WRITING_STROKE_WIDTH_NORMAL;
        } else {
            settingInfo.mWritingStrokeWidth = WRITING_STROKE_WIDTH_THICK;
        }

        StrokeColorPickButton colorButton = (StrokeColorPickButton) mView
                .findViewById(R.id.setting_writing_color);
        settingInfo.mWritingStrokeColor = colorButton.getColor();
        
        return settingInfo;
	}
	
	private void applyNewSetting(SettingInfo settingInfo) {
		SharedPreferences sp = mContext.getSharedPreferences(
				"enote_document_info",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		boolean relayout = false;

		// mSettingInfo holds the values loaded at show or applied last, so only fields that differ
		// are written to preferences and pushed into the editors.
		if (mSettingInfo.mRecogEngine != settingInfo.mRecogEngine) {
			mSettingInfo.mRecogEngine = settingInfo.mRecogEngine;
			editor.putInt("recognize_engine", mSettingInfo.mRecogEngine);
		}

		if (mSettingInfo.mParagraphIndent != settingInfo.mParagraphIndent) {
			mSettingInfo.mParagraphIndent = settingInfo.mParagraphIndent;
            
			Paragraphs paras = mEditor.getEnoteLayout().getParagraphs();
			// The paragraph cache is cleared before new spans are set, so no rendering built with
			// the old indent is reused.
			if (null != ParagraphsCache.getInstance()) {
				ParagraphsCache.getInstance().clear();
			}

			for (int i = 0; i < paras.count(); i++) {
				ParagraphNode para = (ParagraphNode) paras.getParagraph(i);
				// The span covers the whole paragraph and is inclusive at both ends, so text or
				// strokes added at either edge also get the indent. The text side and the stroke
				// side each receive their own span object.
				para.getTextEditable().setSpan(
						new ParaIndentSpan(mSettingInfo.mParagraphIndent), 0,
						para.getTextEditable().length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);

				para.getStrokeEditable().setSpan(
						new ParaIndentSpan(mSettingInfo.mParagraphIndent), 0,
						para.getStrokeEditable().length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);

				para.invalidate();
			}

			relayout = true;

			editor.putBoolean("paragraph_indent", mSettingInfo.mParagraphIndent);

            //文档改变通知
            mEditor.setModified(true);
		}

		if (mSettingInfo.mWritingStrokeWidth != settingInfo.mWritingStrokeWidth) {
			mSettingInfo.mWritingStrokeWidth = settingInfo.mWritingStrokeWidth;

			editor.putFloat("writing_storke_width",
			        mSettingInfo.mWritingStrokeWidth);

			/* 根据MDPI设置 */
			float density = getContext().getResources().getDisplayMetrics().density;
			// The stored width is scaled to pixels for the input views, e.g. 3.0 at density 2.0
			// gives 6.0 px, while mEditor receives the unscaled value below.
			float width = density * settingInfo.mWritingStrokeWidth;

			/* 自由输入框 */
			DrawingAttributes da = mInputEditor.getFreeInputView().getPennableLayout().getDrawingAttributes();
			da.setWidth(width);

			/* 手写输入框 */
			HandInputView hiv = (HandInputView) mInputEditor
					.getEnoteInputWindow().getHandInputView();
			// The hand input view may not exist yet, so it is updated only when present; the free
			// input view is assumed to exist.
			if (hiv != null) {
				da = hiv.getPennableLayout().getDrawingAttributes();
				da.setWidth(width);
			}

			/* ENote编辑 */
			mEditor.setStrokeWidth(settingInfo.mWritingStrokeWidth);

			relayout = true;
		}

		// A color change updates the pen attributes and the preferences but does not set relayout,
		// so no relayout, cache removal or redraw follows.
		if (mSettingInfo.mWritingStrokeColor != settingInfo.mWritingStrokeColor) {
			mSettingInfo.mWritingStrokeColor = settingInfo.mWritingStrokeColor;

			editor.putInt("writing_stroke_color",
			        mSettingInfo.mWritingStrokeColor);

			/* 自由输入框 */
			DrawingAttributes da = mInputEditor.getFreeInputView().getPennableLayout().getDrawingAttributes();
			da.setColor(mSettingInfo.mWritingStrokeColor);

			/* 手写输入框 */
			HandInputView hiv = (HandInputView) mInputEditor
                    .getEnoteInputWindow().getHandInputView();
			if (hiv != null) {
				da = hiv.getPennableLayout().getDrawingAttributes();
				da.setColor(mSettingInfo.mWritingStrokeColor);
			}

		}

		/* 重新布局以应用新设置 */
		if (relayout) {
			// Relayout runs first, then each paragraph's cache entry is dropped and the editor
			// redrawn, and the cursor is repositioned and shown 200 ms later. Any exception in
			// this block is printed and swallowed, so the preference commit below still runs.
			try {

                mEditor.getEnoteLayout().relayout();

				/* 清理缓冲 */
				Paragraphs paras = mEditor.getEnoteLayout().getParagraphs();

				int length = paras.count();
				for (int i = 0; i < length; i++) {

					ParagraphNode para = (ParagraphNode) paras.getParagraph(i);
					ParagraphsCache.removeCache(para);
				}

                mEditor.invalidate();

                mEditor.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mEditor.getEditorCursor().updateCursorPosition();
                        mEditor.getEditorCursor().showCursor(true);
                    }
                }, 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		
		// All changed keys are written in one synchronous commit, even when the relayout step
		// failed.
		editor.commit();
	}
	
	private void refreshUI() {
		RadioGroup recogGroup = (RadioGroup) mView.findViewById(R.id.setting_recog);
		// Any stored engine other than RECOG_HW shows the voice option.
		if ( mSettingInfo.mRecogEngine != RECOG_HW ) {
			recogGroup.check(R.id.setting_recog_vo);
		} else {
			recogGroup.check(R.id.setting_recog_hw);
		}

		Switch paragraphIndent = (Switch) mView.findViewById(R.id.setting_paragraph_indent);
		paragraphIndent.setChecked(mSettingInfo.mParagraphIndent);

		RadioGroup widthGroup = (RadioGroup) mView
				.findViewById(R.id.setting_writing_stroke_width);
		// Widths are compared exactly against the three constants, and any other stored value
		// selects thick.
		if (mSettingInfo.mWritingStrokeWidth == WRITING_STROKE_WIDTH_THIN) {
			widthGroup.check(R.id.setting_writing_stroke_width_thin);
		} else if (mSettingInfo.mWritingStrokeWidth == WRITING_STROKE_WIDTH_NORMAL) {
			widthGroup.check(R.id.setting_writing_stroke_width_normal);
		} else {
			widthGroup.check(R.id.setting_writing_stroke_width_thick);
		}

		StrokeColorPickButton colorButton = (StrokeColorPickButton) mView.findViewById(R.id.setting_writing_color);
		colorButton.setColor(mSettingInfo.mWritingStrokeColor);
	}
	
	@Override
	public void dismiss() {
		Log.i("ENoteWriterActivity", "settingDialog is dissmiss()");

        super.dismiss();
        // This runs on both confirm and cancel, after the window has been dismissed.
        SoftKeyboardManager.getInstance().showTempDelayed(true);
	}
	
	/**
	 * Snapshot of the settings as last loaded from or written to preferences. resetInfo falls back
	 * to RECOG_HW, no indent, the normal width and a fixed color when a key is missing.
	 */
	private class SettingInfo {
		private int mRecogEngine;
		private boolean mParagraphIndent;
		private float mWritingStrokeWidth;
		private int mWritingStrokeColor;

		public void resetInfo() {
			SharedPreferences sp = mContext.getSharedPreferences(
							"enote_document_info",
							Context.MODE_PRIVATE);
			mRecogEngine = sp.getInt("recognize_engine", RECOG_HW);
			mParagraphIndent = sp.getBoolean("paragraph_indent", false);
			mWritingStrokeWidth = sp.getFloat("writing_storke_width",
					WRITING_STROKE_WIDTH_NORMAL);
			mWritingStrokeColor = sp.getInt("writing_stroke_color",
					-4711139);
		}
	}
}
