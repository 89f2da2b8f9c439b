/*
 * Base activity that tracks application-wide low-memory and login state across the lifecycle and
 * fills annotated view fields automatically. onLowMemory sets a shared low-memory flag kept by
 * DLApplicationStateValueManager. The next onResume clears that flag and calls
 * OnResumeThroughLowMemory. onSaveInstanceState stores the login flag in the bundle, so that
 * onRestoreInstanceState can call OnAllowRestartApplication when the activity is rebuilt. Each
 * setContentView overload installs the layout first and then runs dlInitView. dlInitView binds
 * each null @DLInjectView field with findViewById and passes it to setAttr, which applies colors,
 * text and reflective listeners.
 */
package com.dorratra.androidfwk.activity;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.annotation.view.DLEventListener;
import com.dorratra.androidfwk.annotation.view.DLInjectView;
import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.androidfwk.utils.system.DLApplicationStateValueManager;

import java.lang.reflect.Field;

/**
 * Activity基类，继承FragmentActivity；对当前Application中相关状态信息进行管理</br>
 * 此类可以作为Activity的基类
 * </p>
 * <b>View自动初始化功能</b></br></br>
 * 需要初始化的View添加@DLInjectView注解，调用setContentView后自动赋值并设置属性及事件</br>
 * </p>
 * <p>
 * 启动逻辑：应用程序被系统回收后恢复时，若Application状态为已登录，回调OnAllowRestartApplication</br>
 * 低内存逻辑：发生低内存后再次显示页面时，回调OnResumeThroughLowMemory
 */
public abstract class DLActivity extends FragmentActivity {

    /**
     * 重启应用程序</br>
     * 钩子函数，注入到下面的方法中：</br> void onRestoreInstanceState(Bundle savedInstanceState)（）</br>
     */
    protected abstract void OnAllowRestartApplication();

    /**
     * 低内存情况下，恢复显示页面</br>
     * 钩子函数，注入到下面的方法中：</br> void onResume()</br>
     */
    protected abstract void OnResumeThroughLowMemory();

    /**
     * 低内存回调</br>
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // getApplicationInstance is supplied by the subclass; when it returns null there is no
        // state store to mark, so the low-memory event is dropped.
        if (getApplicationInstance() != null) {
            DLApplicationStateValueManager.setStateHasLowMemory(
                    getApplicationInstance(), true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getApplicationInstance() == null)
            return;
        if (DLApplicationStateValueManager
                .getStateHasLowMemory(getApplicationInstance())) {
            // The flag is cleared before the hook runs, so one low-memory event yields one
            // callback; a later resume without a new onLowMemory skips the hook.
            DLApplicationStateValueManager.setStateHasLowMemory(
                    getApplicationInstance(), false);
            // 当本应用呢发生低内存后回调
            this.OnResumeThroughLowMemory();
        }
    }

    /**
     * 获取当前的运行的Application
     */
    protected abstract Application getApplicationInstance();

    /**
     * 恢复当前页面历史数据</br>
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // 是否重启应用程序
        if (bundle.getBoolean("AllowRestartApp", false)) {
            // Runs before super restores view state, so the hook sees the activity before its
            // views get their saved values; the flag is true only if the login flag was true at
            // save time.
            this.OnAllowRestartApplication();
        }
        super.onRestoreInstanceState(bundle);
    }

    /**
     * 保存当前页面数据</br>
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        DLApplication application = DLApplication
                .getApplication();
        // The key AllowRestartApp must match the key read in onRestoreInstanceState; false is
        // passed as the default for the login value.
        bundle.putBoolean("AllowRestartApp",
                application.get("IS_LOGIN_SUCCESS", false).booleanValue());
        super.onSaveInstanceState(bundle);
    }

    /**
     * 界面布局设置，并自动初始化注解View</br>
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection must follow super.setContentView, because findViewById only finds views once
        // the layout is installed.
        this.dlInitView();
    }

    /**
     * 界面布局设置，并自动初始化注解View</br>
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.dlInitView();
    }

    /**
     * 界面布局设置，并自动初始化注解View</br>
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.dlInitView();
    }

    private void dlInitView() {
        // getDeclaredFields returns only fields declared on the runtime subclass, so annotated
        // fields in intermediate superclasses are not injected.
        Field[] fields = this.getClass().getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                try {
                    // 设置权限
                    boolean flag = field.isAccessible();
                    field.setAccessible(true);

                    // A field that already holds a value is left alone, so calling setContentView
                    // again does not rebind views that an earlier pass set.
                    if (null == field.get(this)) {
                        DLInjectView injView = field
                                .getAnnotation(DLInjectView.class);
                        if (null != injView) {// 此属性需要自动注入
                            // findViewById returns null when the id is not in the current layout;
                            // setAttr then gets null, every instanceof test fails and nothing is
                            // applied.
                            field.set(this, this.findViewById(injView.id()));
                            setAttr(field.get(this), injView);
                        }
                        field.setAccessible(flag);
                    }
                } catch (Exception e) {
                    // Exceptions are caught per field, so a failure in setAttr stops only the
                    // remaining attributes of that field, and the loop still processes the other
                    // fields.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each attribute is applied only when it differs from the annotation default and the object
     * has a matching type; for example, textColor is set only on a TextView and itemClick only on
     * an AbsListView.
     */
    private void setAttr(Object obj, DLInjectView injView) throws Exception {
        // 视图view设置属性
        if (injView.backgroundColor() != 0 && obj instanceof View) {
            // Zero counts as unset, so a fully transparent color of 0 can't be requested through
            // the annotation.
            View tmp = (View) obj;
            tmp.setBackgroundColor(injView.backgroundColor());
        }
        if (injView.backgroundDrawable() > 0 && obj instanceof View) {
            View tmp = (View) obj;
            // The drawable id is resolved against the resources of the package named by
            // FwkCommUtil.getSkinPackageName, so it must be an id from that package; if the
            // package can't be opened, the exception leaves setAttr and the later attributes are
            // skipped.
            Context otherContext = this.createPackageContext(
                    FwkCommUtil.getSkinPackageName(), Context.CONTEXT_IGNORE_SECURITY);
            tmp.setBackgroundDrawable(otherContext.getResources().getDrawable(
                    injView.backgroundDrawable()));
        }
        if (injView.textColor() != 0 && obj instanceof TextView) {
            ((TextView) obj).setTextColor(injView.textColor());
        }
        if (!"".equals(injView.text())) {
            if (obj instanceof TextView) {
                ((TextView) obj).setText(injView.text());
            }
        }
        if (!"".equals(injView.click())) {
            // The activity is passed as the handler, so the named method is looked up on the
            // activity's runtime class with the signature DLEventListener expects, such as (View)
            // for a click.
            if (obj instanceof View) {
                ((View) obj)
                        .setOnClickListener(new DLEventListener(this,
                                DLEventListener.DLEvent.Click, injView.click()));
            }
        }
        if (!"".equals(injView.longClick())) {
            if (obj instanceof View) {
                ((View) obj)
                        .setOnLongClickListener(new DLEventListener(this,
                                DLEventListener.DLEvent.LongClick, injView.longClick()));
            }
        }
        if (!"".equals(injView.itemClick())) {
            if (obj instanceof AbsListView) {
                ((AbsListView) obj).setOnItemClickListener(new DLEventListener(
                        this, DLEventListener.DLEvent.ItemClick, injView.itemClick()));
            }
        }
        if (!"".equals(injView.itemLongClick())) {
            if (obj instanceof AbsListView) {
                ((android.widget.AbsListView) obj)
                        .setOnItemLongClickListener(new DLEventListener(this,
                                DLEventListener.DLEvent.ItemLongClick, injView.itemLongClick()));
            }
        }
    }

    /**
     * The body is empty and super is not called, so trim-memory notifications take no action here.
     */
    @Override
    public void onTrimMemory(int arg0) {
    }
}
