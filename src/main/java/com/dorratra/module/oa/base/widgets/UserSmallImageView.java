/*
 * Shows a user's small photo, loading it away from the main thread and falling back to a default
 * drawable. loadData builds a request URL, records it in mUrl as the latest request, shows the
 * default image, and posts the parameters to a handler on a dedicated looper thread. That thread's
 * onLoadData compares the requested version with the stored one, then either downloads and saves
 * both photo sizes or reads the stored small photo. The result goes back through mMainHandler,
 * which applies it only if mUrl still matches. The looper thread is started in the constructor and
 * on re-attach, and detach waits for its handler before quitting it.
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

public class UserSmallImageView extends ImageView {
	/**
	 * Weak so background work does not keep the context alive; in edit mode it stays empty.
	 */
	WeakReference<Context> mContextReference = new WeakReference<Context>(null);
	/**
	 * Latest requested URL; loadData skips repeats of it and results for other URLs are ignored.
	 */
	String mUrl = "";
	int mDefaultIconResid;
	Thread mBackgroutThread;
	/**
	 * Published by the looper thread; both loadData's helper and onDetachedFromWindow wait on this
	 * view's monitor for it.
	 */
	Handler mBackgoundHandler;
	Handler mMainHandler;
	Runnable mLooperRunnable;

	public UserSmallImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In the layout editor no threads or handlers are created.
		if (this.isInEditMode()) {
			return;
		}

		this.mContextReference = new WeakReference<Context>(context);

		this.mMainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 1) {
					final String url = msg.getData().getString("url");
					final Bitmap bm = (Bitmap) msg.getData().get("bitmap");

					// Applies the image once the main queue is idle; returning false runs it only
					// once.
					Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
						public boolean queueIdle() {
							// A result for a URL other than the latest one is dropped.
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

		this.mLooperRunnable = new Runnable() {

			@Override
			public void run() {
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

				// Wakes threads waiting for mBackgoundHandler; this must come before loop(), which
				// blocks until quit.
				synchronized (UserSmallImageView.this) {
					UserSmallImageView.this.notifyAll();
				}
				Looper.loop();

			}
		};
		this.mBackgroutThread = new Thread(this.mLooperRunnable);

		this.mBackgroutThread.start();

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A null thread means the view is new to this window after a detach, so a new looper
		// thread is started.
		if (!this.isInEditMode() && this.mBackgroutThread == null) {
			this.mBackgroutThread = new Thread(this.mLooperRunnable);
			this.mBackgroutThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Nothing to stop in edit mode or when already detached.
		if (this.mBackgroutThread == null) {
			return;
		}
		synchronized (this) {
			// A thread started just before detach may not have set its handler yet; waiting
			// ensures it is still quit, while an interrupt ends the wait early.
			while (this.mBackgoundHandler == null) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					break;
				}
			}
			if (this.mBackgoundHandler != null) {
				this.mBackgoundHandler.getLooper().quitSafely();
				this.mBackgoundHandler = null;
			}
			// Cleared even after an interrupted wait so the next attach starts a new thread.
			this.mBackgroutThread = null;
		}
	}

	void onLoadData(String url, final String userid, final String systemNo,
			int version) {
		// Locking on the class object lets only one view of this class load at a time.
		synchronized (this.getClass()) {
			final Context context = this.mContextReference.get();
			final PhotoManager pm = new PhotoManager(context);

			int localVersion = 0;

			if (systemNo == null) {
				localVersion = pm.getVersion(userid, PhotoManager.SMALL_IMG_VERSION);
			} else {
				localVersion = pm.getExternalVersion(userid, systemNo, PhotoManager.SMALL_IMG_VERSION);
			}

			// Requested 3 with stored 2 downloads; 3 with stored 3 or 5 reads the cache.
			if (version > localVersion) {
				HttpUtil.getBody(url).subscribe(new Consumer<String>() {

					@Override
					public void accept(final String json) throws Exception {
						// Drops the reply if the view has since been asked for another user.
						if (!mUrl.equals(url)) {
							return;
						}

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

										if (systemNo == null) {
											photo = pm.getSmallPhoto(userid);
										} else {
											photo = pm.getExternalSmallPhoto(
													userid, systemNo);
										}

										Bundle data = new Bundle();
										data.putString("url", url);

										// With no bitmap the main handler falls back to the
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
				// Cache path: sends the stored small photo in the same form as the download path.
				Bitmap photo;

				if (systemNo == null) {
					photo = pm.getSmallPhoto(userid);
				} else {
					photo = pm.getExternalSmallPhoto(userid, systemNo);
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
	 * userid is URL-encoded as UTF-8 and systemNo appended as given; version is not part of the
	 * URL, so a repeat call for the same user is ignored whatever its version.
	 */
	public void loadData(String userid, String systemNo, int version,
			int defaultIconResid) {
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
				// Shows the default at once for every new URL.
				this.setImageResource(defaultIconResid);
				// While the looper thread is still starting, a helper thread waits for its
				// notifyAll before sending.
				if (this.mBackgoundHandler == null) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							synchronized (UserSmallImageView.this) {
								while (mBackgoundHandler == null) {
									try {
										UserSmallImageView.this.wait();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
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

	public void loadData(String userid, int version, int defaultIconResid) {
		loadData(userid, null, version, defaultIconResid);
	}

	/**
	 * Requires mBackgoundHandler to be set; removeMessages(1) discards a still-queued older
	 * request, leaving only the newest to run.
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
