/*
 * Runs the startup sequence behind the launch screen: on first creation it can store login
 * credentials passed in the arguments, starts the xdja VPN if configured, then asks the server for
 * configuration and the latest app version. A successful answer loads the dynamic desktop
 * configuration and then compares versions in handleUpdate, which shows a forced or optional
 * update popup or goes on to auto-login or the login screen. Failed requests restart
 * LaunchActivity after 3 seconds, at most twice in a row, counted in the "updateIndex" preference,
 * and then show a dialog that points to the server settings. Login results go to the
 * OnEventsLaunch listener.
 */
package com.dorratra.module.oa.update.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caj.encrypt.DES;
import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.androidfwk.utils.system.DLSystemInfoUtil;
import com.dorratra.androidfwk.utils.xmpp.im.IDLActivityEvents;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.DLOAApplication;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.base.utils.ServerUrl;
import com.dorratra.module.oa.base.utils.config.function.DLConfigFunctionUtil;
import com.dorratra.module.oa.base.utils.login.DLLoginUtil;
import com.dorratra.module.oa.base.widgets.DLRelativeLayout;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.ConfigVersion;
import com.dorratra.module.oa.http.beens.ConfigVersionHttpResult;
import com.dorratra.module.oa.http.beens.DLFunctionInfoEntity;
import com.dorratra.module.oa.http.beens.DLFunctionInfoHttpResult;
import com.dorratra.module.oa.http.beens.LoginBg;
import com.dorratra.module.oa.http.service.RequestService;
import com.dorratra.module.oa.preference.activity.PreferenceServerActivity;
import com.dorratra.module.oa.update.activity.ApkDownloadActivity;
import com.dorratra.module.oa.update.activity.LaunchActivity;
import com.dorratra.module.vpn.xdja.VpnTask;
import com.dorratra.module.vpn.xdja.XdjaUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 初始化数据
 *
 */

public class LaunchFragment extends OABaseFragment implements DLRelativeLayout.OnLayoutListener {
    /**
     * Created anew on each operationLogin call; it runs the IMEI check and login and reports a
     * result code back.
     */
    private DLLoginUtil loginUtil;

    /**
     * Receives the auto-login outcome; if it is null, operationLogin's result is dropped after it
     * is reported to the crash service.
     */
    private OnEventsLaunch onEventsLaunch;
    /**
     * Built in onCreateView and used by checkVersion, so checkVersion must not run before the view
     * is created.
     */
    RequestService service;

    /**
     * Required by DLRelativeLayout.OnLayoutListener; layout passes need no handling here.
     */
    @Override
    public void onLayoutForMyLinearLayout(DLRelativeLayout mydlRelativeLayout, boolean changed, int l, int t, int r, int b) {

    }

    /**
     * 启动过程的监听
     */
    public interface OnEventsLaunch {
        /**
         * 由于网络的原因无法进行自动登录
         */
        public void OnLoginServerRemoteError();

        /**
         * 登录成功
         */
        public void OnLoginSuccess();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Unless "isEdit" has been set in the "update_alert" preferences, "transfer_https" is
        // reset to false on every view creation.
        SharedPreferences pref = this.getActivity().getSharedPreferences("update_alert", Context.MODE_PRIVATE);
        boolean isEdit = pref.getBoolean("isEdit", false);
        if (!isEdit) {
            pref.edit().putBoolean("transfer_https", false).commit();
        }

        // Uses two 10-second timeouts, so a server that does not answer reaches onFailure and the
        // retry logic after about 10 seconds.
        service = HttpUtil.createRequestService(true, 10, TimeUnit.SECONDS, 10, TimeUnit.SECONDS);

        // Inflated with no parent; the fragment registers itself as layout listener, whose
        // callback does nothing.
        DLRelativeLayout dlRelativeLayout = (DLRelativeLayout) inflater.inflate(R.layout.update_main_fragment_launch, null);
        dlRelativeLayout.setOnLayoutListener(this);
        return dlRelativeLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a first creation runs the startup flow; after recreation from saved state no
        // credential handling, VPN start or version check happens.
        if (savedInstanceState != null) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Credentials are used only when both "userId" and "userPassword" are present; the
            // password arrives DES-encrypted and is decrypted before it is stored.
            if (bundle.getString("userId") != null && bundle.getString("userPassword") != null) {
                try {
                    String userId = bundle.getString("userId");
                    String userPassword = bundle.getString("userPassword");
                    userPassword = DES.decryptDES(userPassword);
                    CommUtil.getLoginConfig().setUsername(userId);
                    CommUtil.getLoginConfig().setPassword(userPassword);
                    // Auto-login is turned on, so the saved account can be used when the version
                    // check leads to login.
                    CommUtil.getLoginConfig().setAutoLogin(true);
                    CommUtil.saveLoginConfig();

                    // After the new credentials are saved, the XMPP connection is dropped and the
                    // application's exitOther is called with this activity. Any exception in this
                    // block is only printed, and startup goes on.
                    DLXmppConnectionManager.disconnect();
                    ((DLOAApplication) (getActivity().getApplication())).exitOther(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Log.e("vpn怎样", DLKJPropertiesUtils.getVPN(context));

        // With the "xdja" VPN the version check waits for the VPN callback. If the VPN fails, the
        // whole process is killed instead of falling back to a direct connection.
        if ("xdja".equals(DLKJPropertiesUtils.getVPN(context))) {
            XdjaUtil.startVpn(context, new VpnTask.VpnCallback() {
                @Override
                public void onSuccess() {
                    checkVersion();
                }

                @Override
                public void onFail() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        } else {
            checkVersion();
        }
    }

    /**
     * 逻辑改变更新和登陆已经失败的时候，提示用户去修改服务器配置选项
     */
    protected void openConfigDialog() {
        // Shown after the third failed version check in a row, when the configured IP or port may
        // be wrong.
        String messages = "网络连接失败，可能系统设置的ip或端口号有误，请检查您的系统设置!";

        openConfigDialogWithMessages(messages);
    }

    /**
     * Holds the most recently created settings dialog.
     */
    private AlertDialog configDialog2;

    /**
     * 逻辑改变更新和登陆已经失败的时候，提示用户去修改服务器配置选项
     */
    public void openConfigDialogWithMessages(String messages) {
        // Settings opens PreferenceServerActivity marked as coming from launch. Retry restarts
        // LaunchActivity and finishes this one. Exit moves the task to the back and then ends the
        // VM with System.exit(0).
        configDialog2 = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(messages).setPositiveButton("系统设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("IsFromLaunch", true);
                Intent intent = new Intent(DLApplication.getApplication(), PreferenceServerActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }).setNeutralButton("重试", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The retry counter was reset to 0 before this dialog appeared, so a manual retry
                // again allows two automatic restarts.
                Intent intent = new Intent(getActivity(), LaunchActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                getActivity().moveTaskToBack(true);
                System.exit(0);
            }
        }).setCancelable(false).create();

        if (!configDialog2.isShowing()) {
            configDialog2.show();
        }
    }

    public OnEventsLaunch getOnEventsLaunch() {
        return onEventsLaunch;
    }

    public void setOnEventsLaunch(OnEventsLaunch onEventsLaunch) {
        this.onEventsLaunch = onEventsLaunch;
    }

    private void checkVersion() {
        // Without a network connection the method returns at once, with no dialog and no retry.
        if (super.validateInternet()) {
            Call<ConfigVersionHttpResult> call = null;
            // Same cache key that handleUpdate writes the login background to, so the server
            // learns which background version is already cached. bgVer stays empty when nothing is
            // cached.
            String channelIdKey = CommUtil.getMobileOAUrl(null) + "login_bg";
            LoginBg loginBg1 = (LoginBg) FwkCommUtil.cache.getAsObject(channelIdKey);
            String bgVer = "";
            if (loginBg1 != null) {
                bgVer += loginBg1.getVer();
            }
            String cfgType;
            // The config type sent to the server depends on the app type: "pad" sends "3",
            // anything else sends "2".
            if ("pad".equals(CommUtil.getAppType())) {
                cfgType = "3";
            } else {
                cfgType = "2";
            }

            // EBenz and Huawei pad devices call the overload that takes an extra argument, 4.
            if (DLKJPropertiesUtils.isEBenz(context) || DLKJPropertiesUtils.isHuaweiPad(context)) {
                call = service.configGetCfgAndCheckVer(cfgType, bgVer, 4);
            } else {
                try {
                    Log.e("ver是多少", "555" + bgVer);
                    Log.e("cfgType", cfgType);
                    call = service.configGetCfgAndCheckVer(cfgType, bgVer);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            call.enqueue(new retrofit2.Callback<ConfigVersionHttpResult>() {
                @Override
                public void onResponse(Call<ConfigVersionHttpResult> call, Response<ConfigVersionHttpResult> response) {
                    Log.e("是林德洛夫", "s多少了发了看" + response.toString());
                    // A non-2xx response, a body with isSuccess() false and a network failure in
                    // onFailure all take the same path: a delayed restart of LaunchActivity, or
                    // the settings dialog once two restarts have been used up.
                    if (response.isSuccessful()) {
                        final ConfigVersionHttpResult configVersionHttpResult = response.body();
                        Log.e("result", configVersionHttpResult.getMsg() + "小时");

                        if (configVersionHttpResult.isSuccess()) {

                            // Only the first ConfigVersion is used. An empty or null list ends
                            // startup here, with neither an update check nor a login.
                            if (configVersionHttpResult.getDataList() != null && configVersionHttpResult.getDataList().size() > 0) {
                                final ConfigVersion configVersion0 = configVersionHttpResult.getDataList().get(0);
                                DLConfigFunctionUtil dlConfigFunctionUtil = new DLConfigFunctionUtil(getActivity());
                                //启动动态桌面设置
                                String systmId = configVersion0.getSystemNo();

                                // The version comparison waits until the desktop configuration for
                                // this system number has finished updating; a failed update shows
                                // an error dialog and stops startup instead.
                                dlConfigFunctionUtil.getConfigData(systmId, new DLConfigFunctionUtil.CallBackConfigData() {
                                    @Override
                                    public void OnFinishUpdated() {
                                        handleUpdate(configVersion0);
                                    }

                                    @Override
                                    public void OnFailUpdated() {
                                        openConfigDialogWithMessages("动态桌面配置出错！");
                                    }

                                    @Override
                                    public void OnSuccess(DLFunctionInfoHttpResult httpResult) {

                                    }

                                    @Override
                                    public void OnFunctionImageDownloaded(DLFunctionInfoEntity functionEntity, boolean isNewImage) {

                                    }

                                    @Override
                                    public void OnFunctionImageLastedInServer(DLFunctionInfoEntity functionEntity) {

                                    }
                                });
                            }
                        } else {
                            Log.e("是是是多少", "s十多万的");
                            // MODE_MULTI_PROCESS makes the counter be reread from disk, so its
                            // value survives the activity restart that follows.
                            SharedPreferences prefs1 = context.getSharedPreferences("dl_login_set", Context.MODE_MULTI_PROCESS);
                            // A one-element array lets the delayed Runnable increment a value
                            // captured from this effectively final local. Trace: 0 fails → restart
                            // and store 1; 1 fails → restart and store 2; 2 fails → reset to 0 and
                            // show the dialog.
                            final int[] index = {prefs1.getInt("updateIndex", 0)};
                            if (index[0] < 2) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The fragment may be detached during the 3-second delay.
                                        // Then the restart is skipped and the counter is not
                                        // incremented.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        final SharedPreferences prefs = context.getSharedPreferences("dl_login_set", Context.MODE_MULTI_PROCESS);
                                        index[0]++;
                                        prefs.edit().putInt("updateIndex", index[0]).commit();
                                        // 重新启动，再试一次
                                        Intent intent = new Intent(getActivity(), LaunchActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }, 3000);
                            } else {
                                // Resetting before the dialog opens lets the next launch start
                                // again with two automatic retries.
                                index[0] = 0;
                                prefs1.edit().putInt("updateIndex", index[0]).commit();
                                openConfigDialog();
                            }
                        }
                    } else {
                        Log.e("是是的林夫", "s多是的");
                        // Same retry logic as for an unsuccessful result, here for an HTTP error
                        // response.
                        SharedPreferences prefs = context.getSharedPreferences("dl_login_set", Context.MODE_MULTI_PROCESS);
                        final int[] index = {prefs.getInt("updateIndex", 0)};
                        if (index[0] < 2) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    final SharedPreferences prefs = context.getSharedPreferences("dl_login_set", Context.MODE_MULTI_PROCESS);
                                    index[0]++;
                                    prefs.edit().putInt("updateIndex", index[0]).commit();
                                    // 重新启动，再试一次
                                    Intent intent = new Intent(getActivity(), LaunchActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }, 3000);
                        } else {
                            index[0] = 0;
                            prefs.edit().putInt("updateIndex", index[0]).commit();
                            openConfigDialog();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ConfigVersionHttpResult> call, Throwable throwable) {
                    Log.e("arg0", "小明");
                    Log.e("arg1", "登陆是的了");
                    // Same retry logic for transport failures such as timeouts or an unreachable
                    // host.
                    SharedPreferences prefs = context.getSharedPreferences("dl_login_set", Context.MODE_MULTI_PROCESS);
                    final int[] index = {prefs.getInt("updateIndex", 0)};
                    Log.e("怎样的呢", index[0] + "");
                    if (index[0] < 2) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }
                                final SharedPreferences prefs = context.getSharedPreferences("dl_login_set", Context.MODE_MULTI_PROCESS);
                                index[0]++;
                                prefs.edit().putInt("updateIndex", index[0]).commit();
                                // 重新启动，再试一次
                                Intent intent = new Intent(getActivity(), LaunchActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }, 3000);
                    } else {
                        index[0] = 0;
                        prefs.edit().putInt("updateIndex", index[0]).commit();
                        openConfigDialog();
                    }
                }
            });
        }
    }

    void handleUpdate(ConfigVersion configVersion) {
        // Same key that checkVersion reads, so the background saved at the end of this method is
        // reported on the next launch.
        String channelIdKey = CommUtil.getMobileOAUrl(null) + "login_bg";

        /**
         * 保存系统编号和系统名称
         */
        String systemNo = configVersion.getSystemNo();
        // The system number and name are cached only when present; a null leaves any earlier value
        // in place.
        if (systemNo != null) {
            FwkCommUtil.cache.put("key_local_cache_systemNo", systemNo);
        }

        String systemName = configVersion.getSystemName();
        if (systemName != null) {
            FwkCommUtil.cache.put("key_local_cache_systemName", systemName);
        }

        // Installed versionName, for example "v2.9.5", compared against the server's apkVersion
        // after both are lower-cased and stripped of every "v".
        String currentVersion = DLSystemInfoUtil
                .getVersionName(getActivity());
        String hasNewVersion = configVersion.getApkVersion();
        hasNewVersion = hasNewVersion.toLowerCase().replace("v", "").trim();
        currentVersion = currentVersion.toLowerCase().replace("v", "")
                .trim();
        String[] version1 =
                hasNewVersion.split("\\.");
        String[] version2 =
                currentVersion.split("\\.");

        boolean r = false;

        // Only the parts both versions have are compared. Extra parts decide only when the common
        // parts are equal.
        int length = version1.length < version2.length ? version1.length
                : version2.length;
        boolean equals = true;
        for (int i = 0; i < length; i++) {
            // Versions are compared numerically, part by part, after lower-casing and removing
            // every "v". Example: server "V2.10.1" against installed "2.9.5" gives 2 = 2, then 10
            // > 9, so an update is offered. Only the leading digits of each part are compared, and
            // a part without leading digits counts as 0.
            if (parseVersionPart(version1[i]) > parseVersionPart(version2[i])) {
                r = true;
                equals = false;
                break;
            } else if (parseVersionPart(version1[i]) < parseVersionPart(version2[i])) {
                equals = false;
                break;
            }
        }
        // With equal common parts, a longer server version counts as newer: "2.1.1" against "2.1"
        // offers an update, while "2.1" against "2.1.1" or "2.1" does not.
        if (equals) {
            if (version1.length > version2.length) {
                r = true;
            }
        }
        // Either branch may open a popup or start login before the background below is cached, so
        // the new background takes effect from the next launch.
        if (r) {
            // 提示升级
            operationForOpenUpdateAlert(configVersion);
        } else {
            // 否则登录
            oprerationForNotFirstStart();
        }
        /**
         * 更新份新的登陆的背景数据
         */
        if (configVersion.getLoginBg() != null && configVersion.getLoginBg().size() > 0) {
            // Only the first background entry is cached. It must be Serializable for the cache's
            // object storage.
            FwkCommUtil.cache.put(channelIdKey, (Serializable) configVersion.getLoginBg().get(0));
        }
    }

    /**
     * Reads the leading decimal digits of one version part: "10" gives 10, "3beta" gives 3 and
     * "rc1" gives 0.
     */
    private static int parseVersionPart(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        try {
            // A digit run too long for an int, such as "99999999999", throws NumberFormatException
            // and is treated as 0.
            return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void operationLogin() {
        // The hosting activity must implement IDLActivityEvents, or this cast fails.
        loginUtil = new DLLoginUtil((IDLActivityEvents) getActivity());
        loginUtil.setLoginThreadCallBack(new DLLoginUtil.DLLoginThreadCallBack() {

            @Override
            public void connectResult(Integer resultCode) {
                // Every result code is sent to the crash-report service as a caught exception, to
                // trace auto-login outcomes.
                CrashReport.postCatchedException(new Throwable("自动登录后的结果:" + resultCode));
                // Only code 0 counts as success. Code 6 and every other code are reported to the
                // listener as a remote server error.
                switch (resultCode) {
                    case 0:
                        if (getOnEventsLaunch() != null) {
                            getOnEventsLaunch().OnLoginSuccess();
                        }
                        break;
                    case 6:
                        if (getOnEventsLaunch() != null) {
                            getOnEventsLaunch().OnLoginServerRemoteError();
                        }
                        break;
                    default:
                        if (getOnEventsLaunch() != null) {
                            getOnEventsLaunch().OnLoginServerRemoteError();
                        }
                        break;
                }
            }
        });
        CrashReport.postCatchedException(new Throwable("开始自动登录"));
        // The result arrives later through connectResult; this call does not return the outcome.
        loginUtil.startVaildIMEIAndLoginThread(getActivity());
    }

    /**
     * 不需要更新时，自动登录或进入登录界面
     */
    private void oprerationForNotFirstStart() {
        // With the saved auto-login state, login runs here; otherwise the login screen class comes
        // from DLClassUtil and is started without finishing this activity.
        if (DLSaveValue.getStateAutoLogin(getActivity().getApplicationContext())) {
            operationLogin();
        } else {
            startActivity(new Intent(DLApplication.getApplication(), DLClassUtil.getClass(DLClassUtil.DLClass.class_login)));
        }
    }

    private void showApkDownloadActivity(String fileName) {
        // fileName is the ConfigVersion id; the configured server path built from it is passed to
        // ApkDownloadActivity as "url".
        String path = ServerUrl.cfg.getAppFilePath(fileName);
        // 调出客户端apk下载对话框进行apk下载
        Intent intent = new Intent(getActivity(), ApkDownloadActivity.class);
        Bundle b = new Bundle();
        b.putString("url", path);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * A PopupWindow whose content is inflated from a layout id passed in, used for both update
     * prompts.
     */
    class MyDialog extends PopupWindow {

        /**
         * Layout resource inflated when no explicit content view is given.
         */
        private int generalLlayout;
        private Context context;

        public MyDialog(Context context, int generalLlayout) {
            super(context);
            this.context = context;
            this.generalLlayout = generalLlayout;

            // No content has been set yet at this point, so getContentView() returns null and the
            // override below inflates generalLlayout.
            setContentView(getContentView());
            setFocusable(false);
            // Placeholder width; both update dialogs set a width from the screen before showing.
            setWidth(300);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Makes the popup's default background fully transparent, so only the inflated layout
            // is visible.
            getBackground().setAlpha(0);
        }

        /**
         * A null view means inflating the layout given to the constructor; any other view is used
         * as it is.
         */
        @Override
        public void setContentView(View contentView) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (contentView == null) {
                super.setContentView(inflater.inflate(generalLlayout, null));
            } else {
                super.setContentView(contentView);
            }
        }

        @Override
        public View getContentView() {
            return super.getContentView();
        }
    }

    /**
     * Forced update: no button continues to login. Update starts the download and leaves the popup
     * open. Exit disconnects XMPP, exits the application, clears all notifications and ends the
     * VM. Settings opens the server preferences.
     */
    public void showUpdateDialogMustBe(final ConfigVersion configVersion, Activity activity) {
        final MyDialog dialog = new MyDialog(activity, R.layout.support_common_alertdialog);

        View rootView = dialog.getContentView();
        TextView title = (TextView) rootView.findViewById(R.id.title);
        TextView message = (TextView) rootView.findViewById(R.id.message);
        Button okButton = (Button) rootView.findViewById(R.id.okbut);
        Button cancelButton = (Button) rootView.findViewById(R.id.cancelbut);
        Button rightButton = (Button) rootView.findViewById(R.id.butright1);

        title.setText("更新提示(" + configVersion.getApkVersion() + ")");
        // Turns <br>-style tags, in any case and with spaces inside the brackets, into newlines:
        // "Fix A<BR >Fix B" becomes two lines. A null description shows as empty text.
        String apkDesc = configVersion.getApkDesc() != null ? configVersion.getApkDesc().replaceAll("< *[b|B][r|R] *>", "\n") : "";
        message.setText(apkDesc);

        okButton.setText("立即更新");
        cancelButton.setText("退出");
        rightButton.setText("系统设置");

        rightButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showApkDownloadActivity(configVersion.getId());
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DLXmppConnectionManager.disconnect();
                dlApplication.exit();
                NotificationManager nm = (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
                nm.cancelAll();
                System.exit(0);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("IsFromLaunch", true);
                Intent intent = new Intent(DLApplication.getApplication(), PreferenceServerActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        LinearLayout bodyVG = (LinearLayout) rootView.findViewById(R.id.bodyVG);
        bodyVG.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Nearly full width: on a 1080-pixel-wide screen the popup is 1030 pixels.
        dialog.setWidth(dm.widthPixels - 50);
        dialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Optional update: besides update and later, it offers a "do not remind" checkbox that
     * operationForOpenUpdateAlert checks on later launches.
     */
    public void showUpdateDialogOptional(final ConfigVersion configVersion, Activity activity) {
        final MyDialog dialog = new MyDialog(activity, R.layout.support_common_alertdialog);

        View rootView = dialog.getContentView();
        TextView title = (TextView) rootView.findViewById(R.id.title);
        TextView message = (TextView) rootView.findViewById(R.id.message);
        Button okButton = (Button) rootView.findViewById(R.id.okbut);
        Button cancelButton = (Button) rootView.findViewById(R.id.cancelbut);

        final CheckedTextView tips = (CheckedTextView) rootView.findViewById(R.id.tips);
        tips.setVisibility(View.VISIBLE);
        final SharedPreferences pref = getActivity().getSharedPreferences("update_alert", Context.MODE_PRIVATE);
        // The checkbox starts from the stored "no_tips" value.
        tips.setChecked(pref.getBoolean("no_tips", false));
        tips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tips.toggle();
                // Saved on each click, so the choice holds even if the user then taps update
                // instead of later.
                pref.edit().putBoolean("no_tips", tips.isChecked()).commit();
            }
        });

        title.setText("更新提示(" + configVersion.getApkVersion() + ")");
        String apkDesc = configVersion.getApkDesc() != null ? configVersion.getApkDesc().replaceAll("< *[b|B][r|R] *>", "\n") : "";
        message.setText(apkDesc);

        okButton.setText("立即更新");
        cancelButton.setText("以后再说");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showApkDownloadActivity(configVersion.getId());
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later closes the popup and goes on to auto-login or the login screen, like the
                // no-update path.
                dialog.dismiss();
                oprerationForNotFirstStart();
            }
        });

        LinearLayout bodyVG = (LinearLayout) rootView.findViewById(R.id.bodyVG);
        bodyVG.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Three quarters of the width plus 50: on a 1080-pixel screen (1080/4)*3 + 50 = 860.
        // Integer division runs first.
        dialog.setWidth((dm.widthPixels / 4) * 3 + 50);
        dialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 判断是否需要更新版本
     */
    private void operationForOpenUpdateAlert(final ConfigVersion configVersion) {

        // If the fragment is detached when the response arrives, this returns and neither the
        // popup nor login happens.
        final Activity activity = getActivity();
        //用户退出应用
        if (activity == null) {
            return;
        }
        // Only the exact string "1" forces the update; null or any other value leads to the
        // optional path.
        boolean mustupdate = "1".equals(configVersion.getIsForceUpdate());
        if (mustupdate) {
            showUpdateDialogMustBe(configVersion, activity);
        } else {
            SharedPreferences sp = getActivity().getSharedPreferences("update_alert", Context.MODE_PRIVATE);
            // When "no_tips" is set, optional updates are skipped silently and startup goes on to
            // login; forced updates still appear.
            if (sp.getBoolean("no_tips", false)) {
                //用户选择忽略更新
                oprerationForNotFirstStart();
            } else {

                showUpdateDialogOptional(configVersion, activity);
            }
        }
    }

    /**
     * X509TrustManager that hands every check to the platform's default trust manager.
     */
    static final class NewTrustManager implements X509TrustManager {
        /**
         * Looked up once for each instance; it may be null if no X509 trust manager was found.
         */
        private final X509TrustManager defaultTrustManager = findDefaultTrustManager();

        // 使用系统默认的证书校验
        private static X509TrustManager findDefaultTrustManager() {
            try {
                // Initialising with a null KeyStore makes the factory use the system's default
                // trusted certificates.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        return (X509TrustManager) trustManager;
                    }
                }
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
            // Reached when the lookup throws or no X509TrustManager is available. The checks below
            // then throw for every chain.
            return null;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array instead of null when there is no default trust manager.
            return defaultTrustManager != null ? defaultTrustManager.getAcceptedIssuers() : new X509Certificate[0];
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Without a default trust manager every server chain is rejected.
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkClientTrusted(chain, authType);
        }
    }

    /**
     * HostnameVerifier that hands each check to HttpsURLConnection's current default verifier.
     */
    static final class NewHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
