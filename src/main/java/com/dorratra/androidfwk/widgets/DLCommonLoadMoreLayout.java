/*
 * A load-more footer that inflates a button, a text label and a left-side progress spinner into
 * itself, and switches between an idle look and a loading look. A click while idle first switches
 * to loading, which shows the spinner and makes further clicks do nothing, then calls the
 * registered OnEvents listener. The caller must call setState(LOAD_MORE_NORMAL) once loading ends,
 * or the button stays inert.
 */
package com.dorratra.androidfwk.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratra.androidfwk.R;

public class DLCommonLoadMoreLayout extends LinearLayout {

	private Button btn_LoadMore = null;
	private RelativeLayout rl_Container = null;
	private ProgressBar pb_left = null;
	/**
	 * Set to true from a click or from setState(LOAD_MORE_LOADING), and false only by
	 * setState(LOAD_MORE_NORMAL); the click handler reads it to drop repeated taps.
	 */
	private boolean stateLoading = false;
	private TextView tv_LoadText = null;
	
	public static enum STATE_LOAD_MORE
	{
		/** 普通状态 **/
		LOAD_MORE_NORMAL,
		/** 加载中 **/
		LOAD_MORE_LOADING,
	}
	
	public DLCommonLoadMoreLayout(Context context){
		super(context);
		init();
	}
	
	public DLCommonLoadMoreLayout(Context context,AttributeSet attr){
		super(context,attr);
		init();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	
	void init(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Passing this as root attaches the layout, so the view returned is this layout itself and
		// the lookups below search its children.
		View view = inflater.inflate(R.layout.common_button_loadmore, this);
		
		rl_Container = (RelativeLayout)view.findViewById(R.id.common_loadmore_ll_container);
		btn_LoadMore = (Button)view.findViewById(R.id.common_loadmore_btn_loadMore);
		pb_left = (ProgressBar)view.findViewById(R.id.common_loadmore_pb_left);
		tv_LoadText =(TextView)view.findViewById(R.id.common_loadmore_tv_loadMore);
		
		btn_LoadMore
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!stateLoading) {
							// The state is switched before the callback, so the listener already
							// sees getStateLoading() true and may reset it to normal from inside
							// the callback.
							setState(STATE_LOAD_MORE.LOAD_MORE_LOADING);
							if (getOnEvents() != null) {
								getOnEvents().OnMoreButtonClick(v);
							}
						}
					}
				});
	}
	
	public void setState(STATE_LOAD_MORE state){
		switch (state) {
		case LOAD_MORE_NORMAL: {
			stateLoading = false;
			tv_LoadText.setText(getResources().getString(R.string.DLCommonBtnLoadMore));
			pb_left.setVisibility(View.GONE);
		}
			break;
		case LOAD_MORE_LOADING: {
			stateLoading = true;
			tv_LoadText.setText(getResources().getString(R.string.DLCommonBtnLoading));
			pb_left.setVisibility(View.VISIBLE);
		}
		default:
			break;
		}
	}
	
	public Button getBtnLoadMore() {
		return btn_LoadMore;
	}

	public RelativeLayout getContainerLayout() {
		return rl_Container;
	}

	public ProgressBar getProgressBarLeft() {
		return pb_left;
	}

	/**
	 * Also pushes the same visibility onto each direct child, so the children are hidden and shown
	 * together with this layout.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		for(int i=0;i<this.getChildCount();i++)
		{
			View view = this.getChildAt(i);
			view.setVisibility(visibility);
		}
		
	}
	
	/**
	 * Optional; when it is null, a click still switches the footer to the loading state.
	 */
	private OnEvents onEvents;
	
	public OnEvents getOnEvents() {
		return onEvents;
	}

	public void setOnEvents(OnEvents onEvents) {
		this.onEvents = onEvents;
	}

	public boolean getStateLoading(){
		return stateLoading;
	}
	
	public interface OnEvents
	{
		public void OnMoreButtonClick(View view);
		
	}
}
