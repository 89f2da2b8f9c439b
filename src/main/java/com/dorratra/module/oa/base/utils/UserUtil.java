/*
 * Loads the visible users of a department and hands them to a callback. loadUsers runs a
 * LoadUserAsyncTask whose background step reads the department's stored version under the key
 * departmentNo, "-" and the system number. It then fetches the user list with a blocking call and
 * stores it only when latestVersion is newer. Either way, the freshly fetched list is passed on,
 * and that list may be null.
 */
package com.dorratra.module.oa.base.utils;

import android.content.Context;

import com.dorratra.androidfwk.db.DbUtils;
import com.dorratra.androidfwk.db.sqlite.Selector;
import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.module.oa.base.entity.DepartmentVersion;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.MsgUser;
import com.dorratra.module.oa.http.beens.MsgUserHttpResult;

import java.util.List;

public class UserUtil {

    /**
     * Requests page 1 with a page size of 9999 and empty filter strings; the method returns null
     * if the call or body handling throws.
     */
    static List<MsgUser> getUsersFromInternet(String departmentNo) {
        List<MsgUser> datas = null;
        try {
            MsgUserHttpResult httpResult = HttpUtil
                    .getRequestService()
                    .userGetVisUserByOrgNoPageing(departmentNo, "", "", 9999, 1, CommUtil.getSessionKey())
                    .execute().body();
            datas = httpResult.getDataList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    public static void loadUsers(Context context, String departmentNo, int latestVersion, final LoadUsersCallBack callBack) {
        loadUsers(context, null, departmentNo, latestVersion, callBack);
    }

    public static void loadUsers(Context context, String systemNo, final String departmentNo, final int latestVersion, final LoadUsersCallBack callBack) {
        new LoadUserAsyncTask<String, Void, List<MsgUser>>() {


            @Override
            protected List<MsgUser> doInBackground(String... params) {
                DbUtils db = DbUtils.create(context);
                String systemNo = null;
                if (params[0] == null) {
                    // Example: department "D1" with cached system number "5" gives the key "D1-5".
                    systemNo = departmentNo + "-" + FwkCommUtil.cache.getAsString(SysConstant.KEY_SYSTEM_NUMBER_CACHE);
                } else {
                    systemNo = departmentNo + "-" + params[0];
                }

                DepartmentVersion departmentVersion = db.findFirst(Selector.from(DepartmentVersion.class).where("id", "=", systemNo));
                int departmentVersionNo;

                if (departmentVersion != null) {
                    departmentVersionNo = departmentVersion.getVersion();
                } else {
                    // With no stored version the value counts as 0, so any positive latestVersion
                    // takes the save path.
                    departmentVersionNo = 0;
                }


                List<MsgUser> users;
                if (latestVersion > departmentVersionNo) {
                    //重新获取数据
                    users = getUsersFromInternet(departmentNo);

                    // If the fetch failed, users is null and nothing is tagged or stored.
                    if (users != null) {
                        for (MsgUser user : users) {
                            // Each user is tagged with departmentNo before saving, so stored rows
                            // can be tied back to their department.
                            user.setDept(departmentNo);
                        }

                        db.saveOrUpdateAll(users);
                    }
                } else {
                    // Same fetch as above, but the results are not stored.
                    users = getUsersFromInternet(departmentNo);
                }
                db.close();
                return users;
            }

            @Override
            protected void onPostExecute(List<MsgUser> o) {
                super.onPostExecute(o);
                // A null list from a failed fetch is still passed to the callback, so
                // implementations must handle null.
                if (callBack != null) callBack.onLoadUsersSuccess(o);
            }
        }.execute(systemNo);
    }

    public interface LoadUsersCallBack {
        void onLoadUsersSuccess(List<MsgUser> users);
    }
}
