/*
 * Wraps a background recognizer from the remote implementation. The engine is installed in the
 * constructor and the recognizer is created lazily on first use. Its events go to whichever
 * OnResultListener is set when they arrive. Callers clear, add strokes and submit, then match the
 * returned id against the listener's callbacks.
 */
package com.elnovex.eink.api;

import android.content.Context;
import android.os.RemoteException;

import com.elnovex.epen.Strokes;
import com.elnovex.recognizer.latest.BackgroundRecognizer;
import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.helper.FloatArrayStroke;
import com.elnovex.recognizer.latest.helper.RecognizerImplementations;

import java.io.IOException;

/**
 * Recognises the strokes of an annotation page in the background: the strokes are added, then
 * submitted, and the result comes to the listener under the id {@link #submit()} returned.
 */
public class StrokeRecognizer {

	/**
	 * Hears the result of a submitted request.
	 */
	public interface OnResultListener {
		void onComplete(int requestId, Result result);

		void onCancel(int requestId);
	}

	private final RecognizerFactory recognizerFactory;
	private BackgroundRecognizer recognizer;
	private OnResultListener listener;

	public StrokeRecognizer(Context context) {
		recognizerFactory = RecognizerImplementations.getRemoteImplementation();
		try {
			// An install failure is only logged; later calls still try to create a recognizer.
			recognizerFactory.installEngine(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private BackgroundRecognizer getRecognizer() {
		// Created on first need and kept. After a failure the field stays null, so every later
		// call tries again.
		if (recognizer == null) {
			try {
				recognizer = recognizerFactory.createBackgroundRecognizer();
				recognizer.setEventListener(new EventListener() {
					@Override
					public void onCancel(int id) {
						// The listener is read when the event arrives, so it can be set after a
						// submit, and results that arrive while none is set are dropped.
						if (listener != null) {
							listener.onCancel(id);
						}
					}

					@Override
					public void onComplete(int id, Result result) {
						if (listener != null) {
							listener.onComplete(id, result);
						}
					}
				});
			} catch (RemoteException e) {
				e.printStackTrace();
				recognizer = null;
			}
		}
		return recognizer;
	}

	public void setOnResultListener(OnResultListener listener) {
		this.listener = listener;
	}

	public void clear() {
		BackgroundRecognizer recognizer = getRecognizer();
		if (recognizer != null) {
			recognizer.clear();
		}
	}

	public void addStroke(Strokes strokes) {
		BackgroundRecognizer recognizer = getRecognizer();
		if (recognizer != null) {
			// Only the stroke points are passed on to the recognizer.
			recognizer.addStroke(new FloatArrayStroke(strokes.getPoints()));
		}
	}

	/**
	 * @return the id the result of the strokes added so far comes under, or -1 when no
	 *         recognizer could be created.
	 */
	public int submit() {
		// Without a recognizer, clear and addStroke do nothing, so a caller sees the failure only
		// through this -1.
		BackgroundRecognizer recognizer = getRecognizer();
		return recognizer != null ? recognizer.submit() : -1;
	}
}
