/*
 * Stores the session key, branch and department numbers, user id and user name as strings in one
 * SharedPreferences file reached through the application object. Each getter reads with a default
 * value, and each saver writes synchronously with commit. The branch and department getters also
 * convert a value held as an int under their key into a string and write it back.
 */
package com.dorratra.module.oa.base.utils.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorratra.androidfwk.DLApplication;

/**
 * 通用值(如用户登录,分支机构id等)的管理类: 保存,获取等
 */
public class DLCommonValuesManager {

    /**
     * 登录的设定
     */
    @SuppressLint("WorldWriteableFiles")
    private static final int MODE_SAVE_LOGIN_SET = Context.MODE_MULTI_PROCESS;

    /**
     * Every accessor goes through here, so the file name and MODE_MULTI_PROCESS, which asks the
     * platform to reload the file when another process has changed it, are set in one place.
     */
    public static SharedPreferences getCommonValuesSharedPre() {
        DLApplication app = DLApplication.getApplication();
        return app.getSharedPreferences("dl_common_util_set",
                MODE_SAVE_LOGIN_SET);
    }

    /**
     * Returns "" when no session has been saved, not null.
     */
    public static String getSession() {
        SharedPreferences setPref = getCommonValuesSharedPre();
        return setPref.getString("dl_common_key_for_value_session", "");
    }

    public static void saveSession(String session) {
        SharedPreferences setPref = getCommonValuesSharedPre();
        setPref.edit().putString("dl_common_key_for_value_session", session)
                .commit();
    }

    /**
     * Defaults to "0" when the key is absent. If the key holds an int, getString throws
     * ClassCastException. The catch then reads the int (for example 12 becomes "12") and rewrites
     * it as a string, so later reads take the normal path.
     */
    public static String getBranchNum() {
        String branchNum ="";
        SharedPreferences setPref = getCommonValuesSharedPre();
        try {
            branchNum = getCommonValuesSharedPre().getString("dl_common_key_for_value_branch","0");
        }catch (Exception e){
            int  Num = setPref.getInt("dl_common_key_for_value_branch",0);
            branchNum=Num+"";
            setPref.edit().remove("dl_common_key_for_value_branch").putString("dl_common_key_for_value_branch",branchNum).apply();
        }
        return branchNum;
    }

    public static void saveBranchNum(String branchNum) {
        SharedPreferences setPref = getCommonValuesSharedPre();
        setPref.edit().putString("dl_common_key_for_value_branch", branchNum)
                .commit();
    }

    /**
     * Same int-to-string conversion as getBranchNum, for the department key.
     */
    public static String getDepartmentNum() {
        String departNum="";
        SharedPreferences setPref = getCommonValuesSharedPre();
        try {
            departNum = setPref.getString("dl_common_key_for_value_department","0");
        }catch (Exception e){
            int   Num = setPref.getInt("dl_common_key_for_value_department",0);
            departNum =Num+ "";
            setPref.edit().remove("dl_common_key_for_value_department").putString("dl_common_key_for_value_department",departNum).apply();
        }
        return departNum;
    }

    public static void saveDepartmentNum(String deptNum) {
        SharedPreferences setPref = getCommonValuesSharedPre();
        setPref.edit().putString("dl_common_key_for_value_department", deptNum)
                .commit();
    }

    public static String getUserId() {
        SharedPreferences setPref = getCommonValuesSharedPre();
        return setPref.getString("dl_common_user_id", "");
    }

    public static void saveUserId(String userId) {
        SharedPreferences setPref = getCommonValuesSharedPre();
        setPref.edit().putString("dl_common_user_id", userId).commit();
    }

    public static String getUserName() {
        SharedPreferences setPref = getCommonValuesSharedPre();
        return setPref.getString("dl_common_user_name", "");
    }

    public static void saveUserName(String userName) {
        SharedPreferences setPref = getCommonValuesSharedPre();
        setPref.edit().putString("dl_common_user_name", userName).commit();
    }
}
