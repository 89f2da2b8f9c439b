/*
 * A PopupWindow with two forms. The first shows a titled list or grid bound to a caller's adapter
 * and item list, sized from dp values. The second inflates any layout and gives every child of its
 * listgroup one shared click listener. update() re-applies the list form's count and height rules,
 * or hands refresh work to a MyUpdateListener when there is no list.
 */
package com.dorratra.module.oa.support.web.model;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorratra.module.oa.R;

import java.util.ArrayList;

public class SimpleBox extends PopupWindow {
	private TextView boxcountView;
	private ImageButton title_refresh;
	private ImageView title_img;
	private LinearLayout title_bar;
	/**
	 * Items that drive the title count and the height rule. This is null when the popup is built
	 * from a layout id, and update() uses that to choose its path.
	 */
	private ArrayList list;
	private View simpleboxView; 
	private LinearLayout layoutGeneral;
	private Context context;
	/**
	 * Both constructors start this at 1. update() refreshes the count label only while it is 0,
	 * and sets it back to 1 after dismissing an emptied list.
	 */
	public int currentState;
	private String title;
	private float density;
	private int width;
	private int height;
	private View.OnClickListener btnOnClickListener;
	BaseAdapter adapter;
    GridView gridView;
    ListView listView;
    
    private MyUpdateListener myUpdateListener;
    public LinearLayout getLayoutGeneral() {
		return layoutGeneral;
	}
    
    public ListView getListView() {
		return listView;
	}
    public GridView getGridView() {
		return gridView;
	}
	public Context getContext() {
		return context;
	}
	
	public int getCurrentState() {
		return currentState;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}
	public LinearLayout getTitle_bar() {
		return title_bar;
	}
	
	public TextView getBoxcountView() {
		return boxcountView;
	}
	public ImageButton getTitle_refresh() {
		return title_refresh;
	}
	
	public ImageView getTitle_img() {
		return title_img;
	}
	public String getTitle() {
		return title;
	}
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	public MyUpdateListener getMyUpdateListener() {
		return myUpdateListener;
	}
	public float getDensity() {
		return density;
	}
	
	public View getSimpleboxView() {
		return simpleboxView;
	}
	public SimpleBox(Context context,String boxtitle,int popwidth,int popheight,ArrayList array,Adapter listAdapter,AdapterView.OnItemClickListener clickListener){
		// Shows a list rather than a grid.
		this( context, boxtitle, popwidth, popheight, array, listAdapter,clickListener,  false);
	}
	public SimpleBox(Context context,String boxtitle,int popwidth,int popheight,ArrayList array,Adapter listAdapter,AdapterView.OnItemClickListener clickListener, boolean grid_enable){
		this( context, boxtitle, popwidth, popheight, array, 0, listAdapter,clickListener,  grid_enable);
	}
	public SimpleBox(Context context,String boxtitle,int popwidth,int popheight,ArrayList array,int id,Adapter listAdapter,AdapterView.OnItemClickListener clickListener, boolean grid_enable){
		super(context);
		this.title=boxtitle;
		// The context must be an Activity, or the cast below throws ClassCastException; its
		// display metrics give the density.
		DisplayMetrics dm=new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);		
		
		

		density=dm.density;
        
		// For example, popwidth 150 at density 1.5 gives 225 pixels; the int cast drops any
		// fraction.
		width=(int)(popwidth*density);
		height=(int)(popheight*density);

		this.context=context;
		list=array;
		currentState=1;
		layoutGeneral=new LinearLayout(context);
		layoutGeneral.setOrientation(LinearLayout.VERTICAL);
		layoutGeneral.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));  
		simpleboxView=LayoutInflater.from(context).inflate(R.layout.support_simplebox, null);
		
		title_bar=(LinearLayout) simpleboxView.findViewById(R.id.title_bar);
			
		// Without a title the bar is hidden and the image, count and refresh views stay null, so
		// setBtnOnClickListener, hideFlashBtn and hideTitleImg need a titled box.
		if(boxtitle==null)
		{
			title_bar.setVisibility(View.GONE);
		}
		else
		{
			title_img=(ImageView)simpleboxView.findViewById(R.id.title_img);
			TextView title_text=(TextView) simpleboxView.findViewById(R.id.title);
			
			title_text.setText(boxtitle);
			
			boxcountView=(TextView) simpleboxView.findViewById(R.id.boxcount);
			// array must not be null here; three items show as (3).
			boxcountView.setText("("+list.size()+")");
			
			title_refresh=(ImageButton)simpleboxView.findViewById(R.id.title_refresh);
		}
		listView=(ListView) simpleboxView.findViewById(R.id.msglistview);
		// The layout holds both a ListView and a GridView, and only one is shown and given the
		// adapter, which must implement ListAdapter for the cast.
		if(!grid_enable){
			listView.setAdapter((ListAdapter) listAdapter);
			listView.setOnItemClickListener(clickListener);
		}else{
			listView.setVisibility(View.GONE);
			gridView=(GridView) simpleboxView.findViewById(R.id.msglistview_grid);
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter((ListAdapter) listAdapter);
			gridView.setOnItemClickListener(clickListener);
		}
		
			layoutGeneral.addView( simpleboxView);
		this.setContentView(layoutGeneral);	
		this.setWidth(width);
		// With popheight 200 at density 2.0, five items fix the height at 400 pixels, while four
		// or fewer let the popup wrap its content.
		if(list.size()>4)
			this.setHeight(height);
		else
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		
		this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.support_rounded_corners_pop));		
	}
	
	/**
	 * The list, title views, sizes and adapter stay unset here, so update() always takes the
	 * listener path for popups built this way.
	 */
	public SimpleBox(Context context,int layoutId,MyUpdateListener myUpdateListener, View.OnClickListener btnOnClickListener) {
		super(context);
		this.context = context;
		this.currentState = 1;
		this.myUpdateListener = myUpdateListener;
		
		this.layoutGeneral=new LinearLayout(context);
		this.layoutGeneral.setOrientation(LinearLayout.VERTICAL);
		this.layoutGeneral.setLayoutParams((new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)));
		this.simpleboxView=LayoutInflater.from(context).inflate(layoutId, null);
		LinearLayout listgroup = (LinearLayout) this.simpleboxView.findViewById(R.id.listgroup);
		// listgroup is optional; when present, each direct child gets the same listener, but
		// nested views do not.
		if(listgroup!=null)
		{
			for(int i=0;i<listgroup.getChildCount();i++)
			{
				listgroup.getChildAt(i).setOnClickListener(btnOnClickListener);
			}
		}
		
		this.layoutGeneral.addView(this.simpleboxView);
		this.setContentView(this.layoutGeneral);
		this.setFocusable(true);
		
		// Makes the popup's default background fully transparent, so only the inflated layout is
		// seen.
		this.getBackground().setAlpha(0);
	}
	
	/**
	 * Re-applies the count and height rules after the list changes, then lets PopupWindow apply
	 * the new size. When an adapter is set, an emptied list dismisses the popup instead of showing
	 * an empty box.
	 */
	@Override
	public void update() {		
		if(this.list == null)
		{
			updateWhenListIsNull();
			return;
		}
		
		if(currentState==0&&boxcountView!=null)
		{
			boxcountView.setText("("+list.size()+")");
		}
		
		if(list.size()>4)
			setHeight(height);
		else
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		if(adapter!=null)
		{
			if(list.size()!=0)
				adapter.notifyDataSetChanged();
			else {
				dismiss();
				currentState=1;
			}
		}
			
		
		super.update();
	}

	/**
	 * The caller's listener runs before super.update(), so changes it makes are applied in the
	 * same refresh; with no listener only the PopupWindow update happens.
	 */
	private void updateWhenListIsNull() {
		if(this.myUpdateListener!=null)
		{
			this.myUpdateListener.myUpdate();
		}
		
		super.update();
	}
	public ArrayList getList() {
		return list;
	}
	public View.OnClickListener getBtnOnClickListener() {
		return btnOnClickListener;
	}
	/**
	 * Also wires the listener to the refresh button, which exists only when the box was built with
	 * a title.
	 */
	public void setBtnOnClickListener(View.OnClickListener btnOnClickListener) {
		this.btnOnClickListener = btnOnClickListener;
		this.title_refresh.setOnClickListener(btnOnClickListener);
	}
	
	public void hideFlashBtn()
	{
		this.title_refresh.setVisibility(View.GONE);
	}
	
	public void hideTitleImg()
	{
		this.title_img.setVisibility(View.GONE);
	}
	
	public void hideTitleBar()
	{
		this.title_bar.setVisibility(View.GONE);
	}
	
	
}
