/*
 * Keeps, per page file in the book folder, the page's title, display time and special mark so they
 * can be shown without opening the page, and stores them in the XML file "~cache" in that folder.
 * The single instance loads that file when it is built, and update, putItem and removeItem change
 * the in-memory map and set the dirty flag. save writes the whole map back only when dirty.
 * findItem first checks the page file on disk and drops the entry if the file is gone or was
 * modified after the entry was stamped.
 */
package com.lornevan.enote.notepad.logic.cache;

import android.util.Xml;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 功能：页面属性缓存，缓存页的标题，修改时间之类
 */
public class PagePropertiesCache {

    /**
     * One cached record; updateTime is the epoch-millisecond moment the record was made and is
     * compared with the page file's last-modified time to decide whether the record is stale.
     */
    public static class Item {

        public long updateTime;
        public String title = "";
        public String time = "";
        /**
         * Stays -1 unless set from the page or read from a "mark" element.
         */
        public int specialMark = -1;

        public Item() {
        }

        public Item(long updateTime, String title, String time, int specialMark) {
            this.updateTime = updateTime;
            this.title = title;
            this.time = time;
            this.specialMark = specialMark;
        }
    }

    private static PagePropertiesCache instance;

    private boolean dirty;

    /**
     * Created lazily on first call, which also reads the cache file from disk.
     */
    public static PagePropertiesCache getInstance() {
        if (instance == null) {
            instance = new PagePropertiesCache();
        }
        return instance;
    }

    /**
     * Does not set dirty, so a save with no other changes after this writes nothing.
     */
    public void clearCache() {
        if(cacheItems != null) {
            cacheItems.clear();
        }
    }

    /**
     * Prefers the page's pick date and falls back to its modify date; the record is stamped with
     * the current time, so a later write to the page file makes it stale.
     */
    public static void update(String filename, PageInfo pageInfo) {
        Date date = pageInfo.getPickDate();
        if (date == null) {
            date = pageInfo.getModifyDate();
        }
        // With neither date present the time stays null, and save then writes it as an empty
        // element.
        String dateString = (date == null) ? null : StringUtils.dateToString("yyyy-MM-dd HH:mm:ss", date);
        Item item = new Item(new Date().getTime(), pageInfo.getPageTitle(),
                dateString, pageInfo.getSpecialMark());
        PagePropertiesCache.getInstance().putItem(filename, item);
    }

    /**
     * Instance field initializers run before the constructor body, so the file is already read
     * when the constructor checks for null.
     */
    private Map<String, Item> cacheItems = retrieveFromXml();

    public static final String ENCODING = "UTF-8";
    public static final String FILE_NAME = "~cache";

    public static final String ENOTE_NOTEPAD_CACHE = "enote-notepad-cache";
    public static final String TAG_PAGE = "page";
    public static final String ATTR_FILE_NAME = "file";
    public static final String ATTR_UPDATE_TIME = "update";
    public static final String TAG_TITLE = "title";
    public static final String TAG_TIME = "time";
    public static final String TAG_MARK = "mark";

    /**
     * retrieveFromXml returns null for a missing, empty or unreadable file, so this swaps in an
     * empty map.
     */
    private PagePropertiesCache() {
        if (cacheItems == null) {
            cacheItems = new HashMap<>();
        }
    }

    /**
     * Returns null both when nothing is cached and when the cached record was just dropped as
     * stale.
     */
    public Item findItem(String filename) {
        if (removeInvalidItem(filename))
            return null;
        else
            return cacheItems.get(filename);
    }

    /**
     * Returns true when an earlier record for the same file was replaced.
     */
    public boolean putItem(String filename, Item item) {
        dirty = true;
        return cacheItems.put(filename, item) != null;
    }

    public Item removeItem(String filename) {
        dirty = true;
        return cacheItems.remove(filename);
    }

    /**
     * dirty is cleared before writing, and on success the file is overwritten with every entry
     * currently in the map.
     */
    public boolean save() {
        if (!dirty)
            return true;
        dirty = false;
        File f = new File(GDef.getBookPath(), FILE_NAME);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(fos, ENCODING);
            xmlSerializer.startDocument(ENCODING, true);
            xmlSerializer.startTag("", ENOTE_NOTEPAD_CACHE);
            buildTags(xmlSerializer);
            xmlSerializer.endTag("", ENOTE_NOTEPAD_CACHE);
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Writes one page element per map entry with file and update attributes and title, time and
     * mark children; values that StringUtils.isEmpty treats as empty are written as empty text.
     */
    private void buildTags(XmlSerializer serializer) throws IOException {
        Item item;
        String title, time;
        Set<String> fileNames = cacheItems.keySet();
        for (String fileName : fileNames) {
            item = cacheItems.get(fileName);

            serializer.startTag("", TAG_PAGE);
            serializer.attribute("", ATTR_FILE_NAME, fileName);
            // The format keeps only whole seconds, so on reload a stamp such as 10:00:00.700
            // becomes 10:00:00.000 and a file modified at 10:00:00.500 then counts as newer.
            serializer.attribute("", ATTR_UPDATE_TIME, StringUtils.dateToString("yyyy-MM-dd HH:mm:ss", new Date(item.updateTime)));

            title = StringUtils.isEmpty(item.title) ? "" : item.title;
            serializer.startTag("", TAG_TITLE);
            serializer.text(title);
            serializer.endTag("", TAG_TITLE);

            time = StringUtils.isEmpty(item.time) ? "" : item.time;
            serializer.startTag("", TAG_TIME);
            serializer.text(time);
            serializer.endTag("", TAG_TIME);

            serializer.startTag("", TAG_MARK);
            serializer.text(String.valueOf(item.specialMark));
            serializer.endTag("", TAG_MARK);

            serializer.endTag("", TAG_PAGE);
        }
    }

    /**
     * Any parse failure is caught here, so one bad element discards the whole stored cache.
     */
    private HashMap<String, Item> retrieveFromXml() {
        File f = new File(GDef.getBookPath(), FILE_NAME);
        if(!f.exists() || f.length() == 0){
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fis, ENCODING);
            return retrieveCaches(parser);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    private boolean removeInvalidItem(String filename) {
        File f = new File(GDef.getBookPath(), filename);
        if (!f.exists()) {
            cacheItems.remove(filename);
            dirty = true;
            return true;
        } else {
            Item item = cacheItems.get(filename);
            // For example, updateTime 1000 with lastModified 1500 means the page changed after the
            // record was made, so the record is removed.
            if (item != null && item.updateTime < f.lastModified()) {
                cacheItems.remove(filename);
                dirty = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Removes through the iterator because removing from the map during the key loop would break
     * the iteration.
     */
    private void removeInvalidItems() {
        File f;
        Iterator<String> it = cacheItems.keySet().iterator();
        while (it.hasNext()) {
            String filename = it.next();
            f = new File(GDef.getBookPath(), filename);
            if (!f.exists()) {
                it.remove();
                dirty = true;
            } else {
                Item item = cacheItems.get(filename);
                if (item.updateTime < f.lastModified()) {
                    it.remove();
                    dirty = true;
                }
            }
        }
    }

    /**
     * Title, time and mark elements fill the most recent page element's item, so each must follow
     * its page start tag.
     */
    private HashMap<String, Item> retrieveCaches(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType;
        HashMap<String, Item> caches;
        String tag;

        Item item = null;
        eventType = parser.getEventType();
        caches = new HashMap<>(64);
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tag = parser.getName();
                    if (TAG_PAGE.equals(tag)) {
                        item = new Item();
                        String fileName = parser.getAttributeValue("", ATTR_FILE_NAME);
                        Date d = StringUtils.stringToDate("yyyy-MM-dd HH:mm:ss", parser.getAttributeValue("", ATTR_UPDATE_TIME));
                        // A missing or unparsable update attribute gives 0, which is older than
                        // any real modification time, so the first findItem for that file drops
                        // the record.
                        item.updateTime = (d == null) ? 0 : d.getTime();
                        caches.put(fileName, item);
                    } else if (TAG_TITLE.equals(tag)) {
                        item.title = parser.nextText().trim();
                    } else if (TAG_TIME.equals(tag)) {
                        item.time = parser.nextText().trim();
                    } else if (TAG_MARK.equals(tag)) {
                        // A non-numeric mark throws NumberFormatException, which ends the whole
                        // read.
                        item.specialMark = Integer.valueOf(parser.nextText().trim());
                    }
                    break;
            }
            eventType = parser.next();
        }
        return caches;
    }
}
