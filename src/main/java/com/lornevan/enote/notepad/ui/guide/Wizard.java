/*
 * Picks the guides whose counters still allow a showing and posts timed show and dismiss messages
 * for them. Static fields hold the list, the handler and a closed flag that makes queued messages
 * be ignored.
 */
package com.lornevan.enote.notepad.ui.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;

/**
 * Shows the guides that still need showing, one after another.
 */
public class Wizard {
	private static final String WIZARD = "wizard";
	private static final int SHOW = 0;
	private static final int DISMISS = 1;
	private static final long TIME_MARGIN = 4000;
	private static List<Guide> guides;
	private static GuideHandler guideHandler;
	private static boolean closed;

	public static void startOnNecessary(Context context) {
		closed = false;
		// Loading already spends one showing of each guide it returns.
		guides = load(context);
		if (guides.size() > 0) {
			// The no-argument Handler binds to the calling thread's Looper, so this must be called
			// from a thread that has one.
			guideHandler = new GuideHandler();
			start(guideHandler, guides);
		}
	}

	public static void close() {
		closed = true;
		if (guideHandler != null) {
			// Queued DISMISS messages stay in the queue, but the closed check drops them when they
			// arrive.
			guideHandler.removeMessages(SHOW);
		}
		if (guides != null) {
			for (Guide g : guides) {
				g.dismiss();
			}
			guides = null;
		}
		guideHandler = null;
	}

	private static List<Guide> load(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(WIZARD,
				Context.MODE_PRIVATE);
		List<Guide> list = new LinkedList<Guide>();
		Guide[] array = new Guide[] { new AudioMsgGuide(context, preferences) };
		for (Guide guide : array) {
			if (guide.updateNecessary()) {
				list.add(guide);
			}
		}
		return list;
	}

	private static void start(Handler handler, List<Guide> guides) {
		// Example with getDuring 4000: the first guide shows at 2000 ms and hides at 6000, and the
		// next one shows at 10000.
		long time = 2000;
		for (Guide g : guides) {
			handler.sendMessageDelayed(handler.obtainMessage(SHOW, g), time);
			long during = g.getDuring();
			handler.sendMessageDelayed(handler.obtainMessage(DISMISS, g), time
					+ during);
			time += during + TIME_MARGIN;
		}
	}

	private static class GuideHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (closed) {
				return;
			}
			switch (msg.what) {
			case SHOW:
				((Guide) msg.obj).show();
				break;

			case DISMISS:
				((Guide) msg.obj).dismiss();
			}
		}
	}
}
