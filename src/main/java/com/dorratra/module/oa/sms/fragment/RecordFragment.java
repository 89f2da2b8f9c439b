/*
 * Shows two swipeable tabs of SMS records, lets the user tick records in either tab, and deletes
 * the ticked ones in one request. onCreateView binds the views and onActivityCreated wires the
 * listeners, so the outer lifecycle order must hold. The pager, through its adapter, hosts the two
 * nested list fragments, and the radio group and pager keep each other in step. Both tabs read and
 * write one static selection map keyed by the record id as a string, and each tab's refreshRecords
 * redraws its list, check-all box, count and the shared remove button from that map. A successful
 * delete reloads the first page of both tabs.
 */
package com.dorratra.module.oa.sms.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.widgets.DLCommonLoadMoreLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.Record;
import com.dorratra.module.oa.http.beens.RecordHttpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class RecordFragment extends OABaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		ViewPager.OnPageChangeListener {

	Button mBtnBack;
	/**
	 * Static so the static nested tab fragments can show or hide it; it is rebound each time the
	 * outer view is inflated.
	 */
	static Button sRemoveButton;
	ViewPager mPager;
	RadioGroup mSwipeTitles;
	FragmentPagerAdapter mAdapter;
	List<OABaseFragment> list;
	protected YFRecordsFragment mYFRecordsFragment;
	protected DFRecordsFragment mDFRecordsFragment;
	
	/**
	 * Selection state keyed by the record id as a string, with true meaning ticked; it is shared
	 * by both tabs, so a tick in one tab counts in the other.
	 */
	static Map<String, Boolean> mCheckedRecords = new HashMap<String, Boolean>();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts each new screen with no ticks, since the static map outlives earlier instances.
		mCheckedRecords.clear();
		mYFRecordsFragment = new YFRecordsFragment();
		mDFRecordsFragment = new DFRecordsFragment();
		
		mBtnBack.setOnClickListener(this);
		mPager.setOnPageChangeListener(this);
		mSwipeTitles.setOnCheckedChangeListener(this);
		sRemoveButton.setOnClickListener(this);
		sRemoveButton.setVisibility(View.GONE);
		list = new ArrayList<OABaseFragment>();
		list.add(mYFRecordsFragment);
		list.add(mDFRecordsFragment);
		// Pages 0 and 1 map to the two entries of list in the order added above; onCheckedChanged
		// and onPageSelected rely on that order.
		mAdapter = new MyFragmentPagerAdapter();
		mPager.setAdapter(mAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.sms_fragment_record, container, false);
		mBtnBack = (Button) v.findViewById(R.id.btnBack);
		sRemoveButton = (Button) v.findViewById(R.id.btn_remove);
		mPager = (ViewPager) v.findViewById(R.id.pager);
		mSwipeTitles = (RadioGroup) v.findViewById(R.id.swipeTitles);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			getActivity().finish();
		} else if (v.getId() == R.id.btn_remove) {
			remove();
		}
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.swipeTitleYF) {
			mPager.setCurrentItem(0,true);
		} else if(checkedId == R.id.swipeTitleDF){
			mPager.setCurrentItem(1,true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Detached so that check() below does not call onCheckedChanged and move the pager again
		// while it is already settling on this page.
		mSwipeTitles.setOnCheckedChangeListener(null);
		switch (position) { 
		case 0:
			mSwipeTitles.check(R.id.swipeTitleYF);
			// The selection may have changed on the other tab, so the newly shown tab redraws its
			// ticks, count and remove button from the shared map.
			mYFRecordsFragment.refreshRecords();
			break;  
		case 1:  
			mSwipeTitles.check(R.id.swipeTitleDF);
			mDFRecordsFragment.refreshRecords();
			break;  
		}  
		
		mSwipeTitles.setOnCheckedChangeListener(this);
	}
	
	/**
	 * True only when the list is non-empty and every record has a true entry; for ids 3 and 5 with
	 * the map {3=true}, the loop returns false at 5, and an empty list falls through to false.
	 */
	static boolean isCheckAll(List<Record> records){
		for(Record r: records){
			if(!(mCheckedRecords.containsKey("" + r.getId()) && mCheckedRecords.get(""+r.getId()))){
				return false;
			}
		}

		return records.size() > 0 ? true : false;
	}
	
	/**
	 * Writes only the ids in the given list, so ticks on the other tab's records are left as they
	 * are.
	 */
	static void checkAll(List<Record> records, boolean isChecked){
		for(Record r: records){
			mCheckedRecords.put("" + r.getId(), isChecked);
		}
	}
	
	/**
	 * Toggles one record; an id absent from the map counts as unticked and becomes true, and a
	 * second call sets it to false.
	 */
	static void cbCheck(Record record) {
		String id = "" + record.getId();
		boolean isChecked = mCheckedRecords.containsKey(id) ? mCheckedRecords.get(id) : false;
		mCheckedRecords.put(id, !isChecked);
	}
	
	/**
	 * Reads a missing key as false, so rows never touched show unticked.
	 */
	static Boolean getCheckedRecord(Map<String, Boolean> checkedRecords, String key) {
		return checkedRecords.containsKey(key) ?  checkedRecords.get(key) : false;
	}
	
	/**
	 * Counts entries across the whole map, so the total includes ticks from both tabs and ignores
	 * records that were never touched.
	 */
	static int getCheckedCount(Boolean isChecked){
		int count = 0;
		
		for (String key : mCheckedRecords.keySet()) {
			if (mCheckedRecords.get(key) == isChecked) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Joins every ticked id with commas (ticks 4 and 9 give "4,9" or "9,4", as HashMap order is
	 * not fixed) and unticks each one as it goes; put on an existing key changes only the value,
	 * so the keySet loop can continue.
	 */
	void remove(){
		StringBuilder idStr = new StringBuilder();
		for(String key : mCheckedRecords.keySet()){
			if(mCheckedRecords.get(key)){
				if(idStr.length() > 0){
					idStr.append(",");
				}
				idStr.append(key);
				mCheckedRecords.put(key, false);
			}
		}
		
		Call<RecordHttpResult> call = HttpUtil.getRequestService(true).smsDeleteSms(idStr.toString(),
				CommUtil.getSessionKey(true));
		call.enqueue(new retrofit2.Callback<RecordHttpResult>() {
			
			@Override
			public void onResponse(Call<RecordHttpResult> call, Response<RecordHttpResult> response) {
				// The fragment may have left its activity before the reply arrives; without the
				// check the Toast would have no context.
				if(response.isSuccessful() && getActivity() != null) {
					Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
					reloadData();
				}
			}

			@Override
			public void onFailure(Call<RecordHttpResult> call, Throwable t) {
				
			}
		});
	}

	/**
	 * Page 1 makes each tab reset its paging and clear its list when the reply comes back.
	 */
	public void reloadData(){
		mYFRecordsFragment.loadRecords(1);
		mDFRecordsFragment.loadRecords(1);
	}
	
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter() {
			super(getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The manager may hand back a restored page, so the fields track the live instances.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			// Keeps list and the typed fields pointing at the instances the pager shows, so
			// getItem and reloadData reach those same instances.
			list.set(position, (OABaseFragment) f);
			if (position == 0) {
				mYFRecordsFragment = (YFRecordsFragment) f;
			} else {
				mDFRecordsFragment = (DFRecordsFragment) f;
			}
			return f;
		}

	}
	
	/**
	 * The list tab whose request passes 1 as the first argument to smsGetSmsList; apart from that
	 * value and its layout it matches YFRecordsFragment.
	 */
	public static class DFRecordsFragment extends OABaseFragment implements View.OnClickListener, 
		CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemClickListener,
		DLCommonLoadMoreLayout.OnEvents {
		ListView mLvRecords;
		List<Record> mRecords = new ArrayList<>();
		RecordsAdapter mRecordsAdapter;
		DLCommonLoadMoreLayout mMoreView;
		CheckBox mAllCheckBox;
		TextView mCheckedCountTextView;
		/**
		 * Set after the first onCreateView; the pager can destroy and rebuild this view while
		 * keeping the fragment, and the flag then reuses the loaded records instead of fetching
		 * again.
		 */
		boolean mIsCreatedView;
		/**
		 * Total pages from the last reply; loadRecords refuses any page above it.
		 */
		int mPageCount;
		/**
		 * Last page received, 0 after a reset; the load-more button asks for the page after it.
		 */
		int mPage;
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View v = inflater.inflate(R.layout.sms_fragment_df_record, container, false);
			mLvRecords = (ListView) v.findViewById(R.id.list_records);
			mAllCheckBox = (CheckBox) v.findViewById(R.id.cbAll);
			mCheckedCountTextView = (TextView) v.findViewById(R.id.tvCheckedCount);
			mMoreView = CommUtil.getViewForLoadMore(getActivity());
			mMoreView.setOnEvents(this);
			mAllCheckBox.setOnCheckedChangeListener(this);
			mLvRecords.setOnItemClickListener(this);
			mMoreView.setVisibility(View.GONE);
			// The footer is added before setAdapter because older ListView versions reject a
			// footer added afterwards.
			mLvRecords.addFooterView(mMoreView);
			// On a rebuilt view the existing adapter and mRecords are reattached and only redrawn,
			// with no request.
			if(mIsCreatedView){
				mLvRecords.setAdapter(mRecordsAdapter);
				refreshRecords();
			} else{
				mRecordsAdapter = new RecordsAdapter();
				mLvRecords.setAdapter(mRecordsAdapter);
				loadRecords(1);
			}
			
			mIsCreatedView = true;
			return v;
		}

		@Override
		public void onClick(View v) {

		}
		
		@Override
		public void OnMoreButtonClick(View arg0) {
			loadRecords(mPage + 1);
		}
		
		void loadRecords(int page) {
			// A reset to page 0 of 1 lets the first request pass the guard below whatever earlier
			// replies set.
			if (page == 1) {
				mPage = 0;
				mPageCount = 1;
			}
			// Later pages go out only while the last reply reported more pages; for example, after
			// page 3 of 3 a request for page 4 is dropped.
			if (page <= mPageCount) {
			Call<RecordHttpResult> call = HttpUtil.getRequestService(true).smsGetSmsList(1,
					"",10, page, CommUtil.getSessionKey(true));
			call.enqueue(new RecordsCallBack());
			}
		}
		
		public void refreshRecords() {
			mRecordsAdapter.notifyDataSetChanged();
			// Detached so that setting the box from the data does not call checkAll and overwrite
			// the selection.
			mAllCheckBox.setOnCheckedChangeListener(null);
			mAllCheckBox.setChecked(isCheckAll(mRecords));
			mAllCheckBox.setOnCheckedChangeListener(this);
			mCheckedCountTextView.setText("" + RecordFragment.getCheckedCount(true));
			// The remove button is shown only while at least one record in either tab is ticked.
			if(getCheckedCount(true) > 0){
				sRemoveButton.setVisibility(View.VISIBLE);
			} else {
				sRemoveButton.setVisibility(View.GONE);
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Ticks or unticks every record now loaded in this tab only.
			checkAll(mRecords, isChecked);
			refreshRecords();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions at or past the record count belong to the load-more footer, which has no
			// record.
			if (position >= mRecords.size()) {
				return;
			}
			cbCheck(mRecords.get(position));
			refreshRecords();
		}
		
		public class RecordsAdapter extends BaseAdapter{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Tag tag;
				if(convertView == null){
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.sms_item_record, null);
					tag = new Tag(convertView);
					convertView.setTag(tag);
				} else {
					tag = (Tag) convertView.getTag();
				}
				
				final Record record = (Record) mRecords.get(position);
				tag.txt_tousers.setText(record.getTousers());
				tag.txt_createtime.setText(record.getCreatetime());
				tag.txt_content.setText(record.getContent());
				// No listener must fire while the recycled checkbox is set to the new record's
				// state; the row's ticking goes through onItemClick.
				tag.cb.setOnCheckedChangeListener(null);
				Boolean isChecked = getCheckedRecord(mCheckedRecords, "" + record.getId());
				tag.cb.setChecked(isChecked);
				return convertView;
			}
			
			@Override
			public int getCount() {
				return mRecords.size();
			}

			@Override
			public Object getItem(int position) {
				return mRecords.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			
			class Tag{
				TextView txt_tousers;
				TextView txt_createtime;
				TextView txt_content;
				CheckBox cb;
				
				public Tag(View view) {
					txt_tousers = (TextView) view.findViewById(R.id.txt_tousers);
					txt_createtime = (TextView) view.findViewById(R.id.txt_createtime);
					txt_content = (TextView) view.findViewById(R.id.txt_content);
					cb = (CheckBox) view.findViewById(R.id.cb);
				}
			}
		}
		
		class RecordsCallBack implements retrofit2.Callback<RecordHttpResult> {

			@Override
			public void onFailure(Call<RecordHttpResult> arg0, Throwable arg1) {
				// A failed request only resets the footer state, so the user can press load-more
				// again; the list is left unchanged.
				mMoreView.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
			}

			@Override
			public void onResponse(Call<RecordHttpResult> arg0, Response<RecordHttpResult> response) {
				if (!response.isSuccessful())
					return;
				// Skips the update when the fragment is no longer attached to an activity.
				if (getActivity() == null) {
					return;
				}

				RecordHttpResult result = response.body();
				mPageCount = result.getPageCount();
				mPage = result.getCurrentPage();
				// A page-1 reply replaces the list instead of extending it; the redraw here runs
				// on the empty list before the new rows are added.
				if (mPage == 1) {
					mRecords.clear();
					refreshRecords();
				}
				mRecords.addAll(result.getDataList());
				// The footer stays visible only while pages remain; with 3 pages, replies for
				// pages 1 and 2 show it and the reply for page 3 hides it.
				mMoreView.setVisibility(mPage < mPageCount ? View.VISIBLE : View.GONE);
				mMoreView.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				refreshRecords();
			}

		}

	}

	/**
	 * The list tab whose request passes 0 as the first argument to smsGetSmsList; it otherwise
	 * mirrors DFRecordsFragment and shares the same static selection map.
	 */
	public static class YFRecordsFragment extends OABaseFragment implements View.OnClickListener, 
		CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemClickListener,
		DLCommonLoadMoreLayout.OnEvents {
		ListView mLvRecords;
		RecordsAdapter mRecordsAdapter;
		List<Record> mRecords = new ArrayList<>();
		DLCommonLoadMoreLayout mMoreView;
		CheckBox mAllCheckBox;
		TextView mCheckedCountTextView;
		int mPage;
		int mPageCount;
		boolean mIsCreatedView;
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View v = inflater.inflate(R.layout.sms_fragment_yf_record, container, false);
			mLvRecords = (ListView) v.findViewById(R.id.list_records);
			mAllCheckBox = (CheckBox) v.findViewById(R.id.cbAll);
			mCheckedCountTextView = (TextView) v.findViewById(R.id.tvCheckedCount);
			mMoreView = CommUtil.getViewForLoadMore(getActivity());
			mMoreView.setOnEvents(this);
			mAllCheckBox.setOnCheckedChangeListener(this);
			mLvRecords.setOnItemClickListener(this);
			mMoreView.setVisibility(View.GONE);
			mLvRecords.addFooterView(mMoreView);
			// As in the other tab, a rebuilt view reattaches the kept adapter and records and only
			// redraws; the first creation fetches page 1.
			if(mIsCreatedView){
				mLvRecords.setAdapter(mRecordsAdapter);
				refreshRecords();
			} else{
				mRecordsAdapter = new RecordsAdapter();
				mLvRecords.setAdapter(mRecordsAdapter);
				loadRecords(1);
			}
			
			mIsCreatedView = true;
			
			return v;
		}

		@Override
		public void onClick(View v) {

		}
		
		@Override
		public void OnMoreButtonClick(View arg0) {
			loadRecords(mPage + 1);
		}
		
		void loadRecords(int page) {
			// Resetting here makes page 1 always pass the mPageCount guard, even after a reply
			// with zero pages.
			if (page == 1) {
				mPage = 0;
				mPageCount = 1;
			}
			if (page <= mPageCount) {
			Call<RecordHttpResult> call = HttpUtil.getRequestService(true).smsGetSmsList(0,
					"",10, page, CommUtil.getSessionKey(true));
			call.enqueue(new RecordsCallBack());
			}
		}
		
		public void refreshRecords() {
			mRecordsAdapter.notifyDataSetChanged();
			mAllCheckBox.setOnCheckedChangeListener(null);
			// The check-all box is set while its listener is off, so showing the state does not
			// rewrite the selection.
			mAllCheckBox.setChecked(isCheckAll(mRecords));
			mAllCheckBox.setOnCheckedChangeListener(this);
			mCheckedCountTextView.setText("" + RecordFragment.getCheckedCount(true));
			if(getCheckedCount(true) > 0){
				sRemoveButton.setVisibility(View.VISIBLE);
			} else {
				sRemoveButton.setVisibility(View.GONE);
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			checkAll(mRecords, isChecked);
			refreshRecords();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps on the footer row fall outside mRecords and are ignored.
			if (position >= mRecords.size()) {
				return;
			}
			cbCheck(mRecords.get(position));
			refreshRecords();
		}
		
		public class RecordsAdapter extends BaseAdapter{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Tag tag;
				if(convertView == null){
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.sms_item_record, null);
					tag = new Tag(convertView);
					convertView.setTag(tag);
				} else {
					tag = (Tag) convertView.getTag();
				}
				
				final Record record = (Record) mRecords.get(position);
				tag.txt_tousers.setText(record.getTousers());
				tag.txt_createtime.setText(record.getCreatetime());
				tag.txt_content.setText(record.getContent());
				// The row's checkbox state is drawn from the shared map, with no listener attached
				// during the update.
				tag.cb.setOnCheckedChangeListener(null);
				Boolean isChecked = getCheckedRecord(mCheckedRecords, "" + record.getId());
				tag.cb.setChecked(isChecked);
				return convertView;
			}
			
			@Override
			public int getCount() {
				return mRecords.size();
			}

			@Override
			public Object getItem(int position) {
				return mRecords.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			
			class Tag{
				TextView txt_tousers;
				TextView txt_createtime;
				TextView txt_content;
				CheckBox cb;
				
				public Tag(View view) {
					txt_tousers = (TextView) view.findViewById(R.id.txt_tousers);
					txt_createtime = (TextView) view.findViewById(R.id.txt_createtime);
					txt_content = (TextView) view.findViewById(R.id.txt_content);
					cb = (CheckBox) view.findViewById(R.id.cb);
				}
			}
		}
		
		class RecordsCallBack implements retrofit2.Callback<RecordHttpResult> {

			@Override
			public void onFailure(Call<RecordHttpResult> arg0, Throwable arg1) {
				mMoreView.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
			}

			@Override
			public void onResponse(Call<RecordHttpResult> arg0, Response<RecordHttpResult> response) {
				if (!response.isSuccessful())
					return;
				if (getActivity() == null) {
					return;
				}

				RecordHttpResult result = response.body();
				mPageCount = result.getPageCount();
				mPage = result.getCurrentPage();
				// Page 1 marks a fresh load, so the old rows are dropped before this page's rows
				// are appended.
				if (mPage == 1) {
					mRecords.clear();
					refreshRecords();
				}
				mRecords.addAll(result.getDataList());
				// A footer shown while mPage is below mPageCount lets OnMoreButtonClick ask for
				// mPage + 1.
				mMoreView.setVisibility(mPage < mPageCount ? View.VISIBLE : View.GONE);
				mMoreView.setState(DLCommonLoadMoreLayout.STATE_LOAD_MORE.LOAD_MORE_NORMAL);
				refreshRecords();
			}

		}
	}
}
