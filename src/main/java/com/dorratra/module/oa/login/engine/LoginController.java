/*
 * Holds the login form's state (user id, password, auto-login flag) and the login screen's
 * background color, background image and logo, and wires them to the screen's views. initData
 * fills the state from a per-server cached background and the saved login config, then creates the
 * DLLoginUtil whose callback reports the result. The bind methods push that state into views and
 * attach listeners that copy later edits back into the fields. login() checks the fields, writes
 * them into the shared login config and saved values, and starts the login thread. Call initData
 * before binding views or calling login or stoplogin, since it loads the shown values and creates
 * loginUtil.
 */
package com.dorratra.module.oa.login.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.androidfwk.utils.system.DLSystemInfoUtil;
import com.dorratra.androidfwk.utils.xmpp.im.IDLActivityEvents;
import com.dorratra.androidfwk.utils.xmpp.model.DLLoginConfig;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.login.DLLoginUtil;

import java.lang.ref.WeakReference;

public class LoginController {

	/**
	 * Held weakly so the controller does not keep the screen alive. login() casts this context to
	 * OABaseActivity, so a context of any other type makes login() throw ClassCastException.
	 */
	WeakReference<Context> mContextReference = new WeakReference<Context>(null);

	/**
	 * Listeners are also held weakly, so the caller must keep its own strong reference; if a
	 * listener has been collected, its callbacks are silently skipped.
	 */
	WeakReference<OnInitedDataListener> mOnInitedDataListenerReference = new WeakReference<OnInitedDataListener>(null);
	WeakReference<OnLoginListener> mOnLoginListenerReference = new WeakReference<OnLoginListener>(null);

	public LoginController(Context context){
		this.mContextReference = new WeakReference<Context>(context);
	}

	String	mUserid;			// 用户名
	String	mPwd;				// 密码
	/**
	 * Written by the checkbox listener in bindSavePwd and saved as the auto-login state by
	 * login(); initData resets it to false.
	 */
	boolean	mIsSavePwd; 		// 是否自动登陆

	boolean	mCheckBox; 			// 勾选记住密码
	int 	mLoginType; 		// 登陆模式

	/**
	 * Set from the cached login background in initData; when nothing is cached, the bitmaps stay
	 * null and the color stays 0.
	 */
	Bitmap mBackgroudBitmap;
	Bitmap mLogoBitmap;
	int mBackgroudColor;

	/* 请求验证 */
	private DLLoginUtil	loginUtil;
	
	/**
	 * Must run before the bind methods and before login() or stoplogin(), because it resets the
	 * fields, loads what the views show and creates loginUtil.
	 */
	public void initData(IDLActivityEvents events){
		mUserid = "";
		mPwd = "";
		mIsSavePwd = false;
		mCheckBox = false;

		Context context = mContextReference.get();

		// The key combines the server URL with "login_bg", so each server has its own cached
		// background entry.
		String cacheKey = CommUtil.getServerUrl() + "login_bg";
		FwkCommUtil.CommLoginBg cache = (FwkCommUtil.CommLoginBg) FwkCommUtil.cache.getAsObject(cacheKey);

		if (cache != null) {
			// The cached color is stored without '#', so "1E90FF" becomes "#1E90FF";
			// Color.parseColor throws IllegalArgumentException if the text is not a valid color.
			mBackgroudColor = Color.parseColor("#" + cache.getBgcolor());

			byte[] imgbytes = cache.getImagedata();
			if (imgbytes != null) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// decodeByteArray returns null for bytes it cannot decode, which leaves the
				// background bitmap null.
				mBackgroudBitmap = BitmapFactory.decodeByteArray(imgbytes,
						0, imgbytes.length, opts);
			}

			byte[] logo = cache.getLogo();
			if (logo != null) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				mLogoBitmap = BitmapFactory.decodeByteArray(logo,
						0, logo.length, opts);
			}
		}


		//显示系统消息
		CommUtil.showSysMsg();

		// A new DLLoginUtil is made on each call, and its callback is registered before any login
		// can start.
		loginUtil = new DLLoginUtil(events);

		loginUtil.setLoginThreadCallBack(new DLLoginUtil.DLLoginThreadCallBack() {

			public void connectResult(Integer result) {
				OnLoginListener listener =mOnLoginListenerReference.get();
				if(listener==null){
					return;
				}
				// A result of 0 means success and any other value means failure, e.g. 1 goes to
				// onLoginFail; the result is dropped when no listener is set.
				if (result != 0) {
					listener.onLoginFail(LoginController.this);
				}else{
					listener.onLoginSuccess(LoginController.this);
				}
			}
		});

		// The username saved on the device is copied into the shared login config before the
		// first-start check reads it back.
		DLLoginConfig loginConfig = DLSaveValue.getDlLoginConfig(context);

		// 读取保存的用户名
		CommUtil.getLoginConfig().setUsername(loginConfig.getUsername());

		// 重置登录成功标志
		DLApplication.getApplication().put(
				"IS_LOGIN_SUCCESS", false);

		OnInitedDataListener listener = mOnInitedDataListenerReference.get();

		Log.e("是否第一次",String.valueOf(CommUtil.getLoginConfig().isFirstStart()));
		// On a later start, the user id and password come from the shared login config and
		// auto-login is turned off. On the first start the user id stays "", and the password is
		// loaded only when the "isSavePws" preference in "dl_login_set" is true.
		if (!CommUtil.getLoginConfig().isFirstStart()) {
			mUserid = CommUtil.getLoginConfig()
					.getUsername();
			mPwd = CommUtil.getLoginConfig()
					.getPassword();
			// Turns a null password into "", so the field never holds null after this branch.
			if(TextUtils.isEmpty(mPwd)){
				mPwd="";
			}
			mIsSavePwd=false;
		} else {
			SharedPreferences preferences = context.getSharedPreferences("dl_login_set",
					Context.MODE_MULTI_PROCESS);
			boolean isSavePws = preferences.getBoolean("isSavePws", false);
			Log.e("isSavePws", String.valueOf(isSavePws));
			if (isSavePws) {
				mPwd= CommUtil.getLoginConfig()
						.getPassword();
			}
		}

		
		// The listener is told last, after all fields are set, so it can call the bind methods
		// safely.
		if(listener!=null){
			listener.onInitedData(LoginController.this);
		}
				
	}

	
	public void bindLogo(ImageView logoImg){
		
		if(logoImg==null){
			return;
		}
		logoImg.setImageBitmap(mLogoBitmap);
	}

	public void bindBackgroundColor(View view){
		if(view==null){
			return;
		}
		view.setBackgroundColor(mBackgroudColor);
	}
	public void bindBackgroundImage(ImageView backgroundImg){
		if(backgroundImg==null){
			return;
		}
		backgroundImg.setImageBitmap(mBackgroudBitmap);
		backgroundImg.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	public void bindUserid(EditText userEditText){
		if(userEditText==null){
			return;
		}
		// The text is set before the watcher is added, so the watcher only copies later edits into
		// mUserid.
		userEditText.setText(mUserid);
		userEditText.addTextChangedListener(new  TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mUserid = s.toString();
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Returning false from onCreateActionMode stops the text-selection action mode from
		// starting, so no copy or paste menu appears for this field.
		userEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			 @Override
			 public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			  return false;
			 }

			 @Override
			 public void onDestroyActionMode(ActionMode mode) {
			 }

			 @Override
			 public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			  return false;
			 }

			 @Override
			 public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			  return false;
			 }
			});
	}

	/**
	 * Reads the same "isSavePws" preference that initData checks on first start. It only sets the
	 * checkbox state and adds no listener, so nothing here writes the preference back.
	 */
	public void bindCbRebPwd(CheckBox cbRebPwd){
		if(cbRebPwd==null){
			return;
		}
		Context context = cbRebPwd.getContext();
		SharedPreferences preferences = context.getSharedPreferences("dl_login_set",
				Context.MODE_MULTI_PROCESS);
		boolean isSavePws = preferences.getBoolean("isSavePws", false);
		cbRebPwd.setChecked(isSavePws);

	}

	public void bindPwd(EditText pwdEditText){
		if(pwdEditText==null){
			return;
		}
		pwdEditText.setText(mPwd);
		
		pwdEditText.addTextChangedListener(new  TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mPwd = s.toString();
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Pressing the keyboard's Go action starts login; returning false lets the default
		// editor-action handling go on.
		pwdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					login();
				}
				return false;
			}
		});
		
		pwdEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			 @Override
			 public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			  return false;
			 }

			 @Override
			 public void onDestroyActionMode(ActionMode mode) {
			 }

			 @Override
			 public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			  return false;
			 }

			 @Override
			 public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			  return false;
			 }
			});
		
	}
	
	
	public void bindSavePwd(CheckBox savePwdCheckBox){
		
		if(savePwdCheckBox==null){
			return;
		}
		// Shows mIsSavePwd, which initData sets to false, and copies each later change back into
		// the field.
		savePwdCheckBox.setChecked(mIsSavePwd);
		savePwdCheckBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mIsSavePwd = isChecked;
			}
		});
	}
	
	
	/**
	 * Null counts as empty, so both fields must hold at least one character for login to go ahead.
	 */
	public boolean verify(){
		return !TextUtils.isEmpty(mUserid)&&!TextUtils.isEmpty(mPwd);
	}

	public void bindLogin(Button loginButton){
		if(loginButton==null){
			return;
		}
		loginButton.setOnClickListener(new  View.OnClickListener() {
			
			public void onClick(View view) {
				login();
			}
		});
	}
	
	public void bindLogin(ImageButton loginButton){
		if(loginButton==null){
			return;
		}
		loginButton.setOnClickListener(new  View.OnClickListener() {
			
			public void onClick(View view) {
				login();
			}
		});
	}

	/**
	 * The order matters: the listener gets onLogining first, then the credentials and auto-login
	 * flag are stored, and only then does the login thread start; the result later arrives through
	 * the callback set up in initData.
	 */
	public void  login(){
		Context context = mContextReference.get();

		if(verify()){
			OnLoginListener listener =mOnLoginListenerReference.get();
			if(listener!=null){
				listener.onLogining(LoginController.this);
			}

			// 配置登录信息
			CommUtil.getLoginConfig().setUsername(mUserid);
			DLSaveValue.saveUserName(context, mUserid);
			CommUtil.getLoginConfig().setPassword(mPwd);
			// Remember and hidden-login are always set to false here, and the auto-login choice
			// comes from mIsSavePwd.
			CommUtil.getLoginConfig().setRemember(false);
			DLSaveValue.setStateAutoLogin(context, mIsSavePwd);
			CommUtil.getLoginConfig().setAutoLogin(mIsSavePwd);
			CommUtil.getLoginConfig().setNovisible(false);

			loginUtil.startVaildIMEIAndLoginThread((OABaseActivity) context);
		}else{
			// If either field is empty, only a toast is shown and no listener is called.
			Toast.makeText(context, "用户名或密码不能为空!", Toast.LENGTH_SHORT).show();
		}
	}


	public void hideSystemKeyboard(View view){
		Context context = mContextReference.get();
		DLSystemInfoUtil.hideSystemKeyboard(context,view);
	}
	

	
	public void setOnInitedDataListener(OnInitedDataListener onInitedDataListener){
		mOnInitedDataListenerReference = new WeakReference<OnInitedDataListener>(onInitedDataListener);
	}
	
	public void setOnLoginListener(OnLoginListener onLoginListener){
		mOnLoginListenerReference =  new WeakReference<OnLoginListener>(onLoginListener);
	}
	
	
	public static interface OnInitedDataListener{
		
		void onInitedData(LoginController loginController);
	}
	
	
	
	
	public static interface OnLoginingListener{
		void onLogining(LoginController loginController);
	}
	
	/**
	 * onLogining is called from login() before the thread starts; onLoginSuccess or onLoginFail is
	 * called later, from the connectResult callback.
	 */
	public static interface OnLoginListener{
		void onLogining(LoginController loginController);
		void onLoginSuccess(LoginController loginController);
		void onLoginFail(LoginController loginController);
	}

	public String getUserid() {
		return mUserid;
	}

	public void setUserid(String mUserid) {
		this.mUserid = mUserid;
	}

	public String getPwd() {
		return mPwd;
	}

	public void setPwd(String mPwd) {
		this.mPwd = mPwd;
	}

	public boolean isSavePwd() {
		return mIsSavePwd;
	}

	public void setSavePwd(boolean mIsSavePwd) {
		this.mIsSavePwd = mIsSavePwd;
	}

	/**
	 * Requires initData to have run, since loginUtil is created there. It closes the progress
	 * dialog when it is showing, then interrupts the login work.
	 */
	public void stoplogin(){
		if(loginUtil.progressAlertHUD!=null && loginUtil.progressAlertHUD.isShowing()){
			loginUtil.progressAlertHUD.cancel();
		}
		loginUtil.interrupt();
	}

	public Bitmap getBackgroudBitmap() {
		return mBackgroudBitmap;
	}

	public void setBackgroudBitmap(Bitmap mBackgroudBitmap) {
		this.mBackgroudBitmap = mBackgroudBitmap;
	}

	public Bitmap getLogoBitmap() {
		return mLogoBitmap;
	}

	public void setLogoBitmap(Bitmap mLogoBitmap) {
		this.mLogoBitmap = mLogoBitmap;
	}

	public int getBackgroudColor() {
		return mBackgroudColor;
	}

	public void setBackgroudColor(int mBackgroudColor) {
		this.mBackgroudColor = mBackgroudColor;
	}

}
