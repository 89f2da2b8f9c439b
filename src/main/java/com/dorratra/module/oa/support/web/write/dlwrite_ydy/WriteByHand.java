/*
 * Provides a finger-drawing screen whose picture is saved as a JPEG, uploaded to the server
 * together with a generated guid, and handed back to the caller. onCreate fills the shared
 * activity fields (scaled background, transparent stroke layer, composite bitmap, paint, button
 * listeners) that the inner MyView reads, so it must run before initTheWriteLayout builds the
 * view. Each finished stroke is drawn onto the stroke layer and then merged with the background
 * into pBitmap, which is the only bitmap savePicture writes. The options menu changes pen colour,
 * width and eraser mode, and asks about saving before clearing or exiting an unsaved drawing.
 */
package com.dorratra.module.oa.support.web.write.dlwrite_ydy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.support.web.util.FormFile;
import com.dorratra.module.oa.support.web.util.SocketHttpRequester;
import com.dorratra.module.oa.web.activity.DLWebActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WriteByHand extends GraphicsActivity implements ColorPickerDialog.OnColorChangedListener{
	private static final int FCOLOR_MENU_ID = Menu.FIRST+0;
	private static final int BCOLOR_MENU_ID = Menu.FIRST+1;
	private static final int ERASE_MENU_ID = Menu.FIRST + 2;
	private static final int PWIDTH_MENU_ID = Menu.FIRST + 3;
	private static final int EXIT_MENU_ID = Menu.FIRST + 4;
	private static final int SAVE_MENU_ID = Menu.FIRST + 5;
	private static final int ABOUT_MENU_ID = Menu.FIRST + 6;
	private static final int NEW_MENU_ID = Menu.FIRST + 7;
	/**
	 * Background choices; the dialog shows them by position, and currentBg stores that position
	 * plus one.
	 */
	private static final CharSequence[] ITEM = {"春意","冬雪","秋叶","梦幻","温馨","可爱","奔放"};
	
	/**
	 * Scaled background picture, painted first and never drawn on by strokes.
	 */
	private Bitmap mBitmap;
	/**
	 * Transparent layer that holds only committed strokes, drawn through mCanvas, so clearing it
	 * never touches the background.
	 */
	private Bitmap strokeBitmap;
	private Canvas mCanvas;
	private int mPainWidth;
	private Paint mPaint;
	/**
	 * Composite of background and strokes, rebuilt after every stroke; this is the image that gets
	 * saved.
	 */
	private Bitmap pBitmap;
	private Canvas pCanvas;
	/**
	 * Any touch resets this to false, so EXIT and NEW prompt to save whenever something has been
	 * drawn since the last save.
	 */
	private boolean isSaved;
	private int currentBg;
	private File currentPhotoFile;
	private int writeViewWidth;
	private int writeViewheight;
	private String pictureWorkIdString; 
	private View.OnClickListener saveOnClickListener;   //定义保存和取消按钮的回调函数
	private View.OnClickListener cancleOnClickListener;
	private LinearLayout allLinearLayout;   //表示整个画图区域
	private LinearLayout.LayoutParams myLayoutParams;
	private LinearLayout.LayoutParams buttonLinearLayoutParams; //表示控件的宽度
	private ViewGroup.LayoutParams buttonLayoutParams;
	private Toast saveToast;
	private String savePictureUrl;   //跟服务端通信中涉及的参数信息
	/**
	 * Form fields sent with the upload: sessionid and workid come from onCreate, and guid is
	 * replaced on each save.
	 */
	private final Map<String, String> savePictureParams = new HashMap<String,String>();
	
	/**
	 * Records touches as a Path and shows it live, then commits it to the shared stroke and
	 * composite bitmaps when the finger lifts.
	 */
	public class MyView extends View {
		

        private static final float MINP = 0.25f;
        private static final float MAXP = 0.75f;
        /**
         * Minimum movement in pixels on either axis before a new path segment is added.
         */
        private static final float TOUCH_TOLERANCE = 4;
        private float mX, mY;
        private Path mPath;
        private Paint   mBitmapPaint;

        public MyView(Context c) {
        	super(c);
            mPath = new Path();
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        }
        
        @Override
        public void setLayoutParams(ViewGroup.LayoutParams myparams){
        	super.setLayoutParams(myparams);
        }
        
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            
        }

        @Override
        protected void onDraw(Canvas canvas) {
           
            
            // Draw order is background, then committed strokes, then the stroke still in progress,
            // so the live stroke always appears on top.
            canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);
            canvas.drawBitmap(strokeBitmap, 0, 0, mBitmapPaint);
            canvas.drawPath(mPath, mPaint);
        }

        private void touch_start(float x, float y) {
            mPath.reset();
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }

        /**
         * Skips small moves: with mX=10, x=13 gives dx=3 and is ignored, while x=14 gives dx=4 and
         * adds a curve that ends at the midpoint 12. The last point becomes the control point,
         * which smooths the line.
         */
        private void touch_move(float x, float y) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
                mX = x;
                mY = y;

            }
        }

        /**
         * Completes the path, draws it onto the stroke layer, and rebuilds the composite; without
         * the pCanvas steps a save would miss the latest stroke.
         */
        private void touch_up() {
            mPath.lineTo(mX, mY);
            
            // In eraser mode mPaint uses CLEAR, so this makes stroke pixels transparent and lets
            // the background show through.
            mCanvas.drawPath(mPath, mPaint);

            pCanvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint); //对应pBitmap，用于保存图片时使用
            pCanvas.drawBitmap(strokeBitmap, 0, 0, mBitmapPaint);
            pCanvas.save(Canvas.ALL_SAVE_FLAG);
            pCanvas.restore();
            // The path is cleared because the stroke now lives in strokeBitmap; leaving it would
            // draw it twice.
            mPath.reset();
        }
		
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            isSaved = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    invalidate();
                    break;
            }
            return true;
        }
	
	}
    /**
     * The intent must carry extras, because myBundle is used without a null check. The upload
     * fields are only filled when WorkId is present.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The heights add up: a 220 drawing view plus a 50 button row gives the 270 layout. Each
        // button is 250 wide, so two of them fill the 500 width.
        myLayoutParams = new LinearLayout.LayoutParams(500,270);
        
        buttonLinearLayoutParams = new LinearLayout.LayoutParams(500,50);
        buttonLayoutParams = new ViewGroup.LayoutParams(250,50);
        writeViewWidth = 500;          //表示画图区域的宽度，高度
        writeViewheight = 220;
        
        Bundle myBundle = this.getIntent().getExtras();    //获得传递进来的数据   
    	savePictureUrl = CommUtil.getServerUrl("/Document/uploadImageAsMemo.aspx");
    	if(myBundle.containsKey("WorkId")){
    		pictureWorkIdString = myBundle.getString("WorkId");
    		savePictureParams.put("sessionid", CommUtil.getSessionKey());
    		savePictureParams.put("workid", pictureWorkIdString);
    	}
        
        Bitmap templeBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.support_write_by_hand_bg);  
        int width = templeBitmap.getWidth();
        int height = templeBitmap.getHeight();
        int dstWidth = writeViewWidth;
        int dstHeight = writeViewheight;
        Matrix matrix=new Matrix();
        // The background is stretched to exactly 500x220. For example, a 1000x440 source gives
        // sx=sy=0.5, and a 250x220 source gives sx=2, sy=1.
        float sx = (float)dstWidth/(float)width;
        float sy = (float)dstHeight/(float)height;
        matrix.postScale(sx,sy);
        mBitmap = Bitmap.createBitmap(templeBitmap,0,0,width,height,matrix,true);
        
        mPainWidth = 2;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mPainWidth);
        // pBitmap and strokeBitmap share the view size, so both can be drawn at 0,0 without
        // scaling.
        pBitmap = Bitmap.createBitmap(writeViewWidth,writeViewheight,Bitmap.Config.ARGB_8888);
        pCanvas = new Canvas(pBitmap);
        // Background option 5 is marked as current, which preselects list position 4 in the
        // background dialog.
        currentBg = 5;
        strokeBitmap = Bitmap.createBitmap(writeViewWidth,writeViewheight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(strokeBitmap);
        isSaved=false;
        saveOnClickListener = new View.OnClickListener(){   //保存按钮的回调函数
   		 public void onClick(View w){
   			 // Upload failures arrive here as exceptions and are only logged, so the activity
   			 // stays open with the drawing intact.
   			 try {
					savePicture();
				} catch (Exception e) {
					e.printStackTrace();
				}
   		 }
     };
     
     cancleOnClickListener = new View.OnClickListener(){  //取消按钮的回调函数
  		 public void onClick(View w){
  			 
  			 finish();
  		 }
    };
    
   allLinearLayout = initTheWriteLayout();
  	setContentView(allLinearLayout);
  	
    }
    
    
    /**
     * Builds a new tree each time it is called: a new MyView of 500x220 above a row holding the
     * save and cancel buttons. It reads the bitmaps and listeners created in onCreate.
     */
    public LinearLayout initTheWriteLayout(){
    	LinearLayout mainLinearLayout = new LinearLayout(this);
    	LinearLayout buttonGroupLinearLayout = new LinearLayout(this);
    	MyView mView = new MyView(this);
    	
    	mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
    	mainLinearLayout.setLayoutParams(myLayoutParams);
    	Button saveButton=new Button(this);
    	saveButton.setText("保存");
    	saveButton.setOnClickListener(saveOnClickListener);
    	
    	Button cancleButton=new Button(this);
   		cancleButton.setText("取消");
   		cancleButton.setOnClickListener(cancleOnClickListener);
   		
   		buttonGroupLinearLayout.setGravity(7);
   		buttonGroupLinearLayout.addView(saveButton, buttonLayoutParams);
   		buttonGroupLinearLayout.addView(cancleButton, buttonLayoutParams);
   		mainLinearLayout.addView(mView, new ViewGroup.LayoutParams(writeViewWidth,writeViewheight));
   		mainLinearLayout.setBackgroundColor(R.drawable.support_green);
   		mainLinearLayout.addView(buttonGroupLinearLayout,buttonLinearLayoutParams);
   		return mainLinearLayout;
    }
    
    /**
     * Writes pBitmap as a JPEG named IMG plus a 14-digit yyyyMMddHHmmss timestamp, shows a waiting
     * toast, then posts the file with the form fields. On success it returns the guid to the
     * caller with result code 1.
     */
    public void savePicture() throws Exception{
    	
	 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	 String date = sdf.format(new Date(com.dorratra.androidfwk.System.currentTimeMillis()));
	 FileOutputStream out=null;
	 try {
			 String fileName = new String("/sdcard/DLImage/");
			 File imageFileDirectiory = new File(fileName);
			 if(!imageFileDirectiory.exists()){
				 // mkdir creates only the last folder, so the parent path must already exist.
				 imageFileDirectiory.mkdir();
			 }
			 
			     fileName = fileName+"IMG"+date+".jpg";
				File file = new File(fileName);
				 if(!file.exists()){
				      try {
				    	  file.createNewFile();
				    	  // currentPhotoFile is set only when a new file is created here, and it
				    	  // is the file the upload below sends.
				    	  currentPhotoFile = file;
				      } catch (IOException e) {
						e.printStackTrace();
					}
				 }
				out=new FileOutputStream(file);
				// Quality 100 means the least JPEG compression.
				pBitmap.compress(Bitmap.CompressFormat.JPEG,100,out);
			
				
	} catch (FileNotFoundException e) {
		 e.printStackTrace();
		} finally {
			if(out!=null){
				  try {
					out.flush();
					out.close();
				} catch (IOException e) {
				  e.printStackTrace();
				 }
				}
		}
	 
	 saveToast=Toast.makeText(getApplicationContext(), "正在保存图片,请稍等......", Toast.LENGTH_LONG);
	 saveToast.setGravity(Gravity.CENTER, 0, 0);
	 saveToast.show();
	 
	 // A fresh random guid per save is both sent as a form field and returned in the result
	 // bundle, so the caller can identify this upload.
	 UUID myBoundary = UUID.randomUUID();
	 savePictureParams.put("guid", myBoundary.toString());
	 // A return of -1 counts as a failed upload, which throws. The result, the temporary file's
	 // deletion and the finish happen only on success.
	 if(SocketHttpRequester.post(savePictureUrl,savePictureParams,new FormFile(currentPhotoFile.getName(),currentPhotoFile, "writepicture",null)) != -1) {
			Intent intent = new Intent(this,DLWebActivity.class); 
	  		Bundle bundle = new Bundle();
	  		bundle.putString("guid", myBoundary.toString());
	  		intent.putExtras(bundle);
	  		this.setResult(1,intent);
	  		saveToast.cancel();
	  		currentPhotoFile.delete();   //在向服务端传过数据之后，移除临时文件
	  		finish();
		}
		else {//校验结果
			 com.dorratra.androidfwk.System.out.print("save error");
			 throw new Exception("save error");
		}
	 
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, NEW_MENU_ID, 0, R.string.strNew).setIcon(android.R.drawable.ic_input_add);
        menu.add(0, FCOLOR_MENU_ID, 0, R.string.fStrColor).setIcon(android.R.drawable.ic_menu_day);
        menu.add(0, PWIDTH_MENU_ID, 0, R.string.strWidth).setIcon(android.R.drawable.ic_menu_crop);
        menu.add(0, ERASE_MENU_ID, 0, R.string.strErase);
        menu.add(0, ABOUT_MENU_ID, 0, R.string.strAbout);
        menu.add(0, EXIT_MENU_ID, 0, R.string.strExit).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean returnValue;
    	// Each menu selection first returns the paint to normal drawing, so choosing any item
    	// leaves eraser mode unless that item is ERASE.
    	mPaint.setXfermode(null);
        mPaint.setAlpha(0xFF);
        
        switch (item.getItemId()) {
        //设置画笔颜色
            case FCOLOR_MENU_ID:
                new ColorPickerDialog(this, this, mPaint.getColor()).show();
                returnValue = true;
                break;
        //改变背景
            case BCOLOR_MENU_ID:    
            	         
            	new AlertDialog.Builder(this)
            	.setTitle("背景设置")
            	.setSingleChoiceItems(ITEM, currentBg-1,new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {

	                     currentBg = which + 1;
	                     dialog.dismiss();
	                     // Passing false rebuilds the layout but keeps the existing strokes.
	                     newView(false);
	                   }
            	 })
	        	.create()
	        	.show();
	        	
            	returnValue = true;
                break;
            case ERASE_MENU_ID:
            	// CLEAR makes the paint erase pixels in the stroke layer instead of adding colour.
            	mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); 
            	mPainWidth =30;
            	returnValue = true;
                break;
            case PWIDTH_MENU_ID:
            	
            	LayoutInflater mInflater = LayoutInflater.from(this);
                View mView = mInflater.inflate(R.layout.support_penwidth,null);
            	new AlertDialog.Builder(this)
            	.setTitle("画笔宽度设置")
            	.setView(mView)
            	.setPositiveButton("确定",new DialogInterface.OnClickListener() {
   					
   					// The typed width is trimmed and clamped to 1..100. For example, "0" or "-5"
   					// gives 1, "150" gives 100, "7" gives 7, and empty or non-numeric text gives
   					// 1.
   					public void onClick(DialogInterface dialog, int which) {
   						// The field is looked up in the inflated dialog view, not in the
   						// activity's own layout.
   						EditText mEditTextPen = (EditText)mView.findViewById(R.id.mEditTextPen);	
       					
   						String value = mEditTextPen.getText().toString();	
   						value = value.trim();
   						if(value.length()!=0&&isInteger(value)){
   							int intValue = Integer.parseInt(value);
   							if(intValue<1)
           						mPainWidth = 1;
           					else if(intValue>100)
           						mPainWidth = 100;
           					else
           						mPainWidth = intValue;
   						}
           				else
       						
       						mPainWidth = 1;
           					mPaint.setStrokeWidth(mPainWidth);
    					
    					return;
    					}
    				})
            	.create()
            	.show();
            	returnValue = true;
                break;
            case EXIT_MENU_ID:
            	   // With unsaved changes the user is asked first; passing true makes the dialog
            	   // finish the activity afterwards.
            	   if (isSaved==false)
            	       isSavedDialog(true,this);
            	   else
            		   finish();
            	
            	returnValue = true;
                break;
            case SAVE_MENU_ID:

            	try {
					savePicture();
				} catch (Exception e) {
					e.printStackTrace();
				}
            	isSaved=true;
            	returnValue = true;
                break;
            case ABOUT_MENU_ID:
            	
            	LayoutInflater aboutInflater = LayoutInflater.from(this);
                View aboutView = aboutInflater.inflate(R.layout.support_about,null);
                new AlertDialog.Builder(this)
                .setTitle(R.string.strAbout)
                .setView(aboutView)
                .create().show();
                returnValue = true;
                break;
            case NEW_MENU_ID:   
            	// Passing false makes the dialog clear the drawing instead of exiting after the
            	// user answers.
            	if (isSaved==false)
        	       isSavedDialog(false,this);
                else
                 newView(true);
            	returnValue = true;
                break;
            default:
            	returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }
    
    @Override 
    protected void onActivityResult(int requestCode,int resultCode, Intent result) 
    { 
      super.onActivityResult(requestCode, resultCode, result); 
      // Reads an int extra painWidth from the returned intent and applies it to the pen right
      // away.
      mPainWidth = result.getExtras().getInt("painWidth");   
      mPaint.setStrokeWidth(mPainWidth);
      
    }
    //询问是否要保存
    public void  isSavedDialog(final boolean isExit, Context ctx){
    	
       new AlertDialog.Builder(this)
       .setTitle("提示")
       .setMessage("要保存当前草稿吗？")
       .setPositiveButton("保存", new DialogInterface.OnClickListener() {
			
 				public void onClick(DialogInterface dialog, int which) {
 					try {
			 			  savePicture();
			 		  } catch (Exception e) {
			 			 e.printStackTrace();
			 			 return; // not saved: the drawing stays
			 		  }
		 			  isSaved=true;
		 			  if(isExit==true)
		 				finish();
		 			  else
		 			      newView(true);
			 		  return;
			 		  }
				})
 		.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
			
       				public void onClick(DialogInterface dialog, int which) {
       					if(isExit==true)
	       					finish();
       					else
       					    newView(true);
        				return;
       				}
       			})
       .create()
       .show();

    	
    }

	/**
	 * Returns true only if the trimmed text parses as a Java int. Text beyond the int range, such
	 * as "99999999999", returns false, so the width dialog falls back to 1.
	 */
	public boolean isInteger(String value){
   		value = value.trim();
   		boolean isInt;
   		
   		try{	
   			Integer.parseInt(value);
   			isInt = true;
   		}catch (NumberFormatException e) {
			isInt = false;
			}
   		return isInt;
   	}

    /**
     * With isClear true, a fresh transparent stroke layer and canvas replace the old ones, so
     * every stroke is dropped. In both cases a new MyView is built and set as the content.
     */
    public void newView(boolean isClear){
    	
           if(isClear == true){
           strokeBitmap = Bitmap.createBitmap(writeViewWidth, writeViewheight, Bitmap.Config.ARGB_8888);
           mCanvas = new Canvas(strokeBitmap);
           }
          
           allLinearLayout = initTheWriteLayout();
           setContentView(allLinearLayout);
           
    }
    
    public void changBackGround(){
    }
    
	

	@Override
	public void colorChanged(int color) {
		mPaint.setColor(color);
	}

	 
	
}
