/*
 * Base fragment that, once its activity is created, fills each null @DLInjectView field of the
 * runtime subclass and applies the annotation's colors, text and listeners. Views are looked up
 * through getActivity().findViewById, so they come from the activity's whole view tree. The
 * fragment itself is the handler whose named methods the listeners call.
 */
package com.dorratra.androidfwk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dorratra.androidfwk.annotation.view.DLEventListener;
import com.dorratra.androidfwk.annotation.view.DLInjectView;

import java.lang.reflect.Field;

/**
 * DLFragment,支持View自动注解初始化，view-attr属性设置
 */
public abstract class DLFragment extends Fragment {

	/**
	 * Fragment自定义初始化，attr属性设置。
	 */
	private void dlInitView() {
		Field[] fields = this.getClass().getDeclaredFields();
		if (fields != null && fields.length > 0) {
			for (Field field : fields) {
				try {
					// 设置权限
					boolean flag = field.isAccessible();
					field.setAccessible(true);
					// 此属性需要自动注入
					if (null == field.get(this)) {
						DLInjectView injView = field.getAnnotation(DLInjectView.class);
						if (null != injView) {
							// The lookup uses the activity's view tree, not the fragment's own
							// view; a missing id yields null, and setAttr then applies nothing.
							field.set(this, this.getActivity().findViewById(injView.id()));
							setAttr(field.get(this), injView);
						}
						field.setAccessible(flag);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Defers to the base Fragment, which returns no view; subclasses supply their layout by
		// overriding this method.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView in the lifecycle, so the fragment's inflated views exist by the
		// time injection searches for them.
		dlInitView();
	}

	/**
	 * View-set属性设置
	 */
	private void setAttr(Object obj, DLInjectView injView) throws Exception {
		// 视图view设置属性
		if (injView.backgroundColor() != 0 && obj instanceof View) {
			View tmp = (View) obj;
			tmp.setBackgroundColor(injView.backgroundColor());
		}
		if (injView.backgroundDrawable() > 0 && obj instanceof View) {
			View tmp = (View) obj;
			// Unlike the activity version, the skin package name here is written out rather than
			// read from FwkCommUtil; the drawable id must exist in that package's resources.
			Context otherContext = this.getActivity().createPackageContext("com.dorratra.androidoa.skin1",
					Context.CONTEXT_IGNORE_SECURITY);
			tmp.setBackgroundDrawable(otherContext.getResources().getDrawable(injView.backgroundDrawable()));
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
			// The fragment is passed as the handler, so the click method must be declared on the
			// fragment's runtime class.
			if (obj instanceof View) {
				((View) obj).setOnClickListener(new DLEventListener(this, DLEventListener.DLEvent.Click, injView.click()));
			}
		}
		if (!"".equals(injView.longClick())) {
			if (obj instanceof View) {
				((View) obj).setOnLongClickListener(new DLEventListener(this, DLEventListener.DLEvent.LongClick, injView.longClick()));
			}
		}
		if (!"".equals(injView.itemClick())) {
			if (obj instanceof AbsListView) {
				((AbsListView) obj).setOnItemClickListener(new DLEventListener(this, DLEventListener.DLEvent.ItemClick, injView.itemClick()));
			}
		}
		if (!"".equals(injView.itemLongClick())) {
			if (obj instanceof AbsListView) {
				((android.widget.AbsListView) obj).setOnItemLongClickListener(new DLEventListener(this, DLEventListener.DLEvent.ItemLongClick, injView.itemLongClick()));
			}
		}
	}
}
