/*
 * Shows a numbered list of directive records taken from the fragment arguments and lets the host
 * edit or delete them. In edit mode, a tap passes a Bundle describing the record to the edit
 * listener, and a long press offers a delete that is sent to the server. In read mode, a tap opens
 * a detail screen only while the static switch is on. After a successful delete the delete
 * listener is told. The host then calls onUpdateData with the new list, which redraws the rows and
 * hides the spinner.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.WorkflowDirective;
import com.dorratra.module.oa.workflow.activity.WorkflowWorklogDirectiveDetailActivity;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 指示
 */
public class WorkflowWorklogDirectiveFragment extends OABaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	ListView mListView;
	List<WorkflowDirective> mListData;
	CustomAdapter mAdpter;
	ProgressLinearLayout mRootLayout;
	View mEmptyView;

	/**
	 * Chooses between edit mode (black rows; tap edits, long press deletes) and read mode (grey
	 * rows).
	 */
	boolean mEdit;
	int mPlanType;
	String mUserId;
	/**
	 * Defaults to "0" when the argument is absent; it is passed on unchanged in the edit Bundle.
	 */
	String mKeyId;

	/**
	 * Static, so one value is shared by every instance; while it is false, a tap in read mode does
	 * nothing.
	 */
	static boolean sIsAllowGreyItemClick = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mEdit = getArgumentsNonNull().getBoolean("edit", false);
		mUserId = getArgumentsNonNull().getString("userId");
		mKeyId = getArgumentsNonNull().getString("keyId", "0");
		mPlanType = getArgumentsNonNull().getInt("planType");
		// The adapter calls size() on this list, so the "data" argument must hold a list before
		// the view is shown.
		mListData = (List<WorkflowDirective>) getArgumentsNonNull().getSerializable("data");
		
		mRootLayout = (ProgressLinearLayout) inflater.inflate(R.layout.workflow_fragment_worklog_content_directive, container, false);
		mListView = (ListView) mRootLayout.findViewById(R.id.list_directives);
		mEmptyView = mRootLayout.findViewById(R.id.empty);
		// The ListView shows mEmptyView instead of rows whenever the adapter count is 0.
		mListView.setEmptyView(mEmptyView);
		mAdpter = new CustomAdapter();
		mListView.setAdapter(mAdpter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		return mRootLayout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is a direct index into mListData, because the adapter maps rows one to one
		// onto the list.
		WorkflowDirective workflowDirective = mListData.get(position);

		if (mEdit) {
			editRecord(position);
		} else if (sIsAllowGreyItemClick) {

			Bundle bundle = new Bundle();
			Intent intent = new Intent(getActivity(), WorkflowWorklogDirectiveDetailActivity.class);
			bundle.putString("data", workflowDirective.getContent());
			// The title numbers from 1, so the row at position 0 is titled "- 1".
			bundle.putString("title", "领导批示 - " + (position + 1));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	public void showProgress() {

		mRootLayout.showProgress();
	}

	public void hideProgress() {

		mRootLayout.hideProgress();
	}

	/**
	 * The adapter reads mListData on every call, so replacing the reference and notifying is
	 * enough to redraw the rows.
	 */
	public void onUpdateData(List<WorkflowDirective> list) {

		mListData = list;
		mAdpter.notifyDataSetChanged();
		hideProgress();
	}

	/**
	 * Does nothing when no edit listener is set. The Bundle carries the record's keyid as "logId"
	 * and its id as "id", plus this fragment's user, key and plan type.
	 */
	void editRecord(int position) {

		if (null != mOnEdidRecordListener) {

			WorkflowDirective workflowDirective = mListData.get(position);

			Bundle bundle = new Bundle();
			bundle.putString("userId", mUserId);
			bundle.putString("keyId", mKeyId);
			bundle.putBoolean("save", true);
			bundle.putString("logId", workflowDirective.getKeyid());
			bundle.putInt("planType", mPlanType);
			bundle.putString("title", "领导批示- " + (position + 1));
			bundle.putString("id", workflowDirective.getId());
			bundle.putString("data", workflowDirective.getContent());

			mOnEdidRecordListener.onEdidRecord(this, bundle);
		}
	}

	/**
	 * Row holder kept in the row view's tag so a recycled row skips the view lookup; the text is
	 * set to wrap over several lines.
	 */
	class Tag {

		TextView mRowText;

		public Tag(View parent) {

			mRowText = (TextView) parent.findViewById(R.id.txt_row);
			mRowText.setSingleLine(false);
		}
	}

	class CustomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = null;
			Tag tag = null;

			// A new row is inflated only when there is no view to recycle; a recycled row reuses
			// the Tag stored on it.
			if (convertView == null) {
				rowView = LayoutInflater.from(getActivity()).inflate(R.layout.workflow_item, null);
				tag = new Tag(rowView);
				rowView.setTag(tag);
			} else {
				rowView = convertView;
				tag = (Tag) rowView.getTag();
			}

			// Rows number from 1: position 2 with content "X" shows "3.X".
			tag.mRowText.setText((position + 1) + "." + mListData.get(position).getContent());

			if (mEdit) {

				tag.mRowText.setTextColor(getResources().getColor(R.color.black));

			} else {

				tag.mRowText.setTextColor(getResources().getColor(R.color.lightgray));
			}

			return rowView;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// The item is captured as final here so the dialog's click handler deletes the record that
		// was long-pressed.
		final WorkflowDirective workflowDirective = (WorkflowDirective) mAdpter.getItem(position);

		if (mEdit) {
			final String[] items = { "删除" };
			new AlertDialog.Builder(getActivity()).setTitle("操作提示").setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The spinner is shown here and hidden by onUpdateData, so the delete listener
					// is expected to reload the data; a failed delete hides it too.
					mRootLayout.showProgress();
					remove(workflowDirective);
				}
			}).show();
		}
		// Returns true in both modes, which consumes the long press so no item click follows it.
		return true;
	}

	void remove(WorkflowDirective workflowDirective) {
		String url = CommUtil.getServerUrl("/mOAprxy/workLog.aspx?type=deleteWorklogDirective&idStr=" + workflowDirective.getId() + "&userid=" + mUserId);
		// The delete request sends the record id, the user id and the session key; the result
		// arrives in RemoveCallback.
		HttpUtil.getRequestService(true).workLogDeleteWorklogDirectiveg(workflowDirective.getId(), mUserId, CommUtil.getSessionKey(true)).enqueue(new RemoveCallback());
	}

	class RemoveCallback implements Callback<ResponseBody> {

		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			// Only a successful HTTP status notifies the delete listener; an error status or a
			// network failure hides the spinner.
			if (response.isSuccessful()) {
				if (null != mOnDeleteRecordListener) {
					mOnDeleteRecordListener.onDeleteRecord(WorkflowWorklogDirectiveFragment.this);
				}
			} else {
				// An error status reuses the failure path with a null throwable; onFailure does
				// not read it.
				onFailure(call, null);
			}
		}

		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t) {
			hideProgress();
			Toast.makeText(mRootLayout.getContext(), "删除失败", Toast.LENGTH_SHORT).show();
		}
	}

	public interface OnEdidRecordListener {

		public void onEdidRecord(WorkflowWorklogDirectiveFragment fragment, Bundle args);
	}

	OnEdidRecordListener mOnEdidRecordListener;

	public void setOnEdidRecordListener(OnEdidRecordListener onEdidRecordListener) {
		this.mOnEdidRecordListener = onEdidRecordListener;
	}

	public interface OnDeleteRecordListener {

		public void onDeleteRecord(WorkflowWorklogDirectiveFragment fragment);
	}

	OnDeleteRecordListener mOnDeleteRecordListener;

	public void setOnDeleteRecordListener(OnDeleteRecordListener onDeleteRecordListener) {
		this.mOnDeleteRecordListener = onDeleteRecordListener;
	}

}
