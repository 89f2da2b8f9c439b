/*
 * Backs a list view of FileInfo rows using one of three row layouts, chosen by the resource id
 * given at construction, and getView dispatches on that id. Each layout path inflates a row or
 * reuses one, keeps its child views in a ViewHolder stored as the row's tag, and then binds the
 * icon and name of the FileInfo at that position. The file-list layout adds a size label and a
 * delete button that removes the file from disk and then from the list. The "new" layout adds a
 * check mark: its visibility follows showCheckBox1, and its state is kept by file name in
 * checkeds. The selection helpers change checkeds or that flag and then call notifyDataSetChanged
 * so visible rows rebind.
 */
package com.dorratra.module.oa.support.web.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.support.web.OpenFileManager;
import com.dorratra.module.oa.support.web.model.FileInfo;
import com.dorratra.module.oa.support.web.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListViewItemFileManagerAdapter extends BaseAdapter {
	/**
	 * Holder of the row bound most recently; each getView call overwrites it, so it is only
	 * meaningful during one bind.
	 */
	private ViewHolder holder;
	private List<FileInfo> files;
	/**
	 * Checked state is keyed by file name, not position, so entries with the same name share one
	 * state, and the state survives setFiles.
	 */
	private Set<String> checkeds=new HashSet<String>();
	private int resource;
	private LayoutInflater mInflater = null;
	private boolean showCheckBox1;
	/**
	 * Set only by the "new" layout when a FileInfo flagged isFocuse is bound while the context is
	 * an OpenFileManager.
	 */
	private View initedFocuseView;
	/**
	 * Read only by the night layout to pick the one row that gets the selector background and
	 * focus.
	 */
	private int selectedPosition=0;
	private boolean isDefaultselected = true;
	private Context context;
	public List<FileInfo> getFiles() {
		return files;
	}
	
	/**
	 * Replaces the list reference without notifying, so the view shows the old rows until the
	 * caller calls notifyDataSetChanged; checkeds is not cleared.
	 */
	public void setFiles(List<FileInfo> files) {
		this.files = files;
	}

	public View getInitedFocuseView() {
		return initedFocuseView;
	}

	/**
	 * Does not notify either; the night rows pick up the new position only on their next bind.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Defaults to the night layout.
	 */
	public ListViewItemFileManagerAdapter(final Context context, List<FileInfo> files) {
		this(context, files,R.layout.support_night_item);
	}
	/**
	 * resource must be one of the three layout ids that getView tests, otherwise getView returns
	 * null.
	 */
	public ListViewItemFileManagerAdapter(Context context, List<FileInfo> files,int resource) {
		mInflater = LayoutInflater.from(context);
		this.files = files;
		this.resource = resource;
		this.context = context;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so after a delete the ids of later rows shift down by one.
		return position;
	}

	/**
	 * 还原初始获得焦点的项的背景
	 */
	public void setInitedFocuseViewToNoFocuse() {
		// Dropping the reference makes a second call a no-op until another focused item is bound.
		if(initedFocuseView!=null){
			initedFocuseView.setBackgroundResource(R.drawable.support_item_bg);
			initedFocuseView=null;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(resource==R.layout.support_night_item)
			return getView_support_night_item(position, convertView, parent);
		else if(resource==R.layout.support_filelist_item)
			return getView_support_filelist_item(position, convertView, parent);
		else if(resource==R.layout.support_filelist_item_new)
			return getView_support_filelist_item_new(position, convertView, parent);
		return null;
	}

	View getView_support_night_item(int position, View convertView, ViewGroup parent){
		if (convertView == null) {
			// The row is inflated without a parent; the list view attaches it.
			convertView = mInflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.ItemImage);
			holder.text = (TextView) convertView.findViewById(R.id.ItemText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		FileInfo file = files.get(position);
		holder.img.setImageResource(file.getIcon());
		holder.text.setText(file.getFileName());
		View imageView = holder.img;
		// Rows other than selectedPosition reset their background to 0, so a recycled view does
		// not keep the highlight of the row it showed before.
		if(position==selectedPosition){
			imageView.setBackgroundResource(android.R.drawable.list_selector_background);
			imageView.clearFocus();
			imageView.setFocusable(true);
			imageView.setFocusableInTouchMode(true);
			imageView.requestFocus();
			imageView.requestFocusFromTouch();
		}else{
			imageView.setBackgroundResource(0);
		}
			
		return convertView;
	}	
	
	View getView_support_filelist_item(int position, View convertView, ViewGroup parent){
		if (convertView == null) {
			convertView = mInflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.ItemImage);
			holder.text = (TextView) convertView.findViewById(R.id.ItemText);
			holder.file_size = (TextView) convertView.findViewById(R.id.file_size);
			holder.file_del = (ImageButton) convertView.findViewById(R.id.file_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FileInfo file = files.get(position);
		holder.img.setImageResource(file.getIcon());
		holder.text.setText(file.getFileName());
		if(!file.isDirectory()){
			int fileSize = (int) file.getFileSize();
			String fileSizeStr;
			// A zero size shows as empty text instead of a formatted size.
			if (fileSize != 0) {
				fileSizeStr = FileUtils.fileSizetoString(fileSize);
			} else {
				fileSizeStr = "";
			}
			holder.file_size.setText(fileSizeStr);
			// The delete button may be absent from the layout, so each use is null-checked.
			if(holder.file_del!=null)
			holder.file_del.setVisibility(View.VISIBLE);
		}else{
			// Hidden here; the file branch above shows it again, so a reused row does not keep it
			// hidden for a file.
			if(holder.file_del!=null)
			holder.file_del.setVisibility(View.GONE);
		}
		if (holder.file_del != null) {
			// The tag holds the position from the latest bind; the click reads it back to find
			// which entry to delete.
			holder.file_del.setTag(position);
			holder.file_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer tag = (Integer) v.getTag();
					String str = null;
					// The file is deleted from disk first; only on success is the entry removed
					// from the list and the rows rebound, which shifts the positions of later
					// rows.
					boolean isSuc = FileUtils.deleteFile(new File(files
							.get(tag).getSavePath()));
					if (isSuc) {
						str = files.get(tag).getFileName() + "已被删除!";
						// intValue() selects List.remove(int); passing the Integer itself would
						// call remove(Object) and look for an equal element instead.
						files.remove(tag.intValue());
						notifyDataSetChanged();
					} else {
						str = "删除失败!可能你没有权限!";
					}
					// The toast shows the file name with a deleted notice, or a failure notice
					// that suggests missing permission.
					Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
				}
			});
		}
		return convertView;
	}
	View getView_support_filelist_item_new(int position, View convertView, ViewGroup parent){
		if (convertView == null) {
			convertView = mInflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.ItemImage);
			holder.text = (TextView) convertView.findViewById(R.id.ItemText);
			holder.checkBox1 = (CheckedTextView) convertView.findViewById(R.id.checkBox1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		FileInfo file = files.get(position);
		holder.img.setImageResource(file.getIcon());
		holder.text.setText(file.getFileName());
		// isFocuse is consumed on the first bind: it is cleared whatever the context is, so later
		// binds do not highlight again. The background stays on the view until
		// setInitedFocuseViewToNoFocuse resets it.
		if(file.isFocuse()){
			if(context instanceof OpenFileManager){
				System.err.println("init focuse"+position);
				convertView.setBackgroundResource(R.drawable.item_select_color);
				initedFocuseView=convertView;
			}
			file.setFocuse(false);
		}
			
		
		// Visibility is set on every bind so recycled rows follow the current mode.
		if(showCheckBox1){
			holder.checkBox1.setVisibility(View.VISIBLE);
		}else{
			holder.checkBox1.setVisibility(View.GONE);
		}
		// Checked state is looked up by name, so it follows the file even after a reorder.
		if(checkeds.contains(file.getFileName())){
			holder.checkBox1.setChecked(true);
		}else{
			holder.checkBox1.setChecked(false);
		}
		return convertView;
	}	
	
	/**
	 * Adds every current name; names already present are kept once because the store is a set.
	 */
	public void setCheckedAll(){
		for(FileInfo file:files){
			checkeds.add(file.getFileName());
		}
		notifyDataSetChanged();
	}
	
	public void setUnCheckedAll(){
		checkeds.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the new state: true when the name is now checked, false when it was just unchecked.
	 */
	public boolean  toggleChecked(String fileName){
		boolean returnVal=false;
		if(checkeds.contains(fileName)){
			checkeds.remove(fileName);
			returnVal=false;
		}else{
			checkeds.add(fileName);
			returnVal=true;
		}
		notifyDataSetChanged();
		return returnVal;
	}
	
	public void showCheckBox(){
		showCheckBox1=true;
		notifyDataSetChanged();
	}
	
	/**
	 * Hiding the check marks also drops every selection, so showing them again starts with nothing
	 * checked.
	 */
	public void hideAndRestCheckBox(){
		showCheckBox1=false;
		checkeds.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the matching FileInfo objects in list order. Names in checkeds that are no longer in
	 * files are ignored, and a duplicated name returns every entry that has it.
	 */
	public List<FileInfo> getCheckedItem(){
		ArrayList<FileInfo> checkedFileInfos=new ArrayList<FileInfo>();
		for(FileInfo file:files){
			if(checkeds.contains(file.getFileName())){
				checkedFileInfos.add(file);
			}
		}
		return checkedFileInfos;
	}
	/**
	 * Each layout fills only its own fields; the others stay null in that holder.
	 */
	private class ViewHolder {
		ImageView img;
		TextView text;
		TextView file_size;
		ImageButton file_del;
		CheckedTextView checkBox1;
	}
}
