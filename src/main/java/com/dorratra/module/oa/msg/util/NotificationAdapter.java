package com.dorratra.module.oa.msg.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessage;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.widgets.UserSmallImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表的Adapter
 * <p/>
 */
public class NotificationAdapter extends BaseAdapter {

    /**
     * Row views are cached per position and never cleared, so convertView is ignored and the cache
     * grows with the list.
     */
    Map<Integer, View> mCache = new HashMap<>();
    private Context context;
    private int mBGItemSelectedResID = R.drawable.common_background;
    private int mIndexSelected = -1;
    /**
     * Main-looper handler so that what == 1, which can be sent from any thread, refreshes the list
     * on the UI thread.
     */
    Handler notiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                notifyDataSetChanged();
            }
        }
    };

    public NotificationAdapter(Context context) {
        this.context = context;
    }

    //带参构造函数
    public NotificationAdapter(List<DLIMMessage> listMsgs, Context context) {
        this.context = context;
    }

    public List<DLIMMessage> getListMsgs() {

        return CommUtil.getImMsgOnlineList();

    }

    /**
     * Adds each message to the shared list, tagged with its source; it does not replace existing
     * ones.
     */
    public void setListMsgs(List<DLIMMessage> listMsgs, final CommUtil.DLIMMessagFrom from) {

        for (int i = 0; i < listMsgs.size(); i++) {
            CommUtil.addImMsgOnlineListItem(listMsgs.get(i), from);
        }

    }

    public int getIndexSelected() {
        return mIndexSelected;
    }

    public void setIndexSelected(int indexSelected) {
        this.mIndexSelected = indexSelected;
    }

    public int getBGItemSelectedResID() {
        return mBGItemSelectedResID;
    }

    public void setBGItemSelectedResID(int mBGItemSelectedResID) {
        this.mBGItemSelectedResID = mBGItemSelectedResID;
    }

    //获取Item项数量
    @Override
    public int getCount() {
        return getListMsgs().size();
    }

    //获取Item对象
    @Override
    public Object getItem(int position) {
        return getListMsgs().get(position);
    }

    //获取Item索引号
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @methodsName: getView
     * @description: 返回item布局的视图对象并且设置布局对象属性
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = mCache.get(position);
        ViewHolder viewHolder;
        try {
            // 按倒序取得消息，没有缓存的视图时加载布局
            DLIMMessage notification = getListMsgs().get(getListMsgs().size() - position - 1);
            if (itemView == null) {
                LayoutInflater mLayoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (DLKJPropertiesUtils.isEBenz(context)||DLKJPropertiesUtils.isHuaweiPad(context)) {
                    itemView = mLayoutInflater.inflate(R.layout.ebenz_msg_main_item_notification, null);
                } else {
                    itemView = mLayoutInflater.inflate(R.layout.msg_main_item_notification, null);
                }
                viewHolder = new ViewHolder(itemView);
                itemView.setTag(viewHolder);

            } else {
                viewHolder = null;
            }

            if (viewHolder == null) {
                viewHolder = (ViewHolder) itemView.getTag();
                // A view without a ViewHolder tag gets a new one, but the tag is not stored.
                if (viewHolder == null) {
                    viewHolder = new ViewHolder(itemView);
                }
            }

            //设置控件属性
            try {
                // 设置消息提示框的消息用户名称
                if (notification.getUserName() != null) {
                    viewHolder.userName.setText(notification.getUserName());
                } else if (notification.getUserId() != null) {
                    viewHolder.userName.setText(notification.getUserId());
                }

                // 设置消息提示框之中的发送消息的时间
                String time = notification.getTime().length() > 17 ? notification.getTime().substring(0, 16)
                        : notification.getTime();
                viewHolder.sendTime.setText(time);

                // 设置消息提示框之中的最新 的消息内容
                String msg = notification.getContent();
                viewHolder.content.setText(msg);
                displayMsgNumber(notification.getUnReadedCount(), viewHolder.msgNumber);

                //调整在线状态显示
                viewHolder.grayView.setVisibility(notification.isOnline() ? View.GONE : View.VISIBLE);

                //设置头像
                try {
                    // Uses the sender's system number, else the receiver's; 0 for both selects the
                    // overload with no system number.
                    int systemNo = notification.getFromsystemno() != 0 ? notification.getFromsystemno()
                            : notification.getTosystemno();
                    if (systemNo == 0) {
                        viewHolder.head.loadData(notification.getUserId(),
                                1,
                                TextUtils.equals(notification.getSex(), "女") ? R.drawable.msg_femaleonline
                                        : R.drawable.im_maleonline);
                    } else {
                        viewHolder.head.loadData(notification.getUserId(),
                                "" + systemNo,
                                1,
                                TextUtils.equals(notification.getSex(), "女") ? R.drawable.msg_femaleonline
                                        : R.drawable.im_maleonline);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                //设置点击后背景
                if (Build.VERSION.SDK_INT > 16) {
                    if (position == getIndexSelected()) {
                        viewHolder.ivMain.setBackground(context.getResources().getDrawable(getBGItemSelectedResID()));
                    } else {
                        viewHolder.ivMain.setBackground(null);
                    }
                } else {
                    if (position == getIndexSelected()) {
                        viewHolder.ivMain.setBackgroundDrawable(context.getResources().getDrawable(getBGItemSelectedResID()));
                    } else {
                        viewHolder.ivMain.setBackgroundDrawable(null);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                // On error the row is returned without being cached, so the next call builds it
                // again.
                return itemView;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return itemView;
        }

        mCache.put(position, itemView);
        return itemView;
    }

    // 显示未读消息数量
    private void displayMsgNumber(int numberOfMsg, TextView mMsgNumberView) {

        // 当动态显示消息数量的时候
        if (numberOfMsg < 100) {
            mMsgNumberView.setText(numberOfMsg + "");
        } else
            mMsgNumberView.setText("99+");

        if (numberOfMsg <= 0)
            mMsgNumberView.setVisibility(View.GONE);
        else
            mMsgNumberView.setVisibility(View.VISIBLE);
    }

    private class ViewHolder {
        public TextView userName;
        public TextView sendTime;
        public TextView content;
        public TextView msgNumber;
        public UserSmallImageView head;
        public ImageView ivMain;
        public View grayView;

        public ViewHolder(View view) {

            initializeViews(view);
        }

        private void initializeViews(final View itemView) {

            ivMain = (ImageView) itemView.findViewById(R.id.main_notification_item_iv_bg);
            userName = (TextView) itemView.findViewById(R.id.activity_main_notification_item_tv_username);
            sendTime = (TextView) itemView
                    .findViewById(R.id.activity_main_notification_item_tv_sendtime);
            content = (TextView) itemView.findViewById(R.id.activity_main_notification_item_tv_im_info);
            msgNumber = (TextView) itemView
                    .findViewById(R.id.main_notification_item_tv_news_number);

            head = (UserSmallImageView) itemView.findViewById(R.id.activity_main_notification_item_im_user);
            grayView = itemView.findViewById(R.id.grayView);
        }

    }
}
