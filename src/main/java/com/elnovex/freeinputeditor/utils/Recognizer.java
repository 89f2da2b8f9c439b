/*
 * Drives a remote handwriting recognition engine and hands its results back as per-character
 * segment arrays and candidate strings. The constructor installs the engine and creates a
 * background recognizer with a completion listener. addStroke feeds one stroke, submits it and
 * returns a session id. When recognition completes, dispatchResult moves the work to the handler's
 * thread, builds the segment arrays, and calls segment before charCandidate. dispose releases the
 * recognizer and then uninstalls the engine.
 */
package com.elnovex.freeinputeditor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.elnovex.epen.Strokes;
import com.elnovex.recognizer.latest.BackgroundRecognizer;
import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.InputRange;
import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.helper.FloatArrayStroke;
import com.elnovex.recognizer.latest.helper.RecognizerImplementations;

import java.io.IOException;

public class Recognizer {
	private Handler handler ;
	/**
	 * Returned by addStroke when setup failed and there is no recognizer.
	 */
	public static final int INVALID_SESSION_ID = -1;
	private RecognizerFactory factory;
	private BackgroundRecognizer backgroundRecognizer;
	private Context context;
	/**
	 * Replaced on every addStroke call, so results for any session go to the callback passed most
	 * recently.
	 */
	private Callback callback ;
	
	public Recognizer (Context context){
		this.context = context;
		try {
			// An IOException or RemoteException here leaves backgroundRecognizer null. The public
			// methods then do nothing, and addStroke returns INVALID_SESSION_ID.
			factory = RecognizerImplementations.getRemoteImplementation();
			factory.installEngine(context);
			backgroundRecognizer = factory.createBackgroundRecognizer();
			backgroundRecognizer.setEventListener(new EventListener(){

				@Override
				public void onCancel(int sessionId) {
				}

				@Override
				public void onComplete(int sessionId, Result result) {
					dispatchResult(sessionId, result);
				}
				
			});
		}catch (IOException e) {
			e.printStackTrace();
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		// Built with no Looper argument, so results are delivered on the thread that constructed
		// this object, and that thread must have a Looper.
		handler  = new Handler();
	}
	
	private void dispatchResult(final int sessionId, final Result result){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Each range covers one recognized character. The four arrays below are parallel
				// and indexed by character.
				InputRange[] rangeList = result.splitStrokesByCharacters();
				int[] seStartStrokes = collectStartStrokes(rangeList);
				int[] seEndStrokes = collectEndStrokes(rangeList);
				int[] seStartPoints = collectStartPoints(rangeList);
				int[] seEndPoints = collectEndPoints(rangeList);
				callback.segment(sessionId, seStartStrokes, seEndStrokes, seStartPoints, seEndPoints);
				callback.charCandidate(sessionId,  result.getSentenceCandidates());
			}
		});
	}
	
	private int[] collectStartStrokes(InputRange[] rangeList) {
		int[] seStartStrokes = new int[rangeList.length];
		for (int i = 0; i < seStartStrokes.length; i++) {
			// Only index 0 of each range's start and end data is read.
			seStartStrokes[i] = rangeList[i].getStartStroke(0);
		}

		return seStartStrokes;
	}

	private int[] collectEndStrokes(InputRange[] rangeList) {

		int[] seEndStrokes = new int[rangeList.length];

		for (int i = 0; i < seEndStrokes.length; i++) {
			seEndStrokes[i] = rangeList[i].getEndStroke(0);
		}

		return seEndStrokes;
	}

	private int[] collectStartPoints(InputRange[] rangeList) {
		int[] seStartPoints = new int[rangeList.length];
		for (int i = 0; i < seStartPoints.length; i++) {
			seStartPoints[i] = rangeList[i].getStartPoint(0);
		}

		return seStartPoints;
	}

	private int[] collectEndPoints(InputRange[] rangeList) {
		int[] seEndPoints = new int[rangeList.length];

		for (int i = 0; i < seEndPoints.length; i++) {
			seEndPoints[i] = rangeList[i].getEndPoint(0);
		}

		return seEndPoints;
	}

	
	public void clear() {
		if (backgroundRecognizer != null) {
			backgroundRecognizer.clear();
		}
	}

	public int addStroke(Strokes strokes, Callback callback) {
		if (backgroundRecognizer != null){
			this.callback = callback;
			// Converts the stroke's point data into the float-array form the engine takes, before
			// submitting it.
			FloatArrayStroke stroke = new FloatArrayStroke(strokes.getPoints());
			backgroundRecognizer.addStroke(stroke);
			return backgroundRecognizer.submit();
		}else {
			return INVALID_SESSION_ID;
		}
	}
	
	public void dispose() {
		if (backgroundRecognizer != null) {
			backgroundRecognizer.dispose();
			backgroundRecognizer = null;
		}
		if (factory != null) {
			factory.uninstallEngine(context);
			factory = null;
		}
	}
	
	public interface Callback {
		void segment(int sessionId, int[] startStrokes, int[] endStrokes, int[] startPoints, int[] endPoints);
		void charCandidate(int sessionId, String[] candidates);
	}

}
