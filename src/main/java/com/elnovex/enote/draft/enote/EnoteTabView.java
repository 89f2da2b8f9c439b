/*
 * A three-button tab bar, inflated from a layout, that lets the user pick among stroke, contrast
 * and extracted-text views. Clicking a button stores its TAB_ constant, marks only that button
 * selected and reports the type to the registered listener. setTabSelected changes the marked
 * button from code without notifying the listener.
 */
package com.elnovex.enote.draft.enote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.util.DraftOnClickListener;

public class EnoteTabView extends FrameLayout {
    /**tab：笔迹*/
    public static final int TAB_STROKE = 0;
    /** tab：对比 */
    public static final int TAB_CONTRAST = 1;
    /** tab：提取文字 */
    public static final int TAB_TEXT = 2;
    /**tab选中类型*/
    private int mSelectedType;
    
    private Button mRadioStroke;
    private Button mRadioText;
    private Button mRadioContract;
    private OnTabSelectedListener mTabSelectedListener;
    /**
     * Each branch maps a button id to its constant, refreshes the marks and then notifies the
     * listener if one is set; a click on any other id does nothing.
     */
    private DraftOnClickListener mOnClickListener = new DraftOnClickListener() {
        @Override
        public void onNormalClick(View v) {
            final int id = v.getId();
            if (id == R.id.text_mode) {
                mSelectedType = TAB_TEXT;
                updateChecked();
                if (mTabSelectedListener != null) {
                    mTabSelectedListener.tabSelected(mSelectedType);
                }
            } else if (id == R.id.stroke_mode) {
                mSelectedType = TAB_STROKE;
                updateChecked();
                if (mTabSelectedListener != null) {
                    mTabSelectedListener.tabSelected(mSelectedType);
                }
            } else if (id == R.id.contract_mode) {
                mSelectedType = TAB_CONTRAST;
                updateChecked();
                if (mTabSelectedListener != null) {
                    mTabSelectedListener.tabSelected(mSelectedType);
                }
            }
            
        }
    };
    public EnoteTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public EnoteTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public EnoteTabView(Context context) {
        super(context);
        init();
    }
    /**
     * 当前选中的tab是哪一个
     * @param selected
     */
    public void setTabSelected(int selected) {
        // Values other than the three TAB_ constants are stored, but all buttons keep their
        // previous marks.
        mSelectedType = selected;
        updateChecked();
    }
    
    /**
     * 初始化视图
     */
    private void init() {
        // Every constructor calls this, so the three buttons are found and wired before the view
        // is used.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.enote_tab_select, null);
        addView(view);
        
        mRadioStroke = (Button) view.findViewById(R.id.stroke_mode);
        mRadioText = (Button) view.findViewById(R.id.text_mode);
        mRadioContract = (Button) view.findViewById(R.id.contract_mode);
        
        mRadioStroke.setOnClickListener(mOnClickListener);
        mRadioText.setOnClickListener(mOnClickListener);
        mRadioContract.setOnClickListener(mOnClickListener);
    }
    /**更新ui状态*/
    private void updateChecked() {
        // Uses the selected state rather than checked radio buttons, so the layout's selectors
        // decide how the active tab looks.
        if (mSelectedType == TAB_STROKE) {
            mRadioStroke.setSelected(true);
            mRadioText.setSelected(false);
            mRadioContract.setSelected(false);
        } else if (mSelectedType == TAB_TEXT) {
            mRadioStroke.setSelected(false);
            mRadioText.setSelected(true);
            mRadioContract.setSelected(false);
        } else if (mSelectedType == TAB_CONTRAST) {
            mRadioStroke.setSelected(false);
            mRadioText.setSelected(false);
            mRadioContract.setSelected(true);
        }
    }
    
    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        mTabSelectedListener = tabSelectedListener;
    }
    
    /**
     * Receives one of the TAB_ constants after a user click.
     */
    public interface OnTabSelectedListener {
        void tabSelected(int type);
    }
}
