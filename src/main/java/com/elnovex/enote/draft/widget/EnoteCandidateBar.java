/*
 * Shows handwriting-recognition candidates as one row of buttons in the space between a left and a
 * right arrow button, and pages back and forth through the list with those arrows.
 * setCandidateData keeps the candidate list and the parallel stroke arrays, draws the row from
 * index 0, and can send the first candidate to the listener at once. showCandidateDataView fills
 * the row from a start index until the width runs out. It records mCandidateListEndIndex and
 * mOldCandidateCount, and the arrow listeners use both to pick the next start.
 * setCandidateListener must be called before any commit or tap reaches the listener.
 */
package com.elnovex.enote.draft.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.input.FreeInputView;
import com.elnovex.enote.draft.input.HandInputView;
import com.elnovex.pennable.content.ink.Strokes;

import java.util.ArrayList;
import java.util.List;

/**
 * 候选集的栏
 */
public class EnoteCandidateBar extends RelativeLayout
{
	/**
	 * Extra space in dp added to each candidate's measured text width. It is multiplied by display
	 * density, so at density 2.0 it adds 80 px.
	 */
	private static final int CANDIDATE_CONTENT_REMAIN_WIDTH = 40;
	private HandInputView mInputView;
	private CandidateListener mCandidateListener;
	private LinearLayout mCandidateDataView;	
	/**
	 * A single transparent background shared by every candidate button.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(0);
	/**
	 * After a render this is the index of the first candidate that did not fit, or the candidate
	 * count once the last one is visible, or -1 when there are no candidates. The right arrow
	 * starts its next page here.
	 */
	private int mCandidateListEndIndex = 0;
	/**
	 * Number of buttons drawn by the last render; subtracting it from the end index gives the
	 * current page's first index.
	 */
	private int mOldCandidateCount;
	private List<String> mCandidateList=new ArrayList<String>();
	/**
	 * Stroke arrays indexed like mCandidateList; when null, every button gets null strokes.
	 */
	private Strokes[][] mSgementStrokes=null;
	public EnoteCandidateBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeContext(context);
	}

    /**
     * The list is stored by reference and drawn from index 0. With isCommit true and a non-empty
     * list, the first candidate goes to the listener right away and its length is kept, so that a
     * later tap on any candidate deletes it first.
     */
    public void setCandidateData(HandInputView inputView,List<String> candidateList,boolean isCommit,Strokes[][] sgementStrokes)
    {
    	// Reset first so that a list given without commit leaves nothing for a tap to delete.
    	mAutoSendItem = -1;
    	mAutoSendLength = 0;
    	mCandidateList = candidateList;
    	mSgementStrokes = sgementStrokes;
    	mInputView = inputView;
		if(mCandidateList!=null&&mCandidateList.size()>=1)
		{
			mCandidateListEndIndex  = 0;
		}
		else
		{
			mCandidateListEndIndex =-1;
		}
		showCandidateDataView(mCandidateListEndIndex,false);
		if(isCommit&&mCandidateListEndIndex!=-1)
		{
			// sgementStrokes[0] is read without a null check, so a caller that passes isCommit
			// true must also pass strokes.
			String candidateText = mCandidateList.get(0);
			if(null!=candidateText)
			{
				// commit the candidate to the text view.
				mCandidateListener.selectCandidate(candidateText, sgementStrokes[0]);
				mAutoSendItem = 0;
				mAutoSendLength = candidateText.length();
			}
		}
	}
	public void setCandidateListener(CandidateListener listener)
	{
		mCandidateListener = listener;
	}
	public void cleanCandidate()
	{
		if(mCandidateList!=null && mCandidateList.size()>0)
		{
			mCandidateList.clear();
		}
		// -1 makes showCandidateDataView draw the no-candidate message instead of buttons.
		mCandidateListEndIndex = -1;
		showCandidateDataView(mCandidateListEndIndex,false);
	}	
	private void initializeContext(Context context)
	{	
		LayoutInflater mLayoutInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mLayoutInflater.inflate(R.layout.enote_candidate_bar, null,false);
		addView(v);
		//左右按钮
		ImageButton leftButton = (ImageButton)v.findViewById(  R.id.candbar_btnleft);
		if(leftButton!=null)
		{
			leftButton.setOnClickListener(mLeftButtonClick);
		}
		ImageButton rightButton = (ImageButton)v.findViewById(R.id.candbar_btnright);
		if(rightButton!=null)
		{
			rightButton.setOnClickListener(mRightButtonClick);
		}		
		mCandidateDataView = (LinearLayout)v.findViewById(R.id.candbar_text);		
		// Runs on the empty list at construction, so the bar starts out showing the no-candidate
		// message.
		cleanCandidate();
	}

	
	private int getCandidateCount()
	{
		return mCandidateList == null ? 0:mCandidateList.size();
	}
	
	/**
	 * Rebuilds the whole row, starting at listIndex. The empty case is decided by the field
	 * mCandidateListEndIndex, not by listIndex, so callers set the field to -1 first to get the
	 * message.
	 */
	private  void showCandidateDataView(int listIndex,boolean isLeftButton)
	{		
		Context context = getContext();	
		//检查布局
		if(mCandidateDataView.getChildCount()>0)
		{
			mCandidateDataView.removeAllViews();
		}
		// These params, 60 px high, apply only to the message view and the separators; buttons
		// carry their own params.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,60);					
		if(mCandidateListEndIndex==-1)
		{//显示没有候选字
			TextView msgView= new TextView(context);
			msgView.setText(R.string.ime_nocandidate);
			msgView.setTextColor(Color.BLACK);
			msgView.setTextSize(TEXT_SIZE);
			msgView.setGravity(Gravity.CENTER_VERTICAL);
			params.gravity = Gravity.CENTER_VERTICAL;
			mCandidateDataView.addView(msgView, params);
			return;
		}
		final int candidateCount = mCandidateList.size();
		final Paint paint = new Paint();
		// TEXT_SIZE is scaled by density so that measureText returns pixels comparable with the
		// content width.
		paint.setTextSize(TEXT_SIZE * getResources().getDisplayMetrics().density);
		final int contentWidth = getContentWidth();
		mOldCandidateCount = 0;
		int candidateDataLen =0;
		// Each candidate takes its text width plus the gap plus 1 px for a separator. With density
		// 1, a content width of 400 and texts measuring 100 and 300, the first takes 141 and the
		// second brings the total to 482. The loop then stops with the end index at listIndex+1
		// and one button shown.
		for (int i = listIndex; i < candidateCount; i++)
		{
			int w;
			String str = mCandidateList.get(i);
			int candidateWidth = (int)paint.measureText(str); 
			w = (int) (candidateWidth + (CANDIDATE_CONTENT_REMAIN_WIDTH )*getResources().getDisplayMetrics().density );
			Strokes[] strokes = null;
			if(null!=mSgementStrokes)
			{
				strokes = mSgementStrokes[i];
			}				
			candidateDataLen +=w+1;
			if(candidateDataLen>contentWidth)
			{
				// When even the first candidate of the page does not fit and the input view is a
				// FreeInputView, that view's candidate window is dismissed. In that case no button
				// is drawn and the end index stays at listIndex.
				if(i==listIndex&&mInputView instanceof FreeInputView)
				{
					FreeInputView inputView = (FreeInputView)mInputView;
					inputView.getCandidateWindow().dismiss();
				}
				mCandidateListEndIndex = i;
				break;  
			}
			CandidateButton buttonContent = getButton(str, strokes, context, w);
			//分割线
			ImageView split_image = getImageView(context);
			//判断是否最后一个候选字
			if (i == candidateCount - 1)
			{
				// Reached only when the last candidate fits, which tells the right arrow there is
				// no further page.
				mCandidateListEndIndex = candidateCount;
			}
			++mOldCandidateCount;
			// Separators go only between buttons, never before the first one.
			if(i>listIndex)
			{
				mCandidateDataView.addView( split_image, params);
			}			
			mCandidateDataView.addView(buttonContent);
		}
	}

	
	

	/**
	 * Bar width minus both arrow widths. Before layout all three are 0, so the dimension resource
	 * stands in.
	 */
	private int getContentWidth()
	{
		final int contentWidth = getWidth() - findViewById(R.id.candbar_btnleft).getWidth() - findViewById(R.id.candbar_btnright).getWidth();
		return contentWidth == 0 ? getContext().getResources().getDimensionPixelSize(R.dimen.input_candidate_content_width)
				: contentWidth;
	}

	
	private CandidateButton getButton(String candidate,Strokes[] segmentStroke,Context context,int buttonWidth)
	{
		CandidateButton buttonContent =new CandidateButton(context);
		//文本
		buttonContent.setText(candidate);
		buttonContent.setStrokes(segmentStroke);
		buttonContent.setTextColor(Color.WHITE);
		buttonContent.setWidth(buttonWidth);
		buttonContent.setTextSize(TEXT_SIZE);
		//背景全透明
		buttonContent.setBackgroundDrawable(TRANSPARENT_DRAWABLE);
		buttonContent.setOnClickListener(mButtonOnClick);	
		buttonContent.setSingleLine(true);
		buttonContent.setPadding(0, 0, 0, 0);		
		final LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);		
		buttonContent.setLayoutParams(paramsButton);
		return buttonContent;
	}
	
	
	/**
	 * At a density of exactly 2.0 the separator image is replaced by a solid black drawable.
	 */
	private ImageView getImageView(Context context)
	{
		ImageView split_image = new ImageView(context);	
		split_image.setImageResource(R.drawable.split_line);
		// 屏幕密度为2.0时替换分割线图片
		if(getResources().getDisplayMetrics().density == 2.0f)
		{
			split_image.setImageDrawable(new ColorDrawable(Color.BLACK));
		}
		return split_image;
	}
	
	/**
	 * Walks backward from mCandIndex-1 and sums widths as the forward render does, but measures
	 * text at TEXT_SIZE without density. It returns the first index of the run that fits. It
	 * returns 0 when all earlier candidates fit, or when mCandIndex is 0 or below.
	 */
	private int getBackIndex(int mCandIndex)
	{
		final Paint paint = new Paint();
		paint.setTextSize(TEXT_SIZE);
		int start_item = 0;
		int realcandlen =0;
		final int contentWidth = getContentWidth();
		//向前累计候选字宽度
		for(int i=mCandIndex-1;i>=0;i--)
		{
			String str = mCandidateList.get(i);
			int candidateWidth = (int)paint.measureText(str);
			// 占的宽度 + 每个候选字的前后间隙
			int w = (int) (candidateWidth + (CANDIDATE_CONTENT_REMAIN_WIDTH) * getResources().getDisplayMetrics().density);
			realcandlen += w+1;
			if(realcandlen > contentWidth) 
			{
				start_item = i+1;
				break;
			}//找到需要的候选字的 起始下标
		}
		return start_item;
	}
	/**
	 * 点击候选文字，上屏
	 */
	private View.OnClickListener mButtonOnClick = new View.OnClickListener()
	{
		// Ignored while the input view is still recognizing. If the first candidate was
		// auto-committed, mAutoSendLength characters are deleted through the listener before the
		// tapped text is sent. The bar is then reset to the empty message.
		public void onClick(View v)
		{
			if(v instanceof CandidateButton)
			{
				CandidateButton button = (CandidateButton)v;
				// commit the candidate to the text view.
				if(!mInputView.isRecognizing())
				{
					String str = button.getText().toString();
					if(mAutoSendItem == 0)
					{
						mAutoSendItem = -1;
						mCandidateListener.deleteCandidate(mAutoSendLength);
						mAutoSendLength = 0;
					}	
					mCandidateListener.selectCandidate(str, button.getStrokes());
					//候选字选择完之后之后，清空候选
					setCandidateData(mInputView, null, false,null);
				}
			}		
		}
	};
	private View.OnClickListener mLeftButtonClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Current page start is the end index minus the number shown; an end of 7 with 4 shown
			// gives 3, and getBackIndex(3) finds where the previous page begins.
			int startIndex = mCandidateListEndIndex -mOldCandidateCount;
			int backIndex = getBackIndex(startIndex);
			if((mCandidateListEndIndex >= 0) && backIndex > -1)
			{
				showCandidateDataView(backIndex ,true);
			}
		}
	};
	private View.OnClickListener mRightButtonClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// On the last page the end index equals the count, so nothing happens. With an empty
			// list (-1 against 0) the message is simply redrawn.
			if(mCandidateListEndIndex >= -1 && 
				mCandidateListEndIndex != getCandidateCount())
			{
				showCandidateDataView(mCandidateListEndIndex ,false);
			}
		}
	};
	
	/**
	 * selectCandidate receives the text with its strokes, which may be null; deleteCandidate
	 * receives a number of characters to remove.
	 */
	public interface CandidateListener
	{
		public void selectCandidate(String candidate,Strokes[] segmentStroke);
		public void deleteCandidate(int length);
	}		
	/**
	 * Given to TextView.setTextSize, so it is in scaled pixels, not raw pixels.
	 */
	private static final int TEXT_SIZE=18;
	/**
	 * 0 while the first candidate of the current list has been auto-committed, and -1 otherwise.
	 */
	private int mAutoSendItem = -1;
	private int mAutoSendLength = 0;
	/**
	 * A button that keeps its candidate's stroke segments, so that a tap can pass them along with
	 * the text.
	 */
	static class CandidateButton extends Button
	{

		public CandidateButton(Context context)
		{
			super(context);
		}
		
		public void setStrokes(Strokes[] strokes)
		{
			mStrokes = strokes;
		}
		
		public Strokes[] getStrokes()
		{
			return mStrokes;
		}
		private Strokes [] mStrokes;
	}
	
}
