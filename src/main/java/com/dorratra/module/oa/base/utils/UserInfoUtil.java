/*
 * Loads a user's profile details. It prefers a row in the local database and makes a blocking
 * Retrofit call when the row is missing or older than the caller's latestVersion. loadUserInfo
 * runs this in a LoadUserInfoAsyncTask whose background step reads or refreshes the row keyed by
 * userid, "-" and the system number, then passes the result to the callback. The static helpers
 * call the server synchronously, so they must run off the Android main thread.
 */
package com.dorratra.module.oa.base.utils;

import android.content.Context;

import com.dorratra.androidfwk.db.DbUtils;
import com.dorratra.androidfwk.db.sqlite.Selector;
import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.UserInfo;
import com.dorratra.module.oa.http.beens.UserInfoHttpResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UserInfoUtil {
    /**
     * Stores the first returned record under the plain userid, stamped with latestVersion. A null
     * body or an empty list throws before deleteById, so the existing row stays and the exception
     * is only printed.
     */
    static void requestUserInfoFromInternet(DbUtils db, String userid, int latestversion) {
        try {
            String fields = "userid,mobile,hidmobile,username,duty," +
                    "sex,email,fax,branchname," +
                    "phone,deptname,photoversion";
            Call<UserInfoHttpResult> call = HttpUtil
                    .getRequestService()
                    .userGetUserInfo(userid, fields, CommUtil.getSessionKey());
            Response<UserInfoHttpResult> response = call.execute();
            UserInfoHttpResult httpResult = response.body();
            List<UserInfo> infos = httpResult.getDataList();
            UserInfo info = infos.get(0);
            info.setId(userid);
            info.setVersion(latestversion);
            db.deleteById(UserInfo.class, userid);
            db.save(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty list yields a bare UserInfo with only its id set, so a user unknown to the server
     * is still non-null. The method returns null only when the call or body handling throws.
     */
    static UserInfo getUserInfoFromInternet(String userid) {
        UserInfo info = null;
        try {
            String fields = "userid,mobile,hidmobile,username,duty," +
                    "sex,email,fax,branchname," +
                    "phone,deptname,photoversion";
            Call<UserInfoHttpResult> call = HttpUtil
                    .getRequestService()
                    .userGetUserInfo(userid, fields, CommUtil.getSessionKey());
            Response<UserInfoHttpResult> response = call.execute();
            UserInfoHttpResult httpResult = response.body();
            if (httpResult.getDataList().size() == 0) {
                UserInfo info1 = new UserInfo();
                info1.setId(userid);
                return info1;
            }
            List<UserInfo> infos = httpResult.getDataList();
            info = infos.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static void loadUserInfo(Context context, String userid, int latestVersion, final loadUserInfoCallBack callBack) {
        loadUserInfo(context, userid, null, latestVersion, callBack);
    }

    public static void loadUserInfo(Context context, final String userid, String systemNo, final int latestVersion, final loadUserInfoCallBack callBack) {
        new LoadUserInfoAsyncTask<String, Void, UserInfo>() {

            @Override
            protected UserInfo doInBackground(String... params) {
                DbUtils db = DbUtils.create(context);
                // This local variable shadows the parameter. The parameter's value arrives here
                // only as params[0], through execute(systemNo).
                String systemNo = null;
                if (params[0] == null) {
                    systemNo = FwkCommUtil.cache.getAsString(SysConstant.KEY_SYSTEM_NUMBER_CACHE);
                } else {
                    systemNo = params[0];
                }
                // Example: userid "u1" with system number "5" gives the row key "u1-5".
                systemNo = userid + "-" + systemNo;


                UserInfo user = db.findFirst(Selector.from(UserInfo.class).where("id", "=", systemNo));
                // A missing row, or a version older than latestVersion, triggers a refetch. If the
                // fetch returned null, nothing is saved and null is passed to the callback.
                if (user == null || latestVersion > user.getVersion()) {
                    // The server is queried by userid alone; the system number affects only the
                    // local row key.
                    user = getUserInfoFromInternet(userid);
                    if (user != null) {
                        // The id is replaced with the composite key so that the next lookup finds
                        // this row.
                        user.setId(systemNo);
                        user.setVersion(latestVersion);
                        db.saveOrUpdate(user);
                    }
                }
                return user;
            }

            @Override
            protected void onPostExecute(UserInfo o) {
                super.onPostExecute(o);
                // Runs on the main thread, and callBack must not be null. A failed fetch reaches
                // no callback.
                if (o != null) callBack.onSuccess(o);
            }
        }.execute(systemNo);
    }

    /**
     * onSuccess is called only with a non-null user.
     */
    public interface loadUserInfoCallBack {
        void onSuccess(UserInfo user);
    }
}
