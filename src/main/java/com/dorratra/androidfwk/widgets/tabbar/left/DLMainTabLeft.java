/*
 * Builds a tab bar whose tabs are stacked vertically in a RadioGroup, one button per entry from
 * getItemInfoList(). initialViews() drives setup: initViews inflates the layout,
 * obtainsRadioButton makes each button, and a matching empty row is added to a column of
 * RelativeLayouts that later hold count badges. radioList and itemLayoutList stay index-aligned,
 * so badge methods index by button position. The toggle and check callbacks restyle the group's
 * checked button from its MainTabInfo through the two operationForChangeState methods.
 */
package com.dorratra.androidfwk.widgets.tabbar.left;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dorratra.androidfwk.R;
import com.dorratra.androidfwk.widgets.tabbar.DLMainTabBase;
import com.dorratra.androidfwk.widgets.tabbar.DLRadioButtonBase;

import java.util.ArrayList;

public class DLMainTabLeft extends DLMainTabBase implements
		DLRadioButtonBase.OnToggleListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * One badge row per button in radioList, in the same order; setNewsNumberOnTabItem and
	 * removeNewsNumberOnTabItem index into it.
	 */
	private ArrayList<RelativeLayout> itemLayoutList;
	/**
	 * Buttons that were built, in the order they were added to the group.
	 */
	private ArrayList<RadioButton> radioList;
	/**
	 * Stays null when there are no tab items, because initViews returns before inflating.
	 */
	private RadioGroup radioGroup = null;

	public DLMainTabLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DLMainTabLeft(Context context) {
		super(context);
	}

	@Override
	protected void initialViews() {
		super.initialViews();
		// The parent's setup runs first, so getItemInfoList() and the style types are read after
		// it.
		initViews();
	}

	public RadioGroup getRadioGroup() {
		return radioGroup;
	}

	public ArrayList<RadioButton> getRadioList() {
		if (radioList == null)
			radioList = new ArrayList<RadioButton>();
		return radioList;
	}
	
	public void setRadioList(ArrayList<RadioButton> radioList) {
		this.radioList = radioList;
	}
	
	public ArrayList<RelativeLayout> getItemLayoutList() {
		if(itemLayoutList == null)
			itemLayoutList = new ArrayList<RelativeLayout>();
		return itemLayoutList;
	}
	
	/**
	 * @param itemLayoutList 控制RadioButton的Layout
	 */
	public void setItemLayoutList(ArrayList<RelativeLayout> itemLayoutList) {
		this.itemLayoutList = itemLayoutList;
	}

	/**
	 * 添加RadioButton到RadioGroup
	 */
	private void initViews() {
		// With no items, nothing is inflated and both lists stay empty.
		if(getItemInfoList().size() == 0){
			return;
		}
		//方向左右（本视图本身）
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.LEFT);
		
		// Passing this as the root attaches the inflated layout to this view, so view and its
		// children are found through it.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.common_left_mian_menu, this);

		radioGroup = (RadioGroup) view.findViewById(R.id.common_left_tabs_rg);
		
		//添加所有RadioButton
		DLMainTabLeftRadioButtonBase radioButton;
		// A failed item is skipped but i still advances, so a button's index tag always matches
		// its item's position in getItemInfoList(). If an item fails, positions in radioList no
		// longer match those tags.
		for (int i = 0; i < getItemInfoList().size(); i++) {

			MainTabInfo item = getItemInfoList().get(i);
			radioButton = null;
			try {
				radioButton = obtainsRadioButton(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// If creation fails, the exception is printed and the tab is left out.
			if (radioButton != null) {
				radioButton.setIndexTag(i);
				/**
				 * RadioButton文字颜色
				 */
				radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTextSize());
				// An unparseable color string is ignored, and the button keeps the color from its
				// inflated layout.
				try {
					if(item.getTextColorNormal() == null){
						radioButton.setTextColor(getContext().getResources().getColor(android.R.color.white));
					}else{
						radioButton.setTextColor(Color.parseColor(item.getTextColorNormal()));
					}
				} catch (Exception e) {
				}
				//添加RadioButton到RadioGroup
				radioGroup.addView(radioButton);
				
				//添加到RadioButton集合队列
				getRadioList().add(radioButton);
				
				//设置第一个默认选向（Position:0）
				if (i == 0) {
					// This runs after addView, so the group sees the click and checks the first
					// tab.
					radioButton.performClick();
				}
			}
		}
		
		//获取提示小标视图的父布局
		RelativeLayout rl_main = (RelativeLayout) view.findViewById(R.id.common_left_rl_main);
		RelativeLayout.LayoutParams rl_main_l_p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// A transparent vertical column that stacks the equal-weight badge rows, one per button.
		LinearLayout main_v=new LinearLayout(getContext());
		main_v.setBackgroundResource(R.drawable.ic_launcher);
		main_v.setOrientation(LinearLayout.VERTICAL);
		main_v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		/*
		 * 遍历MenuLayoutList,添加到Main布局
		 */
		for (int i = 0; i < getRadioList().size(); i++) {
			RelativeLayout layout = null;
			layout = relativeLayoutItem();
			main_v.addView(layout);
			getItemLayoutList().add(layout);
		}
		rl_main.addView(main_v, rl_main_l_p);
	}

	/**
	 * @param item
	 * @return
	 * @throws Exception
	 * 根据不同的样式返回不同样式的RadioButton
	 */
	private DLMainTabLeftRadioButtonBase obtainsRadioButton(MainTabInfo item) throws Exception {
		// 得到RadioButton
		DLMainTabLeftRadioButtonBase radioButton = null;
		// Picks one of four builds from the icon size mode and the selector type. Only the
		// DRAWABLE_TOP_RES builds register this view as the toggle and check listener, so only
		// those tabs are restyled on selection.
		if (getTypeDrawableSIZE() == TYPE_DRAWABLE_SIZE.CUSTOM) {
			// DRAWABLE自定义
			if(getTypeSelector() == TYPE_SELECTOR.DRAWABLE_TOP_RES){
				// The temporary instance only serves as a factory, and the returned button is a
				// fresh inflated view. In this build the width and height are passed as given,
				// with no dip conversion.
				radioButton = new DLMainTabLeftRadioButtonBase(getContext())
						.radioButtonFrom(item.getDrawableTopNormal(),
										item.getTabText(),
										item.getDrawabletop_w(),
										item.getDrawabletop_h());
				if(android.os.Build.VERSION.SDK_INT >= 16){
					radioButton.setBackground(item.getDrawableForNormal());
				}else{
					radioButton.setBackgroundDrawable(item.getDrawableForNormal());
				}
				radioButton.setOnToggleListener(this);
				radioButton.setOnCheckedChangeListener(this);
			}else{
				// In this build the width and height are converted from dip to pixels, so a 24 dip
				// icon on a density 2.0 screen is 48 px.
				radioButton = new DLMainTabLeftRadioButtonBase(getContext())
						.radioButtonFrom(item.getDrawableTopNormal(),
										item.getTabText(), 
										item.getSelectorResid(),
										item.getStateListDrawable(),
										dip2px(getContext(), item.getDrawabletop_w()),
										dip2px(getContext(), item.getDrawabletop_h()));
			}
		} else {
			if(getTypeSelector() == TYPE_SELECTOR.DRAWABLE_TOP_RES){
				radioButton = new DLMainTabLeftRadioButtonBase(getContext())
						.radioButtonFrom(item.getDrawableTopNormal(),
										item.getTabText());
				if(android.os.Build.VERSION.SDK_INT >= 16){
					radioButton.setBackground(item.getDrawableForNormal());
				}else{
					radioButton.setBackgroundDrawable(item.getDrawableForNormal());
				}
				radioButton.setOnToggleListener(this);
				radioButton.setOnCheckedChangeListener(this);
			}else{
				radioButton = new DLMainTabLeftRadioButtonBase(getContext())
						.radioButtonFrom(item.getDrawableTopNormal(),
										item.getTabText(), 
										item.getSelectorResid(),
										item.getStateListDrawable());
			}
		}
		return radioButton;
	}
	
	/**
	 * @param tab_id
	 * @param widthLp
	 * @param heightLp
	 * @param newsNumberView
	 * 
	 * 给指定索引的TabItem添加新闻提示数目
	 */
	public void setNewsNumberOnTabItem(int tab_id, int widthLp, int heightLp, View newsNumberView){
		//判断ID是否合法，不合法盖为首页
		tab_id = obtainTabIndex(tab_id);
		
		// The badge is pinned to the row's right edge, 5 dp from the top and 3 dp from the right.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(widthLp, heightLp);
		p.setMargins(0, dip2px(getContext(),5), dip2px(getContext(),3), 0);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		/**
		 * RelativeLayout：索引0表示第一个Tab，下面同
		 */
		RelativeLayout layout = getItemLayoutList().get(tab_id);
		layout.addView(newsNumberView, p);
	}

	private int obtainTabIndex(int tab_id) {
		// An index past the last row falls back to 0: with 3 rows, 5 becomes 0 and 2 stays 2. A
		// negative index passes through, and the get that follows throws. With no rows, any index
		// becomes 0, and get still throws.
		if(tab_id > getItemLayoutList().size()-1){
			tab_id=0;
		}
		return tab_id;
	}
	
	/**
	 * @param tab_id
	 * @param newsNumberView
	 * 
	 * 从指定索引的TabItem删除新闻提示数目
	 */
	public void removeNewsNumberOnTabItem(int tab_id, View newsNumberView){
		tab_id = obtainTabIndex(tab_id);
		RelativeLayout layout = getItemLayoutList().get(tab_id);
		// The same view instance passed to setNewsNumberOnTabItem must be given here to remove it.
		layout.removeView(newsNumberView);
	}

	private RelativeLayout relativeLayoutItem() {
		RelativeLayout layout = new RelativeLayout(getContext());
		
		// A height of 0 with weight 1 splits the column's height evenly, so with 4 tabs each row
		// takes a quarter.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		layout.setLayoutParams(layoutParams);

		layout.setGravity(Gravity.RIGHT);

		return layout;
	}

	/**
	 * 图片顶对齐的RadioButton
	 * 
	 * @param drawtop
	 * @param text
	 * @return
	 */
	private RadioButton radioButtonFrom(int drawtop, String text,
			int selector_id, int drawable_id) {
		RadioButton radioButton = (RadioButton) LayoutInflater.from(
				getContext()).inflate(R.layout.common_left_radiobtn_base,
				null);
		
		// From API 17 on, the icon is set by resource id as a relative start-top drawable. Older
		// versions load the Drawable directly.
		if (android.os.Build.VERSION.SDK_INT >= 17) {
			radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
					drawtop, 0, 0);
		} else {
			radioButton.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(drawtop), null, null);
		}

		// The button is a fixed 50 dp wide, and its height is an equal weighted share of the
		// group.
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
				dip2px(getContext(), 50), 0, 1);
		radioButton.setLayoutParams(layoutParams);

		radioButton.setBackgroundResource(selector_id);
		radioButton.setText(text);
		return radioButton;
	}

	/**
	 * Interface definition for a callback to be invoked when a toggle button is
	 * checked
	 */
	@Override
	public void toggle(boolean checked, int btnIndexTag) {
		// An id of -1 means no button in the group is checked, so there is nothing to restyle.
		int checker = radioGroup.getCheckedRadioButtonId();
		
		if (checker == -1)
			return;
		DLRadioButtonBase radioButton = (DLRadioButtonBase) radioGroup
				.findViewById(checker);
		
		// The button comes from the group's checked id, while the item comes from the index tag
		// the toggling button passed in.
		operationForChangeStateChecked(radioButton, btnIndexTag);
	}
	
	/**
	 * Interface
	 * for a callback to be invoked when the checked state of a compound button changed.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int checker = radioGroup.getCheckedRadioButtonId();
		
		if (checker == -1)
			return;
		
		DLRadioButtonBase radioButton = (DLRadioButtonBase) radioGroup
				.findViewById(checker);

		// The item is chosen by the checked button's own index tag, not by buttonView.
		operationForChangeStateUnChecked(radioButton, radioButton.getIndexTag());
	}

	/**
	 * @param radioButton
	 * @param position
	 *            选中状态操作
	 */
	public void operationForChangeStateChecked(DLRadioButtonBase radioButton,
			int position) {
		
		// position indexes getItemInfoList(), so it must be an item index such as a button's index
		// tag. A position outside the list throws.
		MainTabInfo item = getItemInfoList().get(position);
		/**
		 * RadioButton颜色
		 */
		try {
			// A null or unparseable selected color is printed, and the text color is left
			// unchanged.
			radioButton.setTextColor(Color.parseColor(item.getTextColorSelected()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(android.os.Build.VERSION.SDK_INT >=16){
			radioButton.setBackground(item.getDrawableForSelected());
		}else{
			radioButton.setBackgroundDrawable(item.getDrawableForSelected());
		}
		
		if(getTypeSelector() == TYPE_SELECTOR.DRAWABLE_TOP_RES){
			if(getTypeDrawableSIZE() == TYPE_DRAWABLE_SIZE.CUSTOM){
				//自定义Drawable
				try {
					// The CUSTOM mode sizes the selected icon with the item's raw width and
					// height. Otherwise the icon is shown at its own size.
					radioButton.setDrawableTopBySize(item
							.getDrawableTopSelected(), item.getDrawabletop_w(),
							item.getDrawabletop_h());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				//按原尺寸显示
				radioButton.setDrawableTopWrap(item.getDrawableTopSelected());
			}
		}else{
			if(getTypeDrawableSIZE() == TYPE_DRAWABLE_SIZE.CUSTOM){
				//自定义Drawable
				try {
					radioButton.setDrawableTopBySize(item
							.getDrawableTopSelected(), item.getDrawabletop_w(),
							item.getDrawabletop_h());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				//按原尺寸显示
				radioButton.setDrawableTopWrap(item.getDrawableTopSelected());
			}
		}
	}
	
	/**
	 * @param radioButton
	 * @param position
	 *            未选中状态操作
	 */
	public void operationForChangeStateUnChecked(
			DLRadioButtonBase radioButton, int position) {
		
		MainTabInfo item = getItemInfoList().get(position);
		/**
		 * RadioButton颜色
		 */
		try {
			// A null or unparseable normal color is printed, and the text color is left unchanged.
			radioButton.setTextColor(Color.parseColor(item.getTextColorNormal()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(android.os.Build.VERSION.SDK_INT >=16){
			radioButton.setBackground(item.getDrawableForNormal());
		}else{
			radioButton.setBackgroundDrawable(item.getDrawableForNormal());
		}
		
		if(getTypeSelector() == TYPE_SELECTOR.DRAWABLE_TOP_RES){
			if(getTypeDrawableSIZE() == TYPE_DRAWABLE_SIZE.CUSTOM){
				//自定义Drawable
				try {
					radioButton.setDrawableTopBySize(item
							.getDrawableTopNormal(), item.getDrawabletop_w(),
							item.getDrawabletop_h());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				//按原尺寸显示
				radioButton.setDrawableTopWrap(item.getDrawableTopNormal());
			}
		}else{
			if(getTypeDrawableSIZE() == TYPE_DRAWABLE_SIZE.CUSTOM){
				//自定义Drawable
				try {
					radioButton.setDrawableTopBySize(item
							.getDrawableTopNormal(), item.getDrawabletop_w(),
							item.getDrawabletop_h());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				//按原尺寸显示
				radioButton.setDrawableTopWrap(item.getDrawableTopNormal());
			}
		}
	}

	/**
	 * @param context
	 * @param dipValue
	 * @return
	 * dip转pix
	 */
	private int dip2px(Context context, float dipValue) {
		// Converts by density and rounds to the nearest pixel: 3 dip at density 1.5 is 4.5 + 0.5,
		// which gives 5 px.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * @param context
	 * @param pxValue
	 * @return
	 * pix转dip
	 */
	private int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The reverse conversion, rounded the same way: 100 px at density 2.0 is 50.5, which gives
		// 50 dip.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * Tab数据提供接口
	 *
	 */
	public interface MainTabLeftDataInterface{
		/**
		 * @return 数据集合
		 */
		public ArrayList<MainTabInfo> getItemInfoList();
	}
}
