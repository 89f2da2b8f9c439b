/*
 * Routes widget callbacks, by reflection, to a method on a handler object chosen by name. The
 * constructor fixes the handler, the method name and the event type. Each callback passes its
 * arguments to invoke, which picks the parameter signature from the event type, looks the method
 * up on the handler's class and calls it. The long-click callbacks turn the method's return value
 * into the consumed flag. The focus, keyboard and touch callbacks have empty bodies and call
 * nothing.
 */
package com.dorratra.androidfwk.annotation.view;

import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.dorratra.androidfwk.exception.DLViewException;

import java.lang.reflect.Method;

/**
 * 事件监听，通过反射调用handler中绑定的方法</br>
 */
public class DLEventListener implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        AdapterView.OnItemLongClickListener, View.OnFocusChangeListener,
        KeyboardView.OnKeyboardActionListener, View.OnTouchListener {

    /**
     * 事件类型：点击，长点击，列表点击，列表长点击，列表选定
     */
    public enum DLEvent {
        Click, LongClick, ItemClick, ItemLongClick, ItemSelected, NothingSelected,
        /* 焦点改变 */
        FocusChange,
        /**
         * 软键盘动作
         */
        KeyBoard,
        /*
         * 触摸事件
         */
        Touch,
    }

    /**
     * Chooses which parameter signature invoke looks for; onItemSelected and onNothingSelected
     * pass their own fixed event types instead of this field.
     */
    private DLEvent dlEvent;

    private Object handler;
    private String trigger;


    /**
     * @param handler handler是对应事件触发的类的实例；
     * @param event   事件类型
     * @param trigger 绑定事件触发的方法名
     */
    public DLEventListener(Object handler, DLEvent event, String trigger) {
        this.handler = handler;
        this.trigger = trigger;
        this.dlEvent = event;
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.handler != null) {
            Object ret = invoke(this.handler, this.trigger,
                    this.dlEvent, v);
            if (ret == null) {
                return false;
            } else {
                // Boolean.valueOf on the text gives true only for "true" in any letter case; for
                // example, a handler returning Boolean.TRUE consumes the click, while a void
                // method yields null and therefore false.
                return Boolean.valueOf(ret.toString());
            }
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        if (this.handler != null) {
            Object ret = invoke(this.handler, this.trigger,
                    this.dlEvent, parent, view, position, id);
            if (ret == null)
                return false;
            return Boolean.valueOf(ret.toString());
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Uses ItemSelected whatever dlEvent holds, so the handler method needs the (AdapterView,
        // View, int, long) signature.
        invoke(this.handler, this.trigger, DLEvent.ItemSelected, parent, view,
                position, id);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        invoke(this.handler, this.trigger, DLEvent.NothingSelected, parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position and id are boxed into the varargs array, and Method.invoke unboxes them to
        // match the int and long parameters.
        invoke(this.handler, this.trigger, this.dlEvent, parent, view, position,
                id);
    }

    @Override
    public void onClick(View v) {
        invoke(this.handler, this.trigger, this.dlEvent, v);
    }

    /**
     * 调用事件处理handler中的方法
     *
     * @param handler    事件处理对象
     * @param methodName 方法名
     * @param event      事件类型，决定方法的参数类型
     * @param params     调用参数
     * @return 方法返回值，失败时为null
     */
    private Object invoke(Object handler, String methodName, DLEvent event,
                          Object... params) {
        if (null == handler) {
            return null;
        }
        try {
            Class<?>[] parTypes = null;
            Method method = null;
            switch (event) {
                case Click:
                case LongClick:
                    parTypes = new Class<?>[]{View.class};
                    // getDeclaredMethod searches only the handler's own runtime class; it finds
                    // private methods but not inherited ones, so the named method must be declared
                    // there.
                    method = handler.getClass().getDeclaredMethod(methodName,
                            parTypes);
                    break;
                case ItemClick:
                case ItemLongClick:
                case ItemSelected:
                    parTypes = new Class<?>[]{AdapterView.class, View.class,
                            int.class, long.class};
                    method = handler.getClass().getDeclaredMethod(methodName,
                            parTypes);
                    break;
                case NothingSelected:
                    parTypes = new Class<?>[]{AdapterView.class};
                    method = handler.getClass().getDeclaredMethod(methodName,
                            parTypes);
                    break;
                // KeyBoard, FocusChange and Touch leave method null, which throws DLViewException
                // below; the exception is caught and invoke returns null.
                case KeyBoard:
                    break;
                case FocusChange:
                    break;
                case Touch:
                    break;
                default:
                    break;
            }
            if (method == null) {
                throw new DLViewException("no such method:" + methodName);
            }
            // setAccessible lets private handler methods be called; the earlier accessibility flag
            // is restored after the call succeeds.
            boolean flag = method.isAccessible();
            method.setAccessible(true);
            Object object = method.invoke(handler, params);
            method.setAccessible(flag);
            return object;
        } catch (Exception e) {
            // Any lookup or invocation failure, including an exception thrown by the handler
            // method itself, is printed and turned into a null return, which the long-click
            // callbacks read as false.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view's normal touch handling
        // continues.
        return false;
    }

}
