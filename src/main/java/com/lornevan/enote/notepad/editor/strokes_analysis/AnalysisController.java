/*
 * Drives the stroke-analysis screen: it puts the analysis text into the editor, lets the user step
 * through recognized items and export or save the text. contrastStroke reads the NoteAnalyzer
 * singleton results, shows that item's candidates, paints its rects onto a copy of the shared
 * PageContentImage.page_bitmap and scrolls the stroke view to them, so that bitmap must be set
 * before stepping. Symbol bar buttons route to SymbolBarManager, which edits the same
 * NoteFreeInputEditText. open starts an OpenHelper export whose result returns through
 * completeExport, which opens the exported file.
 */
package com.lornevan.enote.notepad.editor.strokes_analysis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.editor.strokes_analysis.analyzer.AnalysisResult;
import com.lornevan.enote.notepad.editor.strokes_analysis.analyzer.NoteAnalyzer;
import com.lornevan.enote.notepad.editor.strokes_analysis.task.ExportTask;
import com.lornevan.enote.notepad.editor.utils.StrokeHandle;
import com.lornevan.enote.notepad.logic.data.AnalysisResultWriter;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.lornevan.enote.notepad.widget.ENoteToast;
import com.lornevan.enote.notepad.widget.NoteFreeInputEditText;

import java.util.ArrayList;
import java.util.List;

public class AnalysisController implements ExportTask.ExportCallBack {
    /**
     * Shared with SymbolBarManager; both write into this editor, and copy, share and save read
     * from it.
     */
    private NoteFreeInputEditText inputEditText;
    private Context context;
    private View rootView;
    private ScrollView strokeScrollView;
    private TextView labelMsg;
    private SymbolBarManager symbolBarManager;
    private OpenHelper openHelper;

    public AnalysisController(Context ctx, View root, NoteFreeInputEditText et) {
        this.context = ctx;
        this.rootView = root;
        this.inputEditText = et;
        strokeScrollView = (ScrollView) root.findViewById(R.id.strokes_container);

        // All seven symbol buttons share one click listener; only space, back and enter also get
        // the touch listener that repeats them while held.
        this.rootView.findViewById(R.id.input_method_btn).setOnClickListener(symbolBtnClickListener);
        this.rootView.findViewById(R.id.comma_btn).setOnClickListener(symbolBtnClickListener);
        this.rootView.findViewById(R.id.period_btn).setOnClickListener(symbolBtnClickListener);
        this.rootView.findViewById(R.id.question_mark_btn).setOnClickListener(symbolBtnClickListener);

        labelMsg = (TextView) this.rootView.findViewById(R.id.msg);
        labelMsg.setText(R.string.strokes_analysis_progress);
        View btn = this.rootView.findViewById(R.id.space_btn);
        btn.setOnClickListener(symbolBtnClickListener);
        btn.setOnTouchListener(symbolBtnTouchListener);
        btn = this.rootView.findViewById(R.id.back_btn);
        btn.setOnClickListener(symbolBtnClickListener);
        btn.setOnTouchListener(symbolBtnTouchListener);
        btn = this.rootView.findViewById(R.id.enter_btn);
        btn.setOnClickListener(symbolBtnClickListener);
        btn.setOnTouchListener(symbolBtnTouchListener);

        // Built after the buttons are wired; the listeners only reach it on a user event, so the
        // field is set by then.
        symbolBarManager = new SymbolBarManager(context, inputEditText);
    }

    /**
     * Empty text returns before the loading view appears, so no export starts and no callback
     * follows.
     */
    public void open(String text) {
        if (StringUtils.isEmpty(text))
            return;

        // 显示Loading
        rootView.findViewById(R.id.loading_progress_root).setVisibility(View.VISIBLE);
        labelMsg.setText(R.string.export_text_to_word);
        // Created lazily and then reused, so cancel and openByWord act on the helper that ran the
        // last export.
        if (null == openHelper) {
            openHelper = new OpenHelper(context);
        }
        openHelper.exportToWord(text, this);
    }

    public void copy() {
        StrokeHandle.copy(context, inputEditText.getText());
    }

    public void share() {
        // Requires the controller to have been built with an Activity context, since the context
        // is cast here.
        StrokeHandle.share((Activity) context, inputEditText.getText(), PageModel.curentPageInfo().getPageTitle());
    }

    /**
     * Empty text clears the page's analysis date and deletes the stored result; otherwise the
     * current page's result is written.
     */
    public void saveAanlysisResult() {
        PageInfo pageInfo = PageModel.curentPageInfo();
        pageInfo.setAnalysisResult(inputEditText.getText());
        if (StringUtils.isEmpty(pageInfo.getAnalysisResult())) {
            pageInfo.setAnalysisDate(null);
            AnalysisResultWriter.deleteAnalysisResult(pageInfo);
        } else {
            AnalysisResultWriter.saveAnalysisResult(context, pageInfo);
        }
    }

    /**
     * Position 0 (or less) shows the plain page with no highlight; any other position maps to
     * results index position - 1, so position 3 shows results.get(2).
     */
    public void contrastStroke(int position) {
        if (position < 1) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.strokes_image);
            imageView.setImageBitmap(PageContentImage.page_bitmap);
            inputEditText.hideCandidateWindow();
            return;
        }
        int idx = position - 1;
        List<AnalysisResult> results = NoteAnalyzer.getInstance().getResults();
        if (results == null || results.isEmpty())
            return;

        AnalysisResult temp = results.get(idx);
        showCandidate(temp.getCandidateLable(), temp.getCandidateIndex());
        attachHighlightRect(temp.getInputRectF());
        showSelectedStrokes(temp.getInputRectF(), idx);
    }

    public void showAnalysisText() {
        String text = NoteAnalyzer.getInstance().getAnalysisText();
        inputEditText.setText(text);
        // hide loading view.
        rootView.findViewById(R.id.loading_progress_root).setVisibility(View.GONE);

        // display symbol controller bar
        rootView.findViewById(R.id.symbol_controller_bar).setVisibility(View.VISIBLE);
    }

    /**
     * Passing null or an empty list resets the image to the unmarked page, which the click
     * listener uses to clear a highlight.
     */
    private void attachHighlightRect(List<RectF> rects) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.strokes_image);
        if (rects == null || rects.isEmpty()) {
            imageView.setImageBitmap(PageContentImage.page_bitmap);
            return;
        }

        // Draws on a mutable ARGB_8888 copy, so page_bitmap stays unmarked and each call starts
        // from the clean page instead of stacking old highlights.
        Bitmap bitmap = PageContentImage.page_bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Semi-transparent yellow (alpha 0x88), so the strokes under each rect stay visible.
        paint.setColor(Color.argb(0x88, 0xFF, 0xFF, 0));

        for (RectF rect : rects) {
            canvas.drawRect(rect, paint);
        }

        imageView.setImageBitmap(bitmap);
    }

    private void showCandidate(List<String> candidates, int index) {
        if (candidates == null || candidates.size() < 1) {
            inputEditText.hideCandidateWindow();
            return;
        }

        // Hands the editor its own copy of the candidate list.
        List<String> temp = new ArrayList<String>(candidates);
        inputEditText.setCandidateData(temp, true, false, index, false, true);
    }

    // Scrolls the stroke view so that the topmost selected rect is visible
    private void showSelectedStrokes(List<RectF> rects, int position) {
        if (rects == null || rects.size() < 1)
            return;
        // Takes the smallest top over all rects and scrolls 15 px above it; tops 120 and 80 give a
        // scroll to 65.
        float minY = rects.get(0).top;
        for (RectF rect : rects) {
            if (rect.top < minY)
                minY = rect.top;
        }
        strokeScrollView.smoothScrollTo(0, (int) (minY - 15));
    }

    @Override
    public void completeExport(boolean isSuccessed) {
        rootView.findViewById(R.id.loading_progress_root).setVisibility(View.GONE);
        if (isSuccessed) {
            openHelper.openByWord();
        } else {
            ENoteToast.show(context, R.string.export_text_to_word_failed);
        }
    }

    // Symbol bar button listeners
    private View.OnTouchListener symbolBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Records which button is held so repeated broadcasts know whether to insert a space,
            // delete or insert a newline.
            symbolBarManager.setCurrentTouchViewId(v.getId());
            int action = event.getAction();
            if(action == MotionEvent.ACTION_DOWN) {
                symbolBarManager.startRepeatAction();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                symbolBarManager.stopRepeatAction();
            }
            // Returning false leaves the event unconsumed, so the click listener still fires on
            // release and a short tap inputs once.
            return false;
        }
    };

    private View.OnClickListener symbolBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each symbol press first closes the candidate window and removes the highlight, since
            // the selected item no longer matches the edited text.
            inputEditText.hideCandidateWindow();
            attachHighlightRect(null);
            int id = v.getId();
            if (id == R.id.input_method_btn) {
                symbolBarManager.showSoftInput(true);
            } else if (id == R.id.comma_btn) {
                symbolBarManager.inputText(SymbolBarManager.SYMBOL_COMMA);
            } else if (id == R.id.period_btn) {
                symbolBarManager.inputText(SymbolBarManager.SYMBOL_PERIOD);
            } else if (id == R.id.question_mark_btn) {
                symbolBarManager.inputText(SymbolBarManager.SYMBOL_QUESTION);
            } else if (id == R.id.space_btn) {
                symbolBarManager.inputText(SymbolBarManager.SYMBOL_SPACE);
            } else if (id == R.id.back_btn) {
                symbolBarManager.inputController(SymbolBarManager.SYMBOL_BACK_ACTION);
            } else if (id == R.id.enter_btn) {
                symbolBarManager.inputText(SymbolBarManager.SYMBOL_ENTER);
            }
        }
    };
}
