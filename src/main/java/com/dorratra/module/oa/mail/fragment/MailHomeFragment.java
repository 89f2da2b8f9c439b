package com.dorratra.module.oa.mail.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dorratra.androidfwk.utils.communication.DLBroadcastUtil;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.androidfwk.widgets.pull.listview.DLPullToRefreshListView;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.ServerUrl;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.mail.activity.MailListActivity;
import com.dorratra.module.oa.mail.adapter.MailFloderNotReadStatAdapter;
import com.dorratra.module.oa.mail.entity.MailFloderNotReadStat;
import com.dorratra.module.oa.mail.entity.MailFloderNotReadStatHttpResult;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Mail home screen: shows each mail folder with its unread count and opens a folder's list or the
 * compose page, either itself or through an OnEventMailHomeFragment callback when one is set.
 */
public class MailHomeFragment extends OABaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	//列表控件
	private DLPullToRefreshListView mMainListView;

	//文件夹列表适配器
	private MailFloderNotReadStatAdapter mailFloderNotReadStatAdapter;

	//内部事件
	private OnEventMailHomeFragment onEvent;
	public OnEventMailHomeFragment getOnEvent() {
		return onEvent;
	}
	public void setOnEvent(OnEventMailHomeFragment onEvent) {
		this.onEvent = onEvent;
	}
	//内部事件，此事件用于被调用
	public interface OnEventMailHomeFragment {
		//写邮件
		public void writeMail();
		//点击列表
		public void openList(MailFloderNotReadStat mailFloderNotReadStat);
	}

	//追加的按钮
	private Button maillist_btn_write = null;

	//加载进度条
	private ProgressLinearLayout mProgressLinearLayout;

	//刷新接收器
	private BroadcastReceiver refreshBroadcastReceiver = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The receiver refreshes the folder list on either local broadcast action; it is
		// registered here and removed only in onDestroy, so it outlives the view and can fire
		// after onDestroyView.
		refreshBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				//刷新列表
				initData();
			}
		};
		//注册接收器
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("action_refresh_mail_home");
		// "dl_noti_action" is also the action passed to the compose web page in onClick, so
		// sending a mail reloads the unread counts here.
		mFilter.addAction("dl_noti_action");
		DLBroadcastUtil.registerReceiverLocal(refreshBroadcastReceiver, mFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null parent, so layout params on the root of mail_home_fragment are not
		// applied.
		View rootView = inflater.inflate(R.layout.mail_home_fragment, null);

		//控制绑定
		initComponent(rootView);

		return rootView;
	}

	private void initComponent(View rootView) {

		// btn_Back and initBackButton are inherited from OABaseFragment.
		mMainListView = (DLPullToRefreshListView) rootView.findViewById(R.id.list_main);

		//列表初始化
		btn_Back = (Button) rootView.findViewById(R.id.btn_back);
		btn_Back.setOnClickListener(this);
		mailFloderNotReadStatAdapter = new MailFloderNotReadStatAdapter(getActivity());
		mMainListView.setAdapter(mailFloderNotReadStatAdapter);
		mMainListView.setOnItemClickListener(this);
		//绑定下拉刷新的事件
		mMainListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mMainListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = CommUtil.stringForRefreshingDate(getActivity().getApplicationContext());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initData();
			}
		});

		initBackButton();

		//绑定追加按钮事件
		maillist_btn_write = (Button) rootView.findViewById(R.id.maillist_btn_write);
		maillist_btn_write.setOnClickListener(this);

		//加载进度条提示
		mProgressLinearLayout = (ProgressLinearLayout) rootView.findViewById(R.id.layout_progress);
		// The progress view stays up until a successful result that also has the permission flag
		// set; failures leave it showing.
		mProgressLinearLayout.showProgress();

		initData();
	}


	/**
	 * Loads the folder unread stats asynchronously; the callback touches views, so it assumes the
	 * fragment's views still exist when the response arrives.
	 */
	private void initData() {

		//取得邮件夹列表
		Call<MailFloderNotReadStatHttpResult> call = HttpUtil.getRequestService(true).mailboxGetMailFloderNotReadStat("false", CommUtil.getSessionKey(true));
		call.enqueue(new retrofit2.Callback<MailFloderNotReadStatHttpResult>() {

			@Override
			public void onResponse(Call<MailFloderNotReadStatHttpResult> call, Response<MailFloderNotReadStatHttpResult> response) {
				if (response.isSuccessful()) {

					// 调用刷新完成
					mMainListView.onRefreshComplete();

					MailFloderNotReadStatHttpResult mailFloderNotReadStatHttpResult = response.body();
					// A null body on a successful HTTP status would throw here.
					if(mailFloderNotReadStatHttpResult.isSuccess()){

						//刷新列表
						mailFloderNotReadStatAdapter.getMailFloderNotReadStatList().clear();
						mailFloderNotReadStatAdapter.getMailFloderNotReadStatList().addAll(mailFloderNotReadStatHttpResult.getDataList());
						mailFloderNotReadStatAdapter.notifyDataSetChanged();

						//关闭进度条
						if (mailFloderNotReadStatHttpResult.isHasPower()) {
							mProgressLinearLayout.hideProgress();
						} else {
							// The list is already filled before the permission check, so without
							// permission the items are shown behind the alert.
							CommUtil.showAlertAndReturn(getActivity(), "没有权限！");
						}
					}
				} else {
					mMainListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(Call<MailFloderNotReadStatHttpResult> call, Throwable throwable) {
				mMainListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Two separate ifs rather than else-if; ids are distinct, so at most one branch runs.
		if (v.getId() == R.id.btn_back) {
			getActivity().finish();

		}
		if (v.getId() == R.id.maillist_btn_write) {
			// With no external callback the compose page is opened directly and told to broadcast
			// "dl_noti_action", which triggers the refresh receiver.
			if (getOnEvent() == null) {
				//编写邮件
				CommUtil.showWebPage(this, ServerUrl.Mailbox.sendMail(0), "编写邮件", "dl_noti_action");
			} else {
				getOnEvent().writeMail();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//列表点击事件
		MailFloderNotReadStat mailFloderNotReadStat = mailFloderNotReadStatAdapter.getMailFloderNotReadStatList().get(position - 1);

		if (getOnEvent() == null) {
			// Opens the folder with fixed query values: searchType "-1", orderType "1", empty
			// keyword, page size 10, first page.
			startMailListActivity(mailFloderNotReadStat.getFlodername(),"" + mailFloderNotReadStat.getExternalid(), mailFloderNotReadStat.getMailtype(), "-1", "1", "", 10, 1);
		} else {
			//外部回调事件
			getOnEvent().openList(mailFloderNotReadStat);
		}
	}

	private void startMailListActivity(String title, String externalId, String mailType, String searchType, String orderType, String keyWord, int pageSize, int currentPage) {
		Intent intent = new Intent(getActivity(), MailListActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("title",title);
		bundle.putString("externalId",externalId);
		bundle.putString("mailType",mailType);
		bundle.putString("searchType",searchType);
		bundle.putString("orderType",orderType);
		bundle.putString("keyWord",keyWord);
		bundle.putInt("pageSize",pageSize);
		bundle.putInt("currentPage",currentPage);

		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		//解除接收器
		if(refreshBroadcastReceiver!=null) {
			DLBroadcastUtil.unRegisterReceiverLocal(refreshBroadcastReceiver);
		}
		super.onDestroy();
	}
}
