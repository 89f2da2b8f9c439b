/*
 * Shows a user's large photo, loading it away from the main thread and falling back to a default
 * drawable. loadData builds a request URL, records it in mUrl as the latest request, and posts the
 * parameters to a handler on a dedicated looper thread. That thread's onLoadData compares the
 * requested version with the stored one, then either downloads and saves both photo sizes or reads
 * the stored big photo. The result goes back through mMainHandler, which applies it only if mUrl
 * still matches, so a reply for an earlier user is dropped. The looper thread is started in the
 * constructor and on re-attach, and quit on detach.
 */
package com.dorratra.module.oa.base.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.UserInfo;
import com.dorratra.module.oa.http.beens.UserInfoHttpResult;
import com.dorratra.module.oa.support.web.serviceImpl.PhotoManager;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

public class UserBigImageView extends ImageView {
	/**
	 * Weak so background work does not keep the context alive; in edit mode it stays empty.
	 */
	WeakReference<Context> mContextReference = new WeakReference<Context>(null);
	/**
	 * Latest requested URL; results carrying any other url are ignored, and loadData skips a call
	 * whose URL equals it.
	 */
	String mUrl = "";
	int mDefaultIconResid;
	/**
	 * Null after detach, which onAttachedToWindow takes as the sign to start a new thread.
	 */
	Thread mBackgroutThread;
	Runnable mBackgroutRunnable;
	/**
	 * Set by the looper thread once its looper exists and cleared on detach; loadData waits on
	 * this view's monitor until it is non-null.
	 */
	Handler mBackgoundHandler;
	Handler mMainHandler;

	public UserBigImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In the layout editor no threads or handlers are created, so these fields stay null.
		if (this.isInEditMode()) {
			return;
		}

		this.mContextReference = new WeakReference<Context>(context);

		this.mMainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Message 1 carries the url it was requested for and, when a stored photo was
				// found, the bitmap.
				if (msg.what == 1) {
					final String url = msg.getData().getString("url");
					final Bitmap bm = (Bitmap) msg.getData().get("bitmap");

					// Applying the image waits until the main queue is idle; returning false
					// removes the idle handler after one run.
					Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
						public boolean queueIdle() {
							if (mUrl.equals(url)) {
								if (bm == null) {
									setImageResource(mDefaultIconResid);
								} else {
									setImageBitmap(bm);
								}
							}
							return false;
						}
					});

				}
			}
		};

		this.mBackgroutRunnable = new Runnable() {

			@Override
			public void run() {
				// Gives this thread a looper so the handler below can receive requests.
				Looper.prepare();
				Looper looper = Looper.myLooper();

				mBackgoundHandler = new Handler(looper) {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 1) {
							String url = msg.getData().getString("url");
							String userid = msg.getData().getString("userid");
							int version = msg.getData().getInt("version");
							String systemNo = msg.getData().getString(
									"systemNo");

							onLoadData(url, userid, systemNo, version);
						}

					}
				};

				// Wakes helper threads in loadData waiting for mBackgoundHandler; it must run
				// after the assignment and before loop(), which blocks until quit.
				synchronized (UserBigImageView.this) {
					UserBigImageView.this.notifyAll();
				}
				Looper.loop();

			}
		};

		this.mBackgroutThread = new Thread(this.mBackgroutRunnable);
		this.mBackgroutThread.start();

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The looper thread ends on detach; a new one is started when the view is attached again.
		synchronized (this) {
			// The runnable is null only when the view was built in edit mode.
			if (this.mBackgroutRunnable != null && this.mBackgroutThread == null) {
				this.mBackgroutThread = new Thread(this.mBackgroutRunnable);
				this.mBackgroutThread.start();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		synchronized (this) {
			if (this.mBackgoundHandler != null) {
				// A pending request still runs before the looper ends.
				this.mBackgoundHandler.getLooper().quitSafely();
				// Clearing both lets the next attach start a fresh thread and makes loadData wait
				// for the new handler.
				this.mBackgoundHandler = null;
				this.mBackgroutThread = null;
			}
		}
	}

	/**
	 * Runs on the looper thread; locking on the class object means only one view of this class
	 * loads at a time.
	 */
	void onLoadData(String url, final String userid, final String systemNo,
			int version) {
		synchronized (this.getClass()) {
			final Context context = this.mContextReference.get();
			final PhotoManager pm = new PhotoManager(context);

			int localVersion = 0;

			// A null systemNo selects the plain PhotoManager calls; otherwise the external ones
			// keyed by userid and systemNo.
			if (systemNo == null) {
				localVersion = pm.getVersion(userid, PhotoManager.SMALL_IMG_VERSION);
			} else {
				localVersion = pm.getExternalVersion(userid, systemNo, PhotoManager.SMALL_IMG_VERSION);
			}

			// The stored small-image version decides for both sizes: requested 3 with stored 2
			// downloads, while 3 with stored 3 or 5 reads the cache.
			if (version > localVersion) {
				HttpUtil.getBody(url).subscribe(new Consumer<String>() {

					@Override
					public void accept(final String json) throws Exception {
						// Drops the reply if the view has since been asked for another user.
						if (!mUrl.equals(url)) {
							return;
						}

						// Parsing, saving and reading the photo run on a separate new thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									UserInfoHttpResult result = new Gson()
											.fromJson(json,
													UserInfoHttpResult.class);

									if (result.isSuccess()) {
										List<UserInfo> userInfoList = result
												.getDataList();

										// With an empty list nothing is saved, but the stored
										// photo is still read and sent.
										if (userInfoList.size() > 0) {
											byte[] smallPhoto = userInfoList
													.get(0).getOnlinesmallphoto();
											byte[] bigPhoto = userInfoList.get(0)
													.getOnlinephoto();

											int version = userInfoList.get(0)
													.getPhotoversion();

											// Both sizes are saved under the server's version, so
											// a later request for that version reads the cache.
											if (systemNo == null) {
												pm.saveSmallPhoto(userid,
														smallPhoto, version);
												pm.saveBigPhoto(userid,
														bigPhoto, version);
											} else {
												pm.saveExternalSmallPhoto(
														userid, systemNo,
														smallPhoto, version);
												pm.saveExternalBigPhoto(userid,
														systemNo, bigPhoto,
														version);
											}
										}

										Bitmap photo;

										 if (systemNo==null) {
											photo = pm.getBigPhoto(userid);
										} else {
											photo = pm.getExternalBigPhoto(
													userid, systemNo);
										}

										Bundle data = new Bundle();
										data.putString("url", url);

										// Leaving out the bitmap makes the main handler show the
										// default icon.
										if (photo != null) {
											data.putParcelable("bitmap", photo);
										}

										Message message = mMainHandler
												.obtainMessage(1);
										message.setData(data);
										message.what = 1;
										mMainHandler.sendMessage(message);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}

				});
			} else {
				// Cache path: sends the stored big photo, or none, in the same message form as the
				// download path.
				Bitmap photo;

				if (systemNo == null) {
					photo = pm.getBigPhoto(userid);
				} else {
					photo = pm.getExternalBigPhoto(userid, systemNo);
				}

				Bundle data = new Bundle();
				data.putString("url", url);

				if (photo != null) {
					data.putParcelable("bitmap", photo);
				}

				Message message = mMainHandler
						.obtainMessage(1);
				message.setData(data);
				message.what = 1;
				mMainHandler.sendMessage(message);
			}
		}
	}

	/**
	 * userid is URL-encoded as UTF-8, and systemNo is appended as given; version is not part of
	 * the URL, so a repeat call for the same user and systemNo is ignored whatever its version.
	 */
	public void loadData(String userid, String systemNo, int version,
			int defaultIconResid, boolean showDefault) {
		this.mDefaultIconResid = defaultIconResid;

		try {
			String systemNoParam = "";

			if (systemNo != null) {
				systemNoParam = "&systemNo=" + systemNo;
			}

			final String url = CommUtil
					.getServerUrl("/mOAprxy/user.aspx?type=getUserInfo&userId="
							+ URLEncoder.encode(userid, "utf-8") + systemNoParam
							+ "&fields=photoversion,onlinephoto,onlinesmallphoto");

			if (!this.mUrl.equals(url)) {
				this.mUrl = url;
				// With showDefault false the previous image stays until the result arrives.
				if (showDefault) {
					this.setImageResource(defaultIconResid);
				}
				// While the looper thread is still starting, a helper thread waits for its
				// notifyAll before sending.
				if (this.mBackgoundHandler == null) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							synchronized (UserBigImageView.this) {
								while (mBackgoundHandler == null) {
									try {
										UserBigImageView.this.wait();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// Called with the monitor held; sendMessage synchronizes on the
								// same view, so it re-enters.
								sendMessage(url, userid, systemNo, version);
							}
						}

					}).start();
				} else {
					sendMessage(url, userid, systemNo, version);
				}

			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Own photo, with the default shown while loading.
	 */
	public void loadData(String userid, int version, int defaultIconResid) {
		loadData(userid, null, version, defaultIconResid, true);
	}

	public void loadData(String userid, int version, int defaultIconResid,
			boolean showDefault) {
		loadData(userid, null, version, defaultIconResid, showDefault);
	}

	public void loadData(String userid, String systemNo, int version,
			int defaultIconResid) {
		loadData(userid, systemNo, version, defaultIconResid, true);
	}

	/**
	 * Requires mBackgoundHandler to be set; removeMessages(1) drops a request still queued, so
	 * only the newest one waits, while one already inside onLoadData finishes.
	 */
	synchronized void sendMessage(String url, String userid, String systemNo,
			int version) {
		this.mBackgoundHandler.removeMessages(1);
		Message msg = new Message();

		Bundle data = new Bundle();

		data.putString("userid", userid);

		if (systemNo != null) {
			data.putString("systemNo", systemNo);
		}

		data.putInt("version", version);
		data.putString("url", url);

		msg.what = 1;
		msg.setData(data);
		this.mBackgoundHandler.sendMessage(msg);
	}
}
