/*
 * Builds a horizontal bottom tab bar from the item list supplied by the base class. initViews
 * inflates a layout holding a RadioGroup, makes one radio button per MainTabInfo through
 * obtainsRadioButton, styles it and adds it to both the group and radioList. It then places a row
 * of equal-width RelativeLayout cells, one per added button, into which callers can add or remove
 * badge views by tab position. When a button reports a toggle or a checked change, the group's
 * checked button is restyled from its item's selected or normal colours, backgrounds and top
 * images. The base class's selector type and size type decide how buttons are built and restyled.
 */
package com.dorratra.androidfwk.widgets.tabbar.bottom;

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

/**
 * Acts as the toggle listener and the checked-change listener for its own buttons, but
 * obtainsRadioButton registers it only on buttons built in DRAWABLE_TOP_RES mode.
 */
public class DLMainTabBottom extends DLMainTabBase implements DLRadioButtonBase.OnToggleListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Stays null until initViews runs with a non-empty item list; toggle and onCheckedChanged
     * dereference it without a check.
     */
    private RadioGroup radioGroup = null;

    /**
     * Holds the buttons in the order they were added; items whose button could not be built are
     * skipped, so a list index can differ from the button's index tag.
     */
    private ArrayList<RadioButton> radioList;

    /**
     * One cell per entry of radioList, filled in the same order by initViews.
     */
    private ArrayList<RelativeLayout> itemLayoutList;

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    public ArrayList<RadioButton> getRadioList() {
        if (radioList == null) radioList = new ArrayList<RadioButton>();
        return radioList;
    }

    public void setRadioList(ArrayList<RadioButton> radioList) {
        this.radioList = radioList;
    }

    public ArrayList<RelativeLayout> getItemLayoutList() {
        if (itemLayoutList == null) itemLayoutList = new ArrayList<RelativeLayout>();
        return itemLayoutList;
    }

    public void setItemLayoutList(ArrayList<RelativeLayout> itemLayoutList) {
        this.itemLayoutList = itemLayoutList;
    }

    /**
     * Both constructors run initViews after the base constructor, so they build nothing unless the
     * item list is already filled by then.
     */
    public DLMainTabBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DLMainTabBottom(Context context) {
        super(context);
        initViews();
    }

    /**
     * Each run that finds items inflates the layout into this view again and appends to radioList
     * and itemLayoutList.
     */
    @Override
    protected void initialViews() {
        super.initialViews();
        initViews();
    }

    /**
     * 初始化TabBar
     */
    private void initViews() {
        // With no items the view is left untouched and radioGroup keeps its previous value.
        if (getItemInfoList().size() == 0) return;
        // 设置方向
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        // 初始化TabBar
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root;
        // With a non-null parent, inflate attaches the layout to this view and returns this view,
        // so the lookup below searches the newly added children.
        root = inflater.inflate(R.layout.common_bottom_mian_menu, this);
        radioGroup = (RadioGroup) root.findViewById(R.id.common_bottom_tabs_rg);
        for (int i = 0; i < getItemInfoList().size(); i++) {
            MainTabInfo item = getItemInfoList().get(i);
            DLMainTabBottomRadioButtonBase tabRadio = null;
            try {
                // A failed build is only logged; the item is then skipped by the null check.
                tabRadio = obtainsRadioButton(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null == tabRadio) continue;
            // The tag is the position in the item list, which is how the state handlers later find
            // this button's MainTabInfo.
            tabRadio.setIndexTag(i);
            // The stored text size is applied in raw pixels, not scaled units.
            tabRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTextSize());
            try {
                // A null normal colour gives white; an unparsable string makes parseColor throw,
                // which is caught and leaves the inflated default colour.
                if (item.getTextColorNormal() == null) tabRadio.setTextColor(getContext()
                        .getResources().getColor(android.R.color.white));
                else tabRadio.setTextColor(Color.parseColor(item.getTextColorNormal()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            radioGroup.addView(tabRadio);
            getRadioList().add(tabRadio);
            // Clicking the first built button checks it so a tab starts selected; if item 0 yields
            // no button, no tab is pre-selected.
            if (i == 0) tabRadio.performClick();
        }

        // 设置新闻信息提示位置
        RelativeLayout rlMain = (RelativeLayout) root.findViewById(R.id.common_bottom_rl_main);
        RelativeLayout.LayoutParams headerParam = null;
        // MATCH_PARENT and FILL_PARENT share the same value, so both branches give the cell row
        // the full size of its parent.
        if (android.os.Build.VERSION.SDK_INT > 7)
            headerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        else headerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setBackgroundResource(R.drawable.ic_launcher);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // This colour replaces the drawable set two lines above, so the row itself draws
        // transparent.
        linearLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // The count follows radioList, not the item list, so skipped items get no cell.
        for (int i = 0; i < getRadioList().size(); i++) {
            RelativeLayout rl = relativeLayoutItem();
            linearLayout.addView(rl);
            getItemLayoutList().add(rl);
        }
        rlMain.addView(linearLayout, headerParam);
    }

    /**
     * 构造一个TabButton
     *
     * @param item
     * @return TabButton
     * @throws Exception
     */
    private DLMainTabBottomRadioButtonBase obtainsRadioButton(MainTabInfo item) throws Exception {
        DLMainTabBottomRadioButtonBase tabRadio;
        // Four build paths: custom size with DRAWABLE_TOP_RES passes width and height unconverted,
        // while custom size with a selector converts them from dp to px; default size uses the
        // images' own sizes.
        if (getTypeDrawableSIZE() == TYPE_DRAWABLE_SIZE.CUSTOM) {
            if (getTypeSelector() == TYPE_SELECTOR.DRAWABLE_TOP_RES) {
                tabRadio = new DLMainTabBottomRadioButtonBase(getContext()).radioButtonFrom(
                        item.getDrawableTopNormal(), item.getTabText(), item.getDrawabletop_w(),
                        item.getDrawabletop_h());
                // setBackground exists from API 16; older versions use setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT >= 16)
                    tabRadio.setBackground(item.getDrawableForNormal());
                else tabRadio.setBackgroundDrawable(item.getDrawableForNormal());
                tabRadio.setOnToggleListener(this);
                // Only these DRAWABLE_TOP_RES buttons get the listeners, because their look is
                // swapped in code; selector buttons rely on their state drawables.
                tabRadio.setOnCheckedChangeListener(this);
            } else
                tabRadio = new DLMainTabBottomRadioButtonBase(getContext()).radioButtonFrom(
                        item.getDrawableTopNormal(), item.getTabText(), item.getSelectorResid(),
                        item.getStateListDrawable(),
                        dip2px(getContext(), item.getDrawabletop_w()),
                        dip2px(getContext(), item.getDrawabletop_h()));
        } else {
            if (getTypeSelector() == TYPE_SELECTOR.DRAWABLE_TOP_RES) {
                tabRadio = new DLMainTabBottomRadioButtonBase(getContext()).radioButtonFrom(
                        item.getDrawableTopNormal(), item.getTabText());
                if (android.os.Build.VERSION.SDK_INT >= 16)
                    tabRadio.setBackground(item.getDrawableForNormal());
                else tabRadio.setBackgroundDrawable(item.getDrawableForNormal());
                tabRadio.setOnToggleListener(this);
                tabRadio.setOnCheckedChangeListener(this);
            } else tabRadio = new DLMainTabBottomRadioButtonBase(getContext()).radioButtonFrom(
                    item.getDrawableTopNormal(), item.getTabText(), item.getSelectorResid(),
                    item.getStateListDrawable());
        }
        return tabRadio;
    }

    /**
     * 更新Tab item上的信息提示内容
     *
     * @param position tab位置
     * @param width    信息框宽度
     * @param height   信息框高度
     * @param v        添加信息框的view
     */
    public void setNewsNumberOnTabItem(int position, int width, int height, View v) {
        // Without cells this is a no-op.
        if (getItemLayoutList().size() == 0) return;
        // A position past the last cell falls back to cell 0; with 4 cells, position 7 puts the
        // badge on the first tab.
        int index = obtainTabIndex(position);
        RelativeLayout rl = getItemLayoutList().get(index);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // Top margin 5 dp and right margin 3 dp; at density 2.0 these become 10 px and 6 px, and
        // the rule pins the badge to the cell's right edge.
        params.setMargins(0, dip2px(getContext(), 5), dip2px(getContext(), 3), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl.addView(v, params);
    }

    private int obtainTabIndex(int position) {
        return position > getItemLayoutList().size() - 1 ? 0 : position;
    }

    /**
     * 删除Tab item上的信息提示
     *
     * @param position
     * @param v
     */
    public void removeNewsNumberOnTabItem(int position, View v) {
        // Unlike the add method this has no empty check, so it must be called after the cells
        // exist or get throws.
        int index = obtainTabIndex(position);
        RelativeLayout rl = getItemLayoutList().get(index);
        rl.removeView(v);
    }

    private RelativeLayout relativeLayoutItem() {
        RelativeLayout rl = new RelativeLayout(getContext());
        // Zero width with weight 1 gives every cell an equal share of the row's width.
        rl.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        rl.setGravity(Gravity.RIGHT);
        return rl;
    }

    /**
     * 接入数据接口
     */
    public static interface MainTabLeftDataInterface {
        /**
         * 获取数据
         *
         * @return List<MainTabInfo>
         */
        public ArrayList<MainTabInfo> getItemInfoList();
    }

    /**
     * dp 转 px
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 5 dp at density 1.5 gives 7.5 + 0.5 =
        // 8 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px 转 dp
     */
    private int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding: 8 px at density 1.5 gives 5.33 + 0.5, cast to
        // 5 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 构造一个RadioButton
     *
     * @param drawableTop           文字上面的图片资源id
     * @param label                 文字
     * @param backgroundTransparent 背景资源id
     * @param backgroundResouce
     * @return RadioButton
     */
    private RadioButton radioButtonFrom(int drawableTop, String label,
                                        int backgroundTransparent, int backgroundResouce) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        RadioButton radioButton =
                (RadioButton) inflater.inflate(R.layout.common_bottom_radiobtn_base, null);
        // The relative variant from API 17 takes the resource id directly; older versions load the
        // drawable first.
        if (android.os.Build.VERSION.SDK_INT >= 17)
            radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawableTop, 0, 0);
        else radioButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                drawableTop), null, null);
        // Minimum width 50 dp, height 0 and weight 1, so the group's spare space is shared evenly.
        radioButton.setLayoutParams(new RadioGroup.LayoutParams(dip2px(getContext(), 50), 0, 1f));
        radioButton.setBackgroundResource(backgroundTransparent);
        radioButton.setText(label);
        return radioButton;
    }

    @Override
    public void toggle(boolean checked, int indexTag) {
        // An id of -1 means the group has no checked button, and nothing is restyled.
        int index = radioGroup.getCheckedRadioButtonId();
        if (index != -1) {
            // The cast requires every checked child of the group to be a DLRadioButtonBase.
            DLRadioButtonBase beforeButton = (DLRadioButtonBase) radioGroup.findViewById(index);
            // Styling uses the indexTag passed in by the button, not one read from the checked
            // button.
            operationForChangeStateChecked(beforeButton, indexTag);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int index = radioGroup.getCheckedRadioButtonId();
        if (index != -1) {
            // Whatever button the group currently reports as checked gets normal styling, using
            // that button's own index tag.
            DLRadioButtonBase beforeButton = (DLRadioButtonBase) radioGroup.findViewById(index);
            int indexTag = beforeButton.getIndexTag();
            operationForChangeStateUnChecked(beforeButton, indexTag);
        }
    }

    /**
     * Sets the selected text colour, background and top image from the item at indexTag; an
     * out-of-range tag makes get throw.
     */
    public void operationForChangeStateChecked(DLRadioButtonBase beforeButton, int indexTag) {
        MainTabInfo item = getItemInfoList().get(indexTag);
        try {
            // A null or malformed selected colour makes parseColor throw; it is caught and the old
            // colour stays.
            beforeButton.setTextColor(Color.parseColor(item.getTextColorSelected()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (android.os.Build.VERSION.SDK_INT >= 16)
            beforeButton.setBackground(item.getDrawableForSelected());
        else beforeButton.setBackgroundDrawable(item.getDrawableForSelected());
        // In DRAWABLE_TOP_RES with default size the selected top image is set at its own size.
        if (getTypeSelector() == TYPE_SELECTOR.DRAWABLE_TOP_RES) {
            // Both selector branches make the same calls; only the size type chooses a sized top
            // image over one at its own size.
            if (getTypeDrawableSIZE() == TYPE_DRAWABLE_SIZE.CUSTOM) try {
                beforeButton.setDrawableTopBySize(item.getDrawableTopSelected(),
                        item.getDrawabletop_w(), item.getDrawabletop_h());
            } catch (Exception e) {
                e.printStackTrace();
            }
            else beforeButton.setDrawableTopWrap(item.getDrawableTopSelected());
        } else {
            if (getTypeDrawableSIZE() == TYPE_DRAWABLE_SIZE.CUSTOM) {
                try {
                    beforeButton.setDrawableTopBySize(item.getDrawableTopSelected(),
                            item.getDrawabletop_w(), item.getDrawabletop_h());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else beforeButton.setDrawableTopWrap(item.getDrawableTopSelected());
        }
    }

    /**
     * Mirror of the checked case that restores the item's normal colour, background and top image.
     */
    public void operationForChangeStateUnChecked(DLRadioButtonBase beforeButton, int indexTag) {
        MainTabInfo item = getItemInfoList().get(indexTag);
        try {
            // A null normal colour throws inside parseColor and is caught, unlike initViews, which
            // falls back to white.
            beforeButton.setTextColor(Color.parseColor(item.getTextColorNormal()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (android.os.Build.VERSION.SDK_INT >= 16)
            beforeButton.setBackground(item.getDrawableForNormal());
        else beforeButton.setBackgroundDrawable(item.getDrawableForNormal());
        if (getTypeSelector() == TYPE_SELECTOR.DRAWABLE_TOP_RES) {
            if (getTypeDrawableSIZE() == TYPE_DRAWABLE_SIZE.CUSTOM) try {
                beforeButton.setDrawableTopBySize(item.getDrawableTopNormal(),
                        item.getDrawabletop_w(), item.getDrawabletop_h());
            } catch (Exception e) {
                e.printStackTrace();
            }
            else beforeButton.setDrawableTopWrap(item.getDrawableTopNormal());
        } else {
            if (getTypeDrawableSIZE() == TYPE_DRAWABLE_SIZE.CUSTOM) {
                try {
                    beforeButton.setDrawableTopBySize(item.getDrawableTopNormal(),
                            item.getDrawabletop_w(), item.getDrawabletop_h());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else beforeButton.setDrawableTopWrap(item.getDrawableTopNormal());
        }
    }
}
