/*
 * Assigns a text message to a message category by looking for each category's keywords in the
 * message body. Categories and their keywords are read from a content provider: queryCategorys
 * lists the categories, and for each id queryKey fetches its keyword rows, of which the first
 * three are kept in a GroupCategory. getMatchedCategoryId then picks one of two matchers by the
 * shared static matchAll flag. The AND matcher needs every stored keyword of a category to be
 * present, while the OR matcher accepts any single keyword. Both return the id of the candidate
 * whose matched keyword appears earliest in the text, or a no-match value.
 */
package com.elnovex.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class MmsSmsUtils
{
    /**
     * Base authority for both provider tables; the two public URIs below append the table path to
     * it.
     */
    private static final Uri BASE_URI = Uri.parse("content://sms-mms-category");
    public static final Uri QUERY_ALL_CATEGORY = Uri.withAppendedPath(BASE_URI, "configuration");
    public static final Uri QUERY_ALL_KEYWORDS = Uri.withAppendedPath(BASE_URI, "category2keywords");

    /**
     * Column order matters: queryCategorys reads column 0 as the id and queryKey reads column 2 as
     * the keyword text.
     */
    public static final String[] CATEGORY_PROJECT = { "_id", "name" };
    public static final String[] KEYWORDS_PROJECT = { "_id", "c_id", "keywords" };

    /**
     * Process-wide strategy flag read by getMatchedCategoryId; true selects the AND matcher. It
     * changes only through setMatchStrategy, so every caller in the process shares the last value
     * set.
     */
    private static boolean matchAll = true;
    /**
     * One keyword hit produced by the OR matcher: the category it belongs to and the offset of the
     * keyword in the text.
     */
    public static class KeyWordInGroup
    {
        public long groupId;
        /**
         * Stays -1 until set; keywordMatchOr only creates instances for keywords it found, so
         * stored ones hold an offset of 0 or more.
         */
        public int index = -1;
    }
    
    /**
     * Re-reads all categories from the provider on every call, then delegates; the return value is
     * that of the chosen matcher.
     */
    public static long getMatchedCategoryId(Context context,String content){
        if (matchAll) {
            //与列表命中
            return getMatchedAndCategoryId(context, content);
        }else{
            //或列表命中
            return getMatcherOrCategoryId(context,content);
        }
    }

    public static long getMatchedAndCategoryId(Context context, String content)
    {
        // A null list means the provider returned no cursor or no rows; that case is reported as
        // -1 without running the matcher.
        List<GroupCategory> queryCategorys = queryCategorys(context);
        if (queryCategorys!=null) {
            return matchAndOneMmssms(content, queryCategorys);
        }else{
            return -1;
        }
    }
      
    public static long getMatcherOrCategoryId(Context context, String content)
    {
        Log.i("yj.huang", "MmssmsUtils() getMatcherOrCategoryId***Or");
        // Same flow as the AND variant, but the OR matcher itself reports no match as 0, so
        // callers here can get -1 (no categories) or 0 (no keyword found).
        List<GroupCategory> queryCategorys = queryCategorys(context);
        if (queryCategorys!=null) {
            return matchOrOneMmssms(content, queryCategorys);
        }else{
            return -1;
        }
    }
    
    /**
     * Returns the keyword strings stored for one category, in cursor order. The list is never null
     * and is empty when the provider returns no cursor.
     */
    public static List<String> queryKey(Context context, String categoryId) {
        List<String> keywords = new ArrayList<String>();
        // The category id is appended as a path segment, and a name=true query parameter is added,
        // before querying the keyword table.
        Uri uri = Uri.withAppendedPath(QUERY_ALL_KEYWORDS, categoryId).buildUpon()
                .appendQueryParameter("name", "true").build();
        Cursor cursor = context.getContentResolver().query(uri, KEYWORDS_PROJECT,null, null, null);
        try {
            if (cursor == null) {
                return keywords;
            }
            // Positions before the first row so the while loop visits every row, including the
            // first.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                keywords.add(cursor.getString(2));
            }
            return keywords;
        }catch (Exception ex) {
            ;
        } finally {
            close(cursor); 
        }
        return keywords;
    }
    
    /**
     * An instance method that writes the static flag, so it changes the strategy for all later
     * static calls, not just for this instance.
     */
    public void setMatchStrategy(boolean matchAll){
        MmsSmsUtils.matchAll = matchAll;
    }
    
    /**
     * Close helper that ignores null and swallows any exception from close, so it can run in
     * finally blocks without replacing the result.
     */
    private static void close(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (Exception ex) {}
        }
    }

    /**
     * Holds one category id, up to three of its keywords and, during AND matching, the earliest
     * offset at which those keywords were found.
     */
    public static class GroupCategory
    {
        // 分组分类
        long mId;
        // 分组关键词
        String mKeyword1;
        String mKeyword2;
        String mKeyword3;
        // 上面的关键词在当前短信中出现的位置
        int mIndex;

        /**
         * id
         */
        public long getId()
        {
            return mId;
        }

        public void setId(long id)
        {
            mId = id;
        }

        public String getKeyword1()
        {
            return mKeyword1;
        }

        public void setKeyword1(String keyword1)
        {
            mKeyword1 = keyword1;
        }

        public String getKeyword2()
        {
            return mKeyword2;
        }

        public void setKeyword2(String keyword2)
        {
            mKeyword2 = keyword2;
        }

        public String getKeyword3()
        {
            return mKeyword3;
        }

        public void setKeyword3(String keyword3)
        {
            mKeyword3 = keyword3;
        }

        /**
         * 上面的关键词在当前短信中出现的位置
         */
        public int getIndex()
        {
            return mIndex;
        }

        /**
         * Written by matchAndOneMmssms on each hit; queryCategorys builds fresh objects on every
         * call, so values do not carry over between lookups.
         */
        public void setIndex(int index)
        {
            mIndex = index;
        }
    }

    /**
     * 
     * 从数据库中查询所有的短信分组
     * 
     * @param context
     * @return
     */
    public static List<GroupCategory> queryCategorys(Context context) {
        // Lists every category row; for each one a second query fetches its keywords, so there is
        // one extra provider query per category.
        Cursor cursor = context.getContentResolver().query(QUERY_ALL_CATEGORY, CATEGORY_PROJECT,null, null, null);

        // Stays null when there is no cursor or no rows, which callers treat as no categories and
        // answer with -1.
        List<GroupCategory> result = null;
        try {
            if (cursor == null || cursor.getCount() <= 0) {
                return result;
            }

            // Column 0 of CATEGORY_PROJECT is _id.
            int start = 0;

            result = new ArrayList<GroupCategory>();
            // getCount was positive, so moveToFirst lands on a row and the do-while reads it
            // before advancing.
            cursor.moveToFirst();

            do {
                long id = cursor.getLong(start);
                List<String> keywords = queryKey(context, String.valueOf(id));
                if (keywords != null) {
                    GroupCategory category = new GroupCategory();
                    category.setId(id);
                    // Only the first three keywords are kept; a fourth or later one is counted but
                    // not stored. A category with no keywords is still added, with all three
                    // keywords null.
                    int size = 0;
                    for (String word : keywords) {
                        if (size == 0) {
                            category.setKeyword1(word);
                        } else if (size == 1) {
                            category.setKeyword2(word);
                        } else if (size == 2) {
                            category.setKeyword3(word);
                        }
                        size += 1;
                    }
                    result.add(category);
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            // An exception mid-loop stops reading; the list built so far (possibly empty) is
            // returned, not null.
            ;
        } finally {
            close(cursor); 
        }
        return result;
    }

    /**
     * AND matcher. A category hits when keyword1 occurs in sms and each following non-empty
     * keyword also occurs. keyword3 is only checked when keyword2 is non-empty, so a category with
     * an empty keyword2 matches on keyword1 alone. Returns -1 for empty text, no categories or no
     * hit.
     */
    public static long matchAndOneMmssms(String sms, List<GroupCategory> categorys) {
        if (!TextUtils.isEmpty(sms) && categorys != null && categorys.size() > 0) {
            List<GroupCategory> assignCategorys = new ArrayList<GroupCategory>(); // 这是命中了的组。
            String keyword1, keyword2, keyword3;
            boolean hit = true;
            int index0 = -1, index = -1, index1 = -1, index2 = -1;

            /**
             * -----------------在所有的分类中找到命中了的？关键词顺序
             */
            for (GroupCategory category : categorys) {
                hit = false;
                index = -1;
                index1 = -1;
                index2 = -1;
                keyword1 = category.getKeyword1();
                // A null keyword1 means the category has no keywords, so it cannot match.
                index0 = keyword1 == null ? -1 : sms.indexOf(keyword1);
                if (index0 > -1) {
                    keyword2 = category.getKeyword2();
                    if (!TextUtils.isEmpty(keyword2)) {
                        index1 = sms.indexOf(keyword2);
                        if (index1 > -1) {
                            keyword3 = category.getKeyword3();
                            if (!TextUtils.isEmpty(keyword3)) {
                                index2 = sms.indexOf(keyword3);
                                if (index2 > -1) {
                                    hit = true;
                                }
                            } else {
                                hit = true;
                            }
                        }
                    } else {
                        hit = true;
                    }
                }
                // The category's position is the smallest offset among its found keywords.
                // Example: for sms "hello world", keyword1 "world" is at offset 6 and keyword2
                // "hello" at offset 0; with no keyword3 it is a hit, and index = min(6, 0) = 0.
                if (hit) {
                    index = index0;
                    if (index1 > -1) {
                        if (index2 > -1) {
                            index = min(index, index1, index2);
                        } else {
                            index = Math.min(index, index1);
                        }
                    }
                    if (index > -1) {
                        category.setIndex(index); // 把命中的关键词在当前的短信中的位置记住。
                        assignCategorys.add(category);
                    }
                }
            }
            // Picks the hit with the smallest position. On a tie the category earlier in the list
            // wins, since only a strictly smaller index replaces the current choice. Example: with
            // the category above at 0 and another whose only keyword "lo" is at 3, the first one's
            // id is returned.
            if (assignCategorys.size() > 0) {

                /**
                 * -------------- 找到最前面的关键词所在的那个组--------------
                 */
                GroupCategory firstCategory = assignCategorys.get(0);
                int size = assignCategorys.size();
                GroupCategory category;
                for (int i = 1; i < size; i++) {
                    category = assignCategorys.get(i);
                    if (firstCategory.getIndex() > category.getIndex()) {
                        firstCategory = category;
                    }
                }

                return firstCategory.getId();
            }
        }
        return -1;
    }
    
    /**
     * OR matcher. Every non-empty keyword of a category that occurs in sms becomes its own
     * KeyWordInGroup, so one category can add up to three candidates. Returns the group id of the
     * earliest occurring keyword, or 0 when the text is empty, there are no categories or nothing
     * is found.
     */
    public static long matchOrOneMmssms(String sms, List<GroupCategory> categorys) {
        if (!TextUtils.isEmpty(sms) && categorys != null && categorys.size() > 0) {
            List<KeyWordInGroup> assignCategorys = new ArrayList<KeyWordInGroup>(); // 这是命中了的组。
            KeyWordInGroup k1, k2, k3;

            /**
             * -----------------在所有的分类中找到命中了的？关键词顺序
             */
            for (GroupCategory category : categorys) {
                // Categories with an empty keyword1 are skipped entirely, even if keyword2 or
                // keyword3 is set. When keyword1 is set but absent from the text, keyword2 and
                // keyword3 can still hit.
                if (!TextUtils.isEmpty(category.getKeyword1())) {
                    k1 = keywordMatchOr(sms, category.getKeyword1(), category.getId());
                    if (k1 != null) assignCategorys.add(k1);
                    
                    k2 = keywordMatchOr(sms, category.getKeyword2(), category.getId());
                    if (k2 != null) assignCategorys.add(k2);
                    
                    k3 = keywordMatchOr(sms, category.getKeyword3(), category.getId());
                    if (k3 != null) assignCategorys.add(k3);
                }
            }
            // As in the AND matcher, the lowest offset wins and ties keep the earlier candidate.
            // Example: in sms "pay bill", category 7 with keyword "bill" (offset 4) and category 9
            // with keyword "pay" (offset 0) yield 9.
            if (assignCategorys.size() > 0) {
                /**
                 * -------------- 找到最前面的关键词所在的那个组--------------
                 */
                KeyWordInGroup firstCategory = assignCategorys.get(0);
                int size = assignCategorys.size();
                KeyWordInGroup category;
                for (int i = 1; i < size; i++) {
                    category = assignCategorys.get(i);
                    if (firstCategory.index > category.index) {
                        firstCategory = category;
                    }
                }

                return firstCategory.groupId;
            }
        }
        return 0;
    }
    
    /**
     * Returns null for an empty or null keyword, which also keeps indexOf from running on null;
     * otherwise it records the first offset of keyword in sms.
     */
    private static KeyWordInGroup keywordMatchOr(String sms, String keyword, long groupId){
    	if (!TextUtils.isEmpty(keyword)) {
			int index = sms.indexOf(keyword);
			if (index > -1) {
				KeyWordInGroup k = new KeyWordInGroup();
				k.groupId = groupId;
				k.index = index;
				return k;
			}
		}
        return null;
    }
    
    /**
     * Smallest of three ints, used for the AND position when all three keywords were found.
     */
    public static int min(int i1, int i2, int i3) {
        return Math.min(Math.min(i1, i2), i3);
    }
}
