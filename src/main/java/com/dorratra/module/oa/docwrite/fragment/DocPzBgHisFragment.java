/*
 * Shows a paged set of annotation pages, fetched over HTTP for one work id and serial number, in a
 * pen-enabled view pager, and applies menu actions to whichever page is current. onCreateView
 * inflates the layout, and initView reads the fragment arguments, wires the buttons, builds the
 * pager and then starts loadData. The loadData callback fills mListData and hands it to the
 * adapter. Menu clicks arrive in onItemClick as label strings and are matched against the same
 * strings DocPzBgHisLeftMenuFragment declares; most actions go through mAdapter.getCurrentView().
 * The page-count text shown on page change reads mListData, which only holds values once the
 * request has answered.
 */
package com.dorratra.module.oa.docwrite.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.OABaseSlidingFragmentActivity;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.DLBitmapUtil;
import com.dorratra.module.oa.docwrite.adapter.DocPzBgHisPagerAdapter;
import com.dorratra.module.oa.docwrite.view.DLTouchPennableViewPager;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.DocPzBgHisList;
import com.dorratra.module.oa.utils.DLKJInputTools;
import com.elnovex.eink.api.DataUtils;
import com.elnovex.eink.api.StrokeRecognizer;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.epen.Strokes;
import com.elnovex.penpanel.PenPanel;
import com.elnovex.widget.DLPennableLayoutUtils;
import com.elnovex.widget.PenPickerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocPzBgHisFragment extends OABaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener{

	/**
	 * Mode flags pushed into the current page view by the toggle methods; toggling eraser clears
	 * the selection flag and toggling selection clears the eraser flag.
	 */
	boolean mIsSideKeyMode;
	boolean mIsEraserMode;
	boolean mIsSelectionMode;
	private DLTouchPennableViewPager mViewPager;//领导批示界面
	private DocPzBgHisPagerAdapter mAdapter;//适配器

	/**
	 * Reused scale matrix that transform() overwrites on each call; mCurrentTransform picks the
	 * scale and cycles through 0, 1 and 2.
	 */
	private final Matrix mTransform = new Matrix();
	private int mCurrentTransform = 0;

	/**
	 * Fragment arguments, replaced by an empty Bundle when none were given.
	 */
	Bundle mArgs;
	
	
	private Button btn_back;//返回按钮
	private Button btn_menu;//菜单按钮
	private Button btn_save;
	private TextView txt_title;//标题
	/**
	 * Name of the PNG file written into the activity cache directory when the save button is
	 * handled.
	 */
	private String mFilename;
	/**
	 * When true, saving also writes the page's ink data to a fixed sdcard path, provided the data
	 * was modified.
	 */
	private boolean mAutoSave;
	/**
	 * mSerialNo and mWorkId are the keys sent by loadData; mWorkId must also parse as an int for
	 * the adapter.
	 */
	String mSerialNo;
	private String mWorkId;
	
	
	
	/**
	 * Message code used by replay, with one message per node to re-add.
	 */
	private static final int SHOW_NODE = 10000;
	/**
	 * Created without a looper argument, so it binds to the thread constructing the fragment and
	 * adds nodes to the view on that thread.
	 */
	private final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_NODE:
				// msg.obj is one node object that replay took from getData().
				mAdapter.getCurrentView().add(msg.obj);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.doc_pz_bg_his, container, false);
		initView(v);
		return v;
	}

	private void initView(View v) {
		
		mArgs = getArguments();
		if (mArgs == null) {
			mArgs = new Bundle();
		}
		// Missing string keys come back as null; AutoSave defaults to false.
		mFilename = getArgumentsNonNull().getString("FileName");
		mAutoSave = getArgumentsNonNull().getBoolean("AutoSave", false);
		mWorkId = getArgumentsNonNull().getString("WorkId");
		mSerialNo = getArgumentsNonNull().getString("serialNo");
		
		btn_menu=(Button) v.findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(this);
		
		btn_back=(Button) v.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		txt_title=(TextView) v.findViewById(R.id.txt_title);
		
		// Built before the pager; recognize() clears and reuses this single instance.
		mRecognizer = new StrokeRecognizer(getActivity().getApplicationContext());
		initViewPager(v);

		// Must run after initViewPager, because loadData sets the pager's item and its callback
		// feeds mAdapter.
		loadData();
	}
	
	private void initViewPager(View v) {
		mViewPager = (DLTouchPennableViewPager) v.findViewById(R.id.viewpager);

		mAdapter = new DocPzBgHisPagerAdapter(v.getContext());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg0) {
				//去除Toast同时只多一个
				if(mToast !=null){
					mToast.cancel();
				} 
				
				// Total comes from the list received in loadData; selecting index 2 of 5 pages
				// shows 第3页 / 共5页.
				int total_page=mListData.size();
				// On these device types the count goes into the title; on others it is shown as a
				// short toast.
				if(DLKJPropertiesUtils.isEBenz(context) || DLKJPropertiesUtils.isHuaweiPad(context)){	
					String temp_str=String.format("%s (第%d页 / 共%d页)", getResources().getString(R.string.doc_write_2),arg0+1,total_page);
					txt_title.setText(temp_str);
					
				}else{
					mToast = Toast.makeText(getActivity(), String.format("第%d页 / 共%d页", arg0 + 1,total_page),
							Toast.LENGTH_SHORT);
					mToast.show();
				}
			};

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			};

			public void onPageScrollStateChanged(int arg0) {
			};
		});

	}
	
	/**
	 * Decodes an asset background and a Base64-encoded asset scrawl, writes the scrawl as a PNG on
	 * sdcard, inserts it on the current page at 444,364, and removes the first image node whose
	 * bitmap is the same object as the decoded background.
	 */
	void someDebugJob(){
		InputStream is=openAssets("sxpz_bg1.jpg");
		Bitmap bg_bitmap =	BitmapFactory.decodeStream(is);
		
		InputStream is2=openAssets("sxpz_scrawl1");
		Base64InputStream base64_is=new Base64InputStream(is2, Base64.DEFAULT);
		Bitmap scrawl_bitmap =	BitmapFactory.decodeStream(base64_is);				
		try {
			FileOutputStream fosoutputurl = new FileOutputStream(  
					"/sdcard/sxpz_scrawl1.png" );  
			scrawl_bitmap.compress(Bitmap.CompressFormat.PNG, 100,  
					fosoutputurl);  
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}  
					
		
		
		
		// Node list is taken before the insert, so the newly inserted scrawl is never among the
		// nodes scanned.
		Object[] all_nodes=mAdapter.getCurrentView().getData();
		int n=all_nodes.length;
		DLPennableLayoutUtils.insertImage(mAdapter.getCurrentView(), 444,364, scrawl_bitmap, false);
		mAdapter.getCurrentView().clearSelection();
		outter:for(int i=0;i<n;i++){
			if(all_nodes[i] instanceof ImageNode){
				ImageNode image_node=(ImageNode) all_nodes[i];
				Bitmap node_bitmap=image_node.getBitmap();
				if(node_bitmap == bg_bitmap){					
					DLPennableLayoutUtils.removeGraphicNode(mAdapter.getCurrentView(), image_node, false);				
					break outter;
				}
			}
		}
		
		
		
		
	}
	
	
	/**
	 * Page entries from the last successful response; onPageSelected also reads this list for the
	 * total.
	 */
	List<DocPzBgHisList.Data> mListData;
	
	/**
	 * 加载领导批示数据
	 */
	private void loadData() {
		// 加载批示底图
		mViewPager.setCurrentItem(0);
		
        // Asks for the history list of this work id and serial number along with the session key;
        // enqueue runs the call asynchronously and answers through the callback.
        Call<DocPzBgHisList> call=HttpUtil.getRequestService(true).docwriteGetDocPzBgHisList(mWorkId, mSerialNo, CommUtil.getSessionKey(true));
        
        call.enqueue(new Callback<DocPzBgHisList>() {
            @Override
            public void onResponse(final Call<DocPzBgHisList> call,
                    final Response<DocPzBgHisList> response) {
                // Drops the response once the fragment has no activity, since the title and
                // resources need one.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                	mListData=response.body().getDataList();                                                             
                    // A non-numeric mWorkId throws NumberFormatException here.
                    mAdapter.loadData(Integer.parseInt(mWorkId), mSerialNo, mListData);
                    int total_page=mListData.size();
                    if(DLKJPropertiesUtils.isEBenz(context) || DLKJPropertiesUtils.isHuaweiPad(context)){
                    	// Title starts at page 1 because loadData already set the pager to item 0.
                    	String temp_str=String.format("%s (第1页 / 共%d页)", getResources().getString(R.string.doc_write_2),total_page);
    					txt_title.setText(temp_str);
                    }
                }
            }

            // On failure nothing changes: the adapter gets no data and the title stays as it was.
            @Override
            public void onFailure(final Call<DocPzBgHisList> call, final Throwable t) {

            }
        });
		

	}
	
	/**
	 * Returns null, after printing the stack trace, when the asset cannot be opened.
	 */
	InputStream openAssets(String filename) {
		InputStream is = null;
		try {
			AssetManager am = this.getActivity().getResources().getAssets();
			is = am.open(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * Snapshots the current page's nodes, clears the page, then re-adds them at one-second steps:
	 * the first node after 1000 ms, the third after 3000 ms.
	 */
	private void replay() {
		Object[] data = mAdapter.getCurrentView().getData();
		mAdapter.getCurrentView().clear();
		int delay = 1000;
		for (Object node : data) {
			myHandler.sendMessageDelayed(
					Message.obtain(myHandler, SHOW_NODE, node), delay);
			delay += 1000;
		}
	}

	private StrokeRecognizer mRecognizer;

	/**
	 * Resets the recognizer, feeds it only the nodes for which DataUtils.getStrokes returns
	 * non-null, then submits them all at once.
	 */
	private void recognize() {
		Object[] data = mAdapter.getCurrentView().getData();
		mRecognizer.clear();
		for (Object node : data) {
			Strokes strokes = DataUtils.getStrokes(node);
			if (strokes != null) {
				mRecognizer.addStroke(strokes);
			}
		}
		mRecognizer.submit();
	}

	private void toggleSideKey() {
		mIsSideKeyMode = !mIsSideKeyMode;
		mAdapter.getCurrentView().setSideKeyEnable(mIsSideKeyMode);
	}

	private void toggleEraserMode() {
		mIsEraserMode = !mIsEraserMode;
		mIsSelectionMode = false;
		mAdapter.getCurrentView().setEraserMode(mIsEraserMode);
	}

	private void toggleSelectionMode() {
		mIsSelectionMode = !mIsSelectionMode;
		mIsEraserMode = false;
		mAdapter.getCurrentView().setSelectionMode(mIsSelectionMode);
	}

	/**
	 * Cycles the zoom 1x, 2x, 0.5x and back; starting from 0, the first call moves to 1 and sets
	 * 2x.
	 */
	private void transform() {
		mCurrentTransform++;
		mCurrentTransform %= 3;
		if (mCurrentTransform == 0) {
			mTransform.setScale(1, 1);
		} else if (mCurrentTransform == 1) {
			mTransform.setScale(2, 2);
		} else if (mCurrentTransform == 2) {
			mTransform.setScale(0.5f, 0.5f);
		}
		mAdapter.getCurrentView().setTransform(mTransform);
	}

	/**
	 * Computes the current page's content bounds, logs them, and exports that rectangle with size
	 * arguments 100 and 200.
	 */
	private void exportBitmap() {
		Rect bounds = mAdapter.getCurrentView().computeBounds(new Rect());
		Log.d("ComputeBounds", "bounds:" + bounds.toString());
		Bitmap bitmap = mAdapter.getCurrentView().export(
				mAdapter.getCurrentView().computeBounds(new Rect()), 100, 200);
	}

	/**
	 * Writes the bitmap as DrawStrokesDemo.png in the public Pictures directory, replacing any
	 * earlier copy, then opens it with an image viewer; a write error returns before the intent is
	 * sent.
	 */
	private void shareBitmap(Bitmap bitmap) {
		File file = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"DrawStrokesDemo.png");
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "image/*");
		startActivity(intent);
	}

	private void showPenSettingDialog() {

	}

	private static final int REQUEST_CODE_GET_IMAGE = 100;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only handles results for requestImage's request code; the decoded bitmap is placed at
		// 50,50 on the current page.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_CODE_GET_IMAGE) {
			Bitmap bmp = getImage(data);
			if (bmp != null) {
				mAdapter.getCurrentView().insert(50, 50, bmp);
			}
		}
	}

	/**
	 * Asks an image picker for content, with crop extras requesting a square 300 by 300 result.
	 */
	private void requestImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, REQUEST_CODE_GET_IMAGE);
	}

	/**
	 * Decodes the picked image from its content Uri; the result is null if the Uri cannot be
	 * opened.
	 */
	private Bitmap getImage(Intent data) {
		Bitmap bmp = null;
		Uri uri = data.getData();
		ContentResolver cr = getActivity().getContentResolver();
		try {
			InputStream is = cr.openInputStream(uri);
			bmp = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bmp;
	}
	
	Toast mToast;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items are matched by their visible label, so these strings must equal the menu's labels
		// exactly; after any label, matched or not, the sliding menu is toggled.
		final String item = (String) parent.getAdapter().getItem(position);
		switch (item) {
		case "笔画/颜色":
		case "笔画/粗细": {
			PenPickerView picker = new PenPickerView(getActivity(), getActivity().getPackageName());
			// The picker's callback applies the chosen color and width to whichever page is
			// current when it fires.
			picker.onAdded(null, new PenPanel.Callback() {
				@Override
				public void sendPenChanged(Context context, PenPanel.Pen settings) {
					mAdapter.getCurrentView().setStrokeColor(
							settings.getPenColor());
					mAdapter.getCurrentView().setStrokeWidth(
							settings.getPenWidth());
				}
			});
			picker.show(getActivity(), null);
			break;
		}
		case "插入图片":
			requestImage();
			break;
		case "插入文本":
			mAdapter.getCurrentView().insertTextBox(new RectF(100, 100, 500, 500),
					"TextBox");
			break;
		case "导出图片":
		    exportBitmap();
		    break;
		case "保存":
			// Writes to the fixed file only when the page reports changes; otherwise it only shows
			// a toast.
			if (mAdapter.getCurrentView().isDataModified()) {
				mAdapter.getCurrentView().save("/sdcard/scrawl.data");
				Toast.makeText(getContext(), "save ok", 2000).show();
			} else {
				Toast.makeText(getContext(), "data does not modified !", 2000)
						.show();
			}
			break;
		case "加载":
			mAdapter.getCurrentView().load("/sdcard/scrawl.data");
			break;
		case "清除":
			mAdapter.getCurrentView().clear();
			break;
		case "侧键":
			toggleSideKey();
			break;
		case "橡皮擦":
			toggleEraserMode();
			break;
		case "选择模式":
			toggleSelectionMode();
			break;
		case "撤消":
			if (mAdapter.getCurrentView().canUndo()) {
				mAdapter.getCurrentView().undo();
			}
			break;
		case "重做":
			if (mAdapter.getCurrentView().canRedo()) {
				mAdapter.getCurrentView().redo();
			}
			break;
		case "重播":
			replay();
			break;
		case "分享":
			Bitmap bitmap = mAdapter.getCurrentView().export();
			shareBitmap(bitmap);
			break;
		case "笔画设置":
			showPenSettingDialog();
			break;
		case "文字识别":
			recognize();
			break;
		case "缩放":
			transform();
			break;
		case "跳转页":
			
			choose_page();
			break;
		case "测试":	
			test();
			break;	
		}

		((OABaseSlidingFragmentActivity) getActivity()).toggle();
	}
	
	/**
	 * Unions the measured bounds of stroke nodes only, rounds them outward to whole pixels, sets
	 * the export transform to the screen density, writes that region to
	 * DocWrite/DrawStrokesDemo.png under the app directory, and opens it.
	 */
	void test() {
		RectF total_bound=new RectF();
		Object[] data = mAdapter.getCurrentView().getData();
		for (int i = 0; i < data.length; i++) {			
			if (data[i] instanceof StrokesNode) {
				StrokesNode strokes_node = (StrokesNode) data[i];

				RectF rect=mAdapter.getCurrentView().getInkEditor().getInkRenderer().measure(strokes_node, true);
				total_bound.union(rect);								
			}
		}
		Rect rect=new Rect();
		// roundOut widens to whole pixels, so a union of 10.2..99.7 becomes 10..100.
		total_bound.roundOut(rect);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();		
		float px=dm.density; 		
		mAdapter.getCurrentView().getInkEditor().getInkRenderer().setExportDrawTransform(px);
		
	    File file = new File(CommUtil.getAppDir()+"/DocWrite",
				"DrawStrokesDemo.png");
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			mAdapter.getCurrentView().export(rect, rect.width(), rect.height()).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "image/*");
		startActivity(intent);
	}
	
	public void onClick(View v){
		
		if(v.getId()==R.id.btn_back){
			
			getActivity().finish();
		}else if(v.getId()==R.id.btn_save){

			// Exports the content bounds, reduces the image size and then the PNG quality, writes
			// the bytes to mFilename in the cache directory, and returns that path as ResultData.
			Rect bound=mAdapter.getCurrentView().computeBounds(new Rect());
			if(mAdapter.getCurrentView().export(bound, bound.width(), bound.height()) != null){
				Bitmap bitmap = DLBitmapUtil.compressImageSize(
						mAdapter.getCurrentView().export(bound, bound.width(), bound.height()), Bitmap.CompressFormat.PNG);	
				byte[] data=DLBitmapUtil.compressImageQuality(bitmap, Bitmap.CompressFormat.PNG);
				File file = new File(this.getActivity().getCacheDir(), mFilename);
				DLBitmapUtil.saveFile(data,file.getPath());	
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("ResultData", file.getPath());
				intent.putExtras(b);
				this.getActivity().setResult(Activity.RESULT_OK, intent);
				
				
				if (mAdapter.getCurrentView().isDataModified() && mAutoSave) {
					mAdapter.getCurrentView().save("/sdcard/scrawl.data");
				} 
			}
			
			// The activity finishes whether or not the export produced a bitmap; with no bitmap,
			// no result is set.
			this.getActivity().finish();
		}else if(v.getId()==R.id.btn_menu){//左边Menu按钮点击		    
		    ( (OABaseSlidingFragmentActivity)this.getActivity()).showMenu();			
		}		
	}
	
	/**
	 * Opens a dialog prefilled with the 1-based current page and a hint such as (3/10).
	 */
	private void choose_page(){
		final View view = LayoutInflater.from(getActivity()).inflate(
				   R.layout.choose_page_dialog, null);
		final EditText editText1 = (EditText) view.findViewById(R.id.editText1);
		int current_page=mViewPager.getCurrentItem()+1;
		final int temp_size=mAdapter.getCount();
		editText1.setText(""+current_page);
		TextView textView3 = (TextView) view.findViewById(R.id.textView3);
		textView3.setText("("+current_page+"/"+temp_size+")");
		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity(),R.style.Alert);
		ad.setTitle("跳转页");
		ad.setView(view);
				ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {					  					
					  @Override
					  public void onClick(DialogInterface dialog, int which) {
					   if(editText1.getText().toString().length()>0){
						   int jump_page;
						   try{
							   // Non-numeric input becomes 0, which the range check below rejects.
							   jump_page=Integer.parseInt(editText1.getText().toString());
						   }catch(NumberFormatException e){
							   jump_page=0;
						   }
						   // Accepts pages 1 to the adapter count; entering 4 of 10 selects item
						   // 3.
						   if(jump_page > 0 && jump_page <=temp_size){
							   mViewPager.setCurrentItem(jump_page-1,true);
						   }else{
							   Toast.makeText(getActivity(), "该页不存在",Toast.LENGTH_SHORT).show();
						   }
						   
					   }else{
						   Toast.makeText(getActivity(), "页码不能为空",Toast.LENGTH_SHORT).show();
					   }
					   DLKJInputTools.HideKeyboard(editText1);
					  }
					 });

					 ad.setNegativeButton("取消",
					   new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog,
					      int which) {
					     DLKJInputTools.HideKeyboard(editText1);
					    }
					   });
					 ad.show();         
	  }
}
