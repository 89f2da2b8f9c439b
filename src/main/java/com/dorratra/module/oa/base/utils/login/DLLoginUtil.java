/*
 * Runs the app's login in the background. It posts encrypted credentials and the locally stored
 * function list over HTTP to get a session key, optionally checks a login validation code, then
 * logs into the XMPP chat server with a SHA1 digest of the credentials. Worker threads do the
 * blocking network calls and hand results to two Handlers: one for finished attempts, carrying an
 * Integer code, and one for HTTP failures, carrying a message string or a retry request. The
 * shared isTimeout flag keeps late workers from posting after a timeout was handled. Credentials
 * are read from and written back to the shared login config in CommUtil.
 */
package com.dorratra.module.oa.base.utils.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.caj.encrypt.DES;
import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.db.sqlite.Selector;
import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.androidfwk.utils.Encoder;
import com.dorratra.androidfwk.utils.xmpp.im.IDLActivityEvents;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.androidfwk.utils.xmpp.thread.DLThreadUtils;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.config.function.DLConfigFunctionUtil;
import com.dorratra.module.oa.base.widgets.DLProgressAlertHUD;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.DLFunctionInfoEntity;
import com.dorratra.module.oa.http.beens.LoginFunction;
import com.dorratra.module.oa.http.beens.LoginUserHttpResult;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.dns.HostAddress;

import retrofit2.Response;

public class DLLoginUtil {

	public static final String XMPP_RESOURCES = "DLAndroidOA";
	/**
	 * When true, startVaildIMEIAndLoginThread runs the HTTP and validation-code path; when false
	 * it falls back to startLoginThread, which only logs into chat.
	 */
	public static final Boolean IS_VALID_IEMI = true;

	private IDLActivityEvents activityEvents;
	private Context context;
	public DLProgressAlertHUD progressAlertHUD = null;
	private Toast mTimeroutToast = null;

	/**
	 * Set by connectionTImeout and cleared whenever a new worker starts; workers check it before
	 * posting, so a result that arrives after a timeout is dropped.
	 */
	private boolean isTimeout = false;
	/**
	 * Holds only the most recent worker, so interrupt() reaches that one thread and no earlier
	 * ones.
	 */
	private Thread mLoginThread = null;

	private DLLoginThreadCallBack mLoginThreadCallBack = null;
	private boolean isShowProgressHud = false;

	/**
	 * Last failure text from requestSessionKey, written by worker threads and shown as the failure
	 * toast.
	 */
	private String loginResultMsg = "";
	/**
	 * Counts automatic retries after network-type failures in startVaildIMEIAndLoginThread; it is
	 * capped at 3 and reset to 0 when a failure is finally reported.
	 */
	private int reconnectLoginIndex = 0;

	public DLLoginUtil(IDLActivityEvents activityEvents) {
		this.activityEvents = activityEvents;
		initParams(activityEvents);
	}

	/**
	 * The timeout toast is built once here from the events' context and reused by
	 * connectionTImeout.
	 */
	private void initParams(IDLActivityEvents activityEvents) {
		this.context = activityEvents.getContext();
		mTimeroutToast = Toast.makeText(
				context,
				context.getResources().getString(
						R.string.message_server_connect_timeout),
				Toast.LENGTH_SHORT);
	}

	public DLLoginThreadCallBack getLoginThreadCallBack() {
		return mLoginThreadCallBack;
	}

	public void setLoginThreadCallBack(
			DLLoginThreadCallBack loginThreadCallBack) {
		this.mLoginThreadCallBack = loginThreadCallBack;
	}

	public boolean isShowProgressHud() {
		return isShowProgressHud;
	}

	public void setShowProgressHud(boolean isShowProgressHud) {
		this.isShowProgressHud = isShowProgressHud;
	}

	/**
	 * Cancels any previous HUD before showing a new one, so only one stays on screen. The worker
	 * skips the HTTP step and goes straight to the chat login with the stored credentials.
	 */
	public synchronized void startLoginThread() {
		dismissProgressHud();
		if (isShowProgressHud) {
			progressAlertHUD = DLProgressAlertHUD.show(
					activityEvents.getContext(), "正在登录，请稍后...");
		}
		mLoginThread = new Thread(defaultRunnable());
		// Daemon, so a pending login does not keep the JVM alive.
		mLoginThread.setDaemon(true);
		isTimeout = false;
		mLoginThread.start();
	}

	void login(Context activity) {
		login(activity, null);
	}

	/**
	 * Must run on a worker thread, because requestSessionKey does blocking network I/O when no
	 * session id is passed. A result shorter than 25 characters is a failure text rather than a
	 * key, so it goes to the failure handler. Otherwise the key is stored and the chat login runs
	 * only if the IM function is configured; without it connectResult stays 0.
	 */
	void login(Context activity, String sessionId) {
		Integer connectResult = 0;

		if (sessionId == null) {
			sessionId = DLLoginUtil.requestSessionKey(activity, CommUtil
					.getLoginConfig().getUsername(), CommUtil.getLoginConfig()
					.getPassword());
		}
		CrashReport.postCatchedException(new Throwable("是否需要IM"
				+ String.valueOf(DLConfigFunctionUtil.hasIM(activity))));
		// For example "连接失败500" has 7 characters and is reported as an error, while a key of 25 or
		// more characters passes.
		if ((sessionId == null) || (sessionId.length() < 25)) {
			loginResultMsg = sessionId;
			// Skipped after a timeout, because the timeout path has already informed the callback
			// and hidden the HUD.
			if (!isTimeout) {
				CrashReport.postCatchedException(new Throwable(
						"登录的消息不对，handle发送消息"));
				Message myMessage = Message.obtain();
				myMessage.what = 0;
				if (TextUtils.isEmpty(loginResultMsg)) {
					loginResultMsg = "登录失败";
				}
				myMessage.obj = loginResultMsg;
				myLoginFailResultHandler.sendMessage(myMessage);
			}
		} else {
			CommUtil.setSessionKey(sessionId);
			if (DLConfigFunctionUtil.hasIM(activity)) {
				connectResult = loginIM(CommUtil.getLoginConfig().getUsername(),
						CommUtil.getLoginConfig().getPassword());
			}
			if (!isTimeout) {
				Message myMessage = new Message();
				myMessage.obj = connectResult;
				myMessage.what = 0;
				myLoginHandler.sendMessage(myMessage);
			}

		}
	}

	/**
	 * Does nothing when no HUD was created or it is already hidden, so it can be called before
	 * every new attempt.
	 */
	public void dismissProgressHud() {
		if ((progressAlertHUD != null) && (progressAlertHUD.isShowing())) {
			progressAlertHUD.cancel();
		}
	}

	/**
	 * Only reaches the thread last stored in mLoginThread; the thread started by reconnectionLogin
	 * is local and is not affected.
	 */
	public void interrupt() {
		DLThreadUtils.destroyThread(mLoginThread);
	}

	/**
	 * Chat-only login: reads username and password from the shared config and reports the loginIM
	 * code through myLoginHandler, with no session-key request.
	 */
	private Runnable defaultRunnable() {
		Runnable result = new Runnable() {

			@Override
			public void run() {
				String username = CommUtil.getLoginConfig().getUsername();
				String password = CommUtil.getLoginConfig().getPassword();

				Integer connectResult = loginIM(username, password);
				if (!isTimeout) {
					Message myMessage = new Message();
					myMessage.obj = connectResult;
					myMessage.what = 0;
					myLoginHandler.sendMessage(myMessage);
				}
			}
		};
		return result;
	}

	// 请求登录并获取当前用户的信息
	public static String requestSessionKey(Context activity, String username,
			String password) {
		// Returns either a session key (the server's msg on success) or readable failure text.
		// Callers tell the two apart only by length, 25 characters. Any exception, including a
		// timeout of the request, collapses to "登录失败".
		try {
			String encodedUsername = DES.encryptDES(username);
			String encodedPassword = DES.encryptDES(password);
			// The login type is a string resource, replaced by another resource when isEBenz or
			// isHuaweiPad reports true.
			String loginType = activity.getResources().getString(
					R.string.loginType);
			if (DLKJPropertiesUtils.isEBenz(activity)
					|| DLKJPropertiesUtils.isHuaweiPad(activity)) {
				loginType = activity.getResources().getString(
						R.string.other_device_loginType);
			}

			Log.e("的酸辣粉奖励是", "平是的可是");
			// The stored function rows, ordered by orderno, are copied into LoginFunction objects
			// and sent with the login as Gson JSON.
			List<DLFunctionInfoEntity> list = DLConfigFunctionUtil
					.getConfigFunctionDBUtilsInstance(activity, null, null)
					.findAll(
							Selector.from(DLFunctionInfoEntity.class).orderBy(
									"orderno"));
			List<LoginFunction> listFun = new ArrayList<LoginFunction>();
			for (DLFunctionInfoEntity info : list) {
				LoginFunction fun = new LoginFunction();
				fun.setFunctionId(info.getFunctionid());
				fun.setMenuNo(info.getMenuno());
				fun.setPower(info.getEnabled());
				listFun.add(fun);
			}
			String functions = new Gson().toJson(listFun);
			CrashReport.postCatchedException(new Throwable(username
					+ "请求登录的数据:" + encodedUsername + "功能："
					+ functions + "登录类型" + loginType));
			// Both timeouts passed here are 10 seconds; execute() blocks the calling thread until
			// the response or a failure.
			Response<LoginUserHttpResult> response = HttpUtil
					.createRequestService(10L, TimeUnit.SECONDS, 10L,
							TimeUnit.SECONDS)
					.login(encodedUsername, encodedPassword, functions, loginType).execute();
			Log.e("返回码怎样", response.code() + "");
			// 目前暂时使用code进行判断。
			if (response.isSuccessful()) {
				int code = response.code();
				CrashReport.postCatchedException(new Throwable(username
						+ "返回码是多少" + response.code()));
				// Only 200 counts as success; any other 2xx code, e.g. 204, returns "连接失败204".
				if (code == 200) {
					LoginUserHttpResult userHttpResult = response.body();
					if ((userHttpResult != null)
							&& (userHttpResult.isSuccess())) {
						Log.e("用户成功", "登录成功");
						CrashReport.postCatchedException(new Throwable(username
								+ "登录数据返回成功"));
						// The first data entry becomes the current user, and its userid replaces
						// the username in the login config, which the chat login in login() reads
						// afterwards.
						if (userHttpResult.getDataList().size() > 0) {
							CommUtil.setCurUser(userHttpResult.getDataList()
									.get(0));
							DLLoginConfig loginConfig = CommUtil
									.getLoginConfig();
							loginConfig.setUserNickName(CommUtil.getCurUser()
									.getUsername());
							loginConfig.setUsername(CommUtil.getCurUser()
									.getUserid());
							loginConfig.setSsosessionkey(CommUtil.getCurUser()
									.getSsosessionkey());
							loginConfig.setSsourl(CommUtil.getCurUser()
									.getSsourl());
							// 保存用户信息
							DLSaveValue.saveDLLoginConfig(loginConfig, activity);
						}
						// 成功时返回的是会话密钥，日志中只记录长度
						String msg = userHttpResult.getMsg();
						CrashReport.postCatchedException(new Throwable(username
								+ "登录数据返回的信息:" + msg.length()));
						Log.e("获取成功session信息", String.valueOf(msg.length()));
						return msg;
					} else {
						if (userHttpResult != null) {
							String msg = userHttpResult.getMsg();
							Log.e("登录错误消息", msg);
							// An empty server message is replaced so the caller always has text to
							// show; the replacement is one of the texts
							// startVaildIMEIAndLoginThread retries on.
							if (TextUtils.isEmpty(msg)) {
								CrashReport.postCatchedException(new Throwable(
										username + "登录数据返回的信息:返回的消息为空"));
								msg = "登录失败,请稍后重试";
							} else {
								CrashReport.postCatchedException(new Throwable(
										username + "登录数据不对返回的信息:"
												+ msg));
							}
							return msg;
						} else {
							CrashReport.postCatchedException(new Throwable(
									username + "userHttpResult为空"));
							// Also one of the retryable texts matched in
							// startVaildIMEIAndLoginThread.
							return "网络错误,请稍后重试";
						}
					}
				} else {
					CrashReport.postCatchedException(new Throwable(username
							+ "连接错误码" + code));
					return "连接失败" + code;
				}
			} else {
				Log.e("返回信息", response.message());
				Log.e("返回信息代码", response.code() + "");
				CrashReport.postCatchedException(new Throwable(username + "连接不成功"));
				// Matched exactly by the retry check in startVaildIMEIAndLoginThread.
				return "网络连接不成功";
			}
		} catch (Exception e) {
			Log.e("报错了吗", "登录数据返回失败" + e.getMessage());
			return "登录失败";
		}
	}

	/**
	 * Runs on the looper of the thread that built this object. what 0 marks HTTP_LOGINED in the
	 * application map and forwards the Integer code; what 1 runs the timeout path.
	 * showValidCodeDialog also posts its dialog work here.
	 */
	private Handler myLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				DLApplication.getApplication().put(
						"HTTP_LOGINED", true);
				Integer connectResult = (Integer) msg.obj;
				connectionResult(connectResult);
				break;
			case 1:
				connectionTImeout();
				break;
			}
		}
	};

	/**
	 * Failure handler: what 0 toasts the message string, reports -1 to the callback and cancels
	 * the HUD; what 1 starts another full attempt.
	 */
	private Handler myLoginFailResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String loginFailMsg = (String) msg.obj;
				Toast.makeText(context, loginFailMsg, Toast.LENGTH_SHORT).show();
				if (mLoginThreadCallBack != null) {
					mLoginThreadCallBack.connectResult(-1);
				}
				if (progressAlertHUD != null) {
					progressAlertHUD.cancel();
				}
				break;
			// Retry request from startVaildIMEIAndLoginThread; the cast needs the context from
			// activityEvents to be an Activity.
			case 1:
				// 重新登录
				startVaildIMEIAndLoginThread((Activity) context);
				break;
			}
		}

	};

	/**
	 * Maps loginIM codes to toasts: 0 is silent, 3 is bad credentials, 4 server unavailable, 5
	 * unrecoverable, 6 remote server error; other values show nothing. The HUD is cancelled in
	 * every case.
	 */
	private void dealWithConnectResult(Integer connectResult) {
		CrashReport.postCatchedException(new Throwable("登录返回的回调信息:"
				+ connectResult));
		switch (connectResult) {
		case 0:
			break;
		case 3:
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.message_invalid_username_password),
					Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.message_server_unavailable),
					Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.unrecoverable_error), Toast.LENGTH_SHORT)
					.show();
			break;
		case 6:
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.message_server_remote_error),
					Toast.LENGTH_SHORT).show();
		}

		if (progressAlertHUD != null) {
			progressAlertHUD.cancel();
		}
	}

	/**
	 * Points the XMPP config at the host and port from the shared login config and connects. It
	 * then drops and reopens the connection before logging in with the digest. On success it
	 * stores the plain password, and the digest only when remember is set. It then saves the
	 * config and sets IS_LOGIN_SUCCESS.
	 */
	private Integer loginIM(String username, String password) {
		int connectResult = 0;
		try {
			CrashReport.postCatchedException(new Throwable("username:"
					+ username + CommUtil.getLoginConfig().getXmppHost()
					+ "im聊天连接端口" + CommUtil.getLoginConfig().getXmppPort()));

			DLXmppConnectionManager.getConnectionConfig().setUsedHostAddress(
					new HostAddress(CommUtil.getLoginConfig().getXmppHost(),
							CommUtil.getLoginConfig().getXmppPort()));
			DLXmppConnectionManager.connect();
			// The digest is the uppercase SHA1 of username followed by password, encoded as
			// GB2312; for user "a" and password "b" the hashed text is "ab".
			String passwordSHA1 = Encoder.encodeBySHA1(username + password, "GB2312")
					.toUpperCase();
			DLXmppConnectionManager.disconnect();// 断开连接
			DLXmppConnectionManager.connect();
			DLXmppConnectionManager.getConnection().login(username, passwordSHA1);
			CommUtil.getLoginConfig().setUsername(username);
			CommUtil.getLoginConfig().setPassword(password);

			if (CommUtil.getLoginConfig().isRemember()) {
				CommUtil.getLoginConfig().setPasswordSHA1(passwordSHA1);
			} else {
				CommUtil.getLoginConfig().setPasswordSHA1("");
			}

			CommUtil.getLoginConfig().setOnline(true);
			DLSaveValue.saveDLLoginConfig(CommUtil.getLoginConfig(), context);
			DLApplication.getApplication().put(
					"IS_LOGIN_SUCCESS", true);
			CrashReport.postCatchedException(new Throwable("登录IM成功"));
			connectResult = 0;
		} catch (Exception e) {
			CrashReport.postCatchedException(new Throwable("im聊天连接报错信息"
					+ e.getMessage()));
			e.printStackTrace();

			// XMPP errors map by their code. 401 and 403 give 3, 502 gives 6, and anything else
			// gives 4, including a missing error, which is read as code 0. Any other exception
			// gives 5.
			if ((e instanceof XMPPException)) {
				XMPPError error = ((XMPPException) e).getXMPPError();
				int errorCode = 0;
				if (error != null) {
					errorCode = error.getCode();
				}
				CrashReport.postCatchedException(new Throwable("im聊天连接报错代码信息"
						+ errorCode));
				switch (errorCode) {
				case 401:
					connectResult = 3;
					break;
				case 403:
					connectResult = 3;
					break;
				case 502:
					connectResult = 6;
					break;
				default:
					connectResult = 4;
				}

			} else {
				connectResult = 5;
			}

		}
		return connectResult;
	}

	/**
	 * The caller's callback sees the raw code first; the toast and HUD cancel follow.
	 */
	private void connectionResult(Integer connectResult) {

		if (mLoginThreadCallBack != null) {
			mLoginThreadCallBack.connectResult(connectResult);
		}
		dealWithConnectResult(connectResult);
	}

	/**
	 * Sets isTimeout so workers still running drop their result, closes the XMPP connection and
	 * reports 6 to the callback, the same code loginIM uses for a 502 error.
	 */
	private void connectionTImeout() {
		DLXmppConnectionManager.disconnect();
		isTimeout = true;
		dismissProgressHud();

		if (mLoginThreadCallBack != null) {
			mLoginThreadCallBack.connectResult(6);
		}
		mTimeroutToast.show();
	}

	/**
	 * Called from worker threads, so the dialog is built inside a post to myLoginHandler. A null
	 * code skips the dialog and logs in directly on the calling thread. A match, ignoring case,
	 * starts a thread that records the code and logs in, or asks for a new code if recording
	 * fails. A wrong entry toasts and reopens the dialog.
	 */
	void showValidCodeDialog(final Activity activity, final String validcode) {
		if (validcode == null) {
			login(activity);
			return;
		}
		myLoginHandler.post(new Runnable() {
			public void run() {
				final View view = activity.getLayoutInflater().inflate(
						R.layout.common_alertdialog_validcode, null);
				new AlertDialog.Builder(activity).setTitle("请输入验证码")
						.setView(view)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								EditText edtValidcode = (EditText) view
										.findViewById(R.id.edtValidcode);
								// Case-insensitive: input "Ab3x" matches code "aB3X".
								if (TextUtils.equals(edtValidcode.getText()
										.toString().toLowerCase(), validcode
										.toLowerCase())) {
									new Thread(new Runnable() {
										public void run() {
											if (DLValidLoginCodeUtil
													.addLoginCode(activity)) {
												login(activity);
											} else {
												activity.runOnUiThread(new Runnable() {
													public void run() {
														resendVaildCode(activity);
													}
												});
											}
										}
									}).start();
								} else {
									Toast.makeText(activity, "验证码不对！",
											Toast.LENGTH_SHORT).show();
									showValidCodeDialog(activity, validcode);
								}
							}
						}).setNegativeButton("重发验证码", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								resendVaildCode(activity);
							}
						}).setNeutralButton("退出", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Exit uses the activity's own isExit when it is an
								// OABaseActivity; otherwise it moves the task to the back and ends
								// the process.
								if ((activity instanceof OABaseActivity)) {
									((OABaseActivity) activity).isExit();
								} else {
									activity.moveTaskToBack(true);
									System.exit(0);
								}
							}
						}).setCancelable(false).show();
			}
		});
	}

	/**
	 * Shows the HUD again and fetches a new code on a worker stored in mLoginThread, so
	 * interrupt() can reach it; the code then goes through showValidCodeDialog.
	 */
	void resendVaildCode(final Activity activity) {
		dismissProgressHud();
		if (isShowProgressHud) {
			progressAlertHUD = DLProgressAlertHUD.show(
					activityEvents.getContext(), "正在登录，请稍后...");
		}
		mLoginThread = new Thread(new Runnable() {
			public void run() {
				String validcode = DLValidLoginCodeUtil.getValidCode(activity);
				showValidCodeDialog(activity, validcode);
			}
		});
		mLoginThread.setDaemon(true);

		isTimeout = false;
		mLoginThread.start();
	}

	/* 手动重新连接登录 */
	public synchronized void reconnectionLogin(final Activity activity) {
		// Repeats the session request without the validation-code check and without automatic
		// retries. On success, login receives the key already in hand, so no second HTTP request
		// is made.
		Thread reconnectionLoginThread = new Thread(new Runnable() {
			public void run() {
				Integer connectResult = 0;
				CrashReport.postCatchedException(new Throwable("开始重连登录"));
				String sessionId = DLLoginUtil.requestSessionKey(context,
						CommUtil.getLoginConfig().getUsername(),
						CommUtil.getLoginConfig().getPassword());

				if ((sessionId == null) || (sessionId.length() < 25)) {
					loginResultMsg = sessionId;
					try {
						// Any open chat connection is closed on failure; errors from disconnect
						// are only printed, so the failure message is still posted.
						DLXmppConnectionManager.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!isTimeout) {
						CrashReport.postCatchedException(new Throwable(
								"登录的消息不对，handle发送消息"));
						Message myMessage = Message.obtain();
						if (TextUtils.isEmpty(loginResultMsg)) {
							loginResultMsg = "登录失败";
						}
						myMessage.obj = loginResultMsg;
						myMessage.what = 0;
						myLoginFailResultHandler.sendMessage(myMessage);
					}
				} else {
					CommUtil.setSessionKey(sessionId);
					login(activity, sessionId);
				}
			}
		});
		reconnectionLoginThread.setDaemon(true);
		isTimeout = false;
		reconnectionLoginThread.start();
	}

	/**
	 * Main entry point: requests the session key, retries up to three times on network-type
	 * failures, then checks the login validation code before the chat login.
	 */
	public synchronized void startVaildIMEIAndLoginThread(final Activity activity) {
		if (!IS_VALID_IEMI) {
			startLoginThread();
			return;
		}
		dismissProgressHud();
		if (isShowProgressHud) {
			progressAlertHUD = DLProgressAlertHUD.show(
					activityEvents.getContext(), "正在登录，请稍后...");
		}
		mLoginThread = new Thread(new Runnable() {
			public void run() {
				Integer connectResult = 0;
				String sessionId = DLLoginUtil.requestSessionKey(context,
						CommUtil.getLoginConfig().getUsername(),
						CommUtil.getLoginConfig().getPassword());
				CrashReport.postCatchedException(new Throwable(
						"登录请求的sesstionKey字符串是否成功"
								+ TextUtils.isEmpty(sessionId)));

				if ((sessionId == null) || (sessionId.length() < 25)) {
					loginResultMsg = sessionId;

					try {
						DLXmppConnectionManager.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Retry counting: the first three "网络连接不成功" failures push the index to 1, 2
					// and 3, and each posts what 1 to restart. The fourth falls through to the
					// normal failure path, which resets the index to 0.
					if (loginResultMsg
							.equalsIgnoreCase("网络连接不成功")
							|| loginResultMsg
									.equalsIgnoreCase("连接失败")
							|| loginResultMsg
									.equalsIgnoreCase("登录失败,请稍后重试")
							|| loginResultMsg
									.equalsIgnoreCase("网络错误,请稍后重试")) {
						Log.e("登录重连次数", reconnectLoginIndex + "");
						if (reconnectLoginIndex < 3) {
							reconnectLoginIndex++;
							Message myMessage = Message.obtain();
							myMessage.what = 1;
							myLoginFailResultHandler.sendMessage(myMessage);
							// The HUD stays up here; the restarted attempt cancels and replaces
							// it.
							return;
						}
					}
					if (!isTimeout) {
						CrashReport.postCatchedException(new Throwable(
								"登录的消息不对，handle发送消息"));
						reconnectLoginIndex = 0;
						Message myMessage = Message.obtain();
						if (TextUtils.isEmpty(loginResultMsg)) {
							loginResultMsg = "登录失败";
						}
						myMessage.obj = loginResultMsg;
						myMessage.what = 0;
						myLoginFailResultHandler.sendMessage(myMessage);
					}
				} else {
					CommUtil.setSessionKey(sessionId);
					// If the validation check passes, the chat login follows with this key.
					// Otherwise a code is fetched and the dialog shown; its confirm path calls
					// login without a key, so a new key is requested.
					if (DLValidLoginCodeUtil.validLoginCode(activity)) {
						login(activity, sessionId);
					} else {
						String validCode = DLValidLoginCodeUtil
								.getValidCode(activity);
						showValidCodeDialog(activity, validCode);
					}
				}
			}
		});
		mLoginThread.setDaemon(true);
		isTimeout = false;
		mLoginThread.start();
	}

	/**
	 * Receives the final outcome: -1 for an HTTP login failure, 6 for a timeout, otherwise the
	 * loginIM code (0 for success, 3 to 6 for errors).
	 */
	public interface DLLoginThreadCallBack {
		void connectResult(Integer connectResult);
	}

}
