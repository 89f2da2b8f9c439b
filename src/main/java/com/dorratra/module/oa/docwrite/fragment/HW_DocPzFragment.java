/*
 * Shows a document's background pages in a pager where each page is a pennable view for
 * handwritten annotation. onCreateView wires the toolbar and pager, then requests the page list
 * over Retrofit. The first entry of the response becomes mData and is handed to the pager adapter;
 * its read-only state hides save, undo and redo and is reported through the editable listener.
 * When the user changes page, the strokes of the page being left are saved under its background id
 * before the new page is tracked. Side-menu items and toolbar buttons act on whichever page the
 * adapter reports as current, and the adapter's data and upload folders are deleted on detach.
 */
package com.dorratra.module.oa.docwrite.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.widgets.DLLoadingDialog;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.OABaseSlidingFragmentActivity;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.docwrite.adapter.HW_DocPzPagerAdapter;
import com.dorratra.module.oa.docwrite.view.DLTouchPennableViewPager;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.HW_DocPzBgList;
import com.dorratra.module.oa.utils.DLKJInputTools;
import com.elnovex.eink.api.DLTouchPennableView;
import com.elnovex.eink.api.DataUtils;
import com.elnovex.eink.api.StrokeRecognizer;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.epen.Strokes;
import com.elnovex.widget.DLPennableLayoutUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for both side-menu list item clicks (onItemClick) and its own toolbar button clicks
 * (onClick).
 */
public class HW_DocPzFragment extends OABaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Message code that replay posts and myHandler recognises; any other code falls through to the
	 * default handling.
	 */
	private static final int SHOW_NODE = 10000;
	/**
	 * Request code passed to startActivityForResult by requestImage and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_GET_IMAGE = 100;
	private static final int REQUEST_CODE_CHECKED_USERS = 101;
	private DLTouchPennableViewPager mViewPager;
	private HW_DocPzPagerAdapter mAdapter;

	private Button btn_menu;
	private Button btn_save;

	private Bundle mArgs;
	private StrokeRecognizer mRecognizer;
	private String mCreater;

	private DLLoadingDialog mLoading;
	private String mMeetingfileId;
	private String mMeetingId;
	private String mIssueId;
	private String mSubmitno;
	private EditableListener mEditableListener;

	private View viewpager_front;
	/**
	 * Page whose strokes are saved on the next page change. The adapter's first-page callback sets
	 * it first, and savePrePennableView replaces it after each save.
	 */
	private DLTouchPennableView mPrePennableView;
	private String mIspz;
	private String mFilename;
	private boolean mAutoSave;
	/**
	 * Reused scale matrix; mCurrentTransform picks its scale and cycles through 0, 1 and 2.
	 */
	private final Matrix mTransform = new Matrix();
	private int mCurrentTransform = 0;

	private Button btn_undo, btn_redo;
	private Button btn_back;
	private OnOnlyPzPageListener mOnOnlyPzPageListener;

	/**
	 * The last page-number toast is kept so it can be cancelled before the next one shows, which
	 * stops toasts from queueing during fast paging.
	 */
	Toast mToast;

	// 重放时按顺序把笔迹节点加回当前页
	private final Handler myHandler = new Handler() {
		// Adds the node to whichever page is current when the message is delivered, so paging
		// during a replay sends later nodes to the new page.
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_NODE) {
				mAdapter.getCurrentView().add(msg.obj);
			} else {
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.doc_pz, container, false);
		initView(contentView);

		return contentView;
	}

	private void initView(View contentView) {
		// A missing argument bundle becomes an empty one, so a missing key only yields a null
		// string, which is passed as-is to the request.
		mArgs = getArguments() == null ? new Bundle() : getArguments();
		mMeetingfileId = getArgumentsNonNull().getString("meetingfileId");
		mMeetingId = getArgumentsNonNull().getString("meetingId");
		mIssueId = getArgumentsNonNull().getString("IssueId");
		mIspz = getArgumentsNonNull().getString("ispz");
		mCreater = getArgumentsNonNull().getString("creater");
		mSubmitno = getArgumentsNonNull().getString("submitNo");

		btn_menu = (Button) contentView.findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(this);

		btn_undo = (Button) contentView.findViewById(R.id.btn_undo);
		btn_undo.setOnClickListener(this);

		btn_redo = (Button) contentView.findViewById(R.id.btn_redo);
		btn_redo.setOnClickListener(this);

		btn_back = (Button) contentView.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		btn_save = (Button) contentView.findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);

		// The recognizer is built from the application context rather than the activity.
		mRecognizer = new StrokeRecognizer(getActivity().getApplicationContext());
		initViewPager(contentView);

		// Must run after initViewPager, because loadData uses mLoading and mAdapter, which are
		// created there.
		loadData(mMeetingfileId, mMeetingId, mIssueId, mIspz, mCreater);

	}

	private void initViewPager(View contentView) {
		mViewPager = (DLTouchPennableViewPager) contentView.findViewById(R.id.viewpager);
		mLoading = (DLLoadingDialog) contentView.findViewById(R.id.loading);
		mAdapter = new HW_DocPzPagerAdapter(mCreater);
		mViewPager.setAdapter(mAdapter);
		viewpager_front = contentView.findViewById(R.id.viewpager_front);
		// The front overlay forwards its touch events to the pager, which serves as the touch
		// listener.
		viewpager_front.setOnTouchListener(mViewPager);

		// Sets mPrePennableView to the first page, so the first page change has a page to save.
		mAdapter.setOnFirstPageListener(new HW_DocPzPagerAdapter.OnFirstPageListener() {
			@Override
			public void onFirstPage(DLTouchPennableView pennableView) {
				// 初始savePrePennableView
				mPrePennableView = pennableView;
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

				if (mToast != null) {
					mToast.cancel();
				}
				// Page text is 1-based. Moving to index 2 of 5 backgrounds shows 第3/5页.
				int sumPage = mData.getPizhuBg().size();
				mToast = Toast.makeText(getActivity(), "第" + (arg0 + 1) + "/" + sumPage + "页", Toast.LENGTH_SHORT);
				mToast.show();

				// Finds the new page by its tag, which holds its pager position.
				DLTouchPennableView penView = (DLTouchPennableView) mViewPager
						.findViewWithTag(mViewPager.getCurrentItem());

				// In read-only mode nothing is saved and mPrePennableView stays where it was.
				if (!mData.isReadOnly(getActivity())) {
					savePrePennableView(penView);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
	}

	/**
	 * The saved page's tag gives its position in the background list, and that entry's bgId keys
	 * the save. For example, leaving the page tagged 0 saves its strokes under the first
	 * background's id. The page is then refreshed, and only after that does the new page become
	 * the tracked one.
	 */
	private void savePrePennableView(DLTouchPennableView pennableView) {
		int position = (Integer) mPrePennableView.getTag();
		String bgId = mData.getPizhuBg().get(position).getBgId();

		mAdapter.savePz(mPrePennableView, bgId);

		mAdapter.updateView(mPrePennableView);

		mPrePennableView = pennableView;
	}

	/**
	 * Decodes a background image and a Base64-encoded scrawl from assets, writes the scrawl out as
	 * a PNG, and inserts it into the current page at 444x364. It then removes the first image node
	 * whose bitmap is the very same object as the decoded background.
	 */
	void someDebugJob() {
		Bitmap bgBitmap = BitmapFactory.decodeStream(openAssets("sxpz_bg1.jpg"));
		Base64InputStream bin = new Base64InputStream(openAssets("sxpz_scrawl1"), Base64.DEFAULT);
		Bitmap scrawlBitmap = BitmapFactory.decodeStream(bin);

		try {
			FileOutputStream fos = new FileOutputStream("/sdcard/sxpz_scrawl1.png");
			scrawlBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// The node list is taken before the insertion, so the loop below only scans nodes that
		// were already on the page.
		Object[] nodes = mAdapter.getCurrentView().getData();
		int count = nodes.length;
		Bitmap bitmap = scrawlBitmap;
		boolean clear = false;
		float pwidth = 444;
		float pheight = 364;
		DLPennableLayoutUtils.insertImage(mAdapter.getCurrentView(), pwidth, pheight, bitmap, clear);
		mAdapter.getCurrentView().clearSelection();

		// remove
		for (int i = 0; i < count; i++) {
			if (nodes[i] instanceof ImageNode) {
				ImageNode image = (ImageNode) nodes[i];
				// Compares bitmap references with ==, not pixel content.
				if (image.getBitmap() == bgBitmap) {
					DLPennableLayoutUtils.removeGraphicNode(mAdapter.getCurrentView(), image, false);
					// Stops after the first matching node.
					return;
				}
			}
		}
	}

	/**
	 * Shows the loading dialog, then requests the page list asynchronously. Both callbacks hide
	 * the dialog.
	 */
	private void loadData(String fileId, String meetingId, String meetingNo, String ispz, String createrName) {
		mLoading.setLoading_title("正在加载数据");
		mLoading.showLoading();
		Call<HW_DocPzBgList> call = HttpUtil.getRequestService(true).eAjaxPtype1(fileId, meetingId, meetingNo, ispz,
				createrName, CommUtil.getSessionKey(true));
		call.enqueue(new Callback<HW_DocPzBgList>() {
			@Override
			public void onResponse(Call<HW_DocPzBgList> call, Response<HW_DocPzBgList> response) {
				// The callback can arrive after the fragment has left its activity; all UI work is
				// skipped in that case.
				if (getActivity() == null) return;
				if (response.isSuccessful()) {
					HW_DocPzBgList models = response.body();
					// Only the first entry of the data list is used; every later page count and
					// bgId comes from it.
					mData = models.getDataList().get(0);
					if (mData.isReadOnly(getActivity())) {
						btn_save.setVisibility(View.GONE);
						btn_undo.setVisibility(View.GONE);
						btn_redo.setVisibility(View.GONE);
					} else {
						btn_save.setVisibility(View.VISIBLE);
						btn_undo.setVisibility(View.VISIBLE);
						btn_redo.setVisibility(View.VISIBLE);
					}

					// Dereferenced without a null check, so setEditableListener must be called
					// before this response arrives.
					mEditableListener.setEditable(!mData.isReadOnly(getActivity()));
					// The adapter builds its pages from mData; paging and menu actions read mData
					// from here on.
					mAdapter.loadData(mData);

					mLoading.hideLoading();
				} else {
					Toast.makeText(getActivity(), "获取不到底稿信息", Toast.LENGTH_SHORT).show();
					mLoading.hideLoading();
				}
			}

			@Override
			public void onFailure(Call<HW_DocPzBgList> call, Throwable t) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "获取不到底稿信息", Toast.LENGTH_SHORT).show();
				mLoading.hideLoading();
			}
		});
	}

	/**
	 * Requests the same data as a raw ResponseBody. The request URL and the body text are read
	 * inside a try block, so an IOException while reading is only logged. Loading is hidden on
	 * both outcomes.
	 */
	private void loadData1(String fileId, String meetingId, String meetingNo, String ispz, String createrName) {
		mLoading.setLoading_title("正在加载数据");
		mLoading.showLoading();
		Call<ResponseBody> call = HttpUtil.getRequestService(true).eAjaxPtype(fileId, meetingId, meetingNo, ispz,
				createrName, CommUtil.getSessionKey(true));
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					call.request().url().toString();
					response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mLoading.hideLoading();
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				mLoading.hideLoading();
			}
		});
	}

	/**
	 * Returns null when the asset cannot be opened; the exception is only logged.
	 */
	InputStream openAssets(String file) {
		try {
			return (getActivity().getResources().getAssets()).open(file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 重放， 模拟每隔1秒添加一个笔迹
	private void replay() {
		Object[] nodes = mAdapter.getCurrentView().getData();
		mAdapter.getCurrentView().clear();
		long delay = 1000;
		for (Object node : nodes) {
			myHandler.sendMessageDelayed(Message.obtain(myHandler, SHOW_NODE, node), delay);
			delay += 1000;
		}
	}

	// 识别
	private void recognize() {
		Object[] nodes = mAdapter.getCurrentView().getData();
		// Clears the recognizer first so strokes from an earlier run are not mixed in. Nodes for
		// which DataUtils returns no Strokes are skipped.
		mRecognizer.clear();
		for (Object node : nodes) {
			// 取得笔迹节点
			Strokes strokes = DataUtils.getStrokes(node);
			if (strokes != null) {
				mRecognizer.addStroke(strokes);
			}
		}
		// 识别
		mRecognizer.submit();
	}

	boolean mIsSideKeyMode;

	// 切换 侧键 模式
	private void toggleSideKey() {
		// The mode flags belong to the fragment but are applied only to the current page.
		mIsSideKeyMode = !mIsSideKeyMode;
		mAdapter.getCurrentView().setSideKeyEnable(mIsSideKeyMode);
	}

	boolean mIsEraserMode;

	// 切换 橡皮擦模式
	private void toggleEraserMode() {
		mIsEraserMode = !mIsEraserMode;
		// Resets only the fragment's selection flag, so the next selection toggle starts from on.
		mIsSelectionMode = false;
		mAdapter.getCurrentView().setEraserMode(mIsEraserMode);
	}

	boolean mIsSelectionMode;

	// 切换 选择模式
	private void toggleSelectionMode() {
		mIsSelectionMode = !mIsSelectionMode;
		mIsEraserMode = false;
		mAdapter.getCurrentView().setSelectionMode(mIsSelectionMode);
	}

	// 变形
	private void transform() {
		// Cycles 0 → 1 → 2 → 0, giving scales 1, 2 and 0.5. For example, from 2, (2+1)%3 is 0,
		// which sets the identity scale.
		mCurrentTransform = (mCurrentTransform + 1) % (3);
		if (mCurrentTransform == 0) {
			mTransform.setScale(1, 1);
		} else if (mCurrentTransform == 1) {
			mTransform.setScale(2, 2);
		} else if (mCurrentTransform == 2) {
			mTransform.setScale((float) 0.5, (float) 0.5);
		}
		mAdapter.getCurrentView().setTransform(mTransform);
	}

	// 导出
	private void exportBitmap() {
		Rect bounds = new Rect();
		// computeBounds fills the Rect it is given; the logged call and the export call each use
		// their own Rect.
		Log.d("ComputeBounds", "bounds:" + mAdapter.getCurrentView().computeBounds(bounds).toString());
		mAdapter.getCurrentView().export(mAdapter.getCurrentView().computeBounds(new Rect()), 100, 200);
	}

	// 分享
	private void shareBitmap(Bitmap bitmap) {
		// Writes to a fixed file name in the public pictures folder, replacing any earlier export.
		// mkdirs runs first so that createNewFile has a parent folder. Any exception is logged and
		// the method returns without opening a viewer.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"DrawStrokesDemo.png");
		file.getParentFile().mkdirs();

		try {
			file.createNewFile();
			FileOutputStream stream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
			return;
		}

		Uri uri = Uri.fromFile(file);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "image/*");
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful image-pick results are handled; the image is placed at (50, 50) on the
		// current page.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_GET_IMAGE) {
				Bitmap bitmap = getImage(data);
				if (bitmap != null) {
					mAdapter.getCurrentView().insert(50f, 50f, bitmap);
				}
			}
		}
	}

	private void requestImage() {
		// 打开相册的action是Intent.ACTION_GET_CONTENT，
		// 因为是从已经安装在您设备上的应用中获得数据
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// 请求裁剪为 300x300 的正方形图片
		intent.putExtra("crop", true);
		// These extras ask the picker for a square 300x300 crop returned in the result.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, REQUEST_CODE_GET_IMAGE);
	}

	private Bitmap getImage(Intent intent) {
		// Get the docwriteUri of the selected image
		Uri docwriteUri = intent.getData();
		// 通过 docwriteUri get the image bitmap
		ContentResolver resolver = getActivity().getContentResolver();
		Bitmap bitmap;
		try {
			// Decodes the picked image through the content resolver; a FileNotFoundException gives
			// null, which the caller skips.
			bitmap = BitmapFactory.decodeStream(resolver.openInputStream(docwriteUri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

		((OABaseSlidingFragmentActivity) getActivity()).toggle();
		if (mData == null) {
			Toast.makeText(getActivity(), "获取不到底稿信息", Toast.LENGTH_SHORT).show();
			return;
		}

		Adapter adapter = parent.getAdapter();
		Object item = adapter.getItem(position);
		// The clicked item is cast to its label string; a label not listed below does nothing.
		switch ((String) item) {
		case "笔画/颜色":
		case "笔画/粗细":
			mAdapter.show(getActivity());
			break;
		case "插入图片":
			requestImage();
			break;
		case "插入文本":
			// Inserts the text box with fixed bounds, a 400x400 box from (100, 100) to (500, 500).
			RectF bounds = new RectF(100, 100, 500, 500);
			String text = "TextBox";
			mAdapter.getCurrentView().insertTextBox(bounds, text);
			break;
		case "导出图片":
			exportBitmap();

			break;
		case "保存":
			// Writes to the fixed path only when the page reports changes. The load item reads
			// back from the same path.
			if (mAdapter.getCurrentView().isDataModified()) {
				mAdapter.getCurrentView().save("/sdcard/scrawl.data");
				Toast.makeText(getContext(), "save ok", 2000).show();
			} else {
				Toast.makeText(getContext(), "data does not modified !", 2000).show();
			}
			break;
		case "加载":
			mAdapter.getCurrentView().load("/sdcard/scrawl.data");
			break;
		case "清除":
			mAdapter.clearPz(mAdapter.getCurrentView());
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
			if (mAdapter.getCurrentView().canUndo())
				mAdapter.getCurrentView().undo();
			break;
		case "重做":
			if (mAdapter.getCurrentView().canRedo())
				mAdapter.getCurrentView().redo();
			break;
		case "重播":
			replay();
			break;
		case "分享":
			shareBitmap(mAdapter.getCurrentView().export());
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
		case "上一页":
			preious_page();
			break;
		case "下一页":
			next_page();
			break;
		case "跳转页":
			choose_page();
			break;
		case "只显示有批注的":
			if (mOnOnlyPzPageListener != null) {
				mOnOnlyPzPageListener.onOnlyPzPage();
			}
			break;
		case "测试":
			test();
		}

	}

	private void showPenSettingDialog() {
	}

	/**
	 * Pre-fills the dialog with the current 1-based page. On index 1 of 4 backgrounds it shows 2
	 * and "(2/4)".
	 */
	private void choose_page() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View textEntryView = inflater.inflate(R.layout.choose_page_dialog, null);
		final EditText editText1 = (EditText) textEntryView.findViewById(R.id.editText1);
		int index = mViewPager.getCurrentItem() + 1;
		final int size = mData.getPizhuBg().size();
		editText1.setText(index + "");
		TextView textView3 = (TextView) textEntryView.findViewById(R.id.textView3);
		textView3.setText("(" + index + "/" + size + ")");
		new AlertDialog.Builder(getActivity(), R.style.Alert).setTitle("跳转页").setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (editText1.getText().toString().length() > 0) {
							int index;
							try {
								// Text that does not parse becomes 0, which falls into the
								// page-not-found branch.
								index = Integer.parseInt(editText1.getText().toString());
							} catch (NumberFormatException e) {
								index = 0;
							}
							// Accepts 1 to size and converts to the pager's 0-based index. For
							// example, entering 4 of 4 selects index 3.
							if (index > 0 && index <= size) {
								mViewPager.setCurrentItem(index - 1, true);
							} else {
								Toast.makeText(getActivity(), "该页不存在", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), "页码不能为空", Toast.LENGTH_SHORT).show();
						}
						// The keyboard is hidden after either branch.
						DLKJInputTools.HideKeyboard(editText1);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 点击"取消"按钮之后隐藏软键盘
						DLKJInputTools.HideKeyboard(editText1);
					}
				}).show();
	}

	private void next_page() {
		int index = mViewPager.getCurrentItem();
		if (index < mData.getPizhuBg().size()) {
			mViewPager.setCurrentItem(index + 1, true);
		}
	}

	/**
	 * Does nothing on the first page.
	 */
	private void preious_page() {
		int index = mViewPager.getCurrentItem();
		if (index > 0) {
			mViewPager.setCurrentItem(index - 1, true);
		}
	}

	void test() {

		// Unions the rendered bounds of every stroke node, then rounds outward to whole pixels.
		// For example, 10.2 to 20.7 becomes 10 to 21.
		RectF bounds = new RectF();
		Object[] nodes = mAdapter.getCurrentView().getData();
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof StrokesNode) {

				StrokesNode node = (StrokesNode) nodes[i];

				bounds.union(mAdapter.getCurrentView().getInkEditor().getInkRenderer().measure(node, true));
			}
		}
		Rect rect = new Rect();
		bounds.roundOut(rect);
		float density = getResources().getDisplayMetrics().density;

		// Sets the export draw transform from the screen density before exporting.
		mAdapter.getCurrentView().getInkEditor().getInkRenderer().setExportDrawTransform(density);

		File file = new File(CommUtil.getAppDir() + "/DocWrite", "DrawStrokesDemo.png");
		file.getParentFile().mkdirs();

		try {
			file.createNewFile();
			FileOutputStream stream = new FileOutputStream(file);
			// Exports exactly the stroke bounds at their own pixel size into the app folder, then
			// opens the result with ACTION_VIEW.
			Bitmap export = mAdapter.getCurrentView().export(rect, rect.width(), rect.height());
			export.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
			return;
		}

		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "image/*");
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			getActivity().finish();
		} else if (view.getId() == R.id.btn_save) {
			// Hands the button and the loading dialog to the adapter together with the meeting,
			// issue and submit numbers used for the upload.
			mAdapter.upload((Button) view, mLoading, mMeetingId, mIssueId, mSubmitno);
		} else if (view.getId() == R.id.btn_menu) {
			((OABaseSlidingFragmentActivity) getActivity()).showMenu();
		} else if (view.getId() == R.id.btn_redo) {
			if (mAdapter.getCurrentView().canRedo())
				mAdapter.getCurrentView().redo();
		} else if (view.getId() == R.id.btn_undo) {
			if (mAdapter.getCurrentView().canUndo())
				mAdapter.getCurrentView().undo();
		}
	}

	@Override
	public void onDetach() {
		// Deletes the adapter's data and upload folders before the fragment is detached.
		mAdapter.deleteFiles(HW_DocPzPagerAdapter.getDataPath());
		mAdapter.deleteFiles(HW_DocPzPagerAdapter.getUploadPath());
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The pen icon is shown only while the fragment is resumed; onPause hides it again.
		mAdapter.showPenIconOnTaskBar(true);
	}

	@Override
	public void onPause() {
		mAdapter.showPenIconOnTaskBar(false);
		super.onPause();
	}

	/**
	 * Must be set before the load response arrives, because loadData calls it unconditionally.
	 */
	public void setEditableListener(EditableListener editableListener) {
		mEditableListener = editableListener;
	}

	/**
	 * Null until a load succeeds; onItemClick checks for this before acting.
	 */
	HW_DocPzBgList.Data mData;

	public interface EditableListener {
		public void setEditable(boolean editable);
	}

	public interface OnOnlyPzPageListener {
		public void onOnlyPzPage();
	}

	public void setOnOnlyPzPageListener(OnOnlyPzPageListener l) {
		mOnOnlyPzPageListener = l;
	}
}
