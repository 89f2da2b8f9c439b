/*
 * A popup input panel holding a handwriting area, a candidate bar, quick symbol keys and a symbol
 * table, with an arrow cursor placed at the window's x. Recognition results arrive through
 * RecognizeCallback and fill the candidate bar. Candidate picks, key taps and symbol items all end
 * in defaultCommitText or defaultCommitKey, which forward to the host's InputResultListener and do
 * nothing while none is set. Holding backspace starts a handler loop that broadcasts a delete
 * action to a receiver this window registers, and each delivery sends one more backspace until
 * release or cancel. dismiss also reports type 3 to the listener, while onlyDissmiss closes
 * silently.
 */
package com.elnovex.enote.draft.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.input.FreeScale;
import com.elnovex.enote.draft.input.HandInputView;
import com.elnovex.enote.draft.input.SymbolAdapter;
import com.elnovex.enote.draft.util.UMengAgent;
import com.elnovex.enote.draft.widget.symbolkey.Environment;
import com.elnovex.enote.draft.widget.symbolkey.KeyTable;
import com.elnovex.enote.draft.widget.symbolkey.SymbolInputView;
import com.elnovex.pennable.content.ink.Strokes;

import java.util.List;

/**
 * 输入法弹出框，包含候选字列表和输入面板
 */
public class EnoteInputWindow extends PopupWindow implements HandInputView.RecognizeCallback, View.OnClickListener, TableView.OnItemClickListener{
	/**
	 * INPUT_KEY_* values travel as the type argument of inputControlResult; the second argument is
	 * a count for backspace and 0 for the other keys here.
	 */
	public static final int INPUT_KEY_ENTER = 0;
	public static final int INPUT_KEY_BACKSPACE = 1;
	public static final int INPUT_KEY_PASTE = 2;
	public static final int INPUT_KEY_SWITCH_WINDOW_INPUT_MODE = 3;
	public static final int INPUT_KEY_SWITCH_FREE_INPUT_MODE = 4;
	public static final int INPUT_KEY_SHOW_FREE_SYMBOL_WINDOW = 5;
	public static final int INPUT_KEY_SWITCH_KEYBOARD_MODE = 6;
	//Keyboard输入类型
	public static final int INPUT_TYPE_TEXT = 0;
	public static final int INPUT_TYPE_CONTROL = 1;
	/**
	 * Keeps init from running twice; setInputMode touches views only once this is true.
	 */
	private boolean isInited = false;//标识初始化是否成功
	private boolean isAutoHide = false;
	
	private KeyTable mKeyTable;
	private Context mContext;
	private HandInputView mHandInputView;
	private EnoteCandidateBar mCandidateBar;
	private TableView mSymbolInputView;
	private LinearLayout mSymbolContainer;
	/**
	 * 0 shows the candidate bar and 1 hides it; any other value leaves visibility as it is. It
	 * holds the default 0 when init first applies it.
	 */
	private int mInputMode;
	private ArrowCursor mArrowCursor;
	private KeyTable mKeyTable_Symbols_pinyin;
	private KeyTable mKeyTable_Symbols_pinyin_second;    
	private HandInputView.InputResultListener mInputResultListener;
	/**
	 * On complete recognition, converts the stroke segments before they reach the candidate bar.
	 */
	private FreeScale mFreeScale = new FreeScale(30,75);
	
	// window position
	private int pX;
	private int pY;
	
	public EnoteInputWindow(Context context) {
		super(context);
		setBackgroundDrawable(new ColorDrawable(0));
		this.mContext = context;
		init();
	}
	/**
	 * -1 for width and height tells PopupWindow.update to keep the current size. The arrow is
	 * moved to match the new x.
	 */
	@Override
	public void update(View parent, int x, int y) {
		pX = x;
		pY = y;
		mArrowCursor.updateArrowPostion(x);
		super.update(x, y, -1, -1);
	}
	
	/**
	 * Shows the window at an absolute x, y from the top-left, after storing the position and
	 * moving the arrow.
	 */
	public void show(View parent,int x, int y)
	{
		pX = x;
		pY = y;
		mArrowCursor.updateArrowPostion(x);
		this.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, y);
	}
	
	/**
	 * 获取输入法的左上角x坐标
	 * @return
	 */
	public int getWindowPositionX(){
		return pX;
	}
	
	/**
	 * 获取输入法的左上角y坐标
	 * @return
	 */
	public int getWindowPositionY(){
		return pY;
	}

	public boolean isAutoHide()
	{
		return isAutoHide;
	}

	public void resetAutoHide(boolean isAutoHide)
	{
		this.isAutoHide = isAutoHide;
	}
	
	/**
	 * 初始化相关UI和数据
	 */
	private void init()
	{
		// The views must be found before listeners are attached. isInited is set before the final
		// setInputMode, so that the stored mode is applied to the candidate bar.
		if(isInited)return;
		setOutsideTouchable(false);
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.enote_input_window, null, false);
		setContentView(contentView);
		mArrowCursor = (ArrowCursor) contentView.findViewById(R.id.arrow_cursor);
		mCandidateBar = (EnoteCandidateBar)contentView.findViewById(R.id.candidate_container);
		mCandidateBar.setCandidateListener(candidateListener);
		mHandInputView = (HandInputView) contentView.findViewById(R.id.hand_input_view);
		mHandInputView.setRecognizeCallback(this);
		mHandInputView.setPositionAndScaleIndicator(100.0f, 50.0f, 80.0f);
		mSymbolInputView = (TableView) contentView.findViewById(R.id.symbol_input_view);
		// mKeyTable is the table that the symbol view's adapter and onItemClick read. It is built
		// here, apart from the tables cached by getKeyTable.
		mKeyTable = new KeyTable(KeyTable.KEYTABLE_SYMBOLS);
		mKeyTable.inflateFromXML(mContext.getResources(), R.xml.symbols_pinyin);
		mSymbolInputView.setAdapter(new SymbolAdapter(mKeyTable, mContext));
		mSymbolInputView.setOnItemClickListener(this);
		mSymbolContainer = (LinearLayout) contentView.findViewById(R.id.symbol_container);
		contentView.findViewById(R.id.backspace_btn).setOnClickListener(this);
		// Backspace has both a click and a touch listener. The touch listener returns false, so
		// both fire on one press.
		contentView.findViewById(R.id.backspace_btn).setOnTouchListener(backKeyTouchListener);
		contentView.findViewById(R.id.enter_btn).setOnClickListener(this);
		contentView.findViewById(R.id.space_btn).setOnClickListener(this);
		contentView.findViewById(R.id.switch_input_mode_btn).setOnClickListener(this);
		contentView.findViewById(R.id.paste_btn).setOnClickListener(this);
		contentView.findViewById(R.id.comma_btn).setOnClickListener(this);
		contentView.findViewById(R.id.question_mark_btn).setOnClickListener(this);
		contentView.findViewById(R.id.period_btn).setOnClickListener(this);
		contentView.findViewById(R.id.more_symbol_btn).setOnClickListener(this);
		contentView.findViewById(R.id.select_mode_keyboard_btn).setOnClickListener(this);
		isInited = true;
		setInputMode(mInputMode);
	}
	
	/**
	 * 切换键盘的可见不可见性
	 */
	private void switchInputView()
    {
    	// isShown is true only when the view and all its ancestors are visible. When returning to
    	// handwriting, setInputMode is applied again so that mode 1 re-hides the candidate bar
    	// shown just above.
    	if(mHandInputView.isShown()){
    		mSymbolInputView.setVisibility(View.VISIBLE);
    	    mHandInputView.setVisibility(View.INVISIBLE);
    	    mCandidateBar.setVisibility(View.INVISIBLE);
    	    mSymbolContainer.setVisibility(View.INVISIBLE);
    	}else{
    		mSymbolInputView.setVisibility(View.INVISIBLE);
    		mHandInputView.setVisibility(View.VISIBLE);
    		mSymbolContainer.setVisibility(View.VISIBLE);
    		mCandidateBar.setVisibility(View.VISIBLE);
    		setInputMode(mInputMode);
    	}
    }
	
	/**
	 * 上屏候选字的默认操作
	 * @param text
	 * @param strokes
	 */
	public void defaultCommitText(String text, Strokes[] strokes) {
		// Typed symbols pass null strokes; candidate picks pass the strokes of the chosen segment.
		if (mInputResultListener != null) {
			mInputResultListener.inputTextResult(text, strokes);
		}
	}
	
	/**
	 * 功能键的默认操作
	 * @param type
	 * @param keyCode
	 */
	public void defaultCommitKey(final int type,final int keyCode){
		// Calls inputControlResult with type and keyCode.
		if(mInputResultListener!=null){
			mInputResultListener.inputControlResult(type, keyCode);
		}
	}

	
	public View getHandInputView()
	{
		return mHandInputView;
	}
	
	/**
	 * Null or empty results are ignored and the bar keeps its old contents. Complete results go
	 * through FreeScale and are committed, so the first candidate is sent immediately.
	 */
	@Override
	public void onCompleteRecognize(List<String> candidates,Strokes[][] strokes) {
		if ((candidates != null) && (candidates.size() > 0)) {
			Strokes[][] freeSegStroke = mFreeScale.computeFreeStroke(candidates, strokes);
			mCandidateBar.setCandidateData(mHandInputView, candidates, true,freeSegStroke);
		}
	}

	/**
	 * Interim results are only shown, with no strokes and no commit; tapping one sends its text
	 * with null strokes.
	 */
	@Override
	public void onTemporaryRecognize(List<String> candidates,Strokes[][] strokes) {
		if ((candidates != null) && (candidates.size() > 0)){
			mCandidateBar.setCandidateData(mHandInputView, candidates, false,null);
		}
	}

	@Override
	public void onGesture(String type) {
	}

	public void setInputResultListener(HandInputView.InputResultListener inputResultListener) {
		this.mInputResultListener = inputResultListener;
	}

	/**
	 * 清除候选字窗
	 */
	public void cleanCandidateBar() {
		if(mCandidateBar!=null){
			mCandidateBar.cleanCandidate();
		}
	}
	
	/**
	 * 设置输入模式，0时显示候选栏，1时隐藏候选栏
	 * @param mode
	 */
	public void setInputMode(int mode) {
		// Before init the mode is only stored; init applies it later.
		this.mInputMode = mode;
		if(isInited){
			if(mInputMode == 0){
				mCandidateBar.setVisibility(View.VISIBLE);
			}else if(mInputMode == 1){
				mCandidateBar.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * After closing, the listener receives type 3, the value of
	 * INPUT_KEY_SWITCH_WINDOW_INPUT_MODE, with code 0.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		defaultCommitKey(3, 0);
	}
	
	//仅仅消失，不回调给上层
	public void onlyDissmiss()
	{
		super.dismiss();
	}
	
	/**
	 * 按键点击的监听器
	 */
	@Override
	public void onClick(View v) {
		// Each branch also reports a fixed event name to UMengAgent.onEvent. Space, comma,
		// question mark and period are sent as text from string resources with null strokes.
		int id = v.getId();
		if(id == R.id.backspace_btn){
			// commit back space to the text view.
			defaultCommitKey(INPUT_KEY_BACKSPACE, 1);
			UMengAgent.onEvent(v.getContext(), "draft_click_symbol_backspace");
		} else if (id == R.id.enter_btn) {
			// commit enter to the text view.
			defaultCommitKey(INPUT_KEY_ENTER, 0);
			UMengAgent.onEvent(v.getContext(), "draft_click_symbol_enter");
		}else if (id == R.id.space_btn) {
			// commit space to the text view.
			String spaceSymbol = mContext.getString(R.string.space);
			defaultCommitText(spaceSymbol, null);
			UMengAgent.onEvent(v.getContext(), "draft_click_symbol_space");
		}else if (id == R.id.switch_input_mode_btn) {
			// switch input mode.
			defaultCommitKey(INPUT_KEY_SWITCH_WINDOW_INPUT_MODE, 0);
			UMengAgent.onEvent(v.getContext(), "draft_switch_to_free_mode");
		}else if (id == R.id.select_mode_keyboard_btn) {
			// switch to keyboard mode.
			defaultCommitKey(INPUT_KEY_SWITCH_KEYBOARD_MODE, 0);
			UMengAgent.onEvent(v.getContext(), "draft_switch_to_keyboard_mode");
		}else if(id == R.id.paste_btn){
			//commit paste to the text view.
			defaultCommitKey(INPUT_KEY_PASTE, 0);
			UMengAgent.onEvent(v.getContext(), "draft_click_symbol_paste");
		}else if(id == R.id.comma_btn){
			//commit comma to the text view.
			String commaSymbol = mContext.getString(R.string.comma);
			defaultCommitText(commaSymbol, null);
			UMengAgent.onEvent(v.getContext(), "draft_click_symbol_comma");
		}else if(id == R.id.question_mark_btn){
			//commit question mark to the text view.
			String questionMarkSymbol = mContext.getString(R.string.question_mark);
			defaultCommitText(questionMarkSymbol, null);
			UMengAgent.onEvent(v.getContext(), "draft_click_symbol_question_mark");
		}else if(id == R.id.period_btn){
			//commit period to the text view.
			String periodSymbol = mContext.getString(R.string.period);
			defaultCommitText(periodSymbol, null);
			UMengAgent.onEvent(v.getContext(), "draft_click_symbol_period");
		}else if(id == R.id.more_symbol_btn){
			//switch to the symbol panel.
			switchInputView();
			UMengAgent.onEvent(v.getContext(), "draft_click_symbol_button");
		}
	}
	
	//SymbolKeyClickListener
	private SymbolInputView.SymbolKeyClickListener mSymbolKeyClickListener = new SymbolInputView.SymbolKeyClickListener() {
		
		// Every other function key code is ignored.
		@Override
		public void functionKeyClicked(int functionKeyCode) {
			// 只有中英切换键(30)有响应
			if (functionKeyCode == Environment.KEYTABLE_SYMBOLS_BACK) {
				switchInputView();
			}
		}

		// Clearing the bar removes its buttons, so no candidate from before the symbol can still
		// be tapped.
		@Override
		public void commitText(String text, Strokes[] strokes) {
			defaultCommitText(text, strokes);
			mCandidateBar.cleanCandidate();
		}
	};
	
	/**
	 * 获取符号键表，
	 * 如果是拼音键表，在用之前新建.
	 * @param tableId	键表id
	 * @return
	 */
	private KeyTable getKeyTable(int tableId) {
		// Each table is built from XML on first request and cached after that. Both use the
		// KEYTABLE_SYMBOLS type, and any other id returns null.
		KeyTable keyTable = null;
		switch(tableId){
		case KeyTable.KEYTABLE_SYMBOLS_PINYI:
			if(null == mKeyTable_Symbols_pinyin){
				mKeyTable_Symbols_pinyin = new KeyTable(KeyTable.KEYTABLE_SYMBOLS);
				mKeyTable_Symbols_pinyin.inflateFromXML(mContext.getResources(), R.xml.symbols_pinyin);
			}
			keyTable = mKeyTable_Symbols_pinyin;
			break;
		case KeyTable.KEYTABLE_SYMBOLS_PINYIN_SECOND:
			if(null == mKeyTable_Symbols_pinyin_second){
				mKeyTable_Symbols_pinyin_second = new KeyTable(KeyTable.KEYTABLE_SYMBOLS);
				mKeyTable_Symbols_pinyin_second.inflateFromXML(mContext.getResources(), R.xml.symbols_pinyin_second);
			}
			keyTable = mKeyTable_Symbols_pinyin_second;
			break;
		}
		return keyTable;
	}
	
	/**
	 * deleteCandidate maps to type 1 (INPUT_KEY_BACKSPACE) with the length as the count, so
	 * replacing an auto-committed two-character candidate sends backspace with 2.
	 */
	private EnoteCandidateBar.CandidateListener candidateListener = new EnoteCandidateBar.CandidateListener() {

		public void selectCandidate(String candidateText, Strokes[] segmentStroke) {
			defaultCommitText(candidateText, segmentStroke);
		}

		@Override
		public void deleteCandidate(int length) {
			defaultCommitKey(1, length);
		}
	};

	/**
	 * The row and column index into mKeyTable. The back key returns to handwriting, and any other
	 * key commits its shift text and clears the candidate bar.
	 */
	@Override
	public void onItemClick(int tableRow, int tableCol, View parent, TableView tableView) {
		KeyTable.KeyItem keyItem = mKeyTable.getRowItem(tableRow).getKeyItem(tableCol);
		if (keyItem.getShiftCode() == Environment.KEYTABLE_SYMBOLS_BACK) {
			switchInputView();
		} else {
			mSymbolKeyClickListener.commitText(keyItem.getmShiftText(), null);
		}
		
	}
	
	/**
	 * 长按删除键，代理键盘重复删除的实现
	 */
	public boolean mIsStarDelete = false;
	/**
	 * Long-press delete: a receiver is registered and a handler sends the delete broadcast
	 * every 300 ms, first after 300 ms (a repeating alarm repeats a minute apart at the least).
	 * The flag stops a second ACTION_DOWN from adding another receiver and repeat.
	 */
	public void startRepeatDelete()
	{
		if(!mIsStarDelete)
		{
			registMethodReceiver();
			mRepeatHandler.postDelayed(mRepeatDelete, 300);
			mIsStarDelete = true;
		}
	}
	/**
	 * The no-argument Handler posts to the looper of the thread that constructs the window.
	 */
	private Handler mRepeatHandler = new Handler();
	private Runnable mRepeatDelete = new Runnable() {
		// Broadcasts, then reposts itself, so it keeps running until removeCallbacks in
		// stopRepeatDelete.
		public void run() {
			mContext.sendBroadcast(new Intent("KeyFunc:Delete"));
			mRepeatHandler.postDelayed(this, 300);
		}
	};
	/**
	 * Does nothing unless a repeat was started, so both UP and CANCEL may call it safely in turn.
	 */
	public void stopRepeatDelete()
	{
		if(mIsStarDelete)
		{
			mRepeatHandler.removeCallbacks(mRepeatDelete);
			// The receiver is unregistered only after the repeat is stopped.
			unRegistMethodReceiver();
			mIsStarDelete = false;
		}
	}
	/**
	 * 注册BroadcastReceiver 监听事件
	 */
	public void registMethodReceiver(){
		// A new receiver is created on each call. The flag in startRepeatDelete keeps it to one
		// registration at a time.
		IntentFilter intentFilter = new IntentFilter("KeyFunc:Delete");
		intentFilter.addAction("KeyFunc:Delete:all");
		mMethodReceiver = new MethodReceiver();

		mContext.registerReceiver(mMethodReceiver,intentFilter);
	}


	/**
	 * 注销BroadcastReceiver
	 */
	public void unRegistMethodReceiver(){
		// Nulled after unregistering, so a second call does nothing.
		if(null != mMethodReceiver){
			mContext.unregisterReceiver(mMethodReceiver);
			mMethodReceiver = null;
		}
	}
	private MethodReceiver mMethodReceiver;
	private class MethodReceiver extends BroadcastReceiver{

		/**
		 * Only "KeyFunc:Delete" triggers a deletion; "KeyFunc:Delete:all" is received but ignored
		 * here.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//响应删除方法
			if(null!=action && action.equals("KeyFunc:Delete")){
				EnoteInputWindow.this.performRepeateDelete();
			}
		}
		
	}
	
	/**
	 * 重复删除执行方法
	 */
	
	private void performRepeateDelete(){
		// An exception from the listener is printed and swallowed instead of leaving onReceive.
		try
		{
			defaultCommitKey(EnoteInputWindow.INPUT_KEY_BACKSPACE,  1);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 长按重复删除键
	 */
	private android.view.View.OnTouchListener backKeyTouchListener = new View.OnTouchListener()
	{
		
		// ACTION_MOVE keeps the repeat running while the finger slides. UP and CANCEL both stop
		// it, so the loop ends even when the gesture is taken away.
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int action =event.getAction();
			switch (action)
			{
			case MotionEvent.ACTION_DOWN:
				startRepeatDelete();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_CANCEL:
				stopRepeatDelete();
				break;
			case MotionEvent.ACTION_UP:
				stopRepeatDelete();
				break;
			}
			// Returns false so the button's click still runs. The first backspace comes from
			// onClick and the repeats come from the handler.
			return false;
		}
	};
	
}
