/*
 * Drives a paged handwriting screen for one work item, identified by the "WorkId" argument. On
 * creation it fetches the page list over HTTP, then sets which buttons are visible from the
 * returned flags. It hands the data and the set of selected creators to DocPzPagerAdapter, which
 * owns the pages and the uploads. Each page view carries its page index as its tag. Strokes are
 * saved when a page is left and again in onDetach, and every drawing-menu action works on the
 * adapter's current page. Page changes, dialogs, activity results and delayed handler messages all
 * write to the same fields, mData and mCheckedUsers.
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
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.DLKJCheckFeatureUtils;
import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.androidfwk.widgets.DLLoadingDialog;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.OABaseSlidingFragmentActivity;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.docwrite.activity.DocPzBgHisListActivity;
import com.dorratra.module.oa.docwrite.activity.PizhuUserListActivity;
import com.dorratra.module.oa.docwrite.adapter.DocPzPagerAdapter;
import com.dorratra.module.oa.docwrite.view.DLTouchPennableViewPager;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.DocPzBgList;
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
import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocPzFragment extends OABaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Request code for the system image picker; its result is decoded and inserted into the
	 * current page in onActivityResult.
	 */
	private static final int REQUEST_CODE_GET_IMAGE = 100;
	/**
	 * Request code for PizhuUserListActivity; its result replaces mCheckedUsers and reloads the
	 * pages.
	 */
	private static final int REQUEST_CODE_CHECKED_USERS = 101;
	/**
	 * Message code that replay() posts and myHandler handles by adding the carried node back onto
	 * the current page.
	 */
	private static final int SHOW_NODE = 10000;

	private Button btn_back;
	private Button btn_save;
	// 结批
	private Button btn_jiao_ban;
	// 完成
	private Button btn_complte;
	// 补录笔记完成
	private Button btn_complte1;

	private Button btn_edit;
	private Button btn_menu;

	private Button btn_undo;
	private Button btn_redo;

	private DLTouchPennableViewPager mViewPager;
	TextView txt_title;
	Toast mToast;
	private StrokeRecognizer mRecognizer;
	private DocPzPagerAdapter mAdapter;

	private String mFilename;

	private DLLoadingDialog mLoading;
	private boolean mAutoSave;
	private Bundle mArgs;

	private RelativeLayout rl_msg;
	private TextView txt_msg;

	DocPzBgList.Data mData;

	private String mWorkId;
	/**
	 * Starts empty and is seeded in loadData with the creator of every entry in getPizhuUser();
	 * the HashSet keeps repeated creators from being stored twice.
	 */
	private Set<String> mCheckedUsers = new HashSet<String>();

	private FrameLayout viewpager_frame_layout;
	/**
	 * 前排布局
	 */
	private View viewpager_front;

	boolean isSupportSubmittype;


	/**
	 * The page whose strokes are saved at the next page change; the adapter's first-page callback
	 * sets it first, and each page change moves it to the page just shown.
	 */
	private DLTouchPennableView mPrePennableView;

	private EditableListener mEditableListener;

	/**
	 * Reads the "isUse_docwrite_submitType" feature flag, defaulting to false, which picks the
	 * three-button upload mode (save, jiao ban, complete) over plain upload.
	 */
	private void checkFeatures(Context context) {
		isSupportSubmittype = DLKJCheckFeatureUtils.getBoolean(context,
				"isUse_docwrite_submitType", false);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.doc_pz, container, false);
		// Runs before initView because initView binds btn_jiao_ban and btn_complte only when the
		// flag is set; in the other mode those fields stay null, and later code touches them only
		// under the same flag.
		checkFeatures(view.getContext());
		initView(view);
		return view;
	}

	private void initView(View view) {
		mArgs = getArguments() == null ? new Bundle() : getArguments();
		// The arguments supply the file name, the auto-save flag and the WorkId; the WorkId is
		// sent in the request and reused for the history list.
		mFilename = getArgumentsNonNull().getString("FileName");
		mAutoSave = getArgumentsNonNull().getBoolean("AutoSave", false);

		mWorkId = getArgumentsNonNull().getString("WorkId");

		btn_menu = (Button) view.findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(this);
		btn_undo = (Button) view.findViewById(R.id.btn_undo);
		btn_undo.setOnClickListener(this);
		btn_redo = (Button) view.findViewById(R.id.btn_redo);
		btn_redo.setOnClickListener(this);
		btn_back = (Button) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_save = (Button) view.findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		btn_edit = (Button) view.findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(this);

		btn_complte1 = (Button) view.findViewById(R.id.btn_complte1);
		btn_complte1.setOnClickListener(this);

		if (isSupportSubmittype) {
			btn_jiao_ban = (Button) view.findViewById(R.id.btn_jiao_ban);
			btn_jiao_ban.setOnClickListener(this);
			btn_complte = (Button) view.findViewById(R.id.btn_complte);
			btn_complte.setOnClickListener(this);
		}

		rl_msg = (RelativeLayout) view.findViewById(R.id.rl_msg);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);

		viewpager_frame_layout = (FrameLayout) view
				.findViewById(R.id.viewpager_frame_layout);

		mRecognizer = new StrokeRecognizer(getActivity().getApplicationContext());
		initViewPager(view);
		// Starts the request last, so the pager, adapter and loading view it touches already
		// exist.
		loadData();
	}

	private void initViewPager(View view) {
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		mViewPager = (DLTouchPennableViewPager) view
				.findViewById(R.id.viewpager);
		mLoading = (DLLoadingDialog) view.findViewById(R.id.loading);
		mAdapter = new DocPzPagerAdapter();
		mViewPager.setAdapter(mAdapter);

		viewpager_front = view.findViewById(R.id.viewpager_front);
		// Touches on the overlay view go to the pager, which handles them as its touch listener.
		viewpager_front.setOnTouchListener(mViewPager);

		mAdapter.setOnFirstPageListener(new DocPzPagerAdapter.OnFirstPageListener() {

			@Override
			public void onFirstPage(DLTouchPennableView pennableView) {
				mPrePennableView = pennableView;
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (mToast != null) {
					mToast.cancel();
				}
				// Builds the page counter from the 0-based position: position 0 of 5 backgrounds
				// reads "第1页 / 共5页". Two device types checked through DLKJPropertiesUtils show it
				// in the title bar; all others get a short toast, and the previous toast is
				// cancelled so counters do not queue up.
				int size = mData.getPizhuBg().size();

				if (DLKJPropertiesUtils.isEBenz(context)
						|| DLKJPropertiesUtils.isHuaweiPad(context)) {
					String title = String.format("%s (第%d页 / 共%d页)",
							getResources().getString(R.string.doc_write_1),
							position + 1, size);
					txt_title.setText(title);
				} else {
					mToast = Toast.makeText(getActivity(), String.format(
							"第%d页 / 共%d页", position + 1, size), Toast.LENGTH_SHORT);
					mToast.show();
				}

				// The new page view is found by its tag, which holds the page index.
				DLTouchPennableView pennableView = (DLTouchPennableView) mViewPager
						.findViewWithTag(mViewPager.getCurrentItem());

				// Read-only work items skip saving, so nothing is written when pages change.
				if (!mData.isReadOnly(getActivity())) {
					savePrePennableView(pennableView);
				}
			}
		});
	}

	/**
	 * 翻页的时候，保存页面的批注信息并生成图片
	 * 
	 * @param pennableView 新的当前页
	 */
	private void savePrePennableView(DLTouchPennableView pennableView) {
		// The previous page's tag is its index into getPizhuBg(), which gives the background id
		// its strokes are saved under. The new page then becomes the one saved at the next change.
		int index = (Integer) mPrePennableView.getTag();
		String bgId = mData.getPizhuBg().get(index).getBgId();

		// 保存笔迹
		mAdapter.savePz(mPrePennableView, bgId);
		// 保存图片
		mAdapter.updateView(mPrePennableView);
		mPrePennableView = pennableView;
	}

	/**
	 * Decodes a background asset and a Base64-encoded asset image, writes the decoded image as a
	 * PNG to external storage, and inserts it at (444, 364) on the current page. It then removes
	 * the first ImageNode, among the nodes the page held before the insert, whose bitmap is the
	 * same object as the freshly decoded background.
	 */
	void someDebugJob() {
		Bitmap bg = BitmapFactory.decodeStream(openAssets("sxpz_bg1.jpg"));
		// 插入图片
		Bitmap sxpz_scrawl = BitmapFactory
				.decodeStream(new Base64InputStream(openAssets("sxpz_scrawl1"),
						Base64.DEFAULT));
		try {
			FileOutputStream s = new FileOutputStream("/sdcard/sxpz_scrawl1.png");
			sxpz_scrawl.compress(Bitmap.CompressFormat.PNG, 100, s);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// The node array is taken before the insert, so the image just inserted is never a
		// candidate for removal.
		Object[] old = mAdapter.getCurrentView().getData();
		int oldSize = old.length;
		DLPennableLayoutUtils.insertImage(mAdapter.getCurrentView(), 444, 364,
				sxpz_scrawl, false);
		mAdapter.getCurrentView().clearSelection();

		// 删除背景
		for (int i = 0; i < oldSize; i++) {
			if (old[i] instanceof ImageNode) {
				ImageNode bi = (ImageNode) old[i];
				if (bi.getBitmap() == bg) {
					DLPennableLayoutUtils.removeGraphicNode(
							mAdapter.getCurrentView(), bi, false);
					break;
				}
			}
		}
	}

	/**
	 * Requests the page list for mWorkId asynchronously, with a loading dialog shown until any
	 * outcome. A failed call, an unsuccessful response, or a body with no data all show the same
	 * toast and leave mData unset.
	 */
	private void loadData() {
		mLoading.setLoading_title("正在加载数据");
		mLoading.showLoading();

		Call<DocPzBgList> req = HttpUtil.getRequestService(true)
				.docwriteGetDocPzBgList(mWorkId,
						CommUtil.getSessionKey(true));
		req.enqueue(new Callback<DocPzBgList>() {

			@Override
			public void onResponse(Call<DocPzBgList> call,
					Response<DocPzBgList> response) {
				// The callback can arrive after the fragment has left its activity; without an
				// activity there is no toast or view to update, so the response is dropped.
				if (getActivity() == null) return;
				Log.e("sdfsd问问", response.isSuccessful() + "降温费");
				if (response.isSuccessful()) {
					DocPzBgList body = response.body();
					Log.e("sdfsd", "545wefds");
					if (null == body || null == body.getDataList()
							|| body.getDataList().size() <= 0) {
						Toast.makeText(getActivity(), "获取不到底稿信息",
								Toast.LENGTH_SHORT).show();
						mLoading.hideLoading();
						return;
					}
					// Only the first entry of the data list is used.
					mData = body.getDataList().get(0);
					
					Log.e("数据", "审批完"+mData.toString());

					if (TextUtils.isEmpty(mData.getMsg())) {
						rl_msg.setVisibility(View.GONE);
						txt_msg.setText("");
					} else {
						rl_msg.setVisibility(View.VISIBLE);
						txt_msg.setText(mData.getMsg());
					}
					List<DocPzBgList.Data.PizhuUser> pizhUsers = mData.getPizhuUser();
					// 这边判断是否显示“保存”按钮
					if (mData.getWorkstate() == 0) {
						btn_save.setVisibility(View.VISIBLE);
					} else {
						btn_save.setVisibility(View.GONE);
					}
					if (mData.isMakeUpMemo()) {// 是否显示补录笔记
						btn_edit.setVisibility(View.VISIBLE);
					} else {
						btn_edit.setVisibility(View.GONE);
					}
					if (isSupportSubmittype) {
						if (mData.isReadOnly(getActivity())) {
							btn_save.setVisibility(View.GONE);
							btn_jiao_ban.setVisibility(View.GONE);
							btn_complte.setVisibility(View.GONE);
						} else {
							btn_save.setVisibility(View.VISIBLE);
							// 如果显示结批按钮
							btn_jiao_ban
									.setVisibility(mData.isJiaoban() ? View.VISIBLE
											: View.GONE);
							btn_complte.setVisibility(mData.isComplte() ? View.VISIBLE
									: View.GONE);
							btn_edit.setVisibility(View.GONE);
						}

					} else {
						if (mData.isReadOnly(getActivity())) {
							btn_save.setVisibility(View.GONE);
							btn_undo.setVisibility(View.GONE);
							btn_redo.setVisibility(View.GONE);
						} else {
							btn_save.setVisibility(View.VISIBLE);
							btn_undo.setVisibility(View.VISIBLE);
							btn_redo.setVisibility(View.VISIBLE);
							btn_edit.setVisibility(View.GONE);
						}
					}

					// 通知是否可以编辑
					mEditableListener.setEditable(!mData
							.isReadOnly(getActivity()));

					for (DocPzBgList.Data.PizhuUser user : pizhUsers) {
						mCheckedUsers.add(user.getCreater());
					}
					// The adapter builds the pages from the data and the selected creators, so the
					// set must be filled first.
					mAdapter.loadData(mData, mCheckedUsers);
					int size = mData.getPizhuBg().size();
					// Sets the initial counter in the title, since onPageSelected does not run for
					// the first page.
					if (DLKJPropertiesUtils.isEBenz(context) || DLKJPropertiesUtils.isHuaweiPad(context)) {
						String title = String.format("%s (第1页 / 共%d页)",
								getResources().getString(R.string.doc_write_1)
								, size);
						txt_title.setText(title);
					}
					
					mLoading.hideLoading();
				} else {
					Toast.makeText(getActivity(), "获取不到底稿信息",
							Toast.LENGTH_SHORT).show();
					mLoading.hideLoading();
				}
			}

			@Override
			public void onFailure(Call<DocPzBgList> call, Throwable t) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "获取不到底稿信息",
						Toast.LENGTH_SHORT).show();
				mLoading.hideLoading();
			}
		});

	}

	/**
	 * Read one application asset named |filename| and return its stream. When
	 * this fails, return null instead.
	 */
	InputStream openAssets(String filename) {
		try {
			AssetManager manager = getActivity().getResources().getAssets();
			return manager.open(filename);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Clears the current page, then posts each of its nodes back through myHandler one second
	 * apart: three nodes reappear at 1000, 2000 and 3000 ms, in their original order.
	 */
	private void replay() {
		Object[] nodes = mAdapter.getCurrentView().getData();
		mAdapter.getCurrentView().clear();
		int delay = 1000;
		for (Object node : nodes) {
			myHandler.sendMessageDelayed(
					Message.obtain(myHandler, SHOW_NODE, node), delay);

			delay += 1000;
		}
	}

	/**
	 * Feeds the StrokeRecognizer the stroke data of every node on the current page. DataUtils
	 * returns null for non-stroke nodes, and those are skipped. The recognizer is cleared first so
	 * earlier strokes are not included.
	 */
	private void recognize() {
		Object[] nodes = mAdapter.getCurrentView().getData();
		mRecognizer.clear();
		for (Object node : nodes) {
			Strokes strokes = DataUtils.getStrokes(node);
			if (null == strokes)
				continue;
			mRecognizer.addStroke(strokes);
		}
		mRecognizer.submit();
	}

	/**
	 * Toggle flags mirrored into the current page view; the eraser and selection toggles each
	 * reset the other flag, so at most one of the two is set.
	 */
	boolean mIsSideKeyMode;

	boolean mIsEraserMode;

	boolean mIsSelectionMode;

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

	private final Matrix mTransform = new Matrix();
	/**
	 * Cycles 0, 1, 2. Starting from 0, the first call gives 1 and a 2x scale, the next gives 2 and
	 * 0.5x, and the next returns to 0 and 1x.
	 */
	private int mCurrentTransform = 0;

	private void transform() {
		mCurrentTransform = (++mCurrentTransform) % 3;
		final float scaleX = 1, scaleY = scaleX;
		if (mCurrentTransform == 0) {
			mTransform.setScale(scaleX, scaleY);
		} else if (mCurrentTransform == 1) {
			mTransform.setScale(scaleX * 2, scaleY * 2);
		} else if (mCurrentTransform == 2) {
			mTransform.setScale(scaleX / 2, scaleY / 2);
		}

		mAdapter.getCurrentView().setTransform(mTransform);
	}

	/**
	 * Logs the current page's content bounds, then exports that region with the arguments 100 and
	 * 200.
	 */
	private void exportBitmap() {
		Log.d("ComputeBounds",
				"bounds:"
						+ mAdapter.getCurrentView()
								.computeBounds(new Rect()).toString());
		mAdapter.getCurrentView()
				.export(mAdapter.getCurrentView().computeBounds(new Rect()),
						100, 200);
	}

	/**
	 * Writes the bitmap as a PNG to the public Pictures directory and opens it in an image viewer
	 * through a file Uri; if writing throws, it returns without starting the viewer.
	 */
	private void shareBitmap(Bitmap bmp) {
		File file = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"DrawStrokesDemo.png");
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// 启动到图片
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "image/*");
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for both request codes.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_GET_IMAGE) {
				Bitmap bitmap = getImage(data);
				if (null != bitmap)
					mAdapter.getCurrentView().insert(50, 50, bitmap);
			} else if (requestCode == REQUEST_CODE_CHECKED_USERS) {
				// 更新批注用户的情况
				mCheckedUsers = (Set<String>) data.getExtras().getSerializable(
						"checkedUsers");
				// The current page is saved before reloading, because the adapter rebuilds the
				// pages from mData and the new set.
				int currentIndex = (Integer) mAdapter.getCurrentView().getTag();

				String bgId = mData.getPizhuBg().get(currentIndex).getBgId();
				// 保存笔迹
				mAdapter.savePz(mAdapter.getCurrentView(), bgId);

				// 重新加载批注
				mAdapter.loadData(mData, mCheckedUsers);
			}
		}
	}

	/**
	 * Opens the system picker with crop extras asking for a square 300x300 image; the chosen image
	 * arrives in onActivityResult under REQUEST_CODE_GET_IMAGE.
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
	 * Decodes the image behind the result's data Uri; returns null if the Uri cannot be opened,
	 * and the caller then inserts nothing.
	 */
	private Bitmap getImage(Intent intent) {
		Uri uri = intent.getData();
		ContentResolver cr = getActivity().getContentResolver();
		try {
			return BitmapFactory.decodeStream(cr.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((OABaseSlidingFragmentActivity) getActivity()).toggle();
		// Every menu action below needs the loaded data or its pages, so nothing runs until
		// loadData has succeeded.
		if (mData == null) {
			Toast.makeText(getActivity(), "获取不到底稿信息",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Actions are picked by the displayed text of the menu item, so a menu label and its case
		// here must match exactly; unknown labels do nothing.
		String title = (String) parent.getAdapter().getItem(position);
		switch (title) {
		case "笔画/颜色":
		case "笔画/粗细":
			mAdapter.show(getActivity());
			break;
		case "插入图片":
			requestImage();
			break;
		case "插入文本":
			mAdapter.getCurrentView().insertTextBox(
					new RectF(100, 100, 500, 500), "TextBox");
			break;
		case "导出图片":
			exportBitmap();
			break;
		case "保存":
			// Writes the current page to a fixed file only when it reports changes; "加载" reads
			// back that same path.
			if (mAdapter.getCurrentView().isDataModified()) {
				String path = "/sdcard/scrawl.data";
				mAdapter.getCurrentView().save(path);
				Toast.makeText(getContext(), "save ok", 2000).show();
			} else {
				Toast.makeText(getContext(), "data does not modified !", 2000)
						.show();
			}
			break;
		case "加载":
			String load = "/sdcard/scrawl.data";
			mAdapter.getCurrentView().load(load);
			break;
		case "清除":
			Log.e("s是", "我是怕");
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
		case "历史签名":
			showPizhuUsers();
			break;
		case "历史批注":
			showDocPzBgHisList(mWorkId);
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
		case "测试":
			test();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a dialog preset to the current 1-based page. Input "3" with 5 pages moves to item 2;
	 * empty text, non-numeric text (treated as 0), or a number outside 1..size shows a toast
	 * instead. The keyboard is hidden on either button.
	 */
	private void choose_page() {

		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View myView = factory.inflate(R.layout.choose_page_dialog, null);
		final EditText editText1 = (EditText) myView
				.findViewById(R.id.editText1);
		int index = mViewPager.getCurrentItem() + 1;
		final int size = mData.getPizhuBg().size();

		editText1.setText(index + "");
		TextView zongye = (TextView) myView.findViewById(R.id.textView3);
		zongye.setText("(" + index + "/" + size + ")");

		new AlertDialog.Builder(getActivity(), R.style.Alert)
				.setTitle("跳转页").setView(myView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String inputString = editText1.getText().toString();
						if (inputString.length() > 0) {
							int inputPage;
							try {
								inputPage = Integer.parseInt(editText1
										.getText().toString());
							} catch (NumberFormatException e) {
								inputPage = 0;
							}
							if (inputPage <= 0 || inputPage > size) {
								Toast.makeText(getActivity(), "该页不存在",
										Toast.LENGTH_SHORT).show();
							} else {
								mViewPager.setCurrentItem(inputPage - 1, true);
							}
						} else {
							Toast.makeText(getActivity(), "页码不能为空",
									Toast.LENGTH_SHORT).show();
						}

						DLKJInputTools.HideKeyboard(editText1);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DLKJInputTools.HideKeyboard(editText1);
					}
				}).show();
	}

	/**
	 * Moves forward one page; the bound check compares the 0-based index with the page count.
	 */
	private void next_page() {

		int index = mViewPager.getCurrentItem();
		int size = mData.getPizhuBg().size();
		if (index < size) {
			mViewPager.setCurrentItem(index + 1, true);
		}

	}

	/**
	 * Moves back one page, stopping at the first page (index 0).
	 */
	private void preious_page() {
		int index = mViewPager.getCurrentItem();
		if (index > 0) {
			mViewPager.setCurrentItem(index - 1, true);
		}
	}

	/**
	 * Passes the full creator list and the current selection; the edited selection comes back
	 * under REQUEST_CODE_CHECKED_USERS.
	 */
	private void showPizhuUsers() {
		Bundle b = new Bundle();
		b.putSerializable("pizhuUsers",
				(Serializable) mData.getPizhuUser());
		b.putSerializable("checkedUsers", (Serializable) mCheckedUsers);
		Intent intent = new Intent(getActivity(), PizhuUserListActivity.class);
		intent.putExtras(b);
		startActivityForResult(intent, REQUEST_CODE_CHECKED_USERS);
	}

	/**
	 * Measures every stroke node on the current page and unions the results, then rounds them
	 * outward to whole pixels. It scales export by display density and exports that rectangle at
	 * its own width and height as a PNG under the app directory's DocWrite folder. It then opens
	 * the image in a viewer.
	 */
	void test() {
		Object[] nodes = mAdapter.getCurrentView().getData();
		RectF bounds = new RectF();
		for (int i = 0; i < nodes.length; ++i) {
			if (nodes[i] instanceof StrokesNode) {
				StrokesNode node = (StrokesNode) nodes[i];
				RectF tempBounds = mAdapter.getCurrentView().getInkEditor()
						.getInkRenderer().measure(node, true);
				bounds.union(tempBounds);
			}
		}
		Rect r = new Rect();
		bounds.roundOut(r);

		final float scale = getResources().getDisplayMetrics().density;
		mAdapter.getCurrentView().getInkEditor().getInkRenderer()
				.setExportDrawTransform(scale);

		File file = new File(CommUtil.getAppDir() + "/DocWrite",
				"DrawStrokesDemo.png");
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			mAdapter.getCurrentView().export(r, r.width(), r.height())
					.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// 启动到图片
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "image/*");
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		// Upload modes pass 0 for save, 1 for jiao ban, 2 for complete and 3 for finishing make-up
		// notes. Without submit-type support, save and make-up completion both call the plain
		// upload instead.
		if (v.getId() == R.id.btn_back) {
			this.getActivity().finish();
		} else if (v.getId() == R.id.btn_save) {
			if (isSupportSubmittype) {
				mAdapter.upload1((Button) v, mLoading, 0);
			} else {
				mAdapter.upload((Button) v, mLoading);
			}
		}else if (v.getId() == R.id.btn_jiao_ban) {
			if (isSupportSubmittype) {
				mAdapter.upload1((Button) v, mLoading, 1);
			}
		} else if (v.getId() == R.id.btn_complte) {
			if (isSupportSubmittype) {
				mAdapter.upload1((Button) v, mLoading, 2);
			}
		} else if (v.getId() == R.id.btn_menu) {
			((OABaseSlidingFragmentActivity) getActivity()).showMenu();
		} else if (v.getId() == R.id.btn_redo) {
			if (mAdapter.getCurrentView().canRedo())
				mAdapter.getCurrentView().redo();
		} else if (v.getId() == R.id.btn_undo) {
			if (mAdapter.getCurrentView().canUndo())
				mAdapter.getCurrentView().undo();
		} else if (v.getId() == R.id.btn_edit) {
			// btn_edit---补录笔记
			// 显示完成补录笔记的按钮，隐藏补录笔记按钮避免冲突
			btn_complte1.setVisibility(View.VISIBLE);
			// Swapping the two buttons keeps make-up notes from being started again before they
			// are finished.
			btn_edit.setVisibility(View.GONE);
			// 调用补录笔记方法
			mAdapter.editPen();

		} else if (v.getId() == R.id.btn_complte1) {
			// 补录笔记完成按钮事件
			if (isSupportSubmittype) {
				mAdapter.upload1((Button) v, mLoading, 3);
			} else {
				mAdapter.upload((Button) v, mLoading);
			}
		}
	}

	/**
	 * 跳转到该workId的底稿批注历史列表
	 */

	private void showDocPzBgHisList(String workId) {
		Bundle b = new Bundle();
		b.putString("WorkId", workId);
		Intent intent = new Intent(getActivity(), DocPzBgHisListActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}

	@Override
	public void onDetach() {
		// Page changes save only the page being left, so the page still on screen is saved here
		// before the fragment detaches, unless the data is read-only.
		if (mAdapter.getCurrentView() != null) {
			if (!mData.isReadOnly(getActivity())) {
				// 保存最后一页的批注信息
				DLTouchPennableView mTempPennableView = mAdapter
						.getCurrentView();
				int index = (Integer) mTempPennableView.getTag();
				String bgId = mData.getPizhuBg().get(index).getBgId();
				// 保存笔迹
				mAdapter.savePz(mAdapter.getCurrentView(), bgId);
			}
		}

		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The taskbar pen icon is shown only while this fragment is resumed; onPause hides it
		// again.
		mAdapter.showPenIconOnTaskBar(true);
	}

	@Override
	public void onPause() {
		mAdapter.showPenIconOnTaskBar(false);
		super.onPause();
	}

	/**
	 * Created on the thread that builds the fragment and takes the delayed SHOW_NODE messages from
	 * replay(); each node is added to whichever page is current when the message arrives.
	 */
	private final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == SHOW_NODE) {
				mAdapter.getCurrentView().add(msg.obj);
			} else {
				super.handleMessage(msg);
			}
		};
	};

	/**
	 * Must be set before loadData's response arrives, because that response reports editability
	 * through this listener.
	 */
	public void setEditableListener(EditableListener listener) {
		mEditableListener = listener;
	}

	/**
	 * Receives true when the loaded data is editable and false when it is read-only, once per
	 * successful load.
	 */
	public interface EditableListener {
		public void setEditable(boolean isEditable);
	}

	private void showPenSettingDialog() {

	}

}
