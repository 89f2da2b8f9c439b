package com.dorratra.androidfwk.widgets.tabbar.bottom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RadioGroup;

import com.dorratra.androidfwk.R;
import com.dorratra.androidfwk.widgets.tabbar.DLRadioButtonBase;

/**
 * Bottom tab radio button; each radioButtonFrom inflates and returns a new button from the layout
 * and does not change the instance it is called on.
 */
public class DLMainTabBottomRadioButtonBase extends DLRadioButtonBase {

    private AttributeSet attrs;
    private int defStyle;

    /**
     * 获取属性
     */
    public AttributeSet getAttrs() {
        return attrs;
    }

    public int getDefStyle() {
        return defStyle;
    }

    /**
     * attrs and defStyle are kept only to be read back through the getters.
     */
    public DLMainTabBottomRadioButtonBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.attrs = attrs;
        this.defStyle = defStyle;
    }

    public DLMainTabBottomRadioButtonBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
    }

    public DLMainTabBottomRadioButtonBase(Context context) {
        // Built this way, attrs stays null and defStyle stays 0.
        super(context);
    }

    /**
     * 构造一个RadioButton 自定义文字，自定义background图片
     *
     * @param topResId          指定文字上面的图片
     * @param label             RadioButton的标签，文字
     * @param selectorResid     指定背景图 R.drawable.XXX用selector
     * @param stateListDrawable 指定背景图 new StateListDrawable()
     * @return RadioButton
     */
    public DLMainTabBottomRadioButtonBase radioButtonFrom(Drawable topResId, String label,
                                                          int selectorResid, StateListDrawable stateListDrawable) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        DLMainTabBottomRadioButtonBase radioButton =
                (DLMainTabBottomRadioButtonBase) inflater.inflate(R.layout.common_bottom_radiobtn_base, null);
        radioButton.setGravity(Gravity.CENTER);
        // set image
        radioButton.initializeDrawableWrap(topResId, selectorResid, stateListDrawable);
        // set size
        radioButton.setLayoutParams(new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1f));
        // set text
        radioButton.setText(label);
        return radioButton;
    }

    /**
     * 构造一个RadioButton 自定义文字，自定义background图片
     *
     * @param topResId          指定文字上面的图片
     * @param label             RadioButton的标签，文字
     * @param selectorResId     指定被点击时背景图 R.drawable.XXX用selector
     * @param stateListDrawable 指定被点击时背景图 new StateListDrawable()
     * @param width             文字上面图片的宽
     * @param height            文字上面图片的高
     * @return RadioButton
     */
    public DLMainTabBottomRadioButtonBase radioButtonFrom(Drawable topResId, String label,
                                                          int selectorResId, StateListDrawable stateListDrawable, int width, int height) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        DLMainTabBottomRadioButtonBase radioButton =
                (DLMainTabBottomRadioButtonBase) inflater.inflate(R.layout.common_bottom_radiobtn_base, null);
        radioButton.setGravity(Gravity.CENTER);
        // set image
        radioButton.initializeDrawablesCustom(topResId, selectorResId, stateListDrawable, width,
                height);
        // set size
        radioButton.setLayoutParams(new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1f));
        // set text
        radioButton.setText(label);
        return radioButton;
    }

    /**
     * 构造一个基本RadioButton
     *
     * @param topResId 指定文字上面的图片
     * @param label    RadioButton的标签，文字
     * @return RadioButton
     */
    public DLMainTabBottomRadioButtonBase radioButtonFrom(Drawable topResId, String label) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        DLMainTabBottomRadioButtonBase radioButton =
                (DLMainTabBottomRadioButtonBase) inflater.inflate(R.layout.common_bottom_radiobtn_base, null);
        // This sets up the new button, not the one radioButtonFrom was called on.
        radioButton.initializeRadioButton(topResId, label);
        return radioButton;
    }

    /**
     * 构造一个基本RadioButton
     *
     * @param topResId 指定文字上面的图片
     * @param label    RadioButton的标签，文字
     * @param width    图片宽
     * @param height   图片高
     * @return RadioButton
     */
    public DLMainTabBottomRadioButtonBase radioButtonFrom(Drawable topResId, String label,
                                                          int width, int height) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        DLMainTabBottomRadioButtonBase radioButton =
                (DLMainTabBottomRadioButtonBase) inflater.inflate(R.layout.common_bottom_radiobtn_base, null);
        radioButton.initializeRadioButton(topResId, label, width, height);
        return radioButton;
    }

    /**
     * 初始化当前RadioButton
     *
     * @param topResId 指定文字上面的图片
     * @param label    RadioButton的标签，文字
     */
    public void initializeRadioButton(Drawable topResId, String label) {
        this.setGravity(Gravity.CENTER);
        // set image
        this.initializeDrawableWrap(topResId, 0, null);
        // set size
        this.setLayoutParams(new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1f));
        // set text
        this.setText(label);
    }

    /**
     * 初始化当前RadioButton
     *
     * @param topResId 指定文字上面的图片
     * @param label    RadioButton的标签，文字
     * @param width    图片宽
     * @param height   图片高
     */
    public void initializeRadioButton(Drawable topResId, String label, int width, int height) {
        this.setGravity(Gravity.CENTER);
        // set image
        this.initializeDrawablesCustom(topResId, 0, null, width, height);
        // set size
        this.setLayoutParams(new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1f));
        // set text
        this.setText(label);
    }

    /**
     * dp 转 px
     *
     * @param context
     * @param dpValue
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to nearest: 3 dp at density 2.0 gives 6.5 then 6 px after the cast.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px 转 dp
     *
     * @param context
     * @param pxValue
     */
    private int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

}
