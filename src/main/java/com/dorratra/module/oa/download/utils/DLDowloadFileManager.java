/*
 * Runs a file browser inside a fragment. createView inflates the layout and reads the start file,
 * filter, order and return mode from a Bundle. It then fills a ListView through
 * ListViewItemFileManagerAdapter. A tap enters a folder or opens a file, or in select mode hands
 * the file back to the calling activity. A long press opens a box to open, rename, view
 * properties, delete or share, and the order button re-sorts by time, name or size. Navigation
 * shares targetFile, currentPath and sortType, and createView must run before any method that
 * touches the views or adapter.
 */
package com.dorratra.module.oa.download.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.System;
import com.dorratra.androidfwk.utils.system.DLLog;
import com.dorratra.androidfwk.utils.xmpp.utils.DLFileUtils;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.support.web.adapter.ListViewItemFileManagerAdapter;
import com.dorratra.module.oa.support.web.model.FileInfo;
import com.dorratra.module.oa.support.web.model.MyUpdateListener;
import com.dorratra.module.oa.support.web.model.SimpleBox;
import com.dorratra.module.oa.support.web.util.FileUtils;
import com.dorratra.module.oa.utils.DLKJWpsUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXFileObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements IWXAPIEventHandler so initShare can pass it to handleIntent. Its onResp sends the
 * share log.
 */
public class DLDowloadFileManager implements IWXAPIEventHandler {

	
	/**
	 * initShare refuses to share, with a toast, when getWXAppSupportAPI() reports a value below
	 * this constant.
	 */
	protected static final int TIMELINE_SUPPORTED_VERSION = 0x21020001; 
	public static String WX_APP_ID="YOUR_WX_APP_ID";
	/**
	 * Static, so every instance in the process shares one API object. initShare creates it once,
	 * using the activity and WX_APP_ID current at that moment.
	 */
	public static IWXAPI mWXApi;
	/**
	 * Static row index that initFilelistFocuse last matched to targetFile. When no entry matches,
	 * it keeps its old value, which may have been set by another instance.
	 */
	public static int focusPosition=-1;
	/**
	 * Filter text from the Bundle: pairs of label and extension joined by '#'. createView splits
	 * it.
	 */
	private String fileTypeList;
	private String fileType;

	private File targetFile;
	private ListView listview_files;

	private Button backbtn;
	private Button orderbtn;
	private TextView currentPathTV;
	/**
	 * The folder whose contents the list shows. The path label, item taps and backParentDirectory
	 * all build on it.
	 */
	private String currentPath;
	/**
	 * 0 sorts by name, 1 by time (the default), 2 by size. It is passed to FileUtils on every
	 * listing, so a newly entered folder keeps the chosen order.
	 */
	private byte sortType=1;
	/**
	 * Both boxes are built lazily on first use and then reused. Their currentState is 0 after this
	 * code shows them and 1 after it dismisses them.
	 */
	private SimpleBox orderByTypeBox;
	private SimpleBox operateOptionBox;
	private boolean isItemLongClick;
	private boolean isSelectToBack;

	private OptionMenuDialog optionMenuDialog;

	/**
	 * Row of the last long-pressed entry. Rename, delete and the selection restored after each
	 * dialog all read it.
	 */
	private int selectedPosition;

	private ListViewItemFileManagerAdapter fileListViewAdapter;
	/**
	 * Entry of the last long-pressed row, set together with selectedPosition.
	 */
	private FileInfo fileInfo;
	private ImageButton getParentBtn;

	Fragment mParentFragment;

	/**
	 * Prints every entry with its modification time and selects the row whose name equals
	 * targetFile's name. If several rows match, the last one wins. targetFile must be set before
	 * this runs.
	 */
	private void initFilelistFocuse(List<FileInfo> fileInfos) {
		int pos=0;
		// System in this class is com.dorratra.androidfwk.System, from the import, not
		// java.lang.System. Every System.out and System.currentTimeMillis call here goes through
		// that class.
		System.out.println("initFilelistFocuse"+focusPosition);
		for (FileInfo f : fileInfos) {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String sf=sdf.format(new Date(f.getLastModifiedTime()));
			System.out.println(f.getFileName()+"("+sf+")");
			
			if(f.getFileName().equals(targetFile.getName())){
				listview_files.clearFocus();
				listview_files.setFocusable(true);
				listview_files.setFocusableInTouchMode(true);
				listview_files.requestFocus();
				listview_files.requestFocusFromTouch();
				listview_files.setSelection(pos);	
				focusPosition=pos;
			}
			pos++;
		}
	}
	
	public DLDowloadFileManager(Fragment f) {
		mParentFragment=f;
	}
	public ListView getListview_files() {
		return listview_files;
	}

	/**
	 * Toggles the sort box under the order button. The box and its listeners are built only on the
	 * first call, so they stay bound to this instance.
	 */
	protected void popOrderByTypeBox() {
		if (orderByTypeBox == null) {

			MyUpdateListener updateListener = new MyUpdateListener() {
				@Override
				public void myUpdate() {
					System.out.println("myUpdate");
					RadioGroup rg = (RadioGroup) orderByTypeBox.getSimpleboxView().findViewById(R.id.listgroup);
					// Checks the radio button for the active order: time is child 0, name is child
					// 1, size is child 2.
					switch (sortType) {
					case 0:
						rg.check(rg.getChildAt(1).getId());
						break;
					case 1:
						rg.check(rg.getChildAt(0).getId());
						break;
					case 2:
						rg.check(rg.getChildAt(2).getId());
						break;
					}
				}
			};
			OnClickListener itemClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("点击了盒子条目" + v.getId());
					// Each choice re-sorts only when it differs from the active order. The box is
					// dismissed either way.
					if (v.getId() == R.id.listitem_0 && sortType != 1) {
						if (sortType != 1) {
							System.out.println("切换到按时间排序");
							orderListByTime();
						}
					} else if (v.getId() == R.id.listitem_1) {
						if (sortType != 0) {
							System.out.println("切换到按名字排序");
							orderListByName();
						}
					} else if (v.getId() == R.id.listitem_2 && sortType != 2) {
						System.out.println("切换到按大小排序");
						orderListBySize();
					}

					orderByTypeBox.dismiss();
					orderByTypeBox.currentState = 1;
				}
			};
			orderByTypeBox = new SimpleBox(mParentFragment.getActivity(), R.layout.support_simplebox_radio_ordertype,
					updateListener, itemClickListener);
			// 菜单宽高
			DisplayMetrics metrics = new DisplayMetrics();
			mParentFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Sizes are in dp: at density 2.0 the box is 400 by 220 pixels.
			orderByTypeBox.setWidth((int) (200 * metrics.density));// 设置宽度
			orderByTypeBox.setHeight((int) (110 * metrics.density));
		}

		// Both checks are needed. If the box was closed by any path that left currentState at 0,
		// isShowing() is false, and this tap shows it again instead of doing nothing.
		if (orderByTypeBox.currentState == 0 && orderByTypeBox.isShowing()) {
			orderByTypeBox.dismiss();// 关闭
			orderByTypeBox.currentState = 1;
			DLLog.e("MenuState:", "dismissing");
		} else {
			orderByTypeBox.update();
			orderByTypeBox.showAsDropDown(orderbtn, 0, 0);
			DLLog.e("isShowing:", orderByTypeBox.isShowing() + "");
			orderByTypeBox.currentState = 0;
		}
	}

	/**
	 * Shows the long-press options for fileInfo, centred over the list. It uses the same lazy
	 * build and toggle as the sort box.
	 */
	protected void PopOperateOptionBox() {
		if (operateOptionBox == null) {

			MyUpdateListener updateListener = new MyUpdateListener() {
				@Override
				public void myUpdate() {
					System.out.println("myUpdate");
				}
			};
			OnClickListener itemClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("点击了盒子条目" + v.getId());
					if (v.getId() == R.id.btn_open) {
						// Open rebuilds the path from the entry's save path and name. A file goes
						// to FileUtils.openFile, and a folder becomes the new listing, as with a
						// tap but without writing the path history.
						targetFile = new File(fileInfo.getSavePath(), fileInfo.getFileName());
						if (targetFile.isFile()) {
							FileUtils.openFile(targetFile, mParentFragment.getActivity());
						} else {
							fileListViewAdapter.setFiles(FileUtils.listFileInfos(targetFile, sortType));
							fileListViewAdapter.notifyDataSetChanged();
							currentPath = targetFile.getPath();
							// The label hides the download root. With root /sdcard/dl and path
							// /sdcard/dl/docs it shows /docs, and a path outside the root is shown
							// in full.
							currentPathTV.setText(currentPath.replace(
									DLDownloadStorageUtils.getSDCardDownloadRootDirectory(), ""));
						}
					} else if (v.getId() == R.id.btn_rename) {
						initOptionMenuDialog((byte) 1, fileInfo);
					} else if (v.getId() == R.id.btn_properties) {
						initOptionMenuDialog((byte) 2, fileInfo);
					} else if (v.getId() == R.id.btn_delete) {
						initOptionMenuDialog((byte) 3, fileInfo);
					}else if(v.getId()==R.id.btn_share){
						initShare(fileInfo);
					}

					operateOptionBox.dismiss();
					operateOptionBox.currentState = 1;
				}
			};
			operateOptionBox = new SimpleBox(mParentFragment.getActivity(),
					R.layout.support_simplebox_nolist_for_filemanager_option, null, itemClickListener);
			// 菜单宽高
			DisplayMetrics metrics = new DisplayMetrics();
			mParentFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			operateOptionBox.setWidth(LayoutParams.WRAP_CONTENT);// 设置宽度
			operateOptionBox.setHeight(LayoutParams.WRAP_CONTENT);
		}

		if (operateOptionBox.currentState == 0 && operateOptionBox.isShowing()) {
			operateOptionBox.dismiss();// 关闭
			operateOptionBox.currentState = 1;
		} else {
			operateOptionBox.update();
			operateOptionBox.showAtLocation(listview_files.getRootView(), Gravity.CENTER, 0, 0);
			operateOptionBox.currentState=0;
		}
	}


	/**
	 * Sends the entry's file to a chat session through the WeChat API. The static API object is
	 * created and registered on first use.
	 */
	private void initShare(FileInfo fileInfo) {
    	if(mWXApi==null){
    		DLDowloadFileManager.mWXApi = WXAPIFactory.createWXAPI(mParentFragment.getActivity(), WX_APP_ID);
    		DLDowloadFileManager.mWXApi.registerApp(WX_APP_ID);
    		// handleIntent runs only when the API object is first created, with the activity's
    		// current intent and this instance as the handler.
    		DLDowloadFileManager.mWXApi.handleIntent(mParentFragment.getActivity().getIntent(), this);
    	}
    	
    	if(mWXApi.getWXAppSupportAPI()<TIMELINE_SUPPORTED_VERSION){
    		Toast.makeText(mParentFragment.getActivity(), "没有安装或打开微信客户端", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	SendMessageToWX.Req sha = new SendMessageToWX.Req();
    	File f=new File(fileInfo.getSavePath(), fileInfo.getFileName());
    	// Only regular files are shared, and a folder gets a toast. The limit is 10*1024*1024 =
    	// 10,485,760 bytes, so a file of exactly that size passes and one byte more is refused.
    	if(f.isFile()){
    		if(f.length()>10*1024*1024){
    			Toast.makeText(mParentFragment.getActivity(), "分享文件不能大于10M", Toast.LENGTH_SHORT).show();
    			return;
    		}
    		WXFileObject fo = new WXFileObject(f.getAbsolutePath());
            WXMediaMessage wxm = new WXMediaMessage(fo);
            wxm.title = fileInfo.getFileName();
            // Stored for onResp, which logs the share under this name. A later share overwrites
            // it.
            fileName = fileInfo.getFileName();
            sha.message = wxm;
            sha.transaction = "file" + System.currentTimeMillis();
            // WXSceneSession sends the file to a chat, not to the timeline.
            sha.scene = SendMessageToWX.Req.WXSceneSession;
            mWXApi.sendReq(sha); 
    	}else
    		Toast.makeText(mParentFragment.getActivity(), "不是文件", Toast.LENGTH_SHORT).show();
    }
	
	public String fileName="";
	public void refresh() {
		// Reads currentPath from disk again in the current order. It does nothing until createView
		// has set the adapter and currentPath.
		if (currentPath != null&&fileListViewAdapter!=null) {
			targetFile = new File(currentPath);
			fileListViewAdapter.setFiles(FileUtils.listFileInfos(targetFile, sortType));
			fileListViewAdapter.notifyDataSetChanged();
			currentPathTV.setText(currentPath.replace(DLDownloadStorageUtils.getSDCardDownloadRootDirectory(), ""));
		}
	}
	/**
	 * Lists the given folder and makes it current. Unlike refresh() it checks nothing, so
	 * createView must have run first.
	 */
	public void refresh(String currentPath) {
		targetFile = new File(currentPath);
		fileListViewAdapter.setFiles(FileUtils.listFileInfos(targetFile, sortType));
		fileListViewAdapter.notifyDataSetChanged();
		this.currentPath = targetFile.getPath();
		currentPathTV.setText(this.currentPath.replace(DLDownloadStorageUtils.getSDCardDownloadRootDirectory(), ""));
	}
	//根据filename对list排序
		protected void orderListByName() {
			System.out.println("按名字排序");
			// Re-sorts the entries already in the adapter instead of reading the folder again.
			// sortType is set first because it is passed to the sort and kept for later listings.
			sortType = 0;

			List<FileInfo> list = FileUtils.listFileInfos(fileListViewAdapter.getFiles(), sortType, true);
			fileListViewAdapter.setFiles(list);
			fileListViewAdapter.notifyDataSetChanged();
		}

	protected void orderListByTime() {
		System.out.println("按时间排序");
		// Same re-sort keyed on time. Each entry is then printed with its modification time.
		sortType = 1;

		List<FileInfo> list = FileUtils.listFileInfos(fileListViewAdapter.getFiles(), sortType, false);
		fileListViewAdapter.setFiles(list);

		for (FileInfo f : list) {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String sf=sdf.format(new Date(f.getLastModifiedTime()));
			System.out.println(f.getFileName()+"("+sf+")");
		}
		fileListViewAdapter.notifyDataSetChanged();
	}

	protected void orderListBySize() {
		System.out.println("按大小排序");
		// Same re-sort keyed on size, printing each entry's size.
		sortType = 2;

		List<FileInfo> list = FileUtils.listFileInfos(fileListViewAdapter.getFiles(), sortType, false);
		fileListViewAdapter.setFiles(list);
		
		for (FileInfo f : list) {
			System.out.println(f.getFileName()+"("+f.getFileSize()+")");
		}
		fileListViewAdapter.notifyDataSetChanged();
	}


	/**
	 * 
	 * @param typeCode
	 *            1重命名,2属性,3删除
	 * @param fileInfo
	 */
	protected void initOptionMenuDialog(byte typeCode, final FileInfo fileInfo) {
		// Rename needs the layout with an input field; properties and delete share the plain alert
		// layout. Each call builds a new dialog and replaces optionMenuDialog.
		if (typeCode == 1)
			optionMenuDialog = new OptionMenuDialog(mParentFragment.getActivity(),
					R.layout.support_common_alert_rename);
		else
			optionMenuDialog = new OptionMenuDialog(mParentFragment.getActivity(), R.layout.support_common_alertdialog);
		View v = optionMenuDialog.getContentView();

		final TextView title = (TextView) v.findViewById(R.id.title);
		final TextView message = (TextView) v.findViewById(R.id.message);
		final Button okbut = (Button) v.findViewById(R.id.okbut);
		Button cancelbut = (Button) v.findViewById(R.id.cancelbut);
		// A null fileInfo is only logged here. Every case below reads it, so it must not be null.
		if (fileInfo != null)
			System.out.println(fileInfo.getFileName());
		else {
			System.out.println("Error:fileInfo is null");
		}

		switch (typeCode) {
		case 1:
			title.setText("重命名");
			message.setText("名称:");
			((LinearLayout) v.findViewById(R.id.bodyVG)).setGravity(Gravity.LEFT);
			final EditText edt_name = (EditText) v.findViewById(R.id.valueField);
			edt_name.setText(fileInfo.getFileName());

			okbut.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					File srcFile = new File(fileInfo.getSavePath(), fileInfo.getFileName());
					// The new name stays in the same folder. The entry at selectedPosition is
					// renamed in the adapter only after renameTo succeeds.
					File newFile = new File(fileInfo.getSavePath(), edt_name.getText() + "");
					try {
						// renameTo reports failure through its return value, not an exception, so a
						// failure is thrown here to the toast and the list entry keeps its name.
						if (!srcFile.renameTo(newFile)) {
							throw new IOException();
						}
						fileListViewAdapter.getFiles().get(selectedPosition).setFileName(edt_name.getText() + "");
						fileListViewAdapter.notifyDataSetChanged();

					} catch (Exception e) {
						Toast.makeText(mParentFragment.getActivity(), "操作有误!请保证你有足够的权限,且文件没有被其它程序使用!!", Toast.LENGTH_LONG)
								.show();
						e.printStackTrace();
					}
					// Every button ends the same way: it closes the dialog, refocuses the list and
					// selects selectedPosition again.
					optionMenuDialog.dismiss();
					listview_files.clearFocus();
					listview_files.setFocusable(true);
					listview_files.setFocusableInTouchMode(true);
					listview_files.requestFocus();
					listview_files.requestFocusFromTouch();
					System.out.println("setSelection"+selectedPosition);
					listview_files.setSelection(selectedPosition );

				}
			});

			break;
		// 查看属性
		case 2:
			title.setText("属性");
			message.setText("文件名:" + fileInfo.getFileName());
			message.append("\n");

			File f = new File(fileInfo.getSavePath(), fileInfo.getFileName());
			String detailInfoString = "";
			// Files show their formatted size. Folders show counts from FileUtils.getFileNum,
			// where -1 means there are too many to count.
			if (!fileInfo.isDirectory()) {
				detailInfoString = "大小:" + FileUtils.fileSizetoString(fileInfo.getFileSize());
			} else {
				Long len = FileUtils.getFileNum(f);
				if (len == -1) {
					detailInfoString += "大小:";
					detailInfoString += "文件或目录的数量过多!";
					System.out.println("文件或目录的数量过多!");
				} else {
					detailInfoString += "大小:";
					// 低30位为文件数,其余高位为目录数
					long dnum = len & 0x3fffffff;
					long fnum = len >>> 30;
					detailInfoString += "包含" + dnum + "个文件," + fnum + "个目录";
				}
			}
			message.append(detailInfoString);
			message.append("\n");
			message.append("位置:" + fileInfo.getSavePath());
			message.append("\n");
			// The date comes from the file on disk, not from the entry's stored time.
			Date date = new Date(f.lastModified());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			message.append("修改日期:" + sdf.format(date));
			okbut.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					optionMenuDialog.dismiss();
					listview_files.clearFocus();
					listview_files.setFocusable(true);
					listview_files.setFocusableInTouchMode(true);
					listview_files.requestFocus();
					listview_files.requestFocusFromTouch();
					System.out.println("setSelection"+selectedPosition);
					listview_files.setSelection(selectedPosition);

				}
			});
			break;
		case 3:
			title.setText("删除");
			message.setGravity(Gravity.CENTER);
			message.setText("确定要删除此文件?");

			okbut.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					File f = new File(fileInfo.getSavePath(), fileInfo.getFileName());
					try {
						// deleteFile answers false for what it did not delete (a folder, too).
						if (!FileUtils.deleteFile(f)) {
							throw new IOException();
						}
						List<FileInfo> fs = fileListViewAdapter.getFiles();
						// Removes the row from a copy and hands the copy to the adapter, so the
						// list object the adapter held before is not changed.
						List<FileInfo> list = new ArrayList<FileInfo>(fs);
						list.remove(selectedPosition);
						fileListViewAdapter.setFiles(list);
						fileListViewAdapter.notifyDataSetChanged();

					} catch (Exception e) {
						Toast.makeText(mParentFragment.getActivity(), "操作有误!请保证你有足够的权限,且文件没有被其它程序使用!!", Toast.LENGTH_LONG)
								.show();
						e.printStackTrace();
					}
					optionMenuDialog.dismiss();
					listview_files.clearFocus();
					listview_files.setFocusable(true);
					listview_files.setFocusableInTouchMode(true);
					listview_files.requestFocus();
					listview_files.requestFocusFromTouch();
					System.out.println("setSelection"+selectedPosition);
					// Selects the row above the deleted one: deleting row 4 selects row 3.
					listview_files.setSelection(selectedPosition -1);

				}
			});
			break;
		default:
			System.out.println("错误的类型");
			break;
		}
		// For every typeCode, cancel only closes the dialog and restores the selection.
		cancelbut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				optionMenuDialog.dismiss();
				listview_files.clearFocus();
				listview_files.setFocusable(true);
				listview_files.setFocusableInTouchMode(true);
				listview_files.requestFocus();
				listview_files.requestFocusFromTouch();
				System.out.println("setSelection"+selectedPosition);
				listview_files.setSelection(selectedPosition);

			}
		});
		optionMenuDialog.setWidth(LayoutParams.WRAP_CONTENT);// 设置宽度
		optionMenuDialog.setHeight(LayoutParams.WRAP_CONTENT);
		optionMenuDialog.showAtLocation(listview_files.getRootView(), Gravity.CENTER, 0, 0);
	}

	public void backParentDirectory() {
		// The root check is a plain string comparison. A currentPath that names the root in
		// another form, such as with a trailing separator, does not match. A folder listed outside
		// the download root (the root could not be made) stops at the top of the filesystem.
		if (currentPath.equals(DLDownloadStorageUtils.getSDCardDownloadRootDirectory()) || new File(currentPath).getParentFile() == null) {
			Toast.makeText(mParentFragment.getActivity(), "已是根目录!", Toast.LENGTH_LONG).show();
			return;
		}
		// Goes up from currentPath, the folder listed: targetFile is the file last opened there.
		targetFile = new File(currentPath).getParentFile();
		// currentPath moves only after the parent is listed, so each call climbs one level.
		fileListViewAdapter.setFiles(FileUtils.listFileInfos(targetFile, sortType));
		fileListViewAdapter.notifyDataSetChanged();
		currentPath = targetFile.getPath();
		currentPathTV.setText(currentPath.replace(DLDownloadStorageUtils.getSDCardDownloadRootDirectory(), ""));
	}
	/**
	 * Reads an optional Bundle. 'file' is the start file or folder, 'isSelectToBack' turns a file
	 * tap into a returned result, 'filetype' is the filter and 'sortType' is the order. A missing
	 * or non-existent start falls back to external storage when it is mounted, otherwise to the
	 * system root. With a null Bundle only the filter is defaulted, and targetFile keeps its
	 * current value.
	 */
	public View createView(Bundle arg0) {
		
		View v = LayoutInflater.from(mParentFragment.getActivity()).inflate(R.layout.download_file_manager, null);
		if (arg0 != null) {
			if (arg0.containsKey("file"))
				targetFile = (File) arg0.getSerializable("file");
			else {
				if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					targetFile = Environment.getExternalStorageDirectory();
				} else {
					targetFile = Environment.getRootDirectory();
				}
			}
			if (targetFile == null || !targetFile.exists()) {
				if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					targetFile = Environment.getExternalStorageDirectory();
				} else {
					targetFile = Environment.getRootDirectory();
				}
			}

			if (arg0.containsKey("isSelectToBack"))
				isSelectToBack = arg0.getBoolean("isSelectToBack");
			if (arg0.containsKey("filetype"))
				fileTypeList = arg0.getString("filetype");
			else
				fileTypeList = "所有文件#*";

			if (arg0.containsKey("sortType"))
				sortType = arg0.getByte("sortType");
			else
				sortType = 1;
		} else
			fileTypeList = "所有文件#*";

		// '所有文件#*' splits into two parts, so fileType is '*' and typeName[0] becomes '*.*  所有文件'.
		// An odd number of parts finishes the host activity.
		String[] typeList = fileTypeList.split("#");
		String[] typeName = new String[typeList.length / 2];
		int i = 0;

		if (typeList.length % 2 == 0) {
			fileType = typeList[1].toString();
			for (i = 0; i < typeList.length / 2; i++)
				typeName[i] = "*." + typeList[i * 2 + 1].toString() + "  " + typeList[i * 2].toString();
		} else
			mParentFragment.getActivity().finish();

		currentPathTV = (TextView) v.findViewById(R.id.currentPathTV);
		getParentBtn = (ImageButton) v.findViewById(R.id.upto_parentBtn);
		currentPathTV.setMovementMethod(ScrollingMovementMethod.getInstance());
		// When the start is a file, its folder becomes currentPath.
		if (targetFile.isFile())
			currentPath = targetFile.getParent();
		else
			currentPath = targetFile.getPath();
		currentPathTV.setText(currentPath.replace(DLDownloadStorageUtils.getSDCardDownloadRootDirectory(), ""));
		listview_files = (ListView) v.findViewById(R.id.listview_files);
		List<FileInfo> filelist = FileUtils.listFileInfos(targetFile, sortType,false);
		fileListViewAdapter = new ListViewItemFileManagerAdapter(mParentFragment.getActivity(), filelist,
				R.layout.support_filelist_item_new);
		listview_files.setAdapter(fileListViewAdapter);
		initFilelistFocuse(filelist);

		listview_files.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// editMode, set from outside through setEditMode, decides whether a tap toggles a
				// checkbox or navigates.
				System.out.println("onItemClick" + id + "," + position);
				if (editMode)
					onItemClick_editMode(parent, view, position, id);
				else
					onItemClick_nonEditMode(parent, view, position, id);
			}
		});

		listview_files.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("onItemSelected" + position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				System.out.println("onNothingSelected");
			}
		});

		listview_files.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("onItemLongClick" + position);
				// Clears the adapter's initial focus, records the row and its entry, then opens
				// the options. Returning true consumes the press, so no click follows it.
				if (fileListViewAdapter != null)
					fileListViewAdapter.setInitedFocuseViewToNoFocuse();
				selectedPosition = position;
				fileInfo = (FileInfo) listview_files.getItemAtPosition(position);
				System.out.println(fileInfo);
				PopOperateOptionBox();
				return true;
			}
		});
		orderbtn = (Button) v.findViewById(R.id.orderbtn);
		orderbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popOrderByTypeBox();
			}
		});
		getParentBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backParentDirectory();
			}
		});

		backbtn = (Button) v.findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button closes the host activity with RESULT_CANCELED and no data.
				mParentFragment.getActivity().setResult(Activity.RESULT_CANCELED, null);
				mParentFragment.getActivity().finish();
			}
		});

		return v;
	}
	public boolean onKeyDown(int arg0, KeyEvent arg1) {
		// Back goes up one folder while targetFile has a parent, and closes the activity
		// otherwise. The back key is consumed; every other key returns false.
		if (arg0 == KeyEvent.KEYCODE_BACK) {
			if (targetFile.getParent() != null) {
				backParentDirectory();
			} else {
				mParentFragment.getActivity().finish();
			}
			return true;
		}
		return false;
	}
	
	boolean editMode=false;
	
	public boolean isEditMode() {
		return editMode;
	}
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/*
	 * 关于onItemClick的编辑模式
	 * */
	public void onItemClick_editMode(AdapterView<?> parent, View view, int position, long id) {
			// Passes the tapped row's file name to toggleChecked.
			toggleChecked(((FileInfo) fileListViewAdapter.getItem(position)).getFileName());
	}
	
	/*
	 * 关于onItemClick的非编辑模式
	 * */
	public void onItemClick_nonEditMode(AdapterView<?> parent, View view, int position, long id) {
		// Joins currentPath with the tapped entry's name, so currentPath must be the folder being
		// listed. Files either go back to the caller or open; folders become the new listing.
		if (fileListViewAdapter != null) {//选中了某一个条目
			fileListViewAdapter.setInitedFocuseViewToNoFocuse();
		}

		
		listview_files.setSelection(position);
		targetFile = new File(currentPath, ((FileInfo) listview_files.getItemAtPosition(position)).getFileName());
		if (targetFile.isFile()) {// 如果点击的是文件
			// In select mode the result carries filepath, filename and filesize extras with
			// RESULT_OK, and then the activity finishes.
			if (isSelectToBack) {
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				bd.putString("filepath", targetFile.getPath());
				bd.putString("filename", targetFile.getName());
				bd.putLong("filesize", targetFile.length());
				intent.putExtras(bd);
				mParentFragment.getActivity().setResult(Activity.RESULT_OK, intent);
				mParentFragment.getActivity().finish();
			} else {
				// Files that DLKJWpsUtils.isSupport accepts open through DLKJWpsUtils; all others
				// go to DLFileUtils.openFile.
				if(DLKJWpsUtils.isSupport(mParentFragment.getActivity(),targetFile.getAbsolutePath()))
					DLKJWpsUtils.openWpsFileByPath(mParentFragment, targetFile.getAbsolutePath());
				else
					DLFileUtils.openFile(targetFile.getAbsolutePath(),mParentFragment.getActivity());
			}
		} else {// 进入目录
			// 'common' is used as the user folder when the current user cannot be read.
			String uname = "common";
			try {
				uname = CommUtil.getCurUser().getUserid();
			} catch (Exception e2) {
				System.err.println("non get GlobalClass.getInstance().username");
				e2.printStackTrace();
			}

			// 存放在sdcard目录下dlkj/upload/<用户id>/pathHistory.data
			String pathHistoryfileDirString = "dlkj" + File.separator + "upload" + File.separator + uname;
			String basePath = Environment.getExternalStorageDirectory().toString() + File.separator
					+ pathHistoryfileDirString;
			File upload = new File(basePath);
			if (!upload.exists())
				upload.mkdirs();
			// FileOutputStream without append truncates the file, so each folder entered
			// overwrites the last one, stored in the platform's default encoding. Write errors are
			// only printed, and the listing still changes.
			String fullfilename = basePath + "/pathHistory.data";
			File pathHistory = new File(fullfilename);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(pathHistory);
				fos.write(targetFile.getPath().getBytes());
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			fileListViewAdapter.setFiles(FileUtils.listFileInfos(targetFile, sortType));
			fileListViewAdapter.notifyDataSetChanged();
			currentPath = targetFile.getPath();
			currentPathTV.setText(currentPath.replace(DLDownloadStorageUtils.getSDCardDownloadRootDirectory(), ""));
		}
	
		
	}

	public void setCheckedAll() {
		fileListViewAdapter.setCheckedAll();
	}

	public void setUnCheckedAll() {
		fileListViewAdapter.setUnCheckedAll();
	}

	public boolean toggleChecked(String filename) {
		return fileListViewAdapter.toggleChecked(filename);
	}

	public void showCheckBox() {
		fileListViewAdapter.showCheckBox();
	}
	public void hideAndRestCheckBox() {
		fileListViewAdapter.hideAndRestCheckBox();
	}

	/**
	 * Deletes the checked entries one by one and stops at the first failure. The adapter gets the
	 * list without any checked entry either way. Only full success calls notifyDataSetChanged; a
	 * failure shows the toast instead. It ends by dismissing optionMenuDialog, so a dialog must
	 * already exist, such as one opened by showDialog.
	 */
	public void removeCheckedItem() {

		List<FileInfo> checkeditems = fileListViewAdapter.getCheckedItem();
		List<FileInfo> fs = fileListViewAdapter.getFiles();
		List<FileInfo> list = new ArrayList<FileInfo>(fs);
		// removeAll matches entries by FileInfo.equals.
		list.removeAll(checkeditems);
		
		String errormsg = null;
		for (FileInfo fileInfo : checkeditems) {
			File f = new File(fileInfo.getSavePath(), fileInfo.getFileName());
			try {
				if (!FileUtils.deleteFile(f)) {
					throw new IOException();
				}
			} catch (Exception e) {
				errormsg = "操作有误!请保证你有足够的权限,且文件没有被其它程序使用!!";
				e.printStackTrace();
				break;
			}
		}
		fileListViewAdapter.setFiles(list);
		
		if(errormsg!=null){
			Toast.makeText(mParentFragment.getActivity(), "操作有误!请保证你有足够的权限,且文件没有被其它程序使用!!", Toast.LENGTH_LONG).show();
		}else{
			fileListViewAdapter.notifyDataSetChanged();
		}
		
		optionMenuDialog.dismiss();
		listview_files.clearFocus();
		listview_files.setFocusable(true);
		listview_files.setFocusableInTouchMode(true);
		listview_files.requestFocus();
		listview_files.requestFocusFromTouch();
		System.out.println("setSelection"+selectedPosition);
		listview_files.setSelection(selectedPosition -1);

	
	}

	/**
	 * 
	 * @param title 标题
	 * @param message 信息
	 * @param okListener 确定按钮的监听器,
	 */
	public void showDialog(final String title ,final  String message,OnClickListener okListener) {
		// Opens a confirm dialog with the caller's ok listener. Only cancel dismisses it here, so
		// that listener must close the dialog itself.
		optionMenuDialog = new OptionMenuDialog(mParentFragment.getActivity(),
				R.layout.support_common_alertdialog);
		View v = optionMenuDialog.getContentView();

		final TextView titleview = (TextView) v.findViewById(R.id.title);
		final TextView messageview = (TextView) v.findViewById(R.id.message);
		final Button okbut = (Button) v.findViewById(R.id.okbut);
		Button cancelbut = (Button) v.findViewById(R.id.cancelbut);


		cancelbut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				optionMenuDialog.dismiss();
				listview_files.clearFocus();
				listview_files.setFocusable(true);
				listview_files.setFocusableInTouchMode(true);
				listview_files.requestFocus();
				listview_files.requestFocusFromTouch();
				System.out.println("setSelection"+selectedPosition);
				listview_files.setSelection(selectedPosition);

			}
		});
		titleview.setText(title);
		messageview.setGravity(Gravity.CENTER);
		messageview.setText(message);
		okbut.setOnClickListener(okListener);
		optionMenuDialog.setWidth(LayoutParams.WRAP_CONTENT);// 设置宽度
		optionMenuDialog.setHeight(LayoutParams.WRAP_CONTENT);
		optionMenuDialog.showAtLocation(listview_files.getRootView(), Gravity.CENTER, 0, 0);
	
	
	}
	/**
	 * A PopupWindow whose content is inflated from a layout id given at construction.
	 */
	class OptionMenuDialog extends PopupWindow {
		private Context context;
		private int generalLlayout;

		public OptionMenuDialog(Context context, int generalLLayout) {
			super(context);
			this.context = context;
			this.generalLlayout = generalLLayout;
			// A new PopupWindow has no content view yet, so getContentView() returns null and the
			// override below inflates generalLlayout.
			this.setContentView(this.getContentView());
			// Focusable so the rename field can take keyboard input and the back key can close the
			// popup.
			this.setFocusable(true);

			// Makes the popup's own background fully transparent, so only the inflated layout
			// shows.
			this.getBackground().setAlpha(0);
		}

		/**
		 * 传入的视图为空时,加载构造时指定的布局
		 */
		@Override
		public void setContentView(View v) {
			LayoutInflater inflater = LayoutInflater.from(context);
			if (v == null) {
				v = inflater.inflate(generalLlayout, null);
			}
			super.setContentView(v);
		}

		@Override
		public View getContentView() {
			return super.getContentView();
		}
	}
	
	void removeSingleFile(){
		// Deletes the last long-pressed entry. Unlike the delete dialog, it removes the entry from
		// the adapter's own list in place. It also dismisses optionMenuDialog, so a dialog must
		// have been created.
		File f = new File(fileInfo.getSavePath(), fileInfo.getFileName());
		try {
			if (!FileUtils.deleteFile(f)) {
				throw new IOException();
			}
			List<FileInfo> fs = fileListViewAdapter.getFiles();
			fs.remove(selectedPosition);
			fileListViewAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Toast.makeText(mParentFragment.getActivity(), "操作有误!请保证你有足够的权限,且文件没有被其它程序使用!!", Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}
		optionMenuDialog.dismiss();
		listview_files.clearFocus();
		listview_files.setFocusable(true);
		listview_files.setFocusableInTouchMode(true);
		listview_files.requestFocus();
		listview_files.requestFocusFromTouch();
		System.out.println("setSelection"+selectedPosition);
		listview_files.setSelection(selectedPosition -1);

	}

	/**
	 * Replaces the up button's listener set in createView, so a tap on it no longer calls
	 * backParentDirectory.
	 */
	public void setParentBtnOnClick(OnClickListener listener) {
		getParentBtn.setOnClickListener(listener);
	}
	
	@Override
	public void onResp(BaseResp arg0) {
		// The log call runs for every response, whatever its result code. handleIntent calls
		// this on the main thread, so the call is sent in the background.
		HttpUtil.getRequestService().saveWXLog(fileName,CommUtil.getSessionKey()).enqueue(new Callback<ResponseBody>() {//增加分享日志
			// Neither outcome is acted on.
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
			}
		});
	}
	/**
	 * Requests coming from the client are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}
	
}
