/*
 * Adapts a remote handwriting recognition library to the app's own InkRecognizer, InkResult and
 * InkInputRange types. createRecognizer installs the engine with the given context and wraps the
 * factory, and dispose uninstalls the engine with the last context and drops the factory. Each
 * adaptor lazily creates two recognizers: a background one, which takes strokes one at a time, and
 * a simple one, which recognizes a whole list of strokes synchronously. Both recognizers follow
 * the adaptor's gesture-support flag.
 */
package com.elnovex.eink.recognizer;

import android.content.Context;
import android.os.RemoteException;

import com.elnovex.recognizer.latest.BackgroundRecognizer;
import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.InputRange;
import com.elnovex.recognizer.latest.Recognizer;
import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.SimpleRecognizer;
import com.elnovex.recognizer.latest.helper.EmptyObject;
import com.elnovex.recognizer.latest.helper.FloatArrayStroke;
import com.elnovex.recognizer.latest.helper.RecognizerImplementations;

import java.io.IOException;
import java.util.List;

public class InkRecognizerFactory {

	private RecognizerFactory recognizerFactory;
	private Context context;

	public InkRecognizer createRecognizer(Context context) {
		// The factory is created once and reused across calls, but the engine is installed again
		// on every call, and only the latest context is kept for uninstalling.
		if (recognizerFactory == null) {
			recognizerFactory = RecognizerImplementations.getRemoteImplementation();
		}
		try {
			this.context = context;
			recognizerFactory.installEngine(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new RecognizerAdaptor(recognizerFactory);
	}

	public void dispose() {
		if (recognizerFactory != null) {
			recognizerFactory.uninstallEngine(context);
			recognizerFactory = null;
			context = null;
		}
	}

	private final static class RecognizerAdaptor implements InkRecognizer {
		private RecognizerFactory recognizerFactory;
		private BackgroundRecognizer backgroundRecognizer;
		private SimpleRecognizer simpleRecognizer;
		private boolean gestureSupport = true;

		public RecognizerAdaptor(RecognizerFactory recognizerFactory) {
			this.recognizerFactory = recognizerFactory;
		}

		private void applyCharacterSet(Recognizer recognizer) {
			// The two character-set codes are passed to the library as they are; which one is used
			// depends only on gestureSupport.
			recognizer.setCharacterSet(gestureSupport ? 51839031 : 51838983);
		}

		private BackgroundRecognizer getBackgroundRecognizer() {
			if (backgroundRecognizer == null) {
				try {
					// On RemoteException the field stays null, so this getter returns null and the
					// next call tries to create the recognizer again.
					backgroundRecognizer = recognizerFactory
							.createBackgroundRecognizer();
					applyCharacterSet(backgroundRecognizer);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			return backgroundRecognizer;
		}

		private SimpleRecognizer getSimpleRecognizer() {
			if (simpleRecognizer == null) {
				try {
					simpleRecognizer = recognizerFactory
							.createSimpleRecognizer();
					applyCharacterSet(simpleRecognizer);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			return simpleRecognizer;
		}

		@Override
		public int addStroke(float[] buffer) {
			// Adds the stroke and submits it at once, returning the int that the library's submit
			// gives back.
			getBackgroundRecognizer().addStroke(new FloatArrayStroke(buffer));
			return getBackgroundRecognizer().submit();
		}

		@Override
		public void clear() {
			getBackgroundRecognizer().clear();
		}

		/**
		 * Releases both recognizers and sets the fields to null, so later calls create fresh ones
		 * through the getters. The factory is kept.
		 */
		@Override
		public void dispose() {
			if (backgroundRecognizer != null) {
				backgroundRecognizer.dispose();
				backgroundRecognizer = null;
			}
			if (simpleRecognizer != null) {
				simpleRecognizer.dispose();
				simpleRecognizer = null;
			}
		}

		@Override
		public InkResult recognizeSynchronous(List<float[]> strokes) {
			SimpleRecognizer simpleRecognizer = getSimpleRecognizer();
			// Clears the recognizer first so strokes from an earlier synchronous call don't mix
			// into this result. The list is turned into an array holding one float array per
			// stroke.
			simpleRecognizer.clear();
			FloatArrayStroke.addStrokesTo(simpleRecognizer,
					strokes.toArray(EmptyObject.EMPTY_FLOAT_ARRAY_ARRAY));
			return new ResultAdaptor(simpleRecognizer.getResult());
		}

		@Override
		public void setEventListener(InkEventListener eventListener) {
			// Creates the background recognizer if needed, so the listener can be set before any
			// stroke is added.
			getBackgroundRecognizer().setEventListener(new EventListenerAdaptor(eventListener));
		}

		@Override
		public void setGestureSupport(boolean gestureSupport) {
			this.gestureSupport = gestureSupport;

			// Recognizers that don't exist yet pick up the new flag when they are created through
			// applyCharacterSet.
			if (backgroundRecognizer != null) {
				applyCharacterSet(backgroundRecognizer);
			}
			if (simpleRecognizer != null) {
				applyCharacterSet(simpleRecognizer);
			}
		}

		@Override
		public void stop() {
			getBackgroundRecognizer().cancel();
		}

		private static final class EventListenerAdaptor implements
				EventListener {

			private InkEventListener listener;

			public EventListenerAdaptor(InkEventListener listener) {
				this.listener = listener;
			}

			@Override
			public void onCancel(int id) {
				listener.onCancel(id);
			}

			@Override
			public void onComplete(int id, Result result) {
				listener.onComplete(id, new ResultAdaptor(result));
			}
		}

		private static final class InputRangeAdaptor implements InkInputRange {

			private InputRange inputRange;

			public InputRangeAdaptor(InputRange inputRange) {
				this.inputRange = inputRange;
			}

			@Override
			public int getEndPoint() {
				// Each getter exposes only the first segment, at index 0, of the library's range.
				return inputRange.getEndPoint(0);
			}

			@Override
			public int getEndStroke() {
				return inputRange.getEndStroke(0);
			}

			@Override
			public int getStartPoint() {
				return inputRange.getStartPoint(0);
			}

			@Override
			public int getStartStroke() {
				return inputRange.getStartStroke(0);
			}
		}

		private final static class ResultAdaptor implements InkResult {
			private Result result;

			public ResultAdaptor(Result result) {
				this.result = result;
			}

			@Override
			public String getBestResult() {
				return result.getBestCandidate();
			}

			@Override
			public String[] getCharCandidates(int i) {
				// Returns the candidates for the i-th character. An i outside the candidate array
				// throws ArrayIndexOutOfBoundsException.
				return result.getCharCandidates()[i];
			}

			@Override
			public InkInputRange[] splitStrokesByCharacters() {
				// Wraps each library range one to one and keeps their order.
				InputRange[] inputRanges = result.splitStrokesByCharacters();
				int i = inputRanges.length;
				InkInputRange[] ranges = new InkInputRange[i];
				for (int j = 0; j < i; j++) {
					InputRange inputRange = inputRanges[j];
					ranges[j] = new InputRangeAdaptor(inputRange);
				}

				return ranges;
			}
		}
	}
}
