/*
 * Delivers a user's small profile photo to a Handler, downloading a new one only when the caller's
 * latestversion is newer than the version PhotoManager has stored. A newer version starts an
 * asynchronous Retrofit getUserInfo call. A worker thread then saves the returned small and big
 * photos through PhotoManager and reads the small one back. Otherwise a worker thread reads the
 * stored photo directly. Both paths send the same message layout, and a failed request or an
 * unsuccessful response sends nothing. A null systemNo selects the local-user storage methods; a
 * non-null one selects the external-user methods.
 */
package com.dorratra.module.oa.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.UserInfo;
import com.dorratra.module.oa.http.beens.UserInfoHttpResult;
import com.dorratra.module.oa.support.web.serviceImpl.PhotoManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserImageUtil {
    /**
     * userid must not be null. URLEncoder.encode throws NullPointerException on null, and the
     * catch for UnsupportedEncodingException does not cover that.
     */
    public static void  loadSmallImage(final Context context, final Handler handler, final int success_flag,
                                             final String userid, final String systemNo, final int latestversion) {
        String requestParams = "";
        try {
            if (systemNo != null) {
                requestParams = "&systemNo=" + systemNo;
            }
            String url = CommUtil.getServerUrl("/mOAprxy/user.aspx?type=getUserInfo" +
                    "&userId=" + URLEncoder.encode(userid, "utf-8") +
                    requestParams +
                    "&fields=" + "photoversion" + "," +
                    "onlinephoto" + "," +
                    "onlinesmallphoto");

            // In the cached path, this same PhotoManager instance is used later by the worker
            // thread to read the photo.
            final PhotoManager photoManager = new PhotoManager(context);

            int version;
            // Local users are keyed by userid alone; external users are keyed by userid together
            // with systemNo.
            if (systemNo == null) {
                version = photoManager.getVersion(userid, PhotoManager.SMALL_IMG_VERSION);
            } else {
                version = photoManager.getExternalVersion(userid, systemNo, PhotoManager.SMALL_IMG_VERSION);
            }


            // The comparison is strictly greater. Example: a stored version of 3 with
            // latestversion 4 downloads, while latestversion 3 reuses the stored photo.
            if (latestversion > version) {
                // An external user's photo is asked for with its systemNo; a null systemNo leaves
                // the parameter out, so a local user's is asked for by userid alone.
                HttpUtil
                        .getRequestService()
                        .getUserInfo(
                                URLEncoder.encode(userid,
                                        "utf-8"),
                                "photoversion,onlinephoto,onlinesmallphoto",
                                systemNo,
                                CommUtil.getSessionKey())
                        .enqueue(new Callback<UserInfoHttpResult>() {

                            @Override
                            public void onResponse(
                                    Call<UserInfoHttpResult> call, Response<UserInfoHttpResult> response) {
                                // An HTTP error status skips all the work, so the handler gets no
                                // message.
                                if (response.isSuccessful()) {
                                    final UserInfoHttpResult httpResult = response.body();
                                    // Saving and decoding the photos run on a separate thread,
                                    // keeping that work off the thread the callback runs on.
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {

                                            PhotoManager photoManager = new PhotoManager(
                                                    context);
                                            try {
                                                // A null body makes isSuccess() throw; the catch
                                                // below prints it and no message is sent.
                                                if (httpResult.isSuccess()) {

                                                    List<UserInfo> userInfos = httpResult
                                                            .getDataList();

                                                    // An empty list saves nothing, but a message is
                                                    // still sent with whatever photo was stored before.
                                                    if (userInfos.size() > 0) {

                                                        byte[] smallImages = userInfos.get(0)
                                                                .getOnlinesmallphoto();

                                                        byte[] images = userInfos.get(0)
                                                                .getOnlinephoto();

                                                        // The server's photoversion is stored with the
                                                        // photos, not latestversion, so later calls compare
                                                        // against what the server reported.
                                                        int version = userInfos.get(0)
                                                                .getPhotoversion();

                                                        if (systemNo == null) {
                                                            photoManager.saveSmallPhoto(userid, smallImages, version);
                                                            photoManager.saveBigPhoto(userid, images, version);

                                                        } else {
                                                            photoManager.saveExternalSmallPhoto(userid, systemNo, smallImages, version);
                                                            photoManager.saveExternalBigPhoto(userid, systemNo, images, version);
                                                        }

                                                    }
                                                    Bitmap bitmap;
                                                    if (systemNo == null) {
                                                        bitmap = photoManager.getSmallPhoto(userid);
                                                    } else {
                                                        bitmap = photoManager.getExternalSmallPhoto(userid, systemNo);
                                                    }

                                                    Bundle bundle = new Bundle();
                                                    if (systemNo == null) {
                                                        // A local user is reported with systemNo "0", so the
                                                        // receiver always gets a non-null value.
                                                        bundle.putString("systemNo", "0");
                                                    } else {
                                                        bundle.putString("systemNo", systemNo);
                                                    }
                                                    bundle.putString("userid", userid);


                                                    if (bitmap != null) {

                                                        bundle.putParcelable("bitmap", bitmap);
                                                    }
                                                    // obtainMessage(1) sets what to 1, then what is
                                                    // overwritten with success_flag, so receivers must
                                                    // switch on success_flag.
                                                    Message m = handler.obtainMessage(1);
                                                    m.setData(bundle);
                                                    m.what = success_flag;
                                                    handler.sendMessage(m);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }
                            }

                            // A network failure is ignored, and the handler receives no message.
                            @Override
                            public void onFailure(Call<UserInfoHttpResult> call, Throwable t) {

                            }
                        });
            } else {
                // The cached path uses the same bundle keys as the download path, so the receiver
                // handles both alike. The bitmap key is absent when nothing is stored.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        Bitmap bitmap;
                        if (systemNo == null) {
                            bitmap = photoManager.getSmallPhoto(userid);
                        } else {
                            bitmap = photoManager.getExternalSmallPhoto(userid, systemNo);
                        }

                        Bundle bundle = new Bundle();

                        bundle.putString("userid", userid);
                        if (systemNo == null) {
                            bundle.putString("systemNo", "0");
                        } else {
                            bundle.putString("systemNo", systemNo);
                        }
                        if (bitmap != null) {

                            bundle.putParcelable("bitmap", bitmap);
                        }

                        Message m = handler.obtainMessage(1);
                        m.setData(bundle);
                        m.what = success_flag;
                        handler.sendMessage(m);
                    }
                }).start();

            }
        } catch (UnsupportedEncodingException e) {
            // Reached only from URLEncoder.encode, and in that case no message is sent.
            e.printStackTrace();
        }
    }

    //加载联系人小头像
    public static void loadSmallImage(final Context context,
                                      final Handler handler, final int success_flag, final String userid,
                                      final int latestversion) {
        // Local-user overload: the null systemNo selects userid-only storage and the message
        // reports systemNo "0".
        loadSmallImage(context, handler, success_flag, userid, null, latestversion);
    }
}
