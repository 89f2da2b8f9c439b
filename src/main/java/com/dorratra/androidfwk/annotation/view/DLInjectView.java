package com.dorratra.androidfwk.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//view注解，view属性设置
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DLInjectView {
    /**
     * 标识View的资源Id
     */
    public int id() default 0;

    /**
     * 背景颜色
     */
    public int backgroundColor() default 0;

    /**
     * 背景图片
     */
    public int backgroundDrawable() default 0;

    /**
     * 字体颜色
     */
    public int textColor() default 0;

    /**
     * 文本内容
     */
    public String text() default "";

    /**
     * 点击事件监听函数
     */
    public String click() default "";

    /**
     * 长点击事件监听函数
     */
    public String longClick() default "";

    /**
     * 列表项点击事件监听函数
     */
    public String itemClick() default "";

    /**
     * 列表项长点击事件监听函数
     */
    public String itemLongClick() default "";

    /**
     * 软键盘监听函数
     */
    public String keyBoard() default "";

    /**
     * 焦点改变监听函数
     */
    public String focusChange() default "";

    /**
     * 触摸事件监听函数
     */
    public String touch() default "";

}
