/*
 * Keeps one named selection of users per name in a static registry. Each selection holds an
 * ordered key list and a key-to-user map. Edits go into a staging copy that ready() starts, save()
 * commits and cancel() drops. While editing, isChecked and size read the staging copy, but getList
 * reads only the committed data.
 */
package com.dorratra.module.oa.http.beens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 该类每次存放一个人员选择的选择项，如部门列表，直接选择的人的列表都会调用相同的变量，如果同时使用了CheckedUsers就会发生冲突，所以每个CheckedUsers都需要有唯一的key值以区别已选择的人员
 * */
public class CheckedUsers {
    /**
     * Shared across the whole process. An entry is created on first request and never removed;
     * reset clears its contents but keeps it.
     */
    static Map<String, CheckedUsers> sInstances = new HashMap<String, CheckedUsers>();
    public static class Key{
        public static final String Name = "com.dorratra.androidoa.sms.entity.CheckedUsers.Name";
    }
    String name;
    public String getName() {
        return name;
    }
    /**
     * The list keeps selection order and the map holds the users. Both always contain the same set
     * of keys, and the _cache pair below mirrors this.
     */
    List<String> mUserKeyList = new ArrayList<String>();
    Map<String, CheckedUser> mUserMap = new HashMap<String, CheckedUser>();
    List<String> mUserKeyList_cache = new ArrayList<String>();   //缓存
    Map<String, CheckedUser> mUserMap_cache  = new HashMap<String, CheckedUser>(); //缓存
    /**
     * True from the first edit until save(), cancel() or reset(). While it is true, the _cache
     * pair holds the uncommitted selection.
     */
    boolean mBackup;

    private CheckedUsers(String name) {
        this.name = name;
    }
    public static CheckedUsers getInstance(String name) {
        CheckedUsers users;
        if (sInstances.containsKey(name))
            users = sInstances.get(name);
        else {
            users = new CheckedUsers(name);
            sInstances.put(name, users);
        }
        return users;
    }

    /**
     * Builds a new list in selection order from the committed data only, so unsaved changes do not
     * appear here until save().
     */
    public List<CheckedUser> getList() {
        List<CheckedUser> users = new ArrayList<CheckedUser>();
        for (String key : mUserKeyList)
            users.add(mUserMap.get(key));
        return users;
    }

    public <T extends CheckedUser> void setCheckUser(List<T> list, int position, boolean checked) {
        setCheckUser(list.get(position), checked);
    }
    public <T extends CheckedUser> void setCheckUser(T checkedUser, boolean checked) {
        // A user implementing both interfaces would map to two different keys, so it is rejected
        // outright.
        if ((checkedUser instanceof CheckedSystemUser) && (checkedUser instanceof CheckedPrivateUser))
            throw new IllegalArgumentException("The users is an illegal argument which both implemented ICheckedSystemUsers and ICheckedPrivateUsers!");
        String key = null;
        if (checkedUser instanceof CheckedSystemUser) {
            CheckedSystemUser systemUser = (CheckedSystemUser)checkedUser;
            // A user with no mobile number is dropped silently whether it is being checked or
            // unchecked.
            if (systemUser.getHidmobile() == null || systemUser.getHidmobile().length() == 0)    //没有手机号码的系统用户
                return;    //过滤，不添加
            // The prefixes keep the two kinds apart. System user "7" becomes "userid:7" and
            // private id 7 becomes "id:7", so they never collide.
            key = "userid:" + systemUser.getUserid();
        } else if (checkedUser instanceof CheckedPrivateUser) {
            CheckedPrivateUser privateUser = (CheckedPrivateUser)checkedUser;
            if (privateUser.getMobile() == null || privateUser.getMobile().length() == 0)
                return;  //过滤，不添加
            key = "id:" + privateUser.getId();          //加前缀以区分系统用户的key
        }
        // Any other CheckedUser implementation is ignored.
        if (key == null)    //既不是系统用户也不是私人用户
            return;


        // ready() runs before every change, so edits always go to the staging copy. For example,
        // with [userid:1] committed, checking private id 5 gives size()=2 while getList() still
        // returns one user.
        ready();
        if (checked) {
            if (mBackup) {
                // put returns null only for a new key, so the key is listed once. Checking the
                // same user again replaces the stored object but keeps its original position.
                if (mUserMap_cache.put(key, checkedUser) == null)
                    mUserKeyList_cache.add(key);
            } else {
                if (mUserMap.put(key, checkedUser) == null)
                    mUserKeyList.add(key);
            }
        } else {
            if (mBackup) {
                mUserMap_cache.remove(key);
                mUserKeyList_cache.remove(key);
            } else {
                mUserMap.remove(key);
                mUserKeyList.remove(key);
            }
        }
    }
    /**
     * Builds the same prefixed keys as setCheckUser but skips the phone filter. A user without a
     * number reports false because it was never added.
     */
    public <T extends CheckedUser> boolean isChecked(List<T> list, int position) {
        CheckedUser user = list.get(position);
        if (user instanceof CheckedSystemUser){
            CheckedSystemUser systemUser = (CheckedSystemUser)list.get(position);
            if (mBackup)
                return mUserMap_cache.containsKey("userid:" + systemUser.getUserid());
                else
                    return mUserMap.containsKey("userid:" + systemUser.getUserid());
        }
        else if (user instanceof CheckedPrivateUser) {
            CheckedPrivateUser privateUser = (CheckedPrivateUser)list.get(position);
            if (mBackup)
                return mUserMap_cache.containsKey("id:" + privateUser.getId());
                else
                    return mUserMap.containsKey("id:" + privateUser.getId());
                }
                return false;
    }
    /**
     * 清空所有的队列数据
     */
    public void reset() {
        // Clears committed and staging data and ends any edit in progress.
        mUserKeyList.clear();
        mUserMap.clear();
        mUserKeyList_cache.clear();
        mUserMap_cache.clear();
        mBackup = false;
    }
    /**
     * Creates the named instance if it is missing, then clears it.
     */
    public static void reset(String name) {
        getInstance(name).reset();
    }
    /**
     * Copies committed data only once per edit session. The staging copy is empty at that point
     * because save, cancel and reset all clear it.
     */
    void ready() {
        if (!mBackup) {
            mUserKeyList_cache.addAll(mUserKeyList);
            mUserMap_cache.putAll(mUserMap);
            mBackup = true;
        }
    }
    /**
     * 提交保存数据
     */
    public void save() {
        // Replaces the committed selection with the staging copy, then empties the staging copy
        // for the next session.
        if (mBackup) {
            mUserKeyList.clear();
            mUserMap.clear();
            mUserKeyList.addAll(mUserKeyList_cache);
            mUserMap.putAll(mUserMap_cache);
            mUserKeyList_cache.clear();
            mUserMap_cache.clear();
            mBackup = false;
        }
    }
    /**
     * 取消处理，还原变化
     */
    public void cancel() {
        // Drops the staging copy. The committed selection is left as it was before ready().
        if (mBackup) {
            mUserKeyList_cache.clear();
            mUserMap_cache.clear();
            mBackup = false;
        }
    }
    /**
     * 获得选择人员的数量
     */
    public int size() {
        // Follows the staging copy while editing, so the count includes unsaved checks.
        if (mBackup)
            return mUserKeyList_cache.size();
        return mUserKeyList.size();
    }



    /**
     * Users enter a selection only through CheckedSystemUser or CheckedPrivateUser. A plain
     * CheckedUser is ignored by setCheckUser and isChecked.
     */
    public interface CheckedUser{
        String getUsername();
    }

    public interface CheckedSystemUser extends CheckedUser {

        String getUserid();
        String getHidmobile();
    }

    public interface CheckedPrivateUser extends CheckedUser{

        int getId();
        String getMobile();
    }
}
