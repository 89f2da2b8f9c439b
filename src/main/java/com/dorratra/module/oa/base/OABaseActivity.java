/*
 * Shared base of the OA screens, serving as context and application for the login flow. A web view
 * registered with setAdvancedWebView is paused and resumed along with the activity. Sign-out and
 * exit both close the XMPP connection first. Sign-out then clears the stored sign-in state and
 * session before showing class_login, while exit hands over to DLOAApplication.exit.
 */
package com.dorratra.module.oa.base;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dorratra.androidfwk.activity.DLActivity;
import com.dorratra.androidfwk.utils.xmpp.im.IDLActivityEvents;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.base.widgets.screenlock.activity.ModifyGesturePasswordActivity;
import com.dorratra.module.oa.base.widgets.screenlock.view.LockPatternUtils;
import com.dorratra.module.oa.http.HttpUtil;

import im.delight.android.webview.AdvancedWebView;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the OA activities: the host of the login flow (IDLActivityEvents), the extras, the
 * gesture lock on start, and sign-out / exit.
 */
public abstract class OABaseActivity extends DLActivity implements IDLActivityEvents {

    /** The web view of a hosted web browser, paused and resumed with this activity. */
    private AdvancedWebView advancedWebView;

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected Application getApplicationInstance() {
        return getApplication();
    }

    /**
     * The process was restarted while signed in: the state of the old process is gone, so the
     * program starts again from its launcher.
     */
    @Override
    protected void OnAllowRestartApplication() {
        // NEW_TASK with CLEAR_TOP starts the launcher screen in a task and drops any screens above
        // an existing instance of it. Finishing here keeps this screen from staying behind.
        Intent intent = new Intent(this, DLClassUtil.getClass(DLClassUtil.DLClass.class_launch));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void OnResumeThroughLowMemory() {
    }

    public void setAdvancedWebView(AdvancedWebView advancedWebView) {
        // Holds one web view at a time. A later call replaces it, and passing null stops the pause
        // and resume forwarding.
        this.advancedWebView = advancedWebView;
    }

    @Override
    protected void onResume() {
        // super runs first here, while onPause pauses the web view before super. This way the web
        // view runs only while the activity is resumed.
        super.onResume();
        if (advancedWebView != null) {
            advancedWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (advancedWebView != null) {
            advancedWebView.onPause();
        }
        super.onPause();
    }

    /**
     * The intent's extras, or an empty Bundle when it has none.
     */
    public Bundle getExtrasNonNull() {
        // The fresh Bundle made for the empty case is not part of the intent, so anything put into
        // it is not kept.
        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        return extras == null ? new Bundle() : extras;
    }

    /**
     * When a gesture password is set, asks for it before the screen is used.
     */
    public void showUnlockGesturePasswordActivity() {
        // Without a saved pattern nothing happens. With one, the unlock screen is started on top
        // of this screen.
        if (LockPatternUtils.getInstance().savedPatternExists()) {
            Intent intent = new Intent(this, ModifyGesturePasswordActivity.class);
            intent.putExtra(ModifyGesturePasswordActivity.EXTRA_UNLOCK, true);
            startActivity(intent);
        }
    }

    /**
     * Asks whether to leave the program and leaves it on yes.
     */
    public void isExit() {
        // Cancel has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        operationForexit();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Signs out: tells the server, closes the IM connection, turns off auto sign-in and shows the
     * sign-in screen alone.
     */
    public void operationForlogout() {
        // The session key is read when the call is built, before setSessionKey clears it below.
        // The request is not waited for and both results are ignored, so sign-out carries on
        // locally even if the server cannot be reached.
        HttpUtil.getRequestService().userLogout(CommUtil.getSessionKey()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
        DLXmppConnectionManager.disconnect();
        CommUtil.getLoginConfig().setAutoLogin(false);
        CommUtil.saveLoginConfig();
        DLSaveValue.setStateAutoLogin(this, false);
        ((DLOAApplication) getApplication()).put("IS_LOGIN_SUCCESS", false);
        CommUtil.setSessionKey("");
        Intent intent = new Intent(this, DLClassUtil.getClass(DLClassUtil.DLClass.class_login));
        intent.putExtra("loginActivity_key_logout", true);
        // CLEAR_TOP brings an existing sign-in screen forward and drops the screens above it in
        // the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        ((DLOAApplication) getApplication()).exitOther(null);
    }

    /**
     * Leaves the program: closes the IM connection and every screen.
     */
    public void operationForexit() {
        DLXmppConnectionManager.disconnect();
        ((DLOAApplication) getApplication()).exit();
    }
}
