/*
 * Marks raw contacts as private or public through the contacts provider and builds and parses
 * tagged query selections. A contact is flagged private by a data row of a custom mimetype that
 * keeps the raw contact's account name and type. setAccessAuthority adds or deletes that row, then
 * rewrites the raw contact's account from what the helper returned. Selections carry a prefix of
 * the form tag + data + tag, built by formatVendorSelection and split again by
 * parseVendorSelection. A broadcast with the contact's URI follows each change.
 */
package com.elnovex.support;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class AccessManager {
    /**
     * 私有数据变更广播
     */
    public static final String ACTION_INSERT_PRIVATE = "com.elnovex.private.INSERT";
    public static final String ACTION_REMOVE_PRIVATE = "com.elnovex.private.REMOVE";
    /**
     * Internal codes that sendBroadcast maps to the two public actions; any other code sends
     * nothing.
     */
    private static final int INSERT_PRIVATE = 0;
    private static final int REMOVE_PRIVATE = 1;

    /**
     * 联系人数据权限属性标识
     */
    public static final String QUERY_CLASS = "[query_class]";

    /**
     * 标准查询参数
     */
    public static final int QUERY_PUBLIC = 0;

    /**
     * 只能查询私有数据
     *
     */
    public static final int QUERY_PRIVATE = QUERY_PUBLIC + 1;

    /**
     * 查询所有数据，包含原生数据
     *
     */
    public static final int QUERY_ALL = QUERY_PRIVATE + 1;

    /**
     * Out-of-range classes fall back to QUERY_PUBLIC; e.g. ("a=?", 2) gives
     * "[query_class]2[query_class]a=?", while class 5 is written as 0.
     */
    public static String formatQuerySelection(String selections, int queryClass) {
        if (queryClass < QUERY_PUBLIC || queryClass > QUERY_ALL) {
            queryClass = QUERY_PUBLIC;
        }
        return formatVendorSelection(selections, QUERY_CLASS, new String[] {String.valueOf(queryClass)});
    }

    /**
     * 分解查询参数
     *
     * @param selection 被格式化的查询条件
     * @param vendorTag 标识字符串
     * @return 返回值中的第一个元素为被格式化的查询条件 [condition,class1,class2,class3.....]
     */
    public static String[] parseVendorSelection(String selection, String vendorTag) {
        // Empty input gives null, not a one-element array.
        if (selection == null || selection.isEmpty()) {
            return null;
        }

        if (vendorTag == null || vendorTag.isEmpty()) {
            return new String[] {selection};
        }

        // No tag means null, and text before the opening tag is dropped, since the condition is
        // taken from after the closing tag.
        int start = selection.indexOf(vendorTag);
        if (start == -1) {
            return null;
        }

        int end = selection.indexOf(vendorTag, start + vendorTag.length());
        if (end == -1) {
            throw new IllegalArgumentException("Vendor tag should be paired!");
        }

        String condition = selection.substring(end + vendorTag.length());
        // Splitting on single spaces leaves empty tokens where spaces repeat; they are skipped
        // below and left out when the condition is rebuilt.
        String[] arr = condition.split(" ");
        int s = 0;
        int e = arr.length - 1;
        // Leading AND/OR tokens, matched case-sensitively, are dropped, so " AND a=?" after the
        // tag becomes "a=?"; the loop below does the same from the end.
        for (; s < arr.length; s++) {
            if (arr[s].isEmpty()) {
                continue;
            }
            if (arr[s].equals("AND")) {
                continue;
            }

            if (arr[s].equals("OR")) {
                continue;
            }
            break;
        }

        for (; e >= 0 ; e--) {
            if (arr[e].isEmpty()) {
                continue;
            }

            if (arr[e].equals("AND")) {
                continue;
            }

            if (arr[e].equals("OR")) {
                continue;
            }

            break;
        }

        condition = "";
        // When every token was skipped, s ends past e and nothing is added, which gives an empty
        // condition.
        for (int i = s; i <= e; i++) {
            if (!arr[i].isEmpty()) {
                if (condition.length() > 0) {
                    condition += " ";
                }
                condition += arr[i];
            }
        }

        // The text between the tags is split on "#"; e.g. "[query_class]2[query_class]a=?" yields
        // ["a=?", "2"], and an empty condition puts null in slot 0.
        String[] vendorData = selection.substring(start + vendorTag.length(), end).split("#");
        String[] result = new String[1 + vendorData.length];
        if (condition == null || condition.isEmpty()) {
            result[0] = null;
        } else {
            result[0] = condition;
        }
        System.arraycopy(vendorData, 0, result, 1, vendorData.length);
        return result;
    }

    /**
     * 格式化查询条件
     *
     * @param selection 查询条件
     * @param vendorTag 分隔标识字符串
     * @param vendorData 扩展数据
     * @return 格式化后的查询条件
     */
    public static String formatVendorSelection(String selection, String vendorTag, String[] vendorData) {
        // With no tag or no data the selection is returned unchanged, even if it is null.
        if (vendorTag == null || vendorTag.isEmpty()) {
            return selection;
        }

        if (vendorData == null || vendorData.length == 0) {
            return selection;
        }

        String extend = "";
        for (String item : vendorData) {
            if (extend.length() > 0) {
                extend += "#";
            }

            // Empty or null items are written as "null" so every item keeps a non-empty position
            // between the '#' separators.
            if (item == null || item.isEmpty()) {
                item = "null";
            }

            extend += item;
        }

        // e.g. data {"1", "x"} and selection "a=?" give "[query_class]1#x[query_class]a=?".
        String params = vendorTag + extend + vendorTag;
        if (selection != null && !selection.isEmpty()) {
            return params + selection;
        } else {
            return params;
        }
    }

    /*
     * 设置数据访问权限
     */
    public static void setAccessAuthority(Context context, long rawID, boolean isHidden) {
        // Adding returns an empty account and removing returns the stored one, so hiding clears
        // the raw contact's account and unhiding puts it back; a null result leaves the account
        // untouched.
        InternalAccount account = null;
        if (isHidden) {
            account = addAccessDataItem(context, rawID);
        } else {
            account = removeAccessDataItem(context, rawID);
        }

        if (account != null) {
            updateContactAccount(context, rawID, account);
        }
    }

    /*
     * 添加私有数据指示项目
     */
    public static InternalAccount addAccessDataItem (Context context, long rawID) {
        // The same mimetype must be used in removeAccessDataItem, or removal will not find the
        // row.
        final String MIMETYPE = "vnd.android.cursor.item/access";
        Cursor cursor = null;
        InternalAccount account = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uriRaw = Uri.parse("content://com.android.contacts/raw_contacts");
            Uri uriData = Uri.parse("content://com.android.contacts/data");
            cursor = resolver.query(uriRaw,
                    new String[] { "_id", "account_name", "account_type", "contact_id", },
                    "_id=?",
                    new String[] {String.valueOf(rawID)},
                    null);

            // Matching on _id gives at most one row, and only the first is read.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int nameIndex = cursor.getColumnIndex("account_name");
                int typeIndex = cursor.getColumnIndex("account_type");
                int contactID = cursor.getColumnIndex("contact_id");

                ContentValues values = new ContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawID);
                values.put(ContactsContract.Data.MIMETYPE, MIMETYPE);
                // DATA2 and DATA3 keep the original account name and type so removal can restore
                // them.
                values.put(ContactsContract.Data.DATA1, 1);
                values.put(ContactsContract.Data.DATA2, cursor.getString(nameIndex));
                values.put(ContactsContract.Data.DATA3, cursor.getString(typeIndex));
                Uri uri = resolver.insert(uriData, values);
                if (uri != null) {
                    // An empty account makes setAccessAuthority clear the raw contact's account
                    // fields.
                    account = new InternalAccount("", "");
                    // The broadcast carries the contact_id from the raw_contacts row, not the raw
                    // contact id.
                    sendBroadcast(context, INSERT_PRIVATE, cursor.getLong(contactID));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return account;
    }

    /*
     * 移除私有数据指示项目
     */
    private static InternalAccount removeAccessDataItem (Context context, long rawID) {
        final String MIMETYPE = "vnd.android.cursor.item/access";
        InternalAccount account = null;
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = ContactsContract.Data.CONTENT_URI;
            String selection = "raw_contact_id=? AND mimetype=?";
            String[] args = new String[] {String.valueOf(rawID), MIMETYPE};
            // The selection is tagged with QUERY_ALL, and the same tagged selection is reused for
            // the delete.
            selection = formatQuerySelection(selection, QUERY_ALL);
            // The EXISTS clause applies only to the read, so a stored account is restored only if
            // it is still listed in accounts; otherwise the row is still deleted but account stays
            // null and the raw contact is left as it is.
            String querySelection = selection + " AND EXISTS("
                    + "SELECT * FROM accounts"
                    + " WHERE accounts.account_name=data.data2"
                    + " AND accounts.account_type=data.data3)";

            cursor = resolver.query(uri, new String[] {"_id", "data2", "data3", "contact_id"}, querySelection, args, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String name = cursor.getString(cursor.getColumnIndex("data2"));
                String type = cursor.getString(cursor.getColumnIndex("data3"));
                account = new InternalAccount(name, type);
            }
            // The delete runs whether or not the query found a row.
            int count = resolver.delete(uri, selection, args);

            // The contact id is looked up after the delete; a failed lookup gives -1, and the
            // broadcast still goes out with it.
            long contactID = getContactID(context, rawID);

            System.out.println("sendBroadcast-"+count+"---"+contactID);

            sendBroadcast(context, REMOVE_PRIVATE, contactID);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return account;
    }

    /**
     * Failures are only printed, so setAccessAuthority cannot tell whether the account was
     * rewritten.
     */
    private static void updateContactAccount(Context context, long rawID, InternalAccount account) {
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uriRaw = Uri.parse("content://com.android.contacts/raw_contacts");
            ContentValues values = new ContentValues();
            values.put("account_name", account.getName());
            values.put("account_type", account.getType());
            resolver.update(uriRaw, values, "_id=?", new String[] {String.valueOf(rawID)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 内部账号
     */
    private static class InternalAccount {
        private String mName;
        private String mType;
        public InternalAccount (String name, String type) {
            mName = name;
            mType = type;
        }

        public String getName() {
            return mName;
        }
        public String getType() {
            return mType;
        }
    }

    /**
     * Reads the contact id from the first data row of the raw contact, using a QUERY_ALL-tagged
     * selection; returns -1 when there is no row or the read throws.
     */
    private static long getContactID(Context context, long rawContactID){
        String selection = formatVendorSelection("raw_contact_id=?", QUERY_CLASS, new String[] {String.valueOf(QUERY_ALL)});
        String[] args = {rawContactID + ""};
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                selection, args, null);
        try {
            if (cursor == null || cursor.getCount() <= 0) {
                return -1;
            }
            cursor.moveToNext();
            // 获得CONTACT_ID
            return cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1l;
    }

    /**
     * The id goes into the URI path as given, so -1 makes ".../contacts/-1".
     */
    private static void sendBroadcast (Context context, int action, long rawID) {

        Intent intent = new Intent();

        switch (action) {
        case INSERT_PRIVATE:
            intent.setAction(ACTION_INSERT_PRIVATE);
            break;

        case REMOVE_PRIVATE:
            intent.setAction(ACTION_REMOVE_PRIVATE);
            break;

        default:
            return;
        }
        intent.setDataAndType(Uri.parse("content://com.android.contacts/contacts/"+ rawID), "vnd.android.cursor.dir/contact");
        context.sendBroadcast(intent);
    }
}
