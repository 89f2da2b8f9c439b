/*
 * Runs handwriting recognition off the caller's thread. Submitted strokes are grouped into a
 * Session, and a HandlerThread owned by this object takes each Session from its queue, feeds its
 * strokes to a SimpleRecognizerImpl and reports the result to the EventListener. After
 * construction, settings, clears and disposal reach the engine as messages or posted tasks on that
 * same thread. The session field is shared between threads and is read and written under this
 * object's lock.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.elnovex.recognizer.latest.BackgroundRecognizer;
import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.helper.EmptyObject;
import com.elnovex.recognizer.latest.impl.FloatArrayRecognizerImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BackgroundRecognizerImpl extends FloatArrayRecognizerImpl
		implements BackgroundRecognizer {

	private SimpleRecognizerImpl recognizer;
	private final IdGenerator idGenerator = new IdGenerator();

	private EventListener eventListener = EmptyObject.EMPTY_EVENT_LISTENER;

	private Session session;
	private ServiceHandler handler;

	private class IdGenerator {
		/**
		 * Ids count from 1 to 999999 and then wrap: when the increment reaches 1000000 the id
		 * becomes 1. MAX_ID itself is never issued, and 0 is seen only before the first id.
		 */
		private static final int MIN_ID = 1;
		private static final int MAX_ID = 1000000;

		private int id = 0;

		public int next() {
			advance();
			return id;
		}

		/**
		 * Returns the id issued last, which is the one cancel reports.
		 */
		public int current() {
			return id;
		}

		private void advance() {
			++id;
			if (id == MAX_ID) {
				id = MIN_ID;
			}
		}
	}

	private class Session {
		private final ArrayList<float[]> strokes = new ArrayList<float[]>();

		private int id;

		/**
		 * The constructor queues the session at once, so strokes added before the handler thread
		 * reaches that message join the same session.
		 */
		public Session() {
			Message msg = handler.obtainMessage(MSG_RECOGNIZE);
			msg.obj = this;
			handler.sendMessage(msg);
		}

		public int addStrokes(float[][] strokes) {
			// Each batch overwrites the id, so a session reports the id of its last batch. If two
			// batches get ids 4 and 5, onComplete receives 5.
			id = idGenerator.next();
			for (int i = 0; i < strokes.length; ++i) {
				this.strokes.add(strokes[i]);
			}
			return id;
		}

		public float[][] getStrokes() {
			return strokes
					.toArray(EmptyObject.EMPTY_FLOAT_ARRAY_ARRAY);
		}

		public int getId() {
			return id;
		}
	}

	public BackgroundRecognizerImpl(RecognizerFactoryImpl.FutureRecognizer factory) {
		recognizer = new SimpleRecognizerImpl(factory);
		HandlerThread thread = new HandlerThread("BackgroundRecognizer");
		thread.start();

		// Binding the handler to the thread's looper makes handleMessage and posted tasks run on
		// that thread.
		handler = new ServiceHandler(this, thread.getLooper());
	}

	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	@Override
	public void cancel() {
		// Only queued sessions are dropped; a recognition already running on the handler thread
		// still finishes.
		handler.removeMessages(MSG_RECOGNIZE);
		clearStrokes();
		clearSession();
		Message msg = handler.obtainMessage(MSG_CANCEL);
		// onCancel receives the latest issued id and runs on the handler thread after any messages
		// already queued.
		msg.arg1 = idGenerator.current();
		handler.sendMessage(msg);
	}

	private static final int MSG_RECOGNIZE = 0;
	private static final int MSG_CANCEL = 1;
	private static final int MSG_CLEAR = 2;
	private static final int MSG_DISPOSE = 3;

	private static class ServiceHandler extends Handler {

		/**
		 * The owner is held weakly so that queued messages do not keep the recognizer reachable;
		 * once it has been collected, messages are ignored.
		 */
		private final WeakReference<BackgroundRecognizerImpl> owner;

		public ServiceHandler(BackgroundRecognizerImpl recognizer,
				Looper looper) {
			super(looper);
			owner = new WeakReference<BackgroundRecognizerImpl>(recognizer);
		}

		@Override
		public void handleMessage(Message msg) {
			if (owner == null || owner.get() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_CANCEL:
				owner.get().notifyCancel(msg);
				break;
			case MSG_RECOGNIZE:
				owner.get().completeSession(msg);
				break;
			case MSG_CLEAR:
				owner.get().recognizer.clear();
				break;
			case MSG_DISPOSE:
				owner.get().releaseRecognizer();
				break;
			}

		}
	}

	private void notifyCancel(Message msg) {
		eventListener.onCancel(getMessageId(msg));
	}

	private static int getMessageId(Message msg) {
		return msg.arg1;
	}

	@Override
	public void setEventListener(EventListener eventListener) {
		this.eventListener = eventListener == null ? EmptyObject.EMPTY_EVENT_LISTENER
				: eventListener;
	}

	@Override
	public int submit() {
		// The id is -1 when there were no strokes, or the session id from recognize. The strokes
		// are cleared because the session now holds them.
		int id = super.submit();
		clearStrokes();
		return id;
	}

	private void clearSession() {
		synchronized (this) {
			session = null;
		}
	}

	@Override
	protected int recognize(float[][] strokes) {
		synchronized (this) {
			if (session == null) {
				session = new Session();
			}
			// Returns at once; the result arrives later through onComplete with this same id.
			return session.addStrokes(strokes);
		}
	}

	private void completeSession(Message msg) {
		Session s = (Session) msg.obj;
		// detach the session if it is still the current one
		synchronized (this) {
			// Detaching under the lock makes a later recognize start a new Session instead of
			// adding to one that is already being processed.
			if (session == s) {
				session = null;
			}
		}

		float[][] strokes = s.getStrokes();
		// A session with no strokes produces no callback.
		if (strokes.length == 0) {
			return;
		}
		int id = s.getId();
		recognizer.addStroke2(strokes);
		Result result = recognizer.getResult();
		eventListener.onComplete(id, result);
	}

	@Override
	public void clear() {
		clearSession();
		super.clear();
		// The engine clear is queued, so it runs after recognitions posted earlier.
		Message msg = handler.obtainMessage(MSG_CLEAR);
		handler.sendMessage(msg);
	}

	@Override
	public void setCharacterSet(final int characterSet) {
		postTask(new Runnable() {

			@Override
			public void run() {
				recognizer.setCharacterSet(characterSet);
			}
		});
	}

	@Override
	public void setInputType(final int type) {
		postTask(new Runnable() {

			@Override
			public void run() {
				recognizer.setInputType(type);
			}
		});
	}

	@Override
	public void dispose() {
		if (handler != null) {
			Message msg = handler.obtainMessage(MSG_DISPOSE);
			// Sent to the front of the queue so the release runs before pending work. Setting
			// handler to null makes a second call do nothing.
			handler.sendMessageAtFrontOfQueue(msg);
			handler = null;
		}
	}

	private void releaseRecognizer() {
		recognizer.dispose();
		recognizer = null;
		// Runs on the handler thread, so myLooper returns that thread's looper; quitting it ends
		// the thread, and later messages are not handled.
		Looper.myLooper().quit();
	}

	@Override
	public void setLanguage(final int language) {
		postTask(new Runnable() {

			@Override
			public void run() {
				recognizer.setLanguage(language);
			}
		});
	}

	private void postTask(Runnable task) {
		// Pending strokes are submitted and the state cleared first, so the queue runs the
		// recognition, then the clear, then the setting. Ink drawn before the change is therefore
		// recognized with the old settings.
		submit();
		clear();
		handler.post(task);
	}

	@Override
	public void setSentenceCandidateSize(final int sentenceSize) {
		postTask(new Runnable() {

			@Override
			public void run() {
				recognizer.setSentenceCandidateSize(sentenceSize);
			}
		});
	}

	@Override
	public void setCharacterCandidateSize(final int charSize) {
		postTask(new Runnable() {

			@Override
			public void run() {
				recognizer.setCharacterCandidateSize(charSize);
			}
		});
	}
}
