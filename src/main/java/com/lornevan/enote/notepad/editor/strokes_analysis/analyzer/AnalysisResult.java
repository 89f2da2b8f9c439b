/*
 * Holds one recognised unit: its text, the candidate strings offered for it, the stroke rectangles
 * it came from, and which candidate is chosen. Only the text and the candidate index can change
 * after construction, and toString returns the text alone.
 */
package com.lornevan.enote.notepad.editor.strokes_analysis.analyzer;

import android.graphics.RectF;

import java.util.List;

public class AnalysisResult {

    public AnalysisResult(String analysisText,List<String> candidateLable,List<RectF> inputRectF,int candidateIndex){
        this.analysisText=analysisText;
        this.candidateLable=candidateLable;
        this.inputRectF=inputRectF;
        this.candidateIndex=candidateIndex;
    }

    private String analysisText;

    public String getAnalysisText() {
        return analysisText;
    }

    public List<String> getCandidateLable() {
        return candidateLable;
    }

    public List<RectF> getInputRectF() {
        return inputRectF;
    }

    public int getCandidateIndex() {
        return candidateIndex;
    }

    private List<String> candidateLable;

    private List<RectF> inputRectF;

    /**
     * Index into candidateLable; results built by NoteAnalyzer start at 0, which is the
     * recogniser's best match.
     */
    private int candidateIndex;

    public void setAnalysisText(String analysisText) {
        this.analysisText = analysisText;
    }

    public void setCandidateIndex(int candidateIndex) {
        this.candidateIndex = candidateIndex;
    }

    @Override
    public String toString() {
        return analysisText;
    }
}
