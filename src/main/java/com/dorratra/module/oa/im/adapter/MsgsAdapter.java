/*
 * Binds a list of chat Records to list rows, using one layout for the logged-in user's own
 * messages and another for messages from the other party, and draws text, time, sign state,
 * attachments and avatars into them. The constructor starts avatar loads whose results come back
 * as Handler messages. Each result updates the shared bitmap fields and calls
 * notifyDataSetChanged, so rows first drawn with the default icon are redrawn. getView picks a
 * layout, then hands the row to setupSelfRow or setupSenderRow. Attachment taps fetch a file list
 * over HTTP, which FillsCallBack turns into a picker that starts a download screen.
 */
package com.dorratra.module.oa.im.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.utils.DLKJStringUtils;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessage;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.model.DLDownloadFileInfo;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.DLClassUtil;
import com.dorratra.module.oa.base.utils.UserImageUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.Addition;
import com.dorratra.module.oa.http.beens.AdditionHttpResult;
import com.dorratra.module.oa.http.beens.Record;
import com.dorratra.module.oa.im.entity.SignedMsgids;
import com.dorratra.module.oa.support.web.model.FileInfoUpload;
import com.dorratra.module.oa.support.web.util.FileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rows are keyed by position in mCache rather than recycled through the convertView argument, so
 * each position keeps its own View for the adapter's life.
 */
public class MsgsAdapter extends BaseAdapter
{

    Context context;
    List<Record> listData;
    /**
     * Holds the last View built for each position. getView reuses an entry only when its tag holds
     * the row type the record needs; otherwise it inflates a new View and replaces the entry. This
     * class only adds or replaces entries and never removes them.
     */
    Map<Integer, View> mCache = new HashMap<>();
    // 头像图片
    Bitmap senderHeadBitmap;
    // 头像图片
    Bitmap selfHeadBitmap;
    /**
     * Receives avatar results on the thread of its Looper. It stays null if the fallback
     * constructor below throws.
     */
    Handler mMainHanler;
    /**
     * Message code passed to every avatar load and checked in handleMessage, so other messages are
     * ignored.
     */
    int FLAG_UPDATE = 1;
    // 发件人ID
    String mSenderId;
    /**
     * Sender's system number, with null turned into "0" by the constructor. The constructor's own
     * avatar checks use the raw argument instead.
     */
    String mSystemNo;
    //当前登录用户性别
    String mSelfSex;
    //发件人性别
    String mSenderSex;
    /**
     * Optional, and set through setSignedButtonListener. When it is null, sign taps are handled in
     * the row itself and avatar taps do nothing.
     */
    OnClickedListener mOnClickedListener;
    /**
     * Obtained from SignedMsgids.getInstance(). Ids signed here are checked by setupSenderRow
     * alongside readflag.
     */
    SignedMsgids mSignedMsgids;

    /**
     * Reads the logged-in user's id and sex and builds the handler. It then requests the user's
     * own avatar and, unless the conversation is with oneself, the sender's avatar. Both handlers
     * capture the local id to sort incoming bitmaps.
     */
    public MsgsAdapter(Context context, String systemNo, String senderId, String senderSex, List<Record> listData)
    {

        this.context = context;
        this.listData = listData;

        this.mSystemNo = systemNo == null ? "0" : systemNo;
        this.mSenderId = senderId;
        mSignedMsgids = SignedMsgids.getInstance();
        //登录人ID
        String id = CommUtil.getCurUser().getUserid();
      mSelfSex =   CommUtil.getCurUser().getSex();
       mSenderSex = senderSex;

        // 下载用户头像
        if (context.getMainLooper() != null)
        {
            // Bound to the main Looper, so notifyDataSetChanged runs on the UI thread whichever
            // thread posts the bitmap.
            mMainHanler = new Handler(context.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                    if (msg.what == FLAG_UPDATE)
                    {
                        String userId = msg.getData().getString("userid");
                        String sysNo = msg.getData().getString("systemNo");
                        Bitmap photo = (Bitmap) msg.getData().getParcelable("bitmap");
                        // 自己发给自己的
                        if (TextUtils.equals(id, mSenderId) && DLKJStringUtils.isZeroOrEmpty(sysNo))
                        {
                            selfHeadBitmap = photo;
                            senderHeadBitmap = photo;
                        }
                        // 自己发的
                        else if (TextUtils.equals(userId, id) && DLKJStringUtils.isZeroOrEmpty(sysNo))
                        {
                            selfHeadBitmap = photo;
                        }
                        // 发给自己的
                        else if (TextUtils.equals(userId, mSenderId))
                        {
                            senderHeadBitmap = photo;
                        }
                        // Runs even when no branch matched, which forces a redraw with the current
                        // bitmaps.
                        notifyDataSetChanged();
                    }
                }
            };
        }
        else
        {
            // Without a main Looper the handler binds to the calling thread's Looper. Handler()
            // throws if that thread has none; the exception is printed and mMainHanler stays null.
            try
            {
                mMainHanler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);
                        if (msg.what == FLAG_UPDATE)
                        {
                            String userId = msg.getData().getString("userid");
                            String sysNo = msg.getData().getString("systemNo");
                            Bitmap photo = (Bitmap) msg.getData().getParcelable("bitmap");
                            // 自己发给自己的
                            if (TextUtils.equals(id, mSenderId) && DLKJStringUtils.isZeroOrEmpty(sysNo))
                            {
                                selfHeadBitmap = photo;
                                senderHeadBitmap = photo;
                            }
                            // 自己发的
                            else if (TextUtils.equals(userId, id) && DLKJStringUtils.isZeroOrEmpty(sysNo))
                            {
                                selfHeadBitmap = photo;
                            }
                            // 发给自己的
                            else if (TextUtils.equals(userId, mSenderId))
                            {
                                senderHeadBitmap = photo;
                            }
                            notifyDataSetChanged();
                        }
                    }
                };
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

//自己的头像

        UserImageUtil.loadSmallImage(context, mMainHanler, FLAG_UPDATE, id,1);
        // The sender's avatar is loaded only when the conversation is not with oneself, because in
        // that case the own load above already fills both bitmaps. A zero or empty system number
        // uses the overload without one; any other value passes mSystemNo.
        if (!(TextUtils.equals(id, mSenderId) && DLKJStringUtils.isZeroOrEmpty(systemNo)))
        {
            if (DLKJStringUtils.isZeroOrEmpty(systemNo))
            {
                UserImageUtil.loadSmallImage(context, mMainHanler, FLAG_UPDATE, mSenderId,1);
            }
            else
            {
                UserImageUtil.loadSmallImage(context, mMainHanler, FLAG_UPDATE, mSenderId, mSystemNo,1);
            }
        }
    }

    @Override
    public int getCount()
    {
        // Counts the caller's list as it stands, so changes made to that list appear only after
        // notifyDataSetChanged.
        return listData.size();
    }

    @Override
    public Object getItem(int i)
    {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the id, so ids are not stable across list changes.
        return i;
    }

    /**
     * Works in two passes over the same conditions: the first makes sure the View carries the
     * right row holder, and the second fills it. A record counts as the user's own when its
     * from-id equals the logged-in id and its from-system number is 0. The locationView argument
     * is not used.
     */
    @Override
    public View getView(int i, View locationView, ViewGroup viewGroup)
    {
        View view = mCache.get(i);
        Record record = (Record) getItem(i);

        // 自己
        if (record.getFromuserid().equals(CommUtil.getCurUser().getUserid()) && record.getFromsystemno() == 0)
        {
            // 接收
            if (record.isReceiveBySelf())
            {
                // 自己
                if (record.getFromuserid().equals(record.getTouserid()) && record.getFromsystemno() == record.getTosystemno())
                {
                    // Inflated on every call, without the tag check used by the other branches.
                    view = LayoutInflater.from(context).inflate(R.layout.im_item_im_self, null);
                    view.setTag(new SelfRow(view));
                }
                else if (view == null || !(view.getTag() instanceof SenderRow))
                {
                    view = LayoutInflater.from(context).inflate(R.layout.im_item_im_sender, null);
                    view.setTag(new SenderRow(view));
                }
            }
            // 发送
            else if (record.isSendBySelf())
            {
                if (view == null || !(view.getTag() instanceof SelfRow))
                {
                    view = LayoutInflater.from(context).inflate(R.layout.im_item_im_self, null);
                    view.setTag(new SelfRow(view));
                }
            }
            else
            {
                // 自己
                if (record.getFromuserid().equals(record.getTouserid()) && record.getFromsystemno() == record.getTosystemno())
                {
                    if (view == null || !(view.getTag() instanceof SelfRow))
                    {
                        view = LayoutInflater.from(context).inflate(R.layout.im_item_im_self, null);
                        view.setTag(new SelfRow(view));
                    }
                }
                else
                {
                    if (view == null || !(view.getTag() instanceof SelfRow))
                    {
                        view = LayoutInflater.from(context).inflate(R.layout.im_item_im_self, null);
                        view.setTag(new SelfRow(view));
                    }
                }
            }
        }
        else
        {
            // Messages from anyone else, or from the same user id on a nonzero system, use the
            // sender layout.
            if (view == null || !(view.getTag() instanceof SenderRow))
            {
                view = LayoutInflater.from(context).inflate(R.layout.im_item_im_sender, null);
                view.setTag(new SenderRow(view));
            }
        }

        // 自己
        if (record.getFromuserid().equals(CommUtil.getCurUser().getUserid()) && record.getFromsystemno() == 0)
        {
            // 接收
            if (record.isReceiveBySelf())
            {
                // 自己
                if (record.getFromuserid().equals(record.getTouserid()) && record.getFromsystemno() == record.getTosystemno())
                {
                    // A note to oneself counts as read, which hides the unsigned label in
                    // setupSelfRow.
                    record.setReadflag(1);
                    setupSelfRow(view, record, i);
                }
                else
                {
                    setupSenderRow(view, record, i);
                }
            }
            // 发送
            else if (record.isSendBySelf())
            {
                setupSelfRow(view, record, i);
            }
            else
            {
                // 自己
                if (record.getFromuserid().equals(record.getTouserid()) && record.getFromsystemno() == record.getTosystemno())
                {
                    record.setReadflag(1);
                    setupSelfRow(view, record, i);
                }
                else
                {
                    setupSelfRow(view, record, i);
                }
            }
        }
        else
        {
            setupSenderRow(view, record, i);

        }

        // Stores the View so the next call for this position can reuse it.
        mCache.put(i, view);
        return view;
    }

    /**
     * Listeners are set again on each call so that they capture the current Record rather than the
     * one a reused View last showed.
     */
    void setupSenderRow(View convertView, final Record record, int i)
    {
        SenderRow senderRow = (SenderRow) convertView.getTag();
        senderRow.message.setText(record.getContent());
        senderRow.time.setText(record.getSendtime());
        // 设置显示时间
        setVisibilityForTime(senderRow.time, i);
        // 已经签收
        if (record.getReadflag() == 1 || mSignedMsgids.contains(record.getId()))
        {
            senderRow.btnSign.setVisibility(View.GONE);
        }
        // 未签收
        else
        {
            senderRow.btnSign.setVisibility(View.VISIBLE);
            // 签收按钮 登录人事件
            senderRow.btnSign.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 标记为已签收
                    mSignedMsgids.sign(record.getId());

                    // 更新未读消息数
                    DLIMMessage message = null;
                    try
                    {

                        // Any exception from the lookup is swallowed and treated like a missing
                        // entry.
                        message = CommUtil.getDLIMMessageFromImMsgOnlineList(record.getFromuserid(), record.getFromsystemno());
                    }
                    catch (Exception e)
                    {

                    }
                    // With no online-list entry the handler stops here. The counts are not touched
                    // and the button stays visible until the next redraw, when SignedMsgids hides
                    // it.
                    if (message == null)
                    {
                        return;
                    }
                    // Lowers this conversation's unread count and the global badge by one each;
                    // for example, 3 unread becomes 2.
                    message.setUnReadedCount(message.getUnReadedCount() - 1);
                    CommUtil.getNewsMsgLayout().releaseMsgCount(1);
                    //判断是否设置了OnClickedListener
                    if (mOnClickedListener == null)
                    {
                        senderRow.btnSign.setVisibility(View.GONE);
                        record.setReadflag(1);
                    }
                    else
                    {
                        mOnClickedListener.signedButtonOnClicked(record);
                    }
                }
            });
        }
        // 有附件
        if (record.isHasfile())
        {
            senderRow.btnDownloadAddition.setVisibility(View.VISIBLE);
            senderRow.btnDownloadAddition.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    HttpUtil.getRequestService().notiGetFileList(record.getId(), "id,msgid,filename,filesize,filetype,creater,createtm", CommUtil.getSessionKey()).enqueue(new FillsCallBack());
                }
            });
        }
        else
        {
            senderRow.btnDownloadAddition.setVisibility(View.GONE);
        }
        // The default icon shows until the avatar load returns; the handler's notifyDataSetChanged
        // then redraws the row with the bitmap.
        if (senderHeadBitmap == null)
        {
            senderRow.userhead.setImageResource( R.drawable.im_maleonline);
        }
        else
        {
            senderRow.userhead.setImageBitmap(senderHeadBitmap);
        }
        // Without a listener (the records screen has none) a tap on the head does nothing.
        senderRow.userhead.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnClickedListener != null)
                    mOnClickedListener.senderIconOnClicked();
            }
        });
    }

    /**
     * Fills a self row like setupSenderRow, but it shows an unsigned label instead of a sign
     * button and also handles attachments that are not yet uploaded.
     */
    void setupSelfRow(View convertView, final Record record, int i)
    {
        SelfRow selfRow = (SelfRow) convertView.getTag();
        selfRow.message.setText(record.getContent());
        selfRow.time.setText(record.getSendtime());
        // 设置显示时间
        setVisibilityForTime(selfRow.time, i);
        // readflag 1 means the recipient has signed; any other value shows the unsigned label.
        if (record.getReadflag() == 1)
        {
            selfRow.tvNoSign.setVisibility(View.GONE);
        }
        else
        {
            selfRow.tvNoSign.setVisibility(View.VISIBLE);
        }
        // 有附件
        if (record.isHasfile())
        {
            selfRow.btnUploadAddition.setVisibility(View.VISIBLE);
            selfRow.btnUploadAddition.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                HttpUtil.getRequestService().notiGetFileList(record.getId(), "id,msgid,filename,filesize,filetype,creater,createtm",CommUtil.getSessionKey()).enqueue(new FillsCallBack());

                }
            });
        }
        else
        {
            // 待上传的附件
            if (record.getFileInfoUploads().size() > 0)
            {
                selfRow.btnUploadAddition.setVisibility(View.VISIBLE);
                selfRow.btnUploadAddition.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Names are read when the button is tapped, and the dialog's which index
                        // points into the same list in the same order.
                        String[] fileNames = new String[record.getFileInfoUploads().size()];
                        for (int i = 0; i < fileNames.length; i++)
                        {
                            fileNames[i] = ((FileInfoUpload) record.getFileInfoUploads().get(i)).getFileName();
                        }
                        new AlertDialog.Builder(context).setTitle("附件列表").setItems(fileNames, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                FileInfoUpload fileInfoUpload = (FileInfoUpload) record.getFileInfoUploads().get(which);
                                File tmpFile = new File(fileInfoUpload.getPath());
                                FileUtils.openFile(tmpFile, context);
                            }
                        }).show();
                    }
                });
            }
            else
            {
                selfRow.btnUploadAddition.setVisibility(View.GONE);
            }
        }
        if (selfHeadBitmap == null)
        {
            selfRow.userhead.setImageResource( R.drawable.im_maleonline);
        }
        else
        {
            selfRow.userhead.setImageBitmap(selfHeadBitmap);
        }
        selfRow.userhead.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnClickedListener != null)
                    mOnClickedListener.selfIconOnClicked();
            }
        });
    }

    /**
     * Callbacks for row taps: signing a received message, and tapping either the user's own avatar
     * or the sender's avatar.
     */
    public interface OnClickedListener
    {
        void signedButtonOnClicked(Record record);

        void selfIconOnClicked();

        void senderIconOnClicked();
    }

    // 设置显示时间
    void setVisibilityForTime(TextView tvTime, int index)
    {
        // Hides a row's time when its text equals the previous record's send time, so a run of
        // messages with one time shows it once; for example, "10:00", "10:00", "10:05" give show,
        // hide, show. Position 0 is left alone and keeps the layout's own visibility.
        if (index > 0)
        {
            Record lastRecord = (Record) getItem(index - 1);
            Record curRecord = (Record) getItem(index);
            if (lastRecord.getSendtime().equals(curRecord.getSendtime()))
            {
                tvTime.setVisibility(View.GONE);
            }
            else
            {
                tvTime.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the sender layout's views and is stored as the View's tag, so getView can tell which
     * layout a cached View has.
     */
    class SenderRow
    {
        public ImageView userhead;
        public TextView message;
        public TextView time;
        public Button btnSign;
        public Button btnDownloadAddition;

        public SenderRow(View layout)
        {
            this.userhead = (ImageView) layout.findViewById(R.id.userhead);
            this.message = (TextView) layout.findViewById(R.id.message);
            this.time = (TextView) layout.findViewById(R.id.time);
            this.btnSign = (Button) layout.findViewById(R.id.btnSign);
            this.btnDownloadAddition = (Button) layout.findViewById(R.id.btnDownloadAddition);
        }
    }

    /**
     * Holds the self layout's views, tagged in the same way as SenderRow.
     */
    class SelfRow
    {
        public ImageView userhead;
        public TextView tvNoSign;
        public TextView message;
        public Button btnUploadAddition;
        public TextView time;

        public SelfRow(View layout)
        {
            this.userhead = (ImageView) layout.findViewById(R.id.userhead);
            this.tvNoSign = (TextView) layout.findViewById(R.id.tvNoSign);
            this.message = (TextView) layout.findViewById(R.id.message);
            this.time = (TextView) layout.findViewById(R.id.time);
            this.btnUploadAddition = (Button) layout.findViewById(R.id.btnUploadAddition);
        }
    }

    /**
     * Turns the server's attachment list into a picker dialog. Unsuccessful responses and failures
     * show nothing.
     */
    class FillsCallBack implements Callback<AdditionHttpResult>
    {

        @Override
        public void onResponse(Call<AdditionHttpResult> call, Response<AdditionHttpResult> response)
        {
            if (response.isSuccessful())
            {
                final List<Addition> additions = response.body().getDataList();
                String[] fileNames = new String[additions.size()];
                for (int i = 0; i < fileNames.length; i++)
                {
                    fileNames[i] = additions.get(i).getFilename();
                }
                new AlertDialog.Builder(context).setTitle("附件列表").setItems(fileNames, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Addition addition = additions.get(which);
                        DLDownloadFileInfo info = new DLDownloadFileInfo();
                        // Each pick builds a download URL from the attachment id and opens the
                        // download screen class resolved by DLClassUtil, passing the info under
                        // "single.Info".
                        String url = CommUtil.getMobileOAUrl("/downloadex.aspx?downloadtype=onlinemessage&id=" + addition.getId());
                        String filename = addition.getFilename();
                        int isCeb;
                        try
                        {
                            // The value is 4 only when the name ends in ".ceb"; for example,
                            // "report.ceb" has length 10 and index 6, and 10-6=4. The stored name
                            // then becomes "report.cebx", while the URL gets filename=report.ceb,
                            // UTF-8 encoded, from the unchanged local copy.
                            isCeb = addition.getFilename().lastIndexOf(".ceb");
                            if (addition.getFilename().length() - isCeb == 4)
                            {
                                addition.setFilename(filename +"x");
                                url = url + "&filename=" + URLEncoder.encode(filename, "utf-8");
                            }
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            // UTF-8 is always supported by the platform, so this branch is not
                            // expected to run.
                            e.printStackTrace();
                        }

                        info.getProperty().setDownloadURL(url);
                        // Uses the possibly renamed name, so a .ceb attachment is saved with the
                        // .cebx ending.
                        info.getProperty().setFileFullName(addition.getFilename());
                        Intent intent = new Intent(DLApplication.getApplication(), DLClassUtil.getClass(DLClassUtil.DLClass.class_download));

                        intent.putExtra("single.Info", info);
                        context.startActivity(intent);
                    }
                }).show();
            }
        }

        @Override
        public void onFailure(Call<AdditionHttpResult> call, Throwable t)
        {
        }

    }

    /**
     * Despite the name, this listener also receives both avatar taps. Passing null returns sign
     * taps to the row's own handling.
     */
    public void setSignedButtonListener(OnClickedListener listener)
    {
        this.mOnClickedListener = listener;
    }
}
