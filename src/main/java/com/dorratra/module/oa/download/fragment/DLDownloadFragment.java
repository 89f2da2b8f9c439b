/*
 * Runs a two-page download screen: page 0 lists running downloads through DLDownloadListAdapter,
 * and page 1 is a file browser that DLDowloadFileManager builds over the SD-card download root.
 * Tasks start when an intent carrying a "type" extra is sent to the download service. Progress,
 * completion, deletion, add and already-exists events come back as broadcasts, which MyReceiver
 * routes to the list adapter, the pager and the file manager. The tab labels and the ViewPager
 * drive each other: a tab click restyles the tabs and moves the pager, and a page change clicks
 * the matching tab. DeleteViewHolder switches the file page in and out of an edit mode for
 * selecting and removing files.
 */
package com.dorratra.module.oa.download.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.ui.DLUIUtil;
import com.dorratra.androidfwk.utils.ui.DLViewPageAdapter;
import com.dorratra.androidfwk.utils.xmpp.utils.DLFileUtils;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.model.DLDownloadFileInfo;
import com.dorratra.module.oa.download.activities.DLTrafficStatActivity;
import com.dorratra.module.oa.download.services.DLTrafficCounterService;
import com.dorratra.module.oa.download.utils.DLDowloadFileManager;
import com.dorratra.module.oa.download.utils.DLDownloadStorageUtils;
import com.dorratra.module.oa.download.utils.DLDownloadUtils;
import com.dorratra.module.oa.download.widgets.DLDownloadListAdapter;
import com.dorratra.module.oa.download.widgets.DLDownloadViewHolder;
import com.dorratra.module.oa.utils.DLKJWpsUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DLDownloadFragment extends OABaseFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {
	private Button btn_Add, btn_Pause, btn_Delete, btn_Traffic;
	private MyReceiver mReceiver;

	private DLViewPageAdapter adapter_ViewPager;

	private ListView lv_Downloading = null;
	private View v_Downloading = null;
	private ViewPager vPager_Main = null;
	private DLDownloadListAdapter adapter_Downloading = null;

	/**
	 * Position in DLDownloadUtils.url for the add button. It wraps to 0 after the last entry, so
	 * with three URLs the clicks use 0, 1, 2, 0 and so on.
	 */
	private int urlIndex = 0;
	private TextView tv_Downloading = null;
	private TextView tv_HasDownload = null;

	private Intent mDownloadIntent = null;
	private Intent mTrafficIntent = null;

	/**
	 * Built during construction with this fragment. It backs page 1 and is shared by the receiver,
	 * the edit-mode holder and onResume.
	 */
	DLDowloadFileManager mFileManager = new DLDowloadFileManager(this);

    DeleteViewHolder deleteViewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_activity_list, container, false);
		view.setBackgroundResource(R.drawable.common_background);
        // Created here because onCreateView runs before onActivityCreated, and the
        // parent-directory listener set in initViews calls this holder.
        deleteViewHolder = new DeleteViewHolder(view);
        return view;
    }

    /**
     * Read only in initViews, so it must be set before onActivityCreated to choose which tab is
     * shown first.
     */
    boolean mIsShowHasDownloadTabInFirst;
	public void setShowHasDownloadTabInFirst( boolean show ) {
		mIsShowHasDownloadTabInFirst = show;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	/**
	 * Builds the pager, tabs, buttons, service and receiver in that order. If there is no SD card,
	 * or it cannot be written, the method returns after a toast, leaving every later field null.
	 */
	private void initViews() {
		if (!DLDownloadStorageUtils.isSDCardPresent()) {
			Toast.makeText(getActivity(), "未发现SD卡", Toast.LENGTH_LONG).show();
			return;
		}
		if (!DLDownloadStorageUtils.isSdCardWrittenable()) {
			Toast.makeText(getActivity(), "SD卡不能读写", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			// An IOException from creating the directories is only printed, and the method goes on
			// to build the views anyway.
			DLDownloadStorageUtils.getSDCardDownloadRootDirectory();
			DLDownloadStorageUtils.mkdir();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 初始化ViewPager
		v_Downloading = DLUIUtil.createViewFromResourceID(getActivity(),R.layout.download_listview_downloading);
		lv_Downloading = (ListView) v_Downloading.findViewById(R.id.download_lv_downloading);

		adapter_Downloading = new DLDownloadListAdapter(getActivity());
		lv_Downloading.setAdapter(adapter_Downloading);
		vPager_Main = (ViewPager) getActivity().findViewById(R.id.download_vPager_Main);
		List<View> list = new ArrayList<View>();
		list.add(v_Downloading);

		Bundle mBundle = new Bundle();
		// Page 1 starts at the download root directory, which is passed to the file manager under
		// the key "file".
		mBundle.putSerializable("file", new File(DLDownloadStorageUtils.getSDCardDownloadRootDirectory()));
		View v_HasDownLoad = mFileManager.createView(mBundle);
		list.add((View) v_HasDownLoad);

		adapter_ViewPager = new DLViewPageAdapter(list);

		vPager_Main.setAdapter(adapter_ViewPager);
		vPager_Main.setOnPageChangeListener(this);

		tv_Downloading = (TextView) getActivity().findViewById(R.id.download_tv_downloading);
		tv_HasDownload = (TextView) getActivity().findViewById(R.id.download_tv_hasdownload);

		tv_Downloading.setOnClickListener(this);
		tv_HasDownload.setOnClickListener(this);

		// performClick goes through onClick, which styles the tabs and calls setCurrentItem, so it
		// has to come after the pager has its adapter.
		if( mIsShowHasDownloadTabInFirst ) {
			tv_HasDownload.performClick();
		} else {
			tv_Downloading.performClick();
		}

		this.btn_Add = (Button) getActivity().findViewById(R.id.download_btn_add);
		this.btn_Pause = (Button) getActivity().findViewById(R.id.download_btn_pause_all);
		this.btn_Delete = (Button) getActivity().findViewById(R.id.download_btn_delete_all);
		this.btn_Traffic = (Button) getActivity().findViewById(R.id.download_btn_traffic);
		this.btn_Back = (Button) getActivity().findViewById(R.id.btn_back);
		initBackButton();
		this.btn_Back.setOnClickListener(this);
		this.btn_Add.setOnClickListener(this);
		this.btn_Delete.setOnClickListener(this);
		this.btn_Traffic.setOnClickListener(this);

		initServiceAndReceiver();

		// Moving up a directory also leaves edit mode, so check boxes never carry over to another
		// folder.
		mFileManager.setParentBtnOnClick( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFileManager.backParentDirectory();
				deleteViewHolder.hideEditModeTopbar();
			}
		});
	}

	/**
	 * Starts the traffic counter and the download service, then listens for the service's
	 * broadcasts. Both intents are kept so onDestroy can stop the same services.
	 */
	private void initServiceAndReceiver() {
		mTrafficIntent = new Intent(getActivity(),
				DLTrafficCounterService.class);
		getActivity().startService(mTrafficIntent);

		mDownloadIntent = new Intent(
				"com.dorratra.androidoa.download.services.IDLDownloadService");
		mDownloadIntent.putExtra("type", DLDownloadUtils.TYPE_START);
		// The stored intent is the one returned after setPackage, so the stopService call later
		// targets this app's service.
		mDownloadIntent = operationStartDownloadService(getActivity(), mDownloadIntent);

		mReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ydy.download.activities.Activity");
		registerAppReceiver(getActivity(), mReceiver, intentFilter);
	}

	@SuppressLint({"NewApi", "WrongConstant"})
	private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

    /**
     * 添加下载任务
     * @param mDLDownloadFileInfo
     */
    public void addDownloadTask(DLDownloadFileInfo mDLDownloadFileInfo) {
        // Public entry point for other classes. It is also used by the already-exists dialog to
        // resend a task after deleting or renaming the file.
        downloadAddTask(mDLDownloadFileInfo);
    }

	@Override
	public void onDestroy() {
		// 未找到可用SD卡时不会注册接收器和启动服务
		if (mReceiver != null) {
			// Unregistered on the activity because it was registered on the activity context in
			// initServiceAndReceiver.
			getActivity().unregisterReceiver(mReceiver);
		}
		if (mDownloadIntent != null) {
			getActivity().stopService(mDownloadIntent);
		}
		if (mTrafficIntent != null) {
			getActivity().stopService(mTrafficIntent);
		}
		super.onDestroy();
	}
	
	/**
	 * Picks the setBackground call on API 16 and up and the deprecated setBackgroundDrawable below
	 * it. Both paths set the same colours and drawables.
	 */
	public void menuChangeTabBg( View v ) {
		if( Build.VERSION.SDK_INT >= 16 ) {
			operationForMenuChangeInNewSDK(v);
		} else {
			operationForMenuChangeInOldSDK(v);
		}
	}
	
	@SuppressLint("NewApi")
	private void operationForMenuChangeInNewSDK( View v ){
		Drawable background_normal = getResources().getDrawable(R.drawable.base_tab_normal);
		Drawable background_selected = getResources().getDrawable( R.drawable.base_tab_selected);
		int mSelectColor = getResources().getColor(R.color.black);
		int mUnSelectColor = getResources().getColor(R.color.common_item_state_color);
		
		// A view that is neither tab changes nothing.
		if( v.getId() == R.id.download_tv_downloading ) {
			this.tv_Downloading.setBackground(background_selected);
			this.tv_HasDownload.setBackground(background_normal);
			
			this.tv_Downloading.setTextColor(mSelectColor);
			this.tv_HasDownload.setTextColor(mUnSelectColor);
		} else if( v.getId() == R.id.download_tv_hasdownload ) {
			this.tv_HasDownload.setBackground(background_selected);
			this.tv_Downloading.setBackground(background_normal);
			
			this.tv_HasDownload.setTextColor(mSelectColor);
			this.tv_Downloading.setTextColor(mUnSelectColor);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void operationForMenuChangeInOldSDK( View v ) {
		Drawable background_normal = getResources().getDrawable(R.drawable.base_tab_normal);
		Drawable background_selected = getResources().getDrawable( R.drawable.base_tab_selected);
		int mSelectColor = getResources().getColor(R.color.black);
		int mUnSelectColor = getResources().getColor(R.color.common_item_state_color);
		if( v.getId() == R.id.download_tv_downloading ) {
			this.tv_Downloading.setBackgroundDrawable(background_selected);
			this.tv_HasDownload.setBackgroundDrawable(background_normal);
			
			this.tv_Downloading.setTextColor(mSelectColor);
			this.tv_HasDownload.setTextColor(mUnSelectColor);
			// On this path, choosing the downloading tab also leaves edit mode.
			this.deleteViewHolder.hideEditModeTopbar(); // 隐藏编辑顶部栏
		} else if( v.getId() == R.id.download_tv_hasdownload ) {
			this.tv_HasDownload.setBackgroundDrawable(background_selected);
			this.tv_Downloading.setBackgroundDrawable(background_normal);
			
			this.tv_HasDownload.setTextColor(mSelectColor);
			this.tv_Downloading.setTextColor(mUnSelectColor);
		}
	}

	/**
	 * Tab clicks map to pager pages 0 and 1; onPageSelected maps them back the other way.
	 */
	@Override
    public void onClick(View v) {
        if (v.getId() == R.id.download_tv_downloading) {
			menuChangeTabBg(v);
			this.vPager_Main.setCurrentItem(0);
		} else if (v.getId() == R.id.download_tv_hasdownload) {
            menuChangeTabBg(v);
			this.vPager_Main.setCurrentItem(1);
		} else if( v.getId() == R.id.btn_back) {
			getActivity().finish();
		}else if (v.getId() == R.id.download_btn_add) {
			downloadAddTask(DLDownloadUtils.url[urlIndex]);
			urlIndex++;
			// Wraps the index so the next click reuses the first URL instead of running past the
			// array.
			if (urlIndex >= DLDownloadUtils.url.length) {
				urlIndex = 0;
			}
		} else if (v.getId() == R.id.download_btn_pause_all) {
		} else if (v.getId() == R.id.download_btn_delete_all) {
		} else if (v.getId() == R.id.download_btn_traffic) {
			startActivity(new Intent(getActivity(), DLTrafficStatActivity.class));
		}
	}

	/**
	 * A null URL is ignored. Otherwise a TYPE_ADD intent carrying the URL is sent to the download
	 * service, which reports the new item back through a TYPE_ADD broadcast.
	 */
	private void downloadAddTask(String url) {
		if (url == null) {
			return;
		}
		Intent intent = new Intent("com.dorratra.androidoa.download.services.IDLDownloadService");
		intent.putExtra("type", DLDownloadUtils.TYPE_ADD);
		intent.putExtra("url", url);
		DLDownloadFragment.operationStartDownloadService(getActivity(), intent);
	}

	/**
	 * Same as the URL form, except the whole file info goes under "download_info". The URL inside
	 * it is only checked for null.
	 */
	private void downloadAddTask(DLDownloadFileInfo mDLDownloadFileInfo) {
		if (mDLDownloadFileInfo.getProperty().getDownloadURL() == null) {
			return;
		}
		Intent intent = new Intent("com.dorratra.androidoa.download.services.IDLDownloadService");
		intent.putExtra("type", DLDownloadUtils.TYPE_ADD);

		intent.putExtra("download_info", mDLDownloadFileInfo );
		DLDownloadFragment.operationStartDownloadService(getActivity(), intent);
	}

	/**
	 * setPackage pins the service intent to this app, because Android 5.0 and later reject
	 * implicit intents for startService. The same intent is returned so callers can stop the
	 * service with it later.
	 */
	public static Intent operationStartDownloadService( Context context, Intent mIntent ) {
		mIntent.setPackage(context.getPackageName());
		context.startService(mIntent);
		return mIntent;
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			this.handleIntent(intent);
		}

		/**
		 * Ignores null intents and any action other than the one registered. It then dispatches on
		 * the "type" extra, where -1, meaning no type was sent, falls to the default case.
		 */
		private void handleIntent(Intent intent) {
			if (null == intent) {
				return;
			} else if (!intent.getAction().equals(
					"com.ydy.download.activities.Activity")) {
				return;
			}

			int type = intent.getIntExtra("type", -1);

			switch (type) {
			case DLDownloadUtils.TYPE_PROCESS:
				this.progressOperation(intent);
				break;
			case DLDownloadUtils.TYPE_COMPLETED:
				this.completeOperation(intent);
				break;
			case DLDownloadUtils.TYPE_DELETE:
				this.deleteOperation(intent);
				break;
			case DLDownloadUtils.TYPE_ADD:
				this.addOperation(intent);
				break;
            case DLDownloadUtils.TYPE_EXIST:
                this.existOperation(intent);
                break;
			default:
				break;

			}

		}

        /**
         * Shows a three-way choice for a file that already exists locally. View switches to page 1
         * in the file's folder, overwrite deletes the local file and resends the task, and
         * keep-both renames the target before resending.
         */
        private void existOperation(Intent intent) {
            // The key really is "exist_file+info", and it must match the name the service uses for
            // this extra.
            final Serializable serializable = intent.getSerializableExtra( "exist_file+info" );
            if( serializable == null ) {
                return;
            }
            final DLDownloadFileInfo info = (DLDownloadFileInfo) serializable;
            if( info == null ) { return; }

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
            mBuilder.setTitle( "提示" );
            mBuilder.setMessage( "文件在本地已存在,请选择操作方式!" );
            //跳转到已下载文件列表
            mBuilder.setPositiveButton( "查看本地文件", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    vPager_Main.setCurrentItem( 1 );
                    File fileItem = new File( info.getProperty().getFileURL());
                    mFileManager.refresh( fileItem.getParent() );
                }
            });

            //直接下载覆盖同名文件
            mBuilder.setNeutralButton( "下载且覆盖", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DLFileUtils.deleteFile( info.getProperty().getFileURL() );
                    addDownloadTask(info);
                }
            });

            //自动重命名后下载
            mBuilder.setNegativeButton( "下载不覆盖", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Falls back to the full name when the plain name is null. If both are null,
                    // nothing is renamed or sent.
                    String originalName = info.getProperty().getFileName();
                    if( originalName == null ) {
                        originalName = info.getProperty().getFileFullName();
                    }
                    if( originalName != null ) {
                        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd E HH-mm-ss");
                        String namePrefix = DLFileUtils.getFileNameNoEx( originalName );
                        String extensionName = DLFileUtils.getExtensionName( originalName );
                        //重命名本地文件名
                        String newName = namePrefix + "(" + formater.format( new Date() ) + ")";
                        if( namePrefix != null && extensionName != null ) {
                            info.getProperty().setFileFullName( newName + "." + extensionName );
                        }else if( namePrefix != null ) {
                            info.getProperty().setFileName( newName );
                        }else if( extensionName != null ) {
                            info.getProperty().setFileFullName( newName + "." + extensionName );
                        }
                        addDownloadTask(info);
                    }
                }
            });
            mBuilder.create().show();
        }

        /**
         * Adds a row keyed by URL. "is_paused" defaults to false, so a missing extra shows the
         * task as running.
         */
        private void addOperation(Intent intent) {
			String url = intent.getStringExtra("url");
			boolean isPauseChecked = intent.getBooleanExtra("is_paused",false);
			if (!TextUtils.isEmpty(url)) {
				adapter_Downloading.addItem(url, isPauseChecked);
			}
		}

		/**
		 * On completion the row is removed, the pager moves to the downloaded page, and the
		 * browser refreshes the folder for the URL's "downloadtype" query parameter. The file is
		 * then opened in WPS if that supports it, or with the generic opener otherwise.
		 */
		private void completeOperation(Intent intent) {
			String url = intent.getStringExtra("url");
			if (!TextUtils.isEmpty(url)) {
				// 自己添加的 item 存在
				adapter_Downloading.removeItem(url);
				vPager_Main.setCurrentItem(1);
				Uri mEwbUri = Uri.parse(url);
				String downLoadType = mEwbUri.getQueryParameter("downloadtype");
				// The "downloadtype" value picks the subdirectory under the download root. If the
				// parameter is absent, getQueryParameter returns null.
				String filePath = DLDownloadStorageUtils.getSDCardDownloadRootDirectory(downLoadType);
				mFileManager.refresh( filePath );
				String filePathString = intent.getStringExtra("file_absolute_path");
				if ( DLKJWpsUtils.isSupport(context,filePathString) ) {
					DLKJWpsUtils.openWpsFileByPath(DLDownloadFragment.this,filePathString);
				} else {
					DLFileUtils.openFile(filePathString, getActivity());
				}
			}
		}

		private void deleteOperation(Intent intent) {
			String url = intent.getStringExtra("url");
			if (!TextUtils.isEmpty(url)) {
				// 自己添加的 item 存在
				adapter_Downloading.removeItem(url);
			}
		}

		/**
		 * Finds the row whose tag equals the URL, so rows must be tagged with their download URL
		 * by the adapter. The title is replaced only when "file_name" is non-empty and the holder
		 * has a title view, and then speed and progress are applied.
		 */
		private void progressOperation(Intent intent) {
			String url = intent.getStringExtra("url");
			View mItemView = lv_Downloading.findViewWithTag(url);
			DLDownloadViewHolder mHolder = new DLDownloadViewHolder(mItemView);
			String speed = intent.getStringExtra("process_speed");
			String progress = intent.getStringExtra("process_progress");
			// 更新名称
			intent.getStringExtra("file_name");
			if (!TextUtils.isEmpty(intent.getStringExtra("file_name"))){
				if ( mHolder.titleText != null ){
					mHolder.titleText.setText(intent.getStringExtra("file_name"));
				}
			}
			mHolder.setData(url, speed, progress);
		}

		private void showAlert(String title, String msg) {
			new AlertDialog.Builder(getActivity()).setTitle(title)
					.setMessage(msg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}

	}

	/**
	 * 编辑模块ViewHolder
	 */

	class DeleteViewHolder {
		LinearLayout ll_edit;
		LinearLayout ll_back;
		LinearLayout ll_cancel;
		LinearLayout ll_delete;
		LinearLayout ll_select_all;
        boolean editMode = false; //编辑模式
		Button btn_edit;
		Button btn_cancel;
		Button btn_delete;
		Button btn_select_all;
        /**
         * Tells what the select-all button will do next: true checks all and false clears all. It
         * is reset to true whenever edit mode ends.
         */
        boolean selectAll = true;

		DeleteViewHolder(View mView) {
			ll_edit = (LinearLayout) mView.findViewById(R.id.ll_edit);
			ll_back = (LinearLayout) mView.findViewById(R.id.ll_back);
			ll_cancel = (LinearLayout) mView.findViewById(R.id.ll_cancel);
			ll_delete = (LinearLayout) mView.findViewById(R.id.ll_delete);
			ll_select_all = (LinearLayout) mView.findViewById(R.id.ll_select_all);
			btn_edit = (Button) mView.findViewById(R.id.btn_edit);
			btn_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onEditButtonClick();
				}
			});
			btn_cancel = (Button) mView.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onCancelButtonClick();
				}
			});
			btn_delete = (Button) mView.findViewById(R.id.btn_delete);
			btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onDeleteButtonClick();
				}
			});
			btn_select_all = (Button) mView.findViewById(R.id.btn_select_all);
			btn_select_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onSelectAllButtonClick();
				}
			});
		}

		void onEditButtonClick() {
			showEditModeTopbar();
		}

		void onCancelButtonClick() {
			hideEditModeTopbar();
		}

		void onDeleteButtonClick() {
			showRemoveFilesDialog();
		}

		/**
		 * Example: with selectAll true, every item is checked, the flag turns false and the label
		 * becomes "全不选" (select none). The next click clears all items and restores "全选" (select
		 * all).
		 */
		void onSelectAllButtonClick() {
			if (selectAll) {
                mFileManager.setCheckedAll();
			} else {
                mFileManager.setUnCheckedAll();
			}
			selectAll = !selectAll;
			if (selectAll) {
				btn_select_all.setText("全选");
			} else {
				btn_select_all.setText("全不选");
			}
		}

		/**
		 * Swaps the normal buttons for the edit buttons and tells the file manager to enter edit
		 * mode and show its check boxes.
		 */
		void showEditModeTopbar() {
			ll_edit.setVisibility(View.GONE);
			ll_back.setVisibility(View.GONE);
			ll_cancel.setVisibility(View.VISIBLE);
			ll_delete.setVisibility(View.VISIBLE);
			ll_select_all.setVisibility(View.VISIBLE);
            editMode = true;
            mFileManager.setEditMode( editMode );
            mFileManager.showCheckBox();
		}

		void hideEditModeTopbar() {
			ll_edit.setVisibility(View.VISIBLE);
			ll_back.setVisibility(View.VISIBLE);
			ll_cancel.setVisibility(View.GONE);
			ll_delete.setVisibility(View.GONE);
			ll_select_all.setVisibility(View.GONE);
            editMode = false;
            mFileManager.setEditMode(editMode);
            // Leaving edit mode also clears every check and puts the label and selectAll back to
            // "全选".
            mFileManager.hideAndRestCheckBox();
			selectAll = true;
			btn_select_all.setText("全选");
		}

		public void showRemoveFilesDialog () {
            // The confirmation removes the checked items and then leaves edit mode, which also
            // clears any leftover checks.
            mFileManager.showDialog("删除", "确定要删除这些文件?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFileManager.removeCheckedItem();
                    hideEditModeTopbar();
                }
            });

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Keeps the tabs in step when the user swipes. Both pages leave edit mode first.
	 */
	@Override
	public void onPageSelected(int index) {
		switch (index) {
		case 0:
			tv_Downloading.performClick();
            deleteViewHolder.hideEditModeTopbar();
            // Must come after hideEditModeTopbar, which makes ll_edit visible again. This hides
            // the edit button on the downloading page.
            deleteViewHolder.ll_edit.setVisibility( View.GONE ); //去掉编辑按钮
			break;
        case 1:
			tv_HasDownload.performClick();
			deleteViewHolder.hideEditModeTopbar(); // 隐藏编辑顶部栏

			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the file browser each time the fragment resumes, so files changed while it was
		// in the background show up.
		mFileManager.refresh();
	}

}
