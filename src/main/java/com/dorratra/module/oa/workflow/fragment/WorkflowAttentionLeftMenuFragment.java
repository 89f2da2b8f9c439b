/*
 * Loads the list of followed users with the session key, shows it with a remove-follow icon on
 * each row, and reports selection to the host through weakly held listeners. onActivityCreated
 * sets the adapter and calls loadUsers, which clears mUsers and enqueues the list request.
 * UserCallBack fills mUsers, shows or hides the activity's menu button, and tells either the
 * first-user or the no-user listener. Cancelling a follow, from the row icon or from a long-press
 * dialog, goes through requestCancelAttention, and its successful response calls loadUsers again,
 * so the whole list is rebuilt from the server.
 */
package com.dorratra.module.oa.workflow.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.widgets.UserSmallImageView;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.WorkflowUser;
import com.dorratra.module.oa.http.beens.WorkflowUserHttpResult;
import com.dorratra.module.oa.support.web.serviceImpl.PhotoManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 工作关注用户菜单
 * 
 */
public class WorkflowAttentionLeftMenuFragment extends OABaseFragment implements
        AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener
{
    /**
     * 成功获取到默认用户时的监听器
     *
     */
    public interface OnLoadFirstUserListener
    {
        /**
         * Called once per successful load that returns at least one user, with that first user's
         * name and a Bundle holding "userid" and "username".
         */
        public void onLoadFirstUser(WorkflowAttentionLeftMenuFragment fragment,String username,Bundle argument);
    }
    
    /**
     * Called on a row tap, with the same two Bundle keys as the first-user callback.
     */
    public interface OnSelectUserListener
    {
        public void onSelectUser(WorkflowAttentionLeftMenuFragment fragment,String username,Bundle argument);
    }
    
    /**
     * Called when a successful load returns an empty list.
     */
    public interface OnNoUserListener
    {
        public void onNoUser(WorkflowAttentionLeftMenuFragment fragment);
    }
    
    ListView mListView;
    CustomAdapter mAdapter;
    ProgressLinearLayout mProgressLayout;
    /**
     * Shared by the adapter, the item listeners and both callbacks; loadUsers clears it and
     * UserCallBack appends to it.
     */
    List<WorkflowUser> mUsers = new ArrayList<WorkflowUser>();
    /**
     * Bitmaps in this map are recycled in onDetach.
     */
    Map<String, Bitmap> mIcons = new HashMap<String, Bitmap>();
    PhotoManager mPhotoManager = null;
    Handler handler = null;
    /**
     * Each listener starts as a WeakReference to null, so get() can be called without a null check
     * on the reference. Because only weak references are held, the host must keep its own strong
     * reference or the callback is skipped.
     */
    WeakReference<OnLoadFirstUserListener> mOnLoadFirstUserListenerReference = new WeakReference<WorkflowAttentionLeftMenuFragment.OnLoadFirstUserListener>(null);
    WeakReference<OnNoUserListener> mOnNoUserListenerReference = new WeakReference<WorkflowAttentionLeftMenuFragment.OnNoUserListener>(null);
    WeakReference<OnSelectUserListener> mOnSelectUserListenerReference = new WeakReference<WorkflowAttentionLeftMenuFragment.OnSelectUserListener>(null);
    
    /**
     * Row holder; the control icon gets the remove-follow star once, when the row is created.
     */
    class Tag
    {
        UserSmallImageView mIcon;
        TextView mUserName;
        ImageView mCtrlIcon;

        public Tag(View view)
        {
            mIcon  =(UserSmallImageView) view.findViewById(R.id.icon);
            mUserName = (TextView) view.findViewById(R.id.txt_row);
            mCtrlIcon = (ImageView) view.findViewById(R.id.img_ctrl);
            mCtrlIcon.setImageResource(R.drawable.worklog_star_remove);
        }       

    }

    class CustomAdapter extends BaseAdapter
    {

        /**
         * Keeps one inflated row per position and ignores convertView, so each position is
         * inflated only once and its row is re-bound from mUsers on every call.
         */
        Map<Integer, View> mCache = new HashMap<Integer, View>();
        
        @Override
        public int getCount()
        {
            return mUsers.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = mCache.get(position);
            if (view == null)
            {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.workflow_item_user, null);
                view.setTag(new Tag(view));
            }
            Tag tag = (Tag) view.getTag();
            tag.mUserName.setText(mUsers.get(position).getGzusername());
            tag.mIcon.loadData(mUsers.get(position).getGzuserid(), 1, R.drawable.im_maleonline);
            // A new listener is set on each bind. It reads mUsers at click time, so it cancels
            // whoever is at that position then, not whoever was there when the row was bound.
            tag.mCtrlIcon.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    requestCancelAttention(mUsers.get(position).getGzuserid());
                }
            });
            mCache.put(position, view);
            return view;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before loadUsers, which calls notifyDataSetChanged on it;
        // mListView and mProgressLayout come from onCreateView, which runs earlier.
        mAdapter = new CustomAdapter();
        mListView.setAdapter(mAdapter);
        loadUsers();
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
    }   
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.workflow_fragment_attention_left_menu, null);
        mListView = (ListView) view.findViewById(R.id.list_users);
        mProgressLayout = (ProgressLinearLayout) view.findViewById(R.id.layout_progress);
        mPhotoManager = new PhotoManager(getActivity());
        return view;
    }
    
    void loadUsers()
    {
        mProgressLayout.showProgress();
        // The list is emptied and redrawn before the request, so the old rows disappear while
        // progress is shown.
        mUsers.clear();
        mAdapter.notifyDataSetChanged();
        // The call is asynchronous, and UserCallBack handles the result.
        HttpUtil.getRequestService(true).workLogGetWorklogGzList(CommUtil.getSessionKey(true)).enqueue(new UserCallBack());
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        Bundle data = new Bundle();
        data.putSerializable("userid", mUsers.get(position).getGzuserid());
        data.putSerializable("username", mUsers.get(position).getGzusername());
        // If no listener is set, or the one that was set has been collected, the tap is ignored.
        OnSelectUserListener listener = mOnSelectUserListenerReference.get();
        if(listener!=null)
        {
            listener.onSelectUser(this, mUsers.get(position).getGzusername(), data);
        }
    }
    
    /**
     * On failure the progress indicator is hidden and a short message is shown.
     */
    class UserCallBack implements Callback<WorkflowUserHttpResult>
    {

        @Override
        public void onResponse(Call<WorkflowUserHttpResult> call, Response<WorkflowUserHttpResult> response)
        {
            
            // Only a successful HTTP status is handled here; any other status changes nothing in
            // this method.
            if(response.isSuccessful())
            {
             // 确保异步线程回调时当前Activity和Fragment不为空
                if (WorkflowAttentionLeftMenuFragment.this.getActivity() != null
                        && WorkflowAttentionLeftMenuFragment.this.getView() != null
                        && WorkflowAttentionLeftMenuFragment.this.getView().getWindowToken() != null
                        && !WorkflowAttentionLeftMenuFragment.this.isDetached())
                {
                    // Reached only while the activity, the view and its window token all still
                    // exist and the fragment is attached, so the views touched below are live.
                    WorkflowUserHttpResult result = response.body();
                    // addAll appends, relying on loadUsers having cleared the list first; without
                    // that clear a repeated load would duplicate users.
                    mUsers.addAll(result.getDataList());
                    // The menu button lives in the hosting activity's layout, not in this
                    // fragment's view.
                    View menuButton = getActivity().findViewById(R.id.btn_menu);
                    if(mUsers.size()>0)
                    {
                        
                        menuButton.setVisibility(View.VISIBLE);
                        Bundle data = new Bundle();
                        data.putString("userid", mUsers.get(0).getGzuserid());
                        data.putString("username", mUsers.get(0).getGzusername());
                        // The first user in server order is treated as the default selection.
                        OnLoadFirstUserListener listener = mOnLoadFirstUserListenerReference.get();
                        if(listener!=null)
                        {
                            listener.onLoadFirstUser(WorkflowAttentionLeftMenuFragment.this, mUsers.get(0).getGzusername(), data);
                        }
                        // This Handler binds to the looper of the thread running this callback,
                        // and it refreshes the list when it receives a message whose what is 1.
                        handler = new Handler()
                        {
                            @Override
                            public void handleMessage(Message msg)
                            {
                                super.handleMessage(msg);
                                if (msg.what == 1)
                                {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        };
                        // 收集用户ID
                        List<String> userIds = new ArrayList<String>();
                        for(int i = 0;i<mUsers.size();i++)
                        {
                            userIds.add(mUsers.get(i).getGzuserid());
                        }
                    }
                    else
                    {
                        menuButton.setVisibility(View.INVISIBLE);
                        OnNoUserListener listener = mOnNoUserListenerReference.get();
                        if(listener!=null)
                        {
                            listener.onNoUser(WorkflowAttentionLeftMenuFragment.this);
                        }
                    }
                    // Runs for both the empty and the non-empty outcome, after the listeners have
                    // been told.
                    mAdapter.notifyDataSetChanged();
                    mProgressLayout.hideProgress();
                }
            }
        }

        /**
         * Checks only the activity and the view before touching them.
         */
        @Override
        public void onFailure(Call<WorkflowUserHttpResult> call, Throwable t)
        {
            if (getActivity() != null && getView() != null)
            {
                mProgressLayout.hideProgress();
                Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
            }
            
        }
        
    };

    @Override
    public void onDetach()
    {
        Iterator<String> itr = mIcons.keySet().iterator();
        while (itr.hasNext())
        {
            String key = itr.next();
            // Each cached bitmap is recycled before super.onDetach; the map entries themselves
            // stay.
            mIcons.get(key).recycle();
        }
        super.onDetach();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id)
    {
        final WorkflowUser user = mUsers.get(position);
        // The dialog has a single item, so which is always 0 and is not read.
        new AlertDialog.Builder(getActivity()).setTitle("操作提示").setItems(new String[]{"取消关注"}, new DialogInterface.OnClickListener()
        {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                requestCancelAttention(user.getGzuserid());                
            }
        }).show();
        // Returning false leaves the long press unconsumed.
        return false;
    }   
    
    /**
     * Shows progress, and only a successful response reloads the list, which hides it again;
     * a failed request hides it and shows a short message.
     */
    void requestCancelAttention(String userId)
    {
        mProgressLayout.showProgress();
        HttpUtil.getRequestService(true).workLogCancelWorklogGz(userId, CommUtil.getSessionKey(true)).enqueue(new CancelAttentionCallback());
    }

    /**
     * Each setter replaces the previous weak reference, and passing null clears it.
     */
    public void setOnLoadFirstUserListener(
            OnLoadFirstUserListener listener)
    {
        mOnLoadFirstUserListenerReference = new WeakReference<WorkflowAttentionLeftMenuFragment.OnLoadFirstUserListener>(listener);
    }
    
    public void setOnSelectUserListener(
            OnSelectUserListener listener)
    {
        mOnSelectUserListenerReference = new WeakReference<WorkflowAttentionLeftMenuFragment.OnSelectUserListener>(listener);
    }
    
    public void setOnNoUserListener(OnNoUserListener listener)
    {
        mOnNoUserListenerReference = new WeakReference<WorkflowAttentionLeftMenuFragment.OnNoUserListener>(listener);
    }

    class CancelAttentionCallback implements Callback<ResponseBody>
    {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
        {
            if(response.isSuccessful())
            {
                loadUsers();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t)
        {
            // Same guard as the load failure: progress and the toast change only while the
            // fragment still has an activity and a view.
            if (getActivity() != null && getView() != null)
            {
                mProgressLayout.hideProgress();
                Toast.makeText(getActivity(), "取消关注失败", Toast.LENGTH_SHORT).show();
            }
        }
        
    }

}
