package com.lornevan.enote.notepad.editor.strokes_analysis.analyzer;

import com.elnovex.epen.Strokes;

import java.util.List;

/**
 * Entry point for recognizing page strokes; AnalysisTask reaches it only through getInstance().
 */
public class NoteAnalyzer {
    public static NoteAnalyzer getInstance(){return null;}
    /**
     * 如果需要分析，则返回分析结果
     */
    public List<AnalysisResult> analysis(List<Strokes> inputListStrokes){return null;};
    /**
     * AnalysisTask calls this on a background thread before analysis, passing the averaged screen
     * dpi.
     */
    public void build(int coordinateResolution){}
    /**
     * Called from AnalysisTask.cancel() alongside cancelling the AsyncTask.
     */
    public void cancelAnalysis(){}

    /**
     * @Description 修改识别结果
     */
    public void updateResult(String masterText,int index){
    }

    public String getAnalysisText(){return null;}

    public void adjustmentResult(String s, int topClick, int greader, int less) {
    }

    public List<AnalysisResult> getResults() {
        return null;
    }
}
