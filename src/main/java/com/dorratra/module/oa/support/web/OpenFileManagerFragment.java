/*
 * Lets the user browse the device's storage in a list, open, rename, delete or inspect entries,
 * and optionally pick one file to hand back to the calling activity. onCreateView reads the start
 * location, filter string, pick mode and sort order from the host activity's intent extras. It
 * then lists that directory through FileUtils into a ListViewItemFileManagerAdapter and wires the
 * list, sort button, up button and back button. Navigation and sorting share three fields:
 * targetFile (the entry last acted on), currentPath (the directory on screen) and sortType, which
 * later listings reuse. A long press stores the row's index and FileInfo first, then shows an
 * operation popup whose buttons build a fresh OptionMenuDialog for rename, properties or delete.
 */
package com.dorratra.module.oa.support.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.support.web.adapter.ListViewItemFileManagerAdapter;
import com.dorratra.module.oa.support.web.model.FileInfo;
import com.dorratra.module.oa.support.web.model.MyUpdateListener;
import com.dorratra.module.oa.support.web.model.SimpleBox;
import com.dorratra.module.oa.support.web.util.FileUtils;
import com.dorratra.module.oa.utils.DLKJWpsUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OpenFileManagerFragment extends OABaseFragment {
    /**
     * The file or directory the last action pointed at; it can be a file, so code that needs the
     * shown directory uses currentPath or first steps to the parent, as backParentDirectory does.
     */
    private File targetFile;

    /**
     * Taken from the "isSelectToBack" extra; when true, tapping a file in the list ends the
     * activity with its path, name and size instead of opening it.
     */
    private boolean isSelectToBack;
    /**
     * Alternating label and extension parts joined by "#", for example "所有文件#*"; onCreateView
     * finishes the activity when the split gives an odd number of parts.
     */
    private String fileTypeList;

    /**
     * The directory whose contents the adapter holds; a tapped row's name is resolved against this
     * path, so it has to change together with each directory listing passed to setFiles.
     */
    private String currentPath;
    private TextView currentPathTV;
    private ImageButton getParentBtn;
    private ListView listview_files;

    private Button orderbtn;
    private Button backbtn;

    private ListViewItemFileManagerAdapter fileListViewAdapter;//滚动列表的适配器
    private SimpleBox orderByTypeBox;

    /**
     * Static, so the value outlives this fragment and is shared by every instance; it is -1 until
     * initFilelistFocuse finds a row named like targetFile.
     */
    public static int focusPosition = -1;

    /**
     * 默认的按修改时间排序
     */
    private byte sortType = 1;
    private boolean isItemLongClick;
    /**
     * Row index from the last long press; rename and delete edit the adapter list at this index,
     * and each dialog restores the list selection from it.
     */
    private int selectedPosition;
    private SimpleBox operateOptionBox;// 点击文件后启动的操作菜单
    /**
     * FileInfo of the last long-pressed row, read later when the operation popup's buttons fire.
     */
    private FileInfo fileInfo;
    private OptionMenuDialog optionMenuDialog;
    private String fileType;

    /**
     * Static holder of the host activity's intent, replaced each time onCreateView runs.
     */
    public static Intent intent;

    public ListView getListview_files() {
        return listview_files;
    }

    /**
     * 将滚动列表中选定的位置移到目标文件所在位置
     */
    private void initFilelistFocuse(List<FileInfo> list) {
        System.out.println("initFilelistFocuse" + focusPosition);
        // Rows are matched to targetFile by name alone; the date formatting in the loop only feeds
        // the log. If several rows share the name, the last match is selected and kept in
        // focusPosition. Example: rows [a.txt, b.pdf, c.doc] and targetFile .../b.pdf select row 1
        // and set focusPosition to 1.
        int i = 0;
        for (FileInfo fileInfo : list) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String times = format.format(new Date(fileInfo.getLastModifiedTime()));
            System.out.println(fileInfo.getFileName() + "(" + times + ")");
            if (fileInfo.getFileName().equals(targetFile.getName())) {
                // Focus is cleared and requested again, also in touch mode, before setSelection so
                // the list takes focus and scrolls to index i.
                listview_files.clearFocus();
                listview_files.setFocusable(true);
                listview_files.setFocusableInTouchMode(true);
                listview_files.requestFocus();
                listview_files.requestFocusFromTouch();
                listview_files.setSelection(i);
                focusPosition = i;
            }
            i++;
        }
    }

    /**
     * 弹出排序类型选择框
     */
    protected void popOrderByTypeBox() {
        // The sort popup is built on the first call and reused; later calls only toggle it.
        // sortType codes are 0 for name, 1 for modification time and 2 for size.
        if (orderByTypeBox == null) {
            MyUpdateListener updateListener = new MyUpdateListener() {
                @Override
                public void myUpdate() {
                    System.out.println("myUpdate");
                    // Maps sortType to the radio button to pre-check: time (1) is the first child,
                    // name (0) the second, size (2) the third, matching the listitem_0, listitem_1
                    // and listitem_2 click branches below.
                    RadioGroup group = (RadioGroup) orderByTypeBox.getSimpleboxView()
                            .findViewById(R.id.listgroup);//初始化选中项
                    switch (sortType) {
                        case 0:
                            group.check(group.getChildAt(1).getId());
                            break;
                        case 1:
                            group.check(group.getChildAt(0).getId());
                            break;
                        case 2:
                            group.check(group.getChildAt(2).getId());
                            break;
                    }
                }
            };
            View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("点击了盒子条目" + v.getId());
                    // Picking the order that is already active re-sorts nothing; the popup is
                    // still dismissed afterwards.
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
                    // currentState 1 marks the popup as closed, so the next press of the sort
                    // button shows it again instead of trying to dismiss it.
                    orderByTypeBox.currentState = 1;
                }
            };
            orderByTypeBox = new SimpleBox(getActivity(), R.layout.support_simplebox_radio_ordertype, updateListener,
                    itemClickListener);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Sizes are given in dp and scaled by screen density; at density 2.0 the popup is 400
            // by 220 pixels.
            orderByTypeBox.setWidth((int) (200 * dm.density));
            orderByTypeBox.setHeight((int) (110 * dm.density));
        }
        // currentState 0 means this code last showed the popup; pressing the sort button while it
        // is up closes it, otherwise it is refreshed and dropped below orderbtn.
        if ((orderByTypeBox.currentState == 0) && orderByTypeBox.isShowing()) {
            orderByTypeBox.dismiss();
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
     * 弹出操作选择框
     */
    protected void PopOperateOptionBox() {
        // Like the sort popup, the operation popup is created on first use and toggled afterwards;
        // it gets no update listener and is centered over the whole window, 270 dp wide.
        if (operateOptionBox == null) {
            MyUpdateListener updateListener = new MyUpdateListener() {
                @Override
                public void myUpdate() {
                    System.out.println("myUpdate");
                }
            };
            View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("点击了盒子条目" + v.getId());
                    if (v.getId() == R.id.btn_open) {
                        // Relies on fileInfo having been set by the long-press handler before this
                        // popup was shown.
                        targetFile = new File(fileInfo.getSavePath(), fileInfo.getFileName());
                        if (targetFile.isFile()) {// 如果是文件
                            // Files that DLKJWpsUtils reports as supported open through it with
                            // this fragment as host; other files go to DLFileUtils.openFile.
                            // Opening from this menu does not check isSelectToBack.
                            if (DLKJWpsUtils.isSupport(context,targetFile.getAbsolutePath())) {
                                DLKJWpsUtils.openWpsFileByPath(OpenFileManagerFragment.this,targetFile.getAbsolutePath());
                            }else {
                                DLFileUtils.openFile(targetFile.getAbsolutePath(), getActivity());
                            }
                        } else {
                            // A directory opened from this menu replaces the listing in the
                            // current sort order and becomes currentPath; unlike a tap on its row,
                            // this branch writes no pathHistory.data.
                            List<FileInfo> list = FileUtils.listFileInfos(targetFile,
                                    sortType);
                            fileListViewAdapter.setFiles(list);
                            fileListViewAdapter.notifyDataSetChanged();
                            currentPath = targetFile.getPath();
                            currentPathTV.setText(currentPath);
                        }
                    } else if (v.getId() == R.id.btn_rename) {
                        // Operation codes passed on: 1 rename, 2 properties, 3 delete.
                        initOptionMenuDialog((byte) 1, fileInfo);
                    } else if (v.getId() == R.id.btn_properties) {
                        initOptionMenuDialog((byte) 2, fileInfo);
                    } else if (v.getId() == R.id.btn_delete) {
                        initOptionMenuDialog((byte) 3, fileInfo);
                    }
                    operateOptionBox.dismiss();
                    operateOptionBox.currentState = 1;
                }
            };
            operateOptionBox = new SimpleBox(getActivity(), R.layout.support_simplebox_nolist_for_filemanager_option,
                    null, itemClickListener);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            operateOptionBox.setWidth((int) (270 * dm.density));
            operateOptionBox.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if ((operateOptionBox.currentState == 0) && operateOptionBox.isShowing()) {
            operateOptionBox.dismiss();
            operateOptionBox.currentState = 1;
        } else {
            operateOptionBox.update();
            operateOptionBox.showAtLocation(listview_files.getRootView(), Gravity.CENTER, 0, 0);
            operateOptionBox.currentState = 0;
        }
    }

    /**
     * 按名字排序
     */
    protected void orderListByName() {
        System.out.println("按名字排序");
        // sortType is stored first so the later directory listings made by open, up and tap keep
        // the chosen order.
        sortType = 0;
        // Re-sorts the entries already held by the adapter rather than reading the directory
        // again, so the set of shown entries stays the same.
        List<FileInfo> list = FileUtils.listFileInfos(fileListViewAdapter.getFiles(),
                sortType, true);
        fileListViewAdapter.setFiles(list);
        fileListViewAdapter.notifyDataSetChanged();
    }

    /**
     * 按修改时间排序
     */
    protected void orderListByTime() {
        System.out.println("按时间排序");
        sortType = 1;
        List<FileInfo> list = FileUtils.listFileInfos(fileListViewAdapter.getFiles(),
                sortType, false);
        fileListViewAdapter.setFiles(list);
        for (FileInfo fileInfo : list) {
            // The formatted times are only logged, to show the resulting order.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String times = format.format(new Date(fileInfo.getLastModifiedTime()));
            System.out.println(fileInfo.getFileName() + "(" + times + ")");
        }
        fileListViewAdapter.notifyDataSetChanged();
    }

    /**
     * 按文件大小排序
     */
    protected void orderListBySize() {
        System.out.println("按大小排序");
        sortType = 2;
        List<FileInfo> list = FileUtils.listFileInfos(fileListViewAdapter.getFiles(),
                sortType, false);
        fileListViewAdapter.setFiles(list);
        for (FileInfo fileInfo : list) {
            System.out.println(fileInfo.getFileName() + "(" + fileInfo.getFileSize() + ")");
        }
        fileListViewAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化通用操作菜单选择框实例
     */
    protected void initOptionMenuDialog(byte operateType, final FileInfo fileInfo) {
        /** 操作类型为1:重命名; 2:属性; 3:删除 */
        if (operateType == 1) {
            // Each call makes a new dialog; only rename uses the layout with the editable
            // valueField, while properties and delete share the generic alert layout, and all find
            // title, message and buttons by the same ids.
            optionMenuDialog = new OptionMenuDialog(getActivity(), R.layout.support_common_alert_rename);
        } else {
            optionMenuDialog = new OptionMenuDialog(getActivity(), R.layout.support_common_alertdialog);
        }

        View contentView = optionMenuDialog.getContentView();

        TextView tv_title = (TextView) contentView.findViewById(R.id.title);
        TextView tv_body = (TextView) contentView.findViewById(R.id.message);
        Button yesBtn = (Button) contentView.findViewById(R.id.okbut);
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancelbut);
        if (fileInfo != null) {
            System.out.println(fileInfo.getFileName());
        } else {
            System.out.println("Error:fileInfo is null");
        }
        switch (operateType) {
            case 2:
                tv_title.setText("属性");
                tv_body.setText("文件名:" + fileInfo.getFileName());
                tv_body.append("\n");
                String sizePart = "大小:";
                File tempFile = new File(fileInfo.getSavePath(), fileInfo.getFileName());
                if (!fileInfo.isDirectory()) {             //如果不是目录
                    // Files show their formatted size; directories show counts from
                    // FileUtils.getFileNum instead.
                    sizePart += FileUtils.fileSizetoString(fileInfo.getFileSize());
                } else {                                //或者是目录
                    Long filenum = FileUtils.getFileNum(tempFile);
                    // A result of -1 from getFileNum means the count was too large to report.
                    if (filenum == -1) {
                        sizePart += "文件或目录的数量过多!";
                        System.out.println("文件或目录的数量过多!");
                    } else {
                        // Both counts are unpacked from one long: the low 30 bits hold the number
                        // of files and the bits above them the number of directories. Example: a
                        // value of (3 << 30) | 12 prints 12 files and 3 directories.
                        sizePart += "包含"+(filenum & 0x3fffffff)+"个文件,"+(filenum >>> 30)+"个目录";
                    }
                }
                tv_body.append(sizePart);
                tv_body.append("\n");
                tv_body.append("位置:" + fileInfo.getSavePath());
                tv_body.append("\n");
                // The date is read from the file on disk, not from FileInfo, so it reflects the
                // current modification time.
                Date date = new Date(tempFile.lastModified());
                tv_body.append("修改日期:" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date));
                // The properties dialog only needs closing; focus goes back to the list and the
                // long-pressed row is reselected.
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionMenuDialog.dismiss();
                        listview_files.clearFocus();
                        listview_files.setFocusable(true);
                        listview_files.setFocusableInTouchMode(true);
                        listview_files.requestFocus();
                        listview_files.requestFocusFromTouch();
                        System.out.println("setSelection" + selectedPosition);
                        listview_files.setSelection(selectedPosition);
                    }
                });
                break;
            case 1:
                tv_title.setText("重命名");
                tv_body.setText("名称:");

                LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.bodyVG);
                ll.setGravity(Gravity.LEFT);

                final EditText edt_name = (EditText) contentView.findViewById(R.id.valueField);
                edt_name.setText(fileInfo.getFileName());
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String savePath = fileInfo.getSavePath();
                        // The new name stays in the same parent directory and is taken exactly as
                        // typed.
                        File file2 = new File(savePath, edt_name.getText() + "");
                        File file1 = new File(savePath, fileInfo.getFileName());
                        try {
                            // renameTo reports failure by returning false, not by throwing, so
                            // false is turned into an IOException to reach the shared toast below.
                            if (!file1.renameTo(file2)) {
                                throw new IOException();
                            }
                            // On success only the name in the adapter's FileInfo at
                            // selectedPosition changes; the list is neither reread nor re-sorted.
                            fileListViewAdapter.getFiles().get(selectedPosition).setFileName(edt_name.getText() + "");
                            fileListViewAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Toast.makeText(getActivity(),
                                    "操作有误!请保证你有足够的权限,且文件没有被其它程序使用!!", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        // The dialog closes and focus returns to the list whether or not the
                        // rename succeeded.
                        optionMenuDialog.dismiss();
                        listview_files.clearFocus();
                        listview_files.setFocusable(true);
                        listview_files.setFocusableInTouchMode(true);
                        listview_files.requestFocus();
                        listview_files.requestFocusFromTouch();
                        System.out.println("setSelection" + selectedPosition);
                        listview_files.setSelection(selectedPosition);
                    }
                });
                break;
            case 3:
                tv_title.setText("删除");
                tv_body.setGravity(Gravity.CENTER);
                tv_body.setText("确定要删除此文件?");
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File file = new File(fileInfo.getSavePath(), fileInfo.getFileName());
                        try {
                            // deleteFile answers false for what it did not delete (a folder, too).
                            if (!FileUtils.deleteFile(file)) {
                                throw new IOException();
                            }
                            // The row leaves the adapter list only after deleteFile reports true,
                            // so a failed delete keeps it on screen.
                            fileListViewAdapter.getFiles().remove(selectedPosition);
                            fileListViewAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Toast.makeText(getActivity(),
                                    "操作有误!请保证你有足够的权限,且文件没有被其它程序使用!!", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        optionMenuDialog.dismiss();
                        listview_files.clearFocus();
                        listview_files.setFocusable(true);
                        listview_files.setFocusableInTouchMode(true);
                        listview_files.requestFocus();
                        listview_files.requestFocusFromTouch();
                        System.out.println("setSelection" + selectedPosition);
                        // After a delete the selection moves to the row above the removed one;
                        // removing row 4 selects row 3.
                        listview_files.setSelection(selectedPosition - 1);
                    }
                });
                break;
            default:
                System.out.println("错误的类型");
                break;
        }
        // Cancel is shared by all three dialog types and, like the confirm buttons, closes the
        // dialog and refocuses the list on the long-pressed row.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionMenuDialog.dismiss();
                listview_files.clearFocus();
                listview_files.setFocusable(true);
                listview_files.setFocusableInTouchMode(true);
                listview_files.requestFocus();
                listview_files.requestFocusFromTouch();
                System.out.println("setSelection" + selectedPosition);
                listview_files.setSelection(selectedPosition);
            }
        });
        optionMenuDialog.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        optionMenuDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Shown centered over the list's root view, sized to its content.
        optionMenuDialog.showAtLocation(listview_files.getRootView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 返回上一级目录
     */
    void backParentDirectory() {
        // When targetFile is a file, its own folder is the one on screen, so this step moves to
        // that folder and the parent step below goes one level above it. Example: from
        // /storage/emulated/0/Download/a.pdf the list shows Download, and going back lists
        // /storage/emulated/0.
        if (targetFile.isFile()) {
            this.targetFile = this.targetFile.getParentFile();
        }
        // A target without a parent is either the filesystem root, the parent of
        // Environment.getRootDirectory(), which stops here with a toast, or another parentless
        // path, which is replaced by the external storage directory so the step below lands on
        // that directory's parent.
        if (targetFile.getParent() == null) {
            if (targetFile.equals(Environment.getRootDirectory().getParentFile())) {
                Toast.makeText(getActivity(), "已是根目录!", Toast.LENGTH_LONG).show();
                return;
            } else {
                this.targetFile = Environment.getExternalStorageDirectory();
            }
        }
        this.targetFile = this.targetFile.getParentFile();
        // The new listing uses the current sortType, and the displayed path follows targetFile.
        List<FileInfo> list = FileUtils.listFileInfos(targetFile, sortType);
        fileListViewAdapter.setFiles(list);
        fileListViewAdapter.notifyDataSetChanged();
        currentPath = targetFile.getPath();
        currentPathTV.setText(currentPath);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.support_file_manager2, container, false);
        String[] filterNames;
        // Start settings come from the host activity's intent extras; without extras only the
        // filter string receives its default.
        intent = getActivity().getIntent();
        Bundle intentData = intent.getExtras();
        if (intentData != null) {
            // A "file" extra takes precedence; otherwise the start is external storage when it is
            // mounted, else the system root directory.
            if (intentData.containsKey("file")) {
                this.targetFile = (File) intentData.getSerializable("file");
            } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {        //检测SDcard是否存在
                targetFile = Environment.getExternalStorageDirectory();//当前目录
            } else {
                targetFile = Environment.getRootDirectory();//当前目录
            }
            // A null or no longer existing start falls back the same way. Example: a "file" extra
            // naming a deleted document starts the browser at external storage when that is
            // mounted.
            if (targetFile == null || !targetFile.exists()) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {        //检测SDcard是否存在
                    targetFile = Environment.getExternalStorageDirectory();//当前目录
                } else {
                    targetFile = Environment.getRootDirectory();//当前目录
                }
            }

            if (intentData.containsKey("isSelectToBack")) {
                isSelectToBack = intentData.getBoolean("isSelectToBack");
            }
            if (intentData.containsKey("filetype")) {
                fileTypeList = intentData.getString("filetype");
            } else {
                fileTypeList = "所有文件#" + "*";
            }
            if (intentData.containsKey("sortType")) {
                // The default of 1 starts the list sorted by modification time.
                sortType = intentData.getByte("sortType");
            } else {
                sortType = 1;        //默认按照时间排序
            }
        } else {
            fileTypeList = "所有文件#" + "*";
        }
        // The filter string is split into label and extension pairs. Example: "所有文件#*" splits into
        // two parts, giving one filterNames entry "*.*  所有文件" and fileType "*"; an odd number of
        // parts finishes the activity.
        String[] str = fileTypeList.split("#");
        filterNames = new String[str.length / 2];
        if (str.length % 2 == 0) {
            fileType = str[1].toString();
            for (int i = 0; i < str.length / 2; i++) {
                filterNames[i] = "*." + str[i * 2 + 1].toString() + "  " + str[i * 2].toString();
            }
        } else {
            getActivity().finish();
        }
        currentPathTV = (TextView) layout.findViewById(R.id.currentPathTV);
        getParentBtn = (ImageButton) layout.findViewById(R.id.upto_parentBtn);
        currentPathTV.setMovementMethod(ScrollingMovementMethod.getInstance());
        // When the start target is a file, its folder is shown and initFilelistFocuse then selects
        // the file's row.
        if (targetFile.isFile()) {
            currentPath = targetFile.getParent();
        } else {
            currentPath = targetFile.getPath();
        }
        currentPathTV.setText(currentPath);
        listview_files = (ListView) layout.findViewById(R.id.listview_files);
        final List<FileInfo> list = FileUtils.listFileInfos(targetFile, sortType, false);//当前目录下的文件
        fileListViewAdapter = new ListViewItemFileManagerAdapter(getActivity(), list, R.layout.support_filelist_item_new);
        listview_files.setAdapter(fileListViewAdapter);
        initFilelistFocuse(list);
        listview_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("onItemClick" + id + "," + position);
                // Any row the adapter had given focus is cleared before the tap is handled.
                if (fileListViewAdapter != null) {
                    fileListViewAdapter.setInitedFocuseViewToNoFocuse();
                }
                listview_files.setSelection(position);
                // The tapped row's name is joined to currentPath, so currentPath must name the
                // listed directory.
                targetFile = new File(currentPath, ((FileInfo) listview_files.getItemAtPosition(position)).getFileName());
                if (targetFile.isFile()) {// 如果是文件
                    if (isSelectToBack) {
                        // In pick mode a tapped file ends the activity with result code -1, which
                        // is Activity.RESULT_OK, and the extras filepath, filename and filesize;
                        // tapped directories still navigate.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("filepath", targetFile.getPath());
                        bundle.putString("filename", targetFile.getName());
                        bundle.putLong("filesize", targetFile.length());
                        intent.putExtras(bundle);

                        // 设置返回码和返回信息
                        getActivity().setResult(-1, intent);
                        // 关闭Activity
                        getActivity().finish();

                    } else {
                        if (DLKJWpsUtils.isSupport(context,targetFile.getAbsolutePath())) {
                            DLKJWpsUtils.openWpsFileByPath(OpenFileManagerFragment.this,targetFile.getAbsolutePath());
                        }else {
                            DLFileUtils.openFile(targetFile.getAbsolutePath(), getActivity());
                        }
                    }
                } else {
                    // 如果选定项不是文件，在sdcard卡上创建一个文件来保存选定项的路径
                    String username = "common";
                    // Falls back to "common" as the user id when the current user cannot be read.
                    try {
                        username = CommUtil.getCurUser().getUserid();
                    } catch (Exception e) {
                        System.err.println("non get GlobalClass.getInstance().username");
                        e.printStackTrace();
                    }
                    // Each directory entered by a tap has its path written, replacing earlier
                    // content, to <external storage>/dlkj/upload/<user id>/pathHistory.data after
                    // its folders are created; a write failure is only logged and navigation still
                    // proceeds.
                    String filepath_selectdir = "dlkj" + File.separator + "upload" + File.separator + username;

                    File tempdir = new File(Environment.getExternalStorageDirectory()
                            .toString() + File.separator + filepath_selectdir);

                    if (!tempdir.exists()) {
                        tempdir.mkdirs();
                    }

                    String filepath_pathhistory = Environment.getExternalStorageDirectory()
                            .toString() + File.separator + filepath_selectdir
                            + "/pathHistory.data";

                    File tempfile = new File(filepath_pathhistory);
                    try {
                        FileOutputStream fos = new FileOutputStream(tempfile);
                        fos.write(targetFile.getPath().getBytes());
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The tapped directory is listed in the current sort order and becomes both
                    // targetFile and currentPath.
                    List<FileInfo> list = FileUtils.listFileInfos(targetFile, sortType);
                    fileListViewAdapter.setFiles(list);
                    fileListViewAdapter.notifyDataSetChanged();
                    currentPath = targetFile.getPath();
                    currentPathTV.setText(currentPath);
                }
            }
        });
        // Selection changes are only logged.
        listview_files.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                System.out.println("onItemSelected" + position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                System.out.println("onNothingSelected");
            }
        });
        listview_files.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                System.out.println("onItemLongClick" + position);
                if (fileListViewAdapter != null) {
                    fileListViewAdapter.setInitedFocuseViewToNoFocuse();
                }
                // Index and FileInfo are stored before PopOperateOptionBox runs because its
                // buttons and the dialogs they open read these fields. Returning true consumes the
                // long press so no item click follows it.
                selectedPosition = position;
                fileInfo = (FileInfo) listview_files.getItemAtPosition(position);
                System.out.println(fileInfo);

                PopOperateOptionBox();
                return true;
            }
        });
        orderbtn = (Button) layout.findViewById(R.id.orderbtn);
        orderbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popOrderByTypeBox();
            }
        });
        // The up button and the back key both climb through backParentDirectory.
        getParentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backParentDirectory();
            }
        });
        backbtn = (Button) layout.findViewById(R.id.backbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button ends the activity with RESULT_CANCELED and no data, even in pick
                // mode.
                getActivity().setResult(Activity.RESULT_CANCELED, null);
                getActivity().finish();
            }
        });

        return layout;
    }

    /**
     * Handles only the back key and returns true to consume it: when targetFile has a parent it
     * moves up a level, otherwise it finishes the activity. Other keys return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {     //监控/拦截/屏蔽返回键
            if (targetFile.getParent() != null) {
                backParentDirectory();
            } else {
                // 结束Activity
                getActivity().finish();

            }
            return true;
        }
        return false;
    }

    /**
     * Popup that shows an inflated layout as its content, made focusable so its EditText and
     * buttons take input.
     */
    class OptionMenuDialog extends PopupWindow {

        private Context context;
        private int generalLlayout;

        public OptionMenuDialog(Context context, int generalLlayout) {
            super(context);
            // context and generalLlayout are assigned before setContentView because the override
            // below needs them to inflate; a newly built PopupWindow has no content view yet, so
            // passing getContentView() makes it inflate generalLlayout.
            this.context = context;
            this.generalLlayout = generalLlayout;
            setContentView(getContentView());
            setFocusable(true);

            // Alpha 0 makes the popup's own background invisible so only the inflated layout
            // shows.
            this.getBackground().setAlpha(0);
        }

        @Override
        public void setContentView(View contentView) {
            // A non-null view is installed as given; only null triggers inflating generalLlayout.
            if (contentView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                contentView = inflater.inflate(generalLlayout, null);

            }
            super.setContentView(contentView);
        }

        @Override
        public View getContentView() {
            return super.getContentView();
        }
    }
}
