/*
 * Shows one audio note inside an InkBrowser as a small panel. The panel switches among a recording
 * layout, a ready-to-play layout and a playing layout, chosen by the AudioStatus attribute stored
 * on its AudioNode. Button clicks change that state and post messages to mHandler. The handler
 * talks to the IAudioService taken from the parent browser and re-posts itself to poll recording
 * time or playback progress until the service reports it has stopped. State, durations, selection
 * and position are kept as node attributes, and many of these writes also mark the browser
 * modified. The view also handles selecting, dragging, deleting, renaming and exporting the audio
 * file, and on attachment it compares its path with the service's path to restore the right layout
 * and polling.
 */
package com.lornevan.enote.notepad.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lornevan.enote.notepad.EditActivity;
import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.baidu.BaiduAgent;
import com.lornevan.enote.notepad.editor.audio.AudioUtil;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.service.IAudioService;
import com.lornevan.enote.notepad.ui.dialog.ExportAudioDialog;
import com.lornevan.enote.notepad.utils.ShowLogUtils;
import com.lornevan.enote.notepad.utils.SymbolValidate;
import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.style.AudioDuration;
import com.elnovex.eink.style.AudioProgressBar;
import com.elnovex.eink.style.AudioSelected;
import com.elnovex.eink.style.AudioStatus;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Transform;
import com.elnovex.utils.latest.Log;

import java.io.File;

public class AudioNodeItemView extends RelativeLayout implements AudioDragShadowBuilder.OnDrawShadowCallback {

	static final String TAG = "AudioNodeItemView";

	/**
	 * Message codes for mHandler: 1 to 5 drive the recorder service and 6 to 11 drive the player;
	 * several of them re-post themselves with a delay to keep polling.
	 */
	static final int MSG_RECORD_START = 1;
	static final int MSG_RECORDING = 2;
	static final int MSG_RECORD_PAUSE = 3;
	static final int MSG_RECORD_RESTART = 4;
	static final int MSG_RECORD_STOP = 5;

	static final int MSG_PLAY_START = 6;
	static final int MSG_PLAYING = 7;
	static final int MSG_PLAY_PAUSE = 8;
	static final int MSG_PLAY_RESTART = 9;
	static final int MSG_PLAY_PREPARE_ASYNC = 10;
	static final int MSG_PLAY_SEEK = 11;

	/**
	 * Handed to the service through setGoToIntent just before recording or playback starts.
	 */
	private Intent mIntent;

	private AudioNode mAudioNode;
	private String mTimeLengthFormat;
	private String mTimeFormat;

	/**
	 * Size from the last measure pass; the drag shadow uses it as its size, and a drop uses it to
	 * turn the touch point back into the panel's top-left corner.
	 */
	int mDragHeight = 0;
	int mDragWidht = 0;
	/**
	 * Set when the audio path is rewritten before mInkBrowser is known, so onAttachedToWindow can
	 * mark the browser modified later.
	 */
	private boolean isModify = false;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Kept up to date on every measure so a drag started at any time uses the current size.
		mDragHeight = getMeasuredHeight();
		mDragWidht = getMeasuredWidth();
	}

	private View mHandleMove;
	private View mHandleDel;
	private View mContentLayout;
	private InkBrowser mInkBrowser;
	private LayoutRecord mLayoutRecord;
	private LayoutPlay mLayoutPlay;
	private LayoutPlay.AudioTask mAudioTask;

	/**
	 * Binds the recording layout's buttons and labels; clicks update the stored state and the
	 * button visibility at once, then post the matching service message.
	 */
	final class LayoutRecord implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if (id == R.id.start_record) {
				AudioNodeItemView.this.setAudioState(AudioStatus.STATE_RECORDING);
				updateState(AudioStatus.STATE_RECORDING);
			} else if (id == R.id.pause_record) {
				AudioNodeItemView.this.setAudioState(AudioStatus.STATE_RECORD_PAUSE);
				updateState(AudioStatus.STATE_RECORD_PAUSE);
				AudioNodeItemView.this.mHandler.sendEmptyMessage(MSG_RECORD_PAUSE);
			} else if (id == R.id.restart_record) {
				AudioNodeItemView.this.setAudioState(AudioStatus.STATE_RECORDING);
				updateState(AudioStatus.STATE_RECORDING);
				AudioNodeItemView.this.mHandler.sendEmptyMessage(MSG_RECORD_RESTART);
			} else if (id == R.id.stop_record) {
				AudioNodeItemView.this.setAudioState(AudioStatus.STATE_PLAY_PREPARE);
				AudioNodeItemView.this.updateAudio();
				AudioNodeItemView.this.mHandler.sendEmptyMessage(MSG_RECORD_STOP);
			}
		}

		/**
		 * Takes a time in seconds and rewrites the label only when it differs from the last shown
		 * value, so the 200 ms poll does not reset the same text.
		 */
		public void updateTime(long time) {
			if (tempTime != time) {
				tempTime = time;
				// Once two seconds have been recorded, the max-length hint is hidden and stays
				// hidden for the life of this layout.
				if (time >= 2L) {
					max_time_lenght.setVisibility(View.INVISIBLE);
				}
				// Minutes and seconds are split for mTimeFormat; for example 125 seconds gives the
				// arguments 2 and 5.
				record_time_lenght.setText(String.format(
						AudioNodeItemView.this.mTimeFormat, time / 60, time % 60));
			}
		}

		long tempTime = 0L;

		/**
		 * Pause is shown while recording or about to record, and restart is shown while paused;
		 * stop is visible in both cases, and other states leave the buttons as they are.
		 */
		public void updateState(int status) {
			switch (status) {
			case AudioStatus.STATE_RECORDING:
			case AudioStatus.STATE_NONE:
			case AudioStatus.STATE_RECORD_PREPARE:
				pauseRecord.setVisibility(View.VISIBLE);
				restartRecord.setVisibility(View.GONE);
				stopRecord.setVisibility(View.VISIBLE);
				break;
			case AudioStatus.STATE_RECORD_PAUSE:
				pauseRecord.setVisibility(View.GONE);
				restartRecord.setVisibility(View.VISIBLE);
				stopRecord.setVisibility(View.VISIBLE);
				break;
			}
		}

		public View pauseRecord;
		public View restartRecord;
		public View stopRecord;
		public TextView record_time_lenght;
		public TextView max_time_lenght;

		public LayoutRecord(View layout) {
			pauseRecord = layout.findViewById(R.id.pause_record);
			restartRecord = layout.findViewById(R.id.restart_record);
			stopRecord = layout.findViewById(R.id.stop_record);
			record_time_lenght = (TextView) layout
					.findViewById(R.id.record_time_lenght);
			max_time_lenght = (TextView) layout
					.findViewById(R.id.max_time_lenght);

			pauseRecord.setOnClickListener(this);
			restartRecord.setOnClickListener(this);
			stopRecord.setOnClickListener(this);
		}

	}

	/**
	 * @param selected
	 *            whether the view becomes selected
	 * @param sava_state
	 *            true to store the selection in the node
	 */
	void onSelectMode(boolean selected, boolean sava_state) {
		// Persists only when asked and when attached; the stored AudioSelected value is 1 for
		// selected and 0 otherwise, and the browser is then told about this node so it can update
		// the other nodes' selection.
		if (mInkBrowser != null && sava_state) {// save the state
			AudioSelected select = mAudioNode.getAttribute(AudioSelected.class);
			if (select != null) {
				select.setSelected(selected ? 1 : 0);
			} else {
				mAudioNode.setAttribute(new AudioSelected(selected ? 1 : 0));
			}
			mInkBrowser.setOtherSelectedStatus(mAudioNode);
		}
		if (!selected) {
			mContentLayout.setSelected(false);
			mHandleDel.setVisibility(INVISIBLE);
			mHandleMove.setVisibility(INVISIBLE);

		} else {
			mContentLayout.setSelected(true);
			mHandleDel.setVisibility(VISIBLE);
			mHandleMove.setVisibility(VISIBLE);
			// Selecting this panel clears any ink selection in the browser; when the browser's
			// pattern is 1, it also hides the soft keyboard and stops that pattern's action.
			if (mInkBrowser != null) {
				mInkBrowser.clearSelection();
				if (mInkBrowser.getCurrentPattern() == 1) {
					mInkBrowser.setCurrentPattern(1);
					mInkBrowser.showSoftInput(false);
					mInkBrowser.stopPatternModeAction();
				}
			}
		}
	}

	/**
	 * Restores the saved selection look without writing it back; a node with no AudioSelected
	 * attribute keeps the default unselected look.
	 */
	public void reDrawViewSelected() {
		AudioSelected select = mAudioNode
				.getAttribute(AudioSelected.class);
		if (select == null) {
			return;
		}
		int state = select.getValue();
		// Selected exactly when the stored value is 1; any other value shows the unselected look.
		onSelectMode(!(state != 1), false);
	}

	/**
	 * Binds the ready-to-play and playing layouts, showing file name, total length, a seek bar and
	 * the elapsed and remaining time from the service's progress.
	 */
	final class LayoutPlay implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if (id == R.id.start_play) {
				// The start message is queued before the state changes, so it runs after this
				// click handler returns; preparePlay resets the bar to zero over the measured
				// length so it does not show stale progress.
				AudioNodeItemView.this.mHandler.sendEmptyMessage(MSG_PLAY_START);
				AudioNodeItemView.this.setAudioState(AudioStatus.STATE_PLAYING);
				preparePlay();
				AudioNodeItemView.this.updateAudio();
			} else if (id == R.id.pause_play) {
				AudioNodeItemView.this.setAudioState(AudioStatus.STATE_PLAY_PAUSE);
				// Dropping pending MSG_PLAYING polls keeps a late poll from seeing the player
				// stopped and switching the panel back to the ready-to-play state.
				AudioNodeItemView.this.mHandler.removeMessages(MSG_PLAYING);
				AudioNodeItemView.this.mHandler.sendEmptyMessage(MSG_PLAY_PAUSE);
			} else if (id == R.id.restart_play) {
				AudioNodeItemView.this.setAudioState(AudioStatus.STATE_PLAYING);
				AudioNodeItemView.this.mHandler.sendEmptyMessage(MSG_PLAY_RESTART);
			} else if (id == R.id.more_func) {
				View layout = null;
				int state = AudioNodeItemView.this.getAudioState();
				// The expanded menu opens inside whichever play layout is showing: the
				// ready-to-play one for STATE_PLAY_PREPARE, the playing one otherwise.
				if (state == AudioStatus.STATE_PLAY_PREPARE) {
					layout = playView;
				} else {
					layout = playingView;
				}
				layout.findViewById(R.id.more_func).setVisibility(View.GONE);
				layout.findViewById(R.id.layout_more).setVisibility(
						View.VISIBLE);
				AudioNodeItemView.this.showAudioMoreMenu(layout);
			}
		}

		View playView;
		View playingView;
		TextView playName;
		TextView playTime;
		View pausePlay;
		View restartPaly;
		SeekBar mSeekBar;
		TextView playCurTime;
		TextView playSurplusTime;

		/**
		 * playCurrent starts at -1 so the first updateAudioInfo call always writes the labels;
		 * prePlayTime holds the last measured file length in milliseconds.
		 */
		long playCurrent = -1L;
		long prePlayTime = 0L;

		/**
		 * Only the last path component is shown; a rename through this method also marks the
		 * browser modified when attached.
		 */
		public void setPlayName(AudioNode audioNode) {
			playName.setText(new File(audioNode.getAudioName()).getName());
			if (AudioNodeItemView.this.mInkBrowser == null) {
				return;
			}
			AudioNodeItemView.this.mInkBrowser.setModified(true);
		}

		/**
		 * Falls back to the node's stored duration when the service reports
		 * no length.
		 */
		public void setProgress(long max, long progress,
				long surplus) {
			// When the service reports no length (0 or Integer.MAX_VALUE), the node's
			// AudioProgressBar max is used for both the bar length and the remaining time.
			if ((max == Integer.MAX_VALUE || max == 0)) {
				max = surplus = AudioNodeItemView.this.getAudioDuration();
			}
			// The smaller of max and surplus is shown; for example max 60000, progress 15000 and
			// surplus 45000 set the bar to 15000 of 60000 and call updateAudioInfo(15, 45).
			long duration = (max > surplus) ? surplus
					: max;
			mSeekBar.setMax((int) max);
			mSeekBar.setProgress((int) progress);
			updateAudioInfo(progress / 1000, duration / 1000);
		}

		/**
		 * Both values are in seconds; the labels change only when the elapsed second changes, so
		 * the remaining label can lag until the next new second.
		 */
		public void updateAudioInfo(long curTime, long surTime) {
			if (playCurrent != curTime) {
				playCurrent = curTime;
				int cur = (int) curTime;
				int sur = (int) surTime;
				String playcur = String.format(AudioNodeItemView.this.mTimeFormat,
						cur / 60, cur % 60);
				String playsur = String.format(AudioNodeItemView.this.mTimeFormat,
						sur / 60, sur % 60);
				// A positive remaining time gets a leading "- ", and zero is shown without it.
				playsur = (sur > 0 ? ("- " + playsur) : playsur);
				playCurTime.setText(playcur);
				playSurplusTime.setText(playsur);
			}
		}

		/**
		 * A zero length is shown as 0 minutes 1 second; otherwise the seconds are split into
		 * minutes and seconds, and the label is set only when the text changes.
		 */
		public void onUpdatePrepare(long time) {
			String prepareTime = (time == 0L ? String.format(
					AudioNodeItemView.this.mTimeFormat, 0, 1) : //
					String.format(AudioNodeItemView.this.mTimeFormat, time / 60,
							time % 60));
			String old = playTime.getText().toString();
			String format = String.format(AudioNodeItemView.this.mTimeLengthFormat,
					prepareTime);
			if (old == null || !old.equals(format)) {
				playTime.setText(format);
			}
		}

		/**
		 * Each call replaces mAudioTask, so onDetachedFromWindow can cancel only the latest task.
		 */
		void onAsyncUpdatePrepare() {
			AudioNodeItemView.this.mAudioTask = new AudioTask();
			AudioNodeItemView.this.mAudioTask.execute();
		}

		/**
		 * Measures the audio file off the main thread and shows the result in seconds;
		 * cancellation is checked before the work and before the UI update.
		 */
		public class AudioTask extends AsyncTask<String, Object, Long> {
			long duration = 0L;

			@Override
			protected void onProgressUpdate(Object... values) {
				if (isCancelled()) {
					return;
				}
				super.onProgressUpdate(values);
			}

			@Override
			protected Long doInBackground(String... params) {
				if (isCancelled()) {
					return duration;
				}
				// The measured length, in milliseconds, is written to both AudioProgressBar and
				// AudioDuration, and kept in prePlayTime for the next preparePlay.
				duration = AudioUtil.getFileDuration(AudioNodeItemView.this
						.getAudioNode().getAudioName());
				AudioNodeItemView.this.setAudioDuration((int) duration);
				AudioNodeItemView.this.setAudioMaxDuration((int) duration);
				prePlayTime = duration;
				// Converted to whole seconds for onUpdatePrepare; for example 61500 ms becomes 61.
				return (duration / 1000L);
			}

			@Override
			protected void onPostExecute(Long result) {
				if (isCancelled()) {
					return;
				}
				onUpdatePrepare(result);
			}
		}

		/**
		 * Pause and restart are toggled for the playing layout; entering the ready-to-play state
		 * schedules one new measurement.
		 */
		public void updateState(int status) {
			switch (status) {
			case AudioStatus.STATE_PLAY_PAUSE:
				pausePlay.setVisibility(View.GONE);
				restartPaly.setVisibility(View.VISIBLE);
				break;
			case AudioStatus.STATE_PLAYING:
				pausePlay.setVisibility(View.VISIBLE);
				restartPaly.setVisibility(View.GONE);
				break;
			case AudioStatus.STATE_PLAY_PREPARE:
				// Removing before sending leaves at most one queued measurement even if the state
				// is set several times in a row.
				AudioNodeItemView.this.mHandler.removeMessages(MSG_PLAY_PREPARE_ASYNC);
				AudioNodeItemView.this.mHandler.sendEmptyMessage(MSG_PLAY_PREPARE_ASYNC);
				break;
			}
		}

		/**
		 * Length and remaining time both start as the last measured length, with progress at zero.
		 */
		void preparePlay() {
			setProgress(prePlayTime, 0L, prePlayTime);
		}

		/**
		 * Requires mTimeFormat, mTimeLengthFormat and seekBarChangeListener to be set already; the
		 * outer constructor reads the formats first, and the field initializers run before any
		 * constructor body.
		 */
		public LayoutPlay(View playView, View playingView) {
			this.playView = playView;
			this.playingView = playingView;
			playName = (TextView) playView.findViewById(R.id.play_name);
			playTime = (TextView) playView.findViewById(R.id.play_time_lenght);
			playView.findViewById(R.id.start_play).setOnClickListener(this);
			pausePlay = playingView.findViewById(R.id.pause_play);
			pausePlay.setOnClickListener(this);
			restartPaly = playingView.findViewById(R.id.restart_play);
			restartPaly.setOnClickListener(this);
			mSeekBar = (SeekBar) playingView.findViewById(R.id.play_seek_bar);
			mSeekBar.setEnabled(true);
			mSeekBar.setOnSeekBarChangeListener(AudioNodeItemView.this.seekBarChangeListener);
			playCurTime = (TextView) playingView
					.findViewById(R.id.play_current_time);
			playSurplusTime = (TextView) playingView
					.findViewById(R.id.play_surplus_time);
			if (AudioNodeItemView.this.mInkBrowser != null) {
				int status = AudioNodeItemView.this.getAudioState();
				// When attached and the stored state is from 3 to 5, the remaining label is filled
				// from the service's max with elapsed time 0; a RemoteException leaves the count
				// at 0.
				boolean playing = status >= 3
						&& status <= 5;
				if (playing) {
					IAudioService service = AudioNodeItemView.this.mInkBrowser
							.getService();
					if (service != null) {
						long count = 0L;
						int countI = 0;
						try {
							countI = service.getMax();
							count = countI;
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						updateAudioInfo(0, count);
					}
				}
			}
			playName.setText(new File(
					AudioNodeItemView.this.getAudioNode().getAudioName()).getName());
			ShowLogUtils.showLog("new File(mAudioNode.getAudioName()).getName()", new File(
					AudioNodeItemView.this.getAudioNode().getAudioName()).getName());

			playView.findViewById(R.id.more_func).setOnClickListener(this);
			playingView.findViewById(R.id.more_func).setOnClickListener(this);
			// A stored AudioDuration in milliseconds is shown at once; without one the label shows
			// "???" until the background measurement finishes.
			long maxtime = AudioNodeItemView.this.getAudioMaxDuration();
			if (maxtime > 0L) {
				onUpdatePrepare(maxtime / 1000L);
			} else {
				playTime.setText(String.format(AudioNodeItemView.this.mTimeLengthFormat,
						"???"));
			}

			// Always measures the file once when the layout is built, so a changed file length
			// replaces the stored one.
			AudioNodeItemView.this.mHandler.sendEmptyMessage(MSG_PLAY_PREPARE_ASYNC);
		}

	}

	/** when we onTouch move button, start drag. */
	final OnTouchListener mMoveTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch on the move handle is consumed, and a drag starts on the first finger
			// down.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				onStartDrad();
			}
			return true;
		}
	};

	/**
	 * The panel fades to 0.1 alpha while the drag shadow moves; ACTION_DRAG_ENDED in onDragEvent
	 * restores it. Requires mInkBrowser, which is set on attachment.
	 */
	void onStartDrad() {
		this.setAlpha(0.1f);
		AudioDragShadowBuilder dragShadow = new AudioDragShadowBuilder(this);
		mInkBrowser.startDrag(null, dragShadow, null, 0);
		mInkBrowser.onStartDrag(this);
	}

	/** when we onTouch del button, start delete this and delete the file. */
	final OnClickListener mDelClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showDeleteDialog();
		}
	};

	final OnLongClickListener mOnSelectListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// A long press toggles selection and saves it on the node.
			onSelectMode(!v.isSelected(), true);
			return true;
		}
	};

	final OnClickListener mRestartListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.w(TAG, "mRestartListener onclick");
		}
	};

	final OnTouchListener mOnClickListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Consumes the down event only when the browser treats it as a selection gesture;
			// otherwise it returns false so the long-click and other handlers still get the event.
			if (mInkBrowser.isSelection(event)
					&& event.getAction() == MotionEvent.ACTION_DOWN) {
				onSelectMode(!v.isSelected(), true);
				return true;
			}

			return false;
		}
	};

	/**
	 * The node must be an AudioNode. The saved path may be rewritten before inflation; mInkBrowser
	 * is still null here, so that rewrite is recorded in isModify.
	 */
	public AudioNodeItemView(Context context, GraphicsNode node, Intent intent) {
		super(context);
		mAudioNode = (AudioNode) node;
		mIntent = intent;
		ShowLogUtils.showLog("mAudioNode.getAudioName()", mAudioNode.getAudioName());
		audioNameTransToNowBookPath(mAudioNode.getAudioName(), mAudioNode);
		LayoutInflater.from(context).inflate(R.layout.layout_audio, this);
		setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		mHandleMove = (View) findViewById(R.id.handle_move);
		mHandleDel = (View) findViewById(R.id.handle_del);
		mHandleMove.setOnTouchListener(mMoveTouchListener);
		mHandleDel.setOnClickListener(mDelClickListener);
		mContentLayout = findViewById(R.id.layout_panel);
		mContentLayout.setLongClickable(true);
		mContentLayout.setOnLongClickListener(mOnSelectListener);
		mContentLayout.setOnTouchListener(mOnClickListener);

		// The three state layouts live inside the content panel; updateAudio shows exactly one of
		// them for each known state.
		mLayout_audio_recording = mContentLayout
				.findViewById(R.id.layout_audio_recording);
		mLayout_audio_play_prepare = mContentLayout
				.findViewById(R.id.layout_audio_play_prepare);
		mLayout_audio_playing = mContentLayout
				.findViewById(R.id.layout_audio_playing);
		mTimeLengthFormat = getResources().getString(
				R.string.record_file_time_pre);
		mTimeFormat = getResources().getString(R.string.timer_format);
		mLayoutRecord = new LayoutRecord(mLayout_audio_recording);
		mLayoutPlay = new LayoutPlay(mLayout_audio_play_prepare,
				mLayout_audio_playing);

		// Applies the saved selection look; mInkBrowser is null here, so nothing is written back.
		reDrawViewSelected();

	}

	private View mLayout_audio_recording;
	private View mLayout_audio_play_prepare;
	private View mLayout_audio_playing;

	/**
	 * False when not attached, when there is no service, or when the remote call fails.
	 */
	public boolean isRecording() {
		if (mInkBrowser == null) {
			return false;
		}
		boolean isRecord = false;
		IAudioService cnote = mInkBrowser.getService();
		if (cnote != null) {
			try {
				isRecord = cnote.isRecording();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isRecord;
	}

	/**
	 * Returns the service's own state code, or 0 when there is no browser, no service or the
	 * remote call fails.
	 */
	public int getState() {
		if (mInkBrowser == null) {
			return 0;
		}
		int state = 0;
		IAudioService cnote = mInkBrowser.getService();
		if (cnote != null) {
			try {
				state = cnote.getState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return state;
	}

	/**
	 * True only when the stop call reached the service without a RemoteException.
	 */
	public boolean stopRecord() {
		if (mInkBrowser == null) {
			return false;
		}
		IAudioService cnote = mInkBrowser.getService();
		boolean isOk = false;
		if (cnote != null) {
			try {
				cnote.stop();
				isOk = true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isOk;
	}

	/**
	 * Same contract as stopRecord, but for the player.
	 */
	public boolean stopPlayer() {
		if (mInkBrowser == null) {
			return false;
		}
		IAudioService cnote = mInkBrowser.getService();
		boolean isOk = false;
		if (cnote != null) {
			try {
				cnote.stopPlayer();
				isOk = true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isOk;
	}

	/**
	 * Compares the node's path, or "" when empty, with the given path.
	 */
	public boolean isRecordingPath(String path) {
		return getPath().equals(path);
	}

	/**
	 * Tells whether the service is currently working on this node's file; false on no browser, no
	 * service or a remote failure.
	 */
	public boolean isRecordingPath() {
		if (mInkBrowser == null) {
			return false;
		}
		boolean isRecording = false;
		IAudioService cnote = mInkBrowser.getService();
		if (cnote != null) {
			try {
				isRecording = getPath().equals(cnote.getPath());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isRecording;
	}

	/**
	 * Returns -1 when not attached and 0 when there is no service or the call fails; otherwise the
	 * service's duration for the path.
	 */
	public long getDuration(String filePath) {
		if (mInkBrowser == null) {
			return -1L;
		}
		long time = 0L;
		IAudioService cnote = mInkBrowser.getService();
		if (cnote != null) {
			try {
				time = cnote.getDuration(filePath);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return time;
	}

	/**
	 * Rewrites a missing file's path into the current book. Nothing changes if the file exists or
	 * the path already contains the book name. The segment just before "/.recorder" is replaced by
	 * the book name. For example, "/a/old/.recorder/x.amr" becomes "/a/<book>/.recorder/x.amr".
	 * A path without "/.recorder" is left as it is.
	 */
	public void audioNameTransToNowBookPath(String audioName,
			AudioNode audioNode) {
		File file = new File(audioName);
		boolean exist = file.exists();
		if (exist == true) {
			return;
		}
		int index = audioName.indexOf(GDef.getBookName());
		if (index != -1) {
			return;
		}
		int hideIndex = audioName.lastIndexOf("/" + ".recorder");
		if (hideIndex == -1) {
			return;
		}
		String subString = audioName.substring(0, hideIndex);
		int folerIndex = subString.lastIndexOf("/");
		String first = audioName.substring(0, folerIndex);
		String last = audioName.substring(hideIndex, audioName.length());
		String newsName = first + "/" + GDef.getBookName() + last;
		audioNode.setAudioName(newsName);
		// Before attachment there is no browser to notify, so the flag carries the change to
		// onAttachedToWindow.
		isModify = true;
		if (mInkBrowser != null) {
			mInkBrowser.setModified(true);
		}
	}

	/**
	 * Never returns null, so callers can call equals on the result directly.
	 */
	public String getPath() {
		String path = mAudioNode.getAudioName();
		return TextUtils.isEmpty(path) ? "" : path;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The parent is expected to be an InkBrowser; every service call in this class goes
		// through it.
		mInkBrowser = (InkBrowser) getParent();
		if (mInkBrowser != null) {
			if (isModify == true) {
				mInkBrowser.setModified(true);
				isModify = false;
			}
		}
		// With a service, the state is reconciled with it; without one, only the layout for the
		// stored state is shown.
		IAudioService service = mInkBrowser.getService();
		if (service != null) {
			onAttached();
		} else {
			updateAudio();
		}
	}

	void onAttached() {
		int state = getAudioState();
		File file = new File(mAudioNode.getAudioName());
		boolean exists = file.exists();
		boolean onServicePath = true;
		Log.w(TAG, "onAttached sate : " + state);
		// An existing file that the service is not using is shown as ready to play; if the service
		// is on this path, its state is copied onto the node.
		if (exists) {
			onServicePath = isRecordingPath();
			int sta = getState();
			if (onServicePath == false) {
				setAudioState(state, AudioStatus.STATE_PLAY_PREPARE);
			} else {
				setAudioState(state, sta);
			}
		}

		// onServicePath stays true when the file does not exist yet, so a recording that has not
		// been written still gets its layout refreshed.
		if (onServicePath) {
			updateAudio();
		}

		// Restarts whatever work matches the state: a new node begins recording, and active
		// recording or playback resumes polling. A paused one shows the service's current numbers,
		// then re-sends the pause.
		int status = getAudioState();
		if (AudioStatus.STATE_NONE == status) {
			Log.w(TAG, "start " + mAudioNode.getAudioName());
			mHandler.sendEmptyMessage(MSG_RECORD_START);
		} else if (AudioStatus.STATE_RECORDING == status) {
			mHandler.sendEmptyMessage(MSG_RECORDING);
		} else if (AudioStatus.STATE_PLAYING == status) {
			mHandler.sendEmptyMessage(MSG_PLAYING);
		} else if (AudioStatus.STATE_PLAY_PAUSE == status) {
			showPlayPauseState();
			mHandler.sendEmptyMessage(MSG_PLAY_PAUSE);
		} else if (AudioStatus.STATE_RECORD_PAUSE == status) {
			getRecordPauseMessage();
			mHandler.sendEmptyMessage(MSG_RECORD_PAUSE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing every queued message stops all polling loops, so no message runs against a
		// detached view.
		mHandler.removeCallbacksAndMessages(null);
		if (null != mAudioTask && mAudioTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAudioTask.cancel(true);
		}
		super.onDetachedFromWindow();
	}

	public AudioNode getAudioNode() {
		return mAudioNode;
	}

	/**
	 * The new node's path goes through the same book-path rewrite as in the constructor before the
	 * layout is refreshed.
	 */
	public void setAudioNode(AudioNode audioNode) {
		this.mAudioNode = audioNode;
		audioNameTransToNowBookPath(mAudioNode.getAudioName(), mAudioNode);
		this.updateAudio();
	}

	/**
	 * Shows the layout that matches the stored state and updates its buttons; any other state
	 * value leaves the visibility unchanged.
	 */
	void updateAudio() {
		int status = getAudioState();
		switch (status) {
		case AudioStatus.STATE_PLAYING:
		case AudioStatus.STATE_PLAY_PAUSE:
			mLayout_audio_recording.setVisibility(View.GONE);
			mLayout_audio_play_prepare.setVisibility(View.GONE);
			mLayout_audio_playing.setVisibility(View.VISIBLE);
			// moreMenuView follows the visible play layout, so the menu's arrow collapses the menu
			// in that layout.
			moreMenuView = mLayout_audio_playing;
			mLayoutPlay.updateState(status);
			break;
		case AudioStatus.STATE_RECORD_PAUSE:
		case AudioStatus.STATE_NONE:
		case AudioStatus.STATE_RECORD_PREPARE:
			mLayout_audio_recording.setVisibility(View.VISIBLE);
			mLayout_audio_play_prepare.setVisibility(View.GONE);
			mLayout_audio_playing.setVisibility(View.GONE);
			mLayoutRecord.updateState(status);
			break;
		case AudioStatus.STATE_RECORDING:
			mLayout_audio_recording.setVisibility(View.VISIBLE);
			mLayout_audio_play_prepare.setVisibility(View.GONE);
			mLayout_audio_playing.setVisibility(View.GONE);
			mLayoutRecord.updateState(status);
			break;
		case AudioStatus.STATE_PLAY_PREPARE:
			mLayout_audio_recording.setVisibility(View.GONE);
			mLayout_audio_play_prepare.setVisibility(View.VISIBLE);
			mLayout_audio_playing.setVisibility(View.GONE);
			moreMenuView = mLayout_audio_play_prepare;
			mLayoutPlay.updateState(status);
			break;
		}
	}

	@Override
	public void onDrawShadow(Canvas canvas) {
		// The shadow is the panel's own drawing.
		draw(canvas);
	}

	@Override
	public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
		// The touch point is the shadow's right edge, 18 pixels down; onDragEvent subtracts the
		// same width and 18 so the dropped panel lands where the shadow was drawn.
		shadowSize.set(mDragWidht, mDragHeight);
		shadowTouchPoint.set(shadowSize.x, 18);
	}

	@Override
	public boolean onDragEvent(DragEvent event) {
		final int action = event.getAction();
		switch (action) {

		case DragEvent.ACTION_DROP:
			LayoutRectF value = mAudioNode.getAttribute(LayoutRectF.class);
			RectF rectf = value.getValue();
			// For a drop at (500, 300) with a 400-pixel-wide panel, the rectangle moves to (100,
			// 282); the transform is then reset to identity so only the rectangle sets the
			// position.
			rectf.offsetTo(event.getX() - mDragWidht, event.getY() - 18);
			mAudioNode.setAttribute(new LayoutRectF(rectf));
			mAudioNode.setAttribute(new Transform(new Matrix()));
			mInkBrowser.setModified(true);
			break;
		case DragEvent.ACTION_DRAG_ENDED:
			setAlpha(1f);
			break;
		}
		return false;
	}

	/**
	 * Reads max, progress and remaining time from the service and shows them; if there is no
	 * service or a call fails, the display is left unchanged.
	 */
	public void showPlayPauseState() {
		boolean ok = false;
		long progress = 0, max = 0, surplus = 0;
		try {
			IAudioService service = mInkBrowser.getService();
			if (service != null) {
				max = service.getMax();
				progress = service.getProgress();
				int surpl = service.getSurplusProgress();
				surplus = surpl;
				ok = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (ok) {
			if (mLayoutPlay != null) {
				mLayoutPlay.setProgress(max, progress, surplus);
			}
		}
	}

	/**
	 * Shows the recorded time only when the service is on this node's path and reports a nonzero
	 * duration.
	 */
	public void getRecordPauseMessage() {
		long recordTime = 0;
		try {
			IAudioService service = mInkBrowser.getService();
			if (service != null && getPath().equals(service.getPath())) {
				recordTime = service.getRecordDuration();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (recordTime != 0) {
			if (mLayoutRecord != null) {
				mLayoutRecord.updateTime(recordTime);
			}
		}
	}

	/**
	 * Returns the AudioProgressBar max, or 0 when the node has none; setProgress falls back to
	 * this value.
	 */
	public int getAudioDuration() {
		AudioProgressBar audio = mAudioNode
				.getAttribute(AudioProgressBar.class);
		if (audio == null) {
			audio = new AudioProgressBar(0);
		}
		return audio.getMax();
	}

	/**
	 * Creates the attribute when missing, but does not mark the browser modified.
	 */
	public void setAudioDuration(int maxProgress) {
		AudioProgressBar audio = mAudioNode
				.getAttribute(AudioProgressBar.class);
		if (audio == null) {
			audio = new AudioProgressBar(0);
			audio.setMax(maxProgress);
			mAudioNode.setAttribute(audio);
		} else {
			audio.setMax(maxProgress);
		}
	}

	/**
	 * Returns the stored AudioDuration value, or 0 when none is stored.
	 */
	public int getAudioMaxDuration() {
		AudioDuration audio = mAudioNode.getAttribute(AudioDuration.class);
		if (audio == null) {
			audio = new AudioDuration(0);
		}
		return audio.getValue();
	}

	/**
	 * Marks the browser modified only when an existing value changes; the first value is stored
	 * without marking it.
	 */
	public void setAudioMaxDuration(int maxProgress) {
		AudioDuration audio = mAudioNode.getAttribute(AudioDuration.class);
		if (audio == null) {
			audio = new AudioDuration(maxProgress);
			mAudioNode.setAttribute(audio);
		} else {
			if (maxProgress != audio.getValue()) {
				audio.setValue(maxProgress);
				if (mInkBrowser != null) {
					mInkBrowser.setModified(true);
				}
			}
		}
	}

	private final View.OnClickListener audioMoreMenuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int vId = view.getId();
			// The arrow collapses the expanded menu; export and rename stop playback first so the
			// file is no longer being played.
			if (vId == R.id.audio_more_menu_arrow) {
				moreMenuView.findViewById(R.id.layout_more).setVisibility(
						View.GONE);
				moreMenuView.findViewById(R.id.more_func).setVisibility(
						View.VISIBLE);
			} else if (vId == R.id.bar_audio_export) {
				int state = getAudioState();
				mInkBrowser.setCurViewAudioPath(mAudioNode.getAudioName());
				if (state == AudioStatus.STATE_PLAYING || state == AudioStatus.STATE_PLAY_PAUSE) {
					stopPlayer();
				}
				selectExportPath();
			} else if (vId == R.id.bar_audio_modify) {
				int state = getAudioState();
				if (state == AudioStatus.STATE_PLAYING || state == AudioStatus.STATE_PLAY_PAUSE) {
					stopPlayer();
				}
				showModifyName(mAudioNode);
			} else if (vId == R.id.bar_audio_delete) {
				showDeleteDialog();
			}
		}
	};

	/**
	 * Wires the menu buttons found in the given layout and remembers that layout for the arrow to
	 * collapse.
	 */
	public void showAudioMoreMenu(View mAudioMenuLayout) {
		this.moreMenuView = mAudioMenuLayout;
		View more_menu_arrow = mAudioMenuLayout
				.findViewById(R.id.audio_more_menu_arrow);
		View bar_audio_export = mAudioMenuLayout
				.findViewById(R.id.bar_audio_export);
		View bar_audio_modify = mAudioMenuLayout
				.findViewById(R.id.bar_audio_modify);
		View bar_audio_delete = mAudioMenuLayout
				.findViewById(R.id.bar_audio_delete);

		more_menu_arrow.setOnClickListener(audioMoreMenuClickListener);
		bar_audio_delete.setOnClickListener(audioMoreMenuClickListener);
		bar_audio_export.setOnClickListener(audioMoreMenuClickListener);
		bar_audio_modify.setOnClickListener(audioMoreMenuClickListener);
	}

	private View moreMenuView;

	public void selectExportPath() {
		selectExportPath(((Activity) getContext()), EditActivity.REQUEST_EXPORT_PATH);
	}

	/**
	 * The chosen path comes back to the activity with requestCode; a failure to start the activity
	 * is caught and only printed.
	 */
	public void selectExportPath(Activity activity, int requestCode) {
		String action = "com.elnovex.filemanager.action.NAV_FMC_SAVE_FILE_UDISK";
		Intent fmIntent = new Intent(action);
		fmIntent.putExtra("no_follow_input", false);
		try {
			activity.startActivityForResult(fmIntent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private ExportAudioDialog exportAudioDialog;

	public void showModifyName(GraphicsNode graphicsNode) {
		if (!(graphicsNode instanceof AudioNode)) {
			return;
		}
		// Made once and reused; the listener is attached only on creation. show is called before
		// the path and name are set.
		if (exportAudioDialog == null) {
			exportAudioDialog = new ExportAudioDialog(this.getContext(),
					2);
			exportAudioDialog.setOnConfirmModifyListener(confirmModifyNameListener);
		}
		exportAudioDialog.show();
		exportAudioDialog.setAudioPath(getAudioDir((AudioNode) graphicsNode));
		exportAudioDialog.setOriName((AudioNode) graphicsNode);
	}

	private final ExportAudioDialog.OnConfirmModifyNameListener confirmModifyNameListener = new ExportAudioDialog.OnConfirmModifyNameListener() {
		@Override
		public void onConfirmModify(AudioNode audioNode, String modifyName) {
			String oldName = audioNode.getAudioName();
			if (oldName.equals(modifyName)) {
				exportAudioDialog.dismiss();
				return;
			}
			if (exportAudioDialog.exportNameIsNull()) {
				ENoteToast.show(getContext(), R.string.pages_modify_name_null);
				exportAudioDialog.dismiss();
				return;
			}

			if (SymbolValidate.hasInvalidSymbol(exportAudioDialog.getExportName())) {
				ENoteToast.show(getContext(), R.string.pages_modify_name_char);
				exportAudioDialog.dismiss();
				return;
			}
			File oldFile = new File(oldName);
			File newFile = new File(modifyName);

			if (newFile.exists()) {
				ENoteToast.show(getContext(), R.string.same_name_in_dir);
				exportAudioDialog.dismiss();
				return;
			}
			// If the rename fails, the node keeps its old name and the dialog just closes.
			boolean result = oldFile.renameTo(newFile);
			if (result) {
				audioNode.setAudioName(modifyName);
				if (mLayoutPlay != null) {
					mLayoutPlay.setPlayName(audioNode);
				}
			}
			exportAudioDialog.dismiss();
		}
	};

	/**
	 * Returns the directory part without the trailing slash, for example "/a/b" for "/a/b/c.amr";
	 * a path without a slash is returned unchanged.
	 */
	public String getAudioDir(AudioNode audioNode) {
		String audioPath = audioNode.getAudioName();
		int index = audioPath.lastIndexOf("/");
		if (index != -1) {
			String dir = audioPath.substring(0, index);
			return dir.trim();
		} else {
			return audioPath;
		}
	}

	public void showDeleteDialog() {
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this.getContext(),
				R.style.delete_dialog);
		deleteDialog.setTitle(R.string.label_delete);
		deleteDialog.setMessage(R.string.delete_record_msg);
		deleteDialog.setNegativeButton(R.string.label_cancel, null);
		deleteDialog.setPositiveButton(R.string.label_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The state is read before anything stops, so a playing node still stops
						// its player after the recorder is stopped. The view is then removed and
						// the audio file deleted.
						int state = getAudioState();
						if (isRecordingPath()) {
							stopRecord();
						}
						if (state == AudioStatus.STATE_PLAYING || state == AudioStatus.STATE_PLAY_PAUSE) {
							stopPlayer();
						}
						if (mInkBrowser != null) {
							mInkBrowser.removeNodeView(mAudioNode);
							mInkBrowser.setModified(true);
						}
						BookFilesManager.deletePageFile(mAudioNode
								.getAudioName());
					}

				});
		deleteDialog.show();
	}

	/**
	 * A node without an AudioStatus attribute counts as STATE_NONE, which onAttached treats as a
	 * new recording.
	 */
	public int getAudioState() {
		AudioStatus audioStatus = mAudioNode
				.getAttribute(AudioStatus.class);
		return (audioStatus != null) ? audioStatus.getValue() : AudioStatus.STATE_NONE;
	}

	public void setAudioState(int state) {
		int oldState = getAudioState();
		setAudioState(oldState, state);
		updateAudio();
	}

	/**
	 * Call only after attachment, since mInkBrowser is used to mark the change; the browser is
	 * marked modified only when the state actually changes.
	 */
	public void setAudioState(int oldState, int state) {
		Log.w(TAG, "set sate : " + state);
		AudioStatus audioStatus = mAudioNode
				.getAttribute(AudioStatus.class);
		if (audioStatus != null) {
			audioStatus.setState(state);
		} else {
			mAudioNode.setAttribute(new AudioStatus(state));
		}
		if (oldState != state) {
			mInkBrowser.setModified(true);
		}
		updateAudio();
	}

	/**
	 * Sets the state and starts its polling loop after a short delay; entering the play-pause
	 * state stops playback polling.
	 */
	public void setAudioStateForce(int state) {
		setAudioState(state);
		if (state == AudioStatus.STATE_RECORDING) {
			mHandler.sendEmptyMessageDelayed(MSG_RECORDING, 800L);
		} else if (state == AudioStatus.STATE_PLAYING) {
			mHandler.sendEmptyMessageDelayed(MSG_PLAYING, 500L);
		} else if (state == AudioStatus.STATE_PLAY_PAUSE) {
			mHandler.removeMessages(MSG_PLAYING);
		}
	}

	/**
	 * The no-argument Handler runs messages on the Looper of the thread that builds the view, and
	 * every message is dropped while the view is not attached.
	 */
	final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mInkBrowser == null) {
				return;
			}
			IAudioService service = mInkBrowser.getService();
			switch (msg.what) {
			case MSG_PLAY_SEEK:
				break;
			// After the player restarts, playback polling resumes 500 ms later.
			case MSG_PLAY_RESTART:
				boolean isplayer = false;
				if (service != null) {
					try {
						service.reStartPlayer();
						isplayer = true;
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				if (isplayer == true) {
					mHandler.sendEmptyMessageDelayed(MSG_PLAYING, 500L);
				}
				break;
			// One poll: it shows the service's progress, then re-posts after 200 ms while playing;
			// once playback stops, the panel returns to the ready-to-play state.
			case MSG_PLAYING:
				boolean isplyaing = false;
				long progress = 0;
				long maxprogress = 0;
				long surplus = 0L;
				boolean isOk = false;
				if (service != null) {
					try {
						isplyaing = service.isPlaying();
						maxprogress = service.getMax();
						progress = service.getProgress();
						surplus = service.getSurplusProgress();
						isOk = true;
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				}
				if (isOk) {
					mLayoutPlay.setProgress(maxprogress, progress, surplus);
				}
				if (isplyaing) {
					mHandler.sendEmptyMessageDelayed(MSG_PLAYING, 200L);
				} else {
					setAudioState(AudioStatus.STATE_PLAY_PREPARE);
				}
				break;
			case MSG_PLAY_PAUSE:
				if (service != null) {
					try {
						service.pausePlayer();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			// After a successful start request, a count event is recorded, with a different type
			// for paths in the meeting folder, and polling begins 500 ms later.
			case MSG_PLAY_START:
				isplayer = false;
				if (service != null) {
					try {
						service.setGoToIntent(mIntent);
						service.startPlayer(mAudioNode.getAudioName());
						isplayer = true;
						if (mAudioNode.getAudioName().contains(PathDef.MEETING_FOLDER)) {
							BaiduAgent.onEventTimes(getContext(), "notepad_play_record", BaiduAgent.MEETING_TYPE);
						} else {
							BaiduAgent.onEventTimes(getContext(), "notepad_play_record", BaiduAgent.NOTEPAD_TYPE);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				if (isplayer == true) {
					mHandler.sendEmptyMessageDelayed(MSG_PLAYING, 500L);
				}
				break;
			// The recording state is stored before the service starts, so the layout switches even
			// if the service is missing.
			case MSG_RECORD_START:
				setAudioState(AudioStatus.STATE_RECORDING);
				boolean isStart = false;
				if (service != null) {
					try {
						service.setGoToIntent(mIntent);
						service.start(mAudioNode.getAudioName());
						isStart = true;
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				if (isStart) {
					mHandler.sendEmptyMessageDelayed(MSG_RECORDING, 500L);
				}
				break;
			case MSG_RECORDING:
				// The panel is hidden while EditActivity reports itself paused and shown again on
				// the next poll after that ends.
				if (EditActivity.isPaused) {
					mContentLayout.setVisibility(View.INVISIBLE);
				} else {
					mContentLayout.setVisibility(View.VISIBLE);
				}
				long recodetime = 0;
				boolean isRecording = false;
				boolean findKey = false;
				if (service != null) {
					try {
						isRecording = service.isRecording();
						findKey = getPath().equals(service.getPath());
						// The recording time is read only when the service is recording this
						// node's file; otherwise it is treated as 0 and the label is left alone.
						recodetime = (isRecording && findKey) ? service
								.getRecordDuration() : 0;
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				if (recodetime != 0) {
					mLayoutRecord.updateTime(recodetime);
				}
				// Polling stops when the service pauses recording but is still on this path; the
				// stored state then stays as it is.
				if (isRecording && findKey) {
					mHandler.sendEmptyMessageDelayed(MSG_RECORDING, 200L);
				}

				// When the service has moved to another file, this node's recording is over, so it
				// is shown as ready to play.
				if (!findKey) {
					setAudioState(AudioStatus.STATE_PLAY_PREPARE);
				}
				break;
			// After the recorder resumes, time polling restarts after 200 ms.
			case MSG_RECORD_RESTART:
				boolean isre = false;
				if (service != null) {
					try {
						service.reStart();
						isre = true;
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				if (isre == true) {
					mHandler.sendEmptyMessageDelayed(MSG_RECORDING, 200L);
				}
				break;
			// Pending time polls are removed before pausing so the label stops at the paused time.
			case MSG_RECORD_PAUSE:
				mHandler.removeMessages(MSG_RECORDING);
				if (service != null) {
					try {
						service.pause();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			// The duration the service reports after stopping is stored as AudioDuration and marks
			// the browser modified when it changes.
			case MSG_RECORD_STOP:
				mHandler.removeMessages(MSG_RECORDING);
				if (service != null) {
					try {
						service.stop();
						long durtion = service.getDuration(mAudioNode
								.getAudioName());
						setAudioMaxDuration((int) durtion);
						BaiduAgent.countRecordDuration(getContext(), mAudioNode.getAudioName());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			// The play layout measures the file in the background and updates its length label.
			case MSG_PLAY_PREPARE_ASYNC:
				mLayoutPlay.onAsyncUpdatePrepare();
				break;
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mInkBrowser == null) {
				return;
			}
			IAudioService service = mInkBrowser.getService();
			try {
				service.seekTo(seekBar.getProgress());
				mHandler.sendEmptyMessage(MSG_PLAY_RESTART);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (mInkBrowser == null) {
				return;
			}
			IAudioService service = mInkBrowser.getService();
			try {
				// Stops progress polling while the thumb is dragged so service updates do not move
				// it back.
				mHandler.removeMessages(MSG_PLAYING);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Log.w(TAG, "fromUser== : " + fromUser + "  ;progress== : " + progress);
			// Only user drags seek the player; progress set by setProgress is ignored here.
			if (fromUser ==true){
				if (mInkBrowser == null) {
					return;
				}
				IAudioService service = mInkBrowser.getService();
				try {
					service.seekTo(progress);
					mHandler.sendEmptyMessage(MSG_PLAY_SEEK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
}
