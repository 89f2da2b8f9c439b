/*
 * Shows the handwriting analysis of the current page over a snapshot bitmap of that page, and lets
 * the user edit, open, copy, share, keep or discard the recognised text. Control runs from
 * onCreate through init, which starts the slide-in animation. When the slide-in ends it starts an
 * AnalysisTask, whose completeAnalysis callback reveals the text and wires the edit listeners.
 * Save, cancel and back all run the slide-out animation that finishes the activity. The flags
 * isIgnoreSaveAnalysisResult and isSaved decide whether onPause keeps the edited result or
 * updateResult restores the one read in onCreate. For encrypted pages, onStop hides the window and
 * onResume may ask for the password again.
 */
package com.lornevan.enote.notepad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.editor.strokes_analysis.AnalysisController;
import com.lornevan.enote.notepad.editor.strokes_analysis.PageContentImage;
import com.lornevan.enote.notepad.editor.strokes_analysis.analyzer.NoteAnalyzer;
import com.lornevan.enote.notepad.editor.strokes_analysis.task.AnalysisTask;
import com.lornevan.enote.notepad.logic.data.AnalysisResultWriter;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.EncryptHelper;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.lornevan.enote.notepad.widget.NoteFreeInputEditText;
import com.lornevan.enote.notepad.widget.ResizeLayout;
import com.elnovex.freeinputeditor.FreeInputEditText;
import com.elnovex.freeinputeditor.view.EditableText;

import java.util.Date;
import java.util.List;

public class StrokesAnalysisActivity extends Activity implements AnalysisTask.CallBack,
        FreeInputEditText.FreeInputTextChangeListener, NoteFreeInputEditText.OnSelectAnalyzerTextCandidateListener,
        ResizeLayout.OnResizeListener {

    /**
     * The what code used when a resize is posted to handler; the message object carries the
     * previous layout height.
     */
    private static final int SYMBOL_BAR_VISIBLE_MSG = 1000;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (SYMBOL_BAR_VISIBLE_MSG == msg.what) {

                analysisEditText.hideCandidateWindow();

                View symbolBar = rootView.findViewById(R.id.symbol_bar);
                // Compares the old height with the full window height recorded by DeviceInfo. With
                // windowHeight 1920, shrinking from 1920 to 1100 hides the symbol bar, and growing
                // back from 1100 shows it. Unboxing msg.obj relies on it being an Integer, as
                // OnResize posts it.
                if (DeviceInfo.windowHeight == (Integer) msg.obj) {
                    symbolBar.setVisibility(View.GONE);
                } else {
                    symbolBar.setVisibility(View.VISIBLE);
                }

            }
        }
    };

    private View rootView;

    /**
     * 笔记分析任务
     */
    private AnalysisTask analysisTask;

    /**
     * Set when a candidate is picked, so that onTextChanged skips the edits caused by the
     * candidate replacement instead of sending them to the analyzer as manual adjustments.
     */
    private boolean isSelectedCandidate;

    private AnalysisController analysisController;

    /**
     * 返回和离开分析界面提交的内容是否
     */
    private boolean isSaved;

    private NoteFreeInputEditText analysisEditText;

    // 用于记录原分析结果
    private String analysisResult;

    /**
     * Slide-out listener: it hides the stroke layer at once and, when the slide ends, finishes the
     * activity with no transition animation. Every exit path that calls
     * startAnalyzerAreaAnimation(true) ends here.
     */
    private Animation.AnimationListener outAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // 遮罩层在动画开始时立即隐藏
            findViewById(R.id.strokes_container).setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            StrokesAnalysisActivity.this.finish();
            overridePendingTransition(0, 0);
        }
    };

    private Animation.AnimationListener inAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        // The analysis task is started only after the slide-in completes. Until then analysisTask
        // stays null, so the toolbar buttons and onPause ignore it.
        @Override
        public void onAnimationEnd(Animation animation) {
            startAnalysisTask();
        }
    };

    private void init() {

        findViewById(R.id.open_by_word).setOnClickListener(clickListener);
        findViewById(R.id.copy).setOnClickListener(clickListener);
        findViewById(R.id.share).setOnClickListener(clickListener);
        findViewById(R.id.save).setOnClickListener(clickListener);
        findViewById(R.id.analyzer_cancel).setOnClickListener(clickListener);

        analysisEditText = (NoteFreeInputEditText) findViewById(R.id.analyzed_text);
        // Stays invisible until completeAnalysis shows the result.
        analysisEditText.setVisibility(View.INVISIBLE);
        analysisEditText.setBackgroundResource(R.drawable.rcg_editor_bg);

        ImageView strokes_image = (ImageView) findViewById(R.id.strokes_image);
        // PageContentImage.page_bitmap must already be set when this activity is created;
        // stopAnalyzerTask releases it on destroy.
        strokes_image.setImageBitmap(PageContentImage.page_bitmap);

        rootView = findViewById(R.id.root_analysis_view);
        rootView.setBackground(new BitmapDrawable(getResources(),
                PageContentImage.page_bitmap));
        ((ResizeLayout) rootView).setOnResizeListener(this);

        analysisController = new AnalysisController(this, rootView,
                analysisEditText);

        startAnalyzerAreaAnimation(false);
    }

    /**
     * With out true, closes the candidate window and swaps the paper background back to the page
     * snapshot before sliding the text area away. The chosen listener either finishes the activity
     * (out) or starts the analysis (in).
     */
    private void startAnalyzerAreaAnimation(boolean out) {
        if (out) {
            analysisEditText.hideCandidateWindow();
            rootView.setBackground(new BitmapDrawable(getResources(),
                    PageContentImage.page_bitmap));
        }

        View analysisTextArea = findViewById(R.id.analysis_text_area);

        Animation anim = AnimationUtils.loadAnimation(this, out ? R.anim
                .analyzer_area_out : R.anim.analyzer_area_in);
        anim.setAnimationListener(out ? outAnimationListener : inAnimationListener);
        analysisTextArea.startAnimation(anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.strokes_analysis);
        init();

        // Keeps the result stored before this session, so back or cancel can restore it through
        // updateResult after onPause has saved edits.
        analysisResult = PageModel.curentPageInfo().getAnalysisResult();
    }


    @Override
    protected void onStart() {
        // 当前应用不在前台时，重置停止时间
        if (isTopFinish()) {
            onStopTime = -1;
        }
        super.onStart();
    }

    /**
     * 判断当前应用是否已不在前台
     */
    private boolean isTopFinish() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);

        // Only the top task is queried; an empty list counts as not being in front.
        return runningTaskInfos.isEmpty() || !runningTaskInfos.get(0).topActivity.getPackageName()
                .equals(getPackageName());
    }

    /**
     * Set to true by back or cancel so that onPause skips saving; the save button resets it to
     * false.
     */
    private boolean isIgnoreSaveAnalysisResult = false;

    @Override
    protected void onResume() {
        super.onResume();

        // 判断需不需要输入密码
        requestPwd();

    }

    /**
     * 判断需不需要输入密码
     */
    private void requestPwd() {
        // onStopTime is -1 unless onStop recorded it for an encrypted page. A password is
        // requested once the currentTimeMillis difference reaches 180; otherwise the pending time
        // is cleared and the window is shown again.
        if (onStopTime >= 0 && (System.currentTimeMillis() - onStopTime) >= 180L) {
            // The request code is matched in onActivityResult.
            PageUtils.requestPassword(StrokesAnalysisActivity.this, PageModel.curentPageInfo().getPagePath(),
                    EditActivity.REQUEST_PASSWORD);
        } else {
            onStopTime = -1;
            setVisible(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Same discard path as the cancel button.
        isIgnoreSaveAnalysisResult = true;
        if (isSaved) {
            // 删除提交的内容
            updateResult();
        }
        startAnalyzerAreaAnimation(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 如果忽略了修改结果，就停止保存
        if (isIgnoreSaveAnalysisResult) {
            return;
        }

        // 分析任务在进入动画结束后才创建
        if (analysisTask != null && !analysisTask.isRunning()) {
            // Saves only once the task exists and has finished. isSaved tells back or cancel that
            // the stored result was overwritten and must be restored.
            analysisController.saveAanlysisResult();
            isSaved = true;
        }
    }

    /**
     * System time in milliseconds of the last onStop on an encrypted page, or -1 when no password
     * check is pending.
     */
    private long onStopTime = -1;

    @Override
    protected void onStop() {
        super.onStop();

        // 判断是否有对本书进行加密
        if (EncryptHelper.isEncrypted(PageModel.curentPageInfo().getPagePath())) {
            // 记录停止时间，返回时据此判断是否需要输入密码
            onStopTime = System.currentTimeMillis();
            // Hides the window so the page content stays hidden until requestPwd or the password
            // result shows it again.
            setVisible(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAnalyzerTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result from the password screen closes the activity, so the page is not shown
        // without the password.
        if (resultCode != RESULT_OK) {
            if (requestCode == EditActivity.REQUEST_PASSWORD) {
                // 取消的情况下，关闭Activity
                finish();
            }
            return;
        }

        // On success the entered password is stored in GDef and the window is shown again.
        if (requestCode == EditActivity.REQUEST_PASSWORD) {

            // 取得数据
            String pwd = data.getStringExtra("password");

            // 存储到GDef里
            GDef.setPassword(pwd);

            // 显示画面
            onStopTime = -1;
            setVisible(true);
        }

    }

    /**
     * Called by AnalysisTask when analysis ends. It stamps the analysis date and fills the edit
     * text, and only then attaches the text, candidate and click listeners, so filling the text is
     * not reported as an edit. It also replaces the snapshot background with the paper image.
     */
    @Override
    public void completeAnalysis() {
        PageModel.curentPageInfo().setAnalysisDate(new Date());

        analysisController.showAnalysisText();
        analysisEditText.setFreeInputTextChangeListener(this);
        analysisEditText.setOnSelectAnalyzerTextCandidateListener(this);
        analysisEditText
                .setClickEventListener(analyzerAreaClickListener);
        rootView.setBackground(new BitmapDrawable(getResources(), GDef.getPaper()));

        findViewById(R.id.strokes_container).setVisibility(View.VISIBLE);
        analysisEditText.setVisibility(View.VISIBLE);
    }

    // FreeInputTextChangeListener实现
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // While a candidate pick is pending, changes are skipped. The flag is cleared at the first
        // change with before 0 (a pure insertion), and that change is skipped too.
        if (isSelectedCandidate) {
            if (before == 0) {
                isSelectedCandidate = false;
            }
            return;
        }

        // The inserted text: for s "abcd" with start 1 and count 2 this is "bc". Together with
        // before (the replaced length), the analyzer adjusts its result for that range.
        String adjustment = s.toString().substring(start, start + count);

        NoteAnalyzer.getInstance().adjustmentResult(adjustment, start, before,
                count);
    }

    // OnSelectAnalyzerTextCandidateListener实现
    @Override
    public void selectAnalyzerText(int replaceIndex, int rollBackMark,
                                   String result) {
        // A rollBackMark below 1 is ignored; otherwise the analyzer receives the mark minus one,
        // so 3 becomes 2.
        if (rollBackMark < 1) {
            return;
        }

        isSelectedCandidate = true;
        NoteAnalyzer.getInstance().updateResult(result, rollBackMark - 1);

    }

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        // An oldh of 0 marks the first layout and is ignored. The update is posted through
        // handler, so the view changes run in handleMessage.
        if (oldh == 0) return;
        Message msg = handler.obtainMessage(SYMBOL_BAR_VISIBLE_MSG, oldh);
        handler.sendMessage(msg);
    }

    private AnalysisTask newAnalysisTask() {
        AnalysisTask analysisTask = new AnalysisTask(this);
        analysisTask.setCallBack(this);
        return analysisTask;
    }

    /**
     * Cancels the task if one was started and releases the shared page snapshot; called from
     * onDestroy.
     */
    private void stopAnalyzerTask() {
        // 通知任务取消
        if (analysisTask != null) {
            analysisTask.cancel();
        }

        // 释放截屏图片
        PageContentImage.release();
    }

    private void startAnalysisTask() {
        // Reuses an existing task, so a repeated slide-in does not create a second one.
        if (analysisTask == null) {
            analysisTask = newAnalysisTask();
        }
        analysisTask.startAnalysis();
    }

    /**
     * 更新分析结果
     */
    private void updateResult() {
        // Restores the pre-session result. A non-empty original is written back. If there was no
        // original but a result exists now, the date and result are cleared and the stored result
        // is deleted. With neither, nothing happens.
        PageInfo info = PageModel.curentPageInfo();
        if (!StringUtils.isEmpty(analysisResult)) {
            // 还原结果
            info.setAnalysisResult(analysisResult);
            AnalysisResultWriter.saveAnalysisResult(this, info);
        } else {
            if (!StringUtils.isEmpty(info.getAnalysisResult())) {
                info.setAnalysisDate(null);
                info.setAnalysisResult(null);
                AnalysisResultWriter.deleteAnalysisResult(info);
            }
        }

    }

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();

            // Open, copy, share and save do nothing while analysisTask is null (slide-in still
            // running) or the analysis is still running.
            if (id == R.id.open_by_word) {
                // 笔记分析正在执行
                if (analysisTask == null || analysisTask.isRunning()) {
                    return;
                }
                analysisController.open(analysisEditText.getText());

            } else if (id == R.id.copy) {
                // 笔记分析正在执行
                if (analysisTask == null || analysisTask.isRunning()) {
                    return;
                }

                analysisController.copy();

            } else if (id == R.id.share) {
                // 笔记分析正在执行
                if (analysisTask == null || analysisTask.isRunning()) {
                    return;
                }

                analysisController.share();

            } else if (id == R.id.save) {
                // 笔记分析正在执行
                if (analysisTask == null || analysisTask.isRunning()) {
                    return;
                }

                // Clears the discard flag so that onPause, which runs as the activity finishes,
                // saves the edited result; RESULT_OK tells the caller to refresh.
                isIgnoreSaveAnalysisResult = false;

                // 保证界面关闭时，传递可通知更新UI
                setResult(RESULT_OK);

                startAnalyzerAreaAnimation(true);

            } else if (id == R.id.analyzer_cancel) {
                // Discard path: onPause will not save, and if an earlier onPause already saved,
                // updateResult restores the original.
                isIgnoreSaveAnalysisResult = true;
                if (isSaved) {
                    // 删除提交的内容
                    updateResult();
                }

                startAnalyzerAreaAnimation(true);

            }
        }
    };

    /**
     * 点击分析区域事件
     */
    private EditableText.ClickEventListener analyzerAreaClickListener = new EditableText.ClickEventListener() {

        @Override
        public void onPenClicked() {
            // Pen and finger taps both compare against the stroke at the current cursor position;
            // side-key taps do nothing.
            analysisController.contrastStroke(analysisEditText
                    .getCursorPositon());
        }

        @Override
        public void onFiguerClicked() {
            analysisController.contrastStroke(analysisEditText
                    .getCursorPositon());
        }

        @Override
        public void onSideKeyClicked() {
        }
    };
}
