/*
 * An abstract Android service that runs handwriting recognition inside its own process. A subclass
 * supplies the RecognizerFactory. onCreate installs the engine, and onBind gives every client the
 * same factory binder. Each create call on that binder returns a new stub wrapping a locally
 * created engine object. IRecognizerStub passes incoming Binder calls to a SimpleRecognizer, and
 * it applies property bundles through a Properties traversal.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.SimpleRecognizer;
import com.elnovex.recognizer.latest.helper.FloatArrayStroke;
import com.elnovex.recognizer.latest.impl.remote.search.IIndexBuilder;
import com.elnovex.recognizer.latest.impl.remote.search.IIndexBuilderStub;
import com.elnovex.recognizer.latest.impl.remote.search.ISearcher;
import com.elnovex.recognizer.latest.impl.remote.search.ISearcherStub;

import java.io.IOException;

public abstract class RecognitionService extends Service {

	@Override
	public void onCreate() {
		try {
			// If the engine cannot be installed, a RuntimeException is thrown, so the service
			// fails to start instead of running without an engine.
			recognizerFactory.installEngine(getBaseContext());
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Install recognize engine failed.");
		}
		if (LOG_ENABLED) {
			Log.d(TAG, "create service");
		}
	}

	@Override
	public void onDestroy() {
		System.gc();
		if (LOG_ENABLED) {
			Log.d(TAG, "destroy service.");
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (LOG_ENABLED) {
			Log.d(TAG, "disconnected successfully.");
		}
		System.gc();
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (LOG_ENABLED) {
			Log.d(TAG, "connected successfully.");
		}
		return factoryBinder;
	}

	@Override
	protected void finalize() throws Throwable {
		// Undoes the installEngine call made in onCreate.
		recognizerFactory.uninstallEngine(getBaseContext());
		super.finalize();
	}

	protected abstract RecognizerFactory createRecognizerFactory();

	/**
	 * This runs while the base class is being constructed, before any subclass field initializers
	 * or constructor body, so an override must not depend on subclass instance state.
	 */
	private final RecognizerFactory recognizerFactory = createRecognizerFactory();
	/**
	 * Each call creates a separate stub, so every client request gets its own engine object.
	 */
	private final IRecognizerFactory.Stub factoryBinder = new IRecognizerFactory.Stub() {
		@Override
		public IRecognizer createRecognizer() throws RemoteException {
			return new IRecognizerStub(recognizerFactory);
		}

		@Override
		public IIndexBuilder createIndexBuilder() throws RemoteException {
			return new IIndexBuilderStub(recognizerFactory);
		}

		@Override
		public ISearcher createSearcher() throws RemoteException {
			return new ISearcherStub(recognizerFactory);
		}
	};

	protected static class IRecognizerStub extends IRecognizer.Stub {

		public IRecognizerStub(RecognizerFactory recognizerFactory) throws RemoteException {
			if (recognizer != null) {
				return;
			}

			try {
				recognizer = recognizerFactory.createSimpleRecognizer();
			} catch (RuntimeException e) {
				e.printStackTrace();
				throw e;
			}
		}

		@Override
		public void addStroke(Strokes strokes) throws RemoteException {
			// Every call adds the whole batch of strokes and then submits it right away.
			FloatArrayStroke.addStrokesTo(recognizer, strokes.getData());
			recognizer.submit();
		}

		@Override
		public void clear() throws RemoteException {
			recognizer.clear();
		}

		@Override
		public ResultImpl getResult() throws RemoteException {
			try {
				// Wraps the engine result in ResultImpl so it can be sent back through the Binder
				// reply.
				return new ResultImpl(recognizer.getResult());
			} catch (RuntimeException e) {
				e.printStackTrace();
				throw e;
			}
		}

		@Override
		public void dispose() throws RemoteException {
			// The null check makes a second dispose, such as the one from finalize, do nothing.
			if (recognizer != null) {
				recognizer.dispose();
				recognizer = null;
				if (LOG_ENABLED) {
					Log.d(TAG, "dispose recognizer");
				}
			}
		}

		@Override
		protected void finalize() throws Throwable {
			if (LOG_ENABLED) {
				Log.d(TAG, "recyle recognizer stub");
			}
			dispose();
			super.finalize();
		}

		private final Properties properties = new Properties();
		/**
		 * Each callback passes one present property straight to the wrapped recognizer.
		 */
		private final Properties.TraverseCallback propertiesCallback = new Properties.TraverseCallback() {
			@Override
			public void onInputType(int value) {
				recognizer.setInputType(value);
			}

			@Override
			public void onCharacterSet(int value) {
				recognizer.setCharacterSet(value);
			}

			@Override
			public void onLanguage(int value) {
				recognizer.setLanguage(value);
			}

			@Override
			public void onSentenceCandidateSize(int value) {
				recognizer.setSentenceCandidateSize(value);
			}

			@Override
			public void onCharacterCandidateSize(int value) {
				recognizer.setCharacterCandidateSize(value);
			}
		};

		@Override
		public void setProperties(Bundle values) throws RemoteException {
			// Applies only the keys present in the bundle. Settings the caller left out keep
			// whatever value the recognizer already had.
			properties.setBundle(values);
			properties.traverse(propertiesCallback);
		}

		private SimpleRecognizer recognizer;
	}

	private static final String TAG = "RecognitionService";
	private static final boolean LOG_ENABLED = true;
}
