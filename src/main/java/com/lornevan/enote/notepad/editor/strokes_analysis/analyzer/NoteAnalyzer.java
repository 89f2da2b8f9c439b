/*
 * Turns page strokes into per-character text through one shared recogniser. build() loads the line
 * height and creates the recogniser; analysis() groups the strokes into lines with splitLines and
 * bounds, recognises each line and fills the results list. updateResult and adjustmentResult then
 * edit that list as the text is corrected, and getResults and getAnalysisText read it. The list is
 * shared state guarded by its own lock, and cancelAnalysis flips a volatile flag that the line
 * loop checks.
 */
package com.lornevan.enote.notepad.editor.strokes_analysis.analyzer;

import android.content.Context;
import android.graphics.RectF;

import com.elnovex.eink.recognizer.InkRecognizer;
import com.elnovex.eink.recognizer.InkRecognizerFactory;
import com.elnovex.epen.Strokes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Entry point for recognizing page strokes; AnalysisTask reaches it only through getInstance().
 * <p>
 * The strokes are put into lines (a stroke whose middle lies within a line's height joins it),
 * each line is recognised, and the result holds one {@link AnalysisResult} per character of the
 * text, lines ending in "\n": its candidates and the rectangles of the strokes it was read from.
 */
public class NoteAnalyzer {

    private static NoteAnalyzer sInstance;

    /**
     * Serves as both the data and the lock: every read or write of it happens inside synchronized
     * (results).
     */
    private final List<AnalysisResult> results = new ArrayList<AnalysisResult>();
    private InkRecognizerFactory recognizerFactory;
    private InkRecognizer recognizer;
    /**
     * Set by cancelAnalysis, possibly from another thread, and cleared only by build(); it is
     * volatile so the line loop in analysis sees the change.
     */
    private volatile boolean cancelled;
    /** The page's ruled line height: a line of writing is at least this tall. */
    private float lineHeight;

    public static synchronized NoteAnalyzer getInstance() {
        if (sInstance == null) {
            sInstance = new NoteAnalyzer();
        }
        return sInstance;
    }

    /**
     * 如果需要分析，则返回分析结果
     */
    public List<AnalysisResult> analysis(List<Strokes> inputListStrokes) {
        // Cleared before the early returns, so a run with no strokes, no recogniser or a
        // cancellation leaves the results empty rather than holding the previous run's text.
        synchronized (results) {
            results.clear();
        }
        if (inputListStrokes == null || recognizer == null) {
            return getResults();
        }
        List<List<float[]>> lines = splitLines(inputListStrokes, lineHeight);
        List<AnalysisResult> found = new ArrayList<AnalysisResult>();
        for (int l = 0; l < lines.size(); l++) {
            // Checked before each line; returning null tells the caller the run was cancelled, and
            // found is dropped, so results stay empty.
            if (cancelled) {
                return null;
            }
            List<float[]> line = lines.get(l);
            InkRecognizer.InkResult result = recognizer.recognizeSynchronous(line);
            // A null result or a null best text gives zero characters, so the loop below never
            // touches result when it is null.
            String text = result == null ? null : result.getBestResult();
            if (text == null) {
                text = "";
            }
            // ranges[i] is the span of stroke indices within this line that form character i.
            InkRecognizer.InkInputRange[] ranges = result == null ? null : result.splitStrokesByCharacters();
            for (int i = 0; i < text.length(); i++) {
                String ch = String.valueOf(text.charAt(i));
                List<String> candidates = new ArrayList<String>();
                candidates.add(ch);
                // Candidates start with the best character and add the alternatives without
                // repeats or nulls, e.g. best "口" with alternatives {"日", "口", null} gives ["口",
                // "日"].
                String[] alternatives = result.getCharCandidates(i);
                if (alternatives != null) {
                    for (String alternative : alternatives) {
                        if (alternative != null && !candidates.contains(alternative)) {
                            candidates.add(alternative);
                        }
                    }
                }
                List<RectF> rects = new ArrayList<RectF>();
                if (ranges != null && i < ranges.length && ranges[i] != null) {
                    // Stroke indices are capped at the line size, and each stroke adds its own
                    // box, so a character written with three strokes gets three rectangles.
                    for (int s = ranges[i].getStartStroke(); s <= ranges[i].getEndStroke() && s < line.size(); s++) {
                        RectF bounds = bounds(line.get(s));
                        if (bounds != null) {
                            rects.add(bounds);
                        }
                    }
                }
                found.add(new AnalysisResult(ch, candidates, rects, 0));
            }
            // A newline result goes only between lines: three lines give two "\n" entries and none
            // after the last.
            if (l < lines.size() - 1) {
                found.add(newTextResult("\n"));
            }
        }
        // Found results are published in one locked step, so readers never see a half-filled page.
        synchronized (results) {
            results.addAll(found);
        }
        return getResults();
    }

    /**
     * Each call clears cancelled and rereads lineHeight; the recogniser is created only on the
     * first call, with gestures turned off, and is reused by later runs.
     */
    public void build(Context context, int coordinateResolution) {
        cancelled = false;
        lineHeight = context.getResources().getDimension(com.lornevan.enote.notepad.R.dimen.linespace);
        if (recognizer == null) {
            recognizerFactory = new InkRecognizerFactory();
            recognizer = recognizerFactory.createRecognizer(context.getApplicationContext());
            recognizer.setGestureSupport(false);
        }
    }

    public void cancelAnalysis() {
        // The flag is set before stopping the engine so that analysis returns null at its next
        // line check.
        cancelled = true;
        if (recognizer != null) {
            recognizer.stop();
        }
    }

    /**
     * @Description 修改识别结果
     */
    public void updateResult(String masterText, int index) {
        synchronized (results) {
            // An out-of-range index is ignored.
            if (index < 0 || index >= results.size()) {
                return;
            }
            AnalysisResult result = results.get(index);
            result.setAnalysisText(masterText);
            // The candidate index moves only when the new text is one of the candidates; free text
            // keeps the old index.
            int candidate = result.getCandidateLable() == null ? -1 : result.getCandidateLable().indexOf(masterText);
            if (candidate >= 0) {
                result.setCandidateIndex(candidate);
            }
        }
    }

    public String getAnalysisText() {
        StringBuilder text = new StringBuilder();
        synchronized (results) {
            // With one character per result, as analysis and adjustmentResult create them, a
            // position in this string is also an index into results.
            for (AnalysisResult result : results) {
                text.append(result.getAnalysisText());
            }
        }
        return text.toString();
    }

    /**
     * The text was edited: {@code before} characters at {@code start} were replaced by
     * {@code s}; the typed characters come from no strokes.
     */
    public void adjustmentResult(String s, int topClick, int greader, int less) {
        synchronized (results) {
            // Replaces results in place: start is clamped to the range 0 to size, up to greader
            // results are removed there, then each character of s is inserted as a stroke-less
            // result. For example, "abcd" with topClick 1, greader 2 and s "XYZ" becomes "aXYZd".
            int start = Math.max(0, Math.min(topClick, results.size()));
            for (int i = 0; i < greader && start < results.size(); i++) {
                results.remove(start);
            }
            for (int i = 0; s != null && i < s.length(); i++) {
                results.add(start + i, newTextResult(String.valueOf(s.charAt(i))));
            }
        }
    }

    public List<AnalysisResult> getResults() {
        synchronized (results) {
            // The list is copied, so callers can iterate without the lock, but the AnalysisResult
            // objects inside are shared.
            return new ArrayList<AnalysisResult>(results);
        }
    }

    /**
     * Builds the result for typed text or a line break: the text is its own sole candidate and it
     * has no rectangles.
     */
    private static AnalysisResult newTextResult(String text) {
        List<String> candidates = new ArrayList<String>();
        candidates.add(text);
        return new AnalysisResult(text, candidates, new ArrayList<RectF>(), 0);
    }

    /**
     * Strokes in reading order, put into lines from top to bottom (a line as tall as its strokes,
     * and at least lineHeight, so the flat strokes of 二 or 王 stay in one line).
     */
    static List<List<float[]>> splitLines(List<Strokes> strokes, float lineHeight) {
        List<float[]> points = new ArrayList<float[]>();
        for (Strokes stroke : strokes) {
            float[] p = stroke == null ? null : stroke.getPoints();
            // Null strokes and those with fewer than two values are dropped, so bounds never
            // returns null inside the comparators below.
            if (p != null && p.length >= 2) {
                points.add(p);
            }
        }
        Collections.sort(points, new Comparator<float[]>() {
            @Override
            public int compare(float[] a, float[] b) {
                return Float.compare(bounds(a).top, bounds(b).top);
            }
        });
        List<List<float[]>> lines = new ArrayList<List<float[]>>();
        RectF lineBounds = null;
        List<float[]> line = null;
        for (float[] p : points) {
            RectF b = bounds(p);
            // Example with lineHeight 40: a first stroke spanning 100 to 120 gives a limit of
            // max(120, 140) = 140; a stroke centred at 130 joins and grows the line, while one
            // centred at 150 starts a new line. Because strokes are sorted by top, each one is
            // compared only with the latest line.
            if (line == null || b.centerY() > Math.max(lineBounds.bottom, lineBounds.top + lineHeight)) {
                line = new ArrayList<float[]>();
                lines.add(line);
                // The box is copied so that later unions grow the line box and leave b unchanged.
                lineBounds = new RectF(b);
            } else {
                lineBounds.union(b);
            }
            line.add(p);
        }
        // After grouping, each line is reordered left to right; this is the stroke order that
        // recognizeSynchronous and the returned stroke ranges index into.
        for (List<float[]> l : lines) {
            Collections.sort(l, new Comparator<float[]>() {
                @Override
                public int compare(float[] a, float[] b) {
                    return Float.compare(bounds(a).left, bounds(b).left);
                }
            });
        }
        return lines;
    }

    /**
     * Bounds of a stroke given as x, y pairs.
     */
    static RectF bounds(float[] points) {
        if (points == null || points.length < 2) {
            return null;
        }
        RectF rect = new RectF(points[0], points[1], points[0], points[1]);
        // A trailing unpaired value is ignored; for example, [1, 2, 5, 0] gives left 1, top 0,
        // right 5, bottom 2.
        for (int i = 2; i + 1 < points.length; i += 2) {
            rect.union(points[i], points[i + 1]);
        }
        return rect;
    }
}
