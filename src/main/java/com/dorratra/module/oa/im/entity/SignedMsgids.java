/*
 * Keeps an in-memory set of message ids marked as read, shared through one lazily created instance
 * that getInstance clears when the cached system number changes between calls. Each sign method
 * enqueues a read notice to the server and adds the ids to the set at once, without waiting for
 * the reply, whose callbacks do nothing. The two sign methods then send a local broadcast, and
 * autoSign does not. Views call contains to decide whether a message should appear as read.
 */
package com.dorratra.module.oa.im.entity;

import android.content.Intent;
import android.text.TextUtils;

import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.androidfwk.utils.communication.DLBroadcastUtil;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.FlowApplyHttpResult;

import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignedMsgids {
    static SignedMsgids sInstance;

    static String sSystemNo;

    Set<String> mSignedMsgids = new HashSet<String>();
    private SignedMsgids() {

    }

    /**
     * Returns the shared instance and clears its ids when the cached system number differs from
     * the one last stored. Example: the first call creates the instance and leaves sSystemNo null.
     * A later call that reads "A" from the cache clears the set and stores "A", and another call
     * reading "A" keeps the set.
     */
    public static SignedMsgids getInstance() {
        if (sInstance == null) {
            sInstance = new SignedMsgids();
        } else {
            String tSystemNo = FwkCommUtil.cache.getAsString("key_local_cache_systemNo");
            if (!TextUtils.equals(sSystemNo, tSystemNo)) {
                sInstance.clear();
                sSystemNo = tSystemNo;
            }
        }
        return sInstance;
    }

    /**
     * Marks one message as read on the server and locally, then broadcasts so that receivers of
     * this action can refresh the notification count.
     */
    public void sign(String msgId) {
        HttpUtil.getRequestService().notiReadMessage(msgId, CommUtil.getSessionKey()).enqueue(new Callback<FlowApplyHttpResult>() {
            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, Response<FlowApplyHttpResult> response) {

            }

            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {

            }
        });
        // The id is added right after enqueueing, so contains reports it as read even if the
        // request later fails.
        mSignedMsgids.add(msgId);
        Intent _intent = new Intent("dl_action_main_refresh noti_num");
        DLBroadcastUtil.sendBroadcastLocal(_intent);
    }

    /**
     * Does the same as sign(String) without the broadcast, so no count refresh is triggered.
     */
    public void autoSign(String msgId) {
        HttpUtil.getRequestService().notiReadMessage(msgId, CommUtil.getSessionKey()).enqueue(new Callback<FlowApplyHttpResult>() {
            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, Response<FlowApplyHttpResult> response) {

            }

            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {

            }
        });
        mSignedMsgids.add(msgId);
    }

    /**
     * Adds every given id locally, then asks the server to mark all messages from senderId as
     * read. The set update does not depend on the server reply.
     */
    public void sign(String senderId, Set<String> msgIds) {
        mSignedMsgids.addAll(msgIds);


        String external = "0";
        HttpUtil.getRequestService().notiReadAllMessagesByUserId(external, senderId, CommUtil.getSessionKey()).enqueue(new Callback<FlowApplyHttpResult>() {
            @Override
            public void onResponse(Call<FlowApplyHttpResult> call, Response<FlowApplyHttpResult> response) {

            }

            @Override
            public void onFailure(Call<FlowApplyHttpResult> call, Throwable t) {

            }
        });
        Intent _intent = new Intent("dl_action_main_refresh noti_num");
        DLBroadcastUtil.sendBroadcastLocal(_intent);
    }

    public void clear() {
        mSignedMsgids.clear();
    }

    public boolean contains(String it) {
        return mSignedMsgids.contains(it);
    }
}
