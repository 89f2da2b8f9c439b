/*
 * Manages page metadata for the notebook: it reads each page file's title, dates, special mark,
 * audio duration and version through an EoxmlReader opened with the global password, and keeps one
 * static current page. loadAll walks the book directory in sorted order and fills each PageInfo
 * from PagePropertiesCache when possible, otherwise from the file, then saves the cache once.
 * retrieveFromXmlReader is the shared parser used by loadWithoutInk and by the cache-miss path.
 * The current page is set by prepaer or reBuild and released by dispose.
 */
package com.lornevan.enote.notepad.logic.model;

import android.content.Context;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.logic.cache.PagePropertiesCache;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.logic.data.SafePageLoader;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.ShowLogUtils;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.elnovex.util.EoxmlHelper;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageModel {

	private static PageInfo currentPageInfo;

	private PageModel() {

	}

    public static PageInfo curentPageInfo(){
        return currentPageInfo;
    }

    public static void reBuild(PageInfo pageInfo) {
        currentPageInfo = pageInfo;
    }

    public static void prepaer(Context context, int pageNumber) {
        currentPageInfo = SafePageLoader.loadPageData(context, pageNumber);
    }

    /**
     * 加载指定页（不包括笔迹数据）
     * 
     * @param page
     * @param pageNumber
     * @return 读取失败时返回null
     */
    public static PageInfo loadWithoutInk(File page, int pageNumber) {
        PageInfo pageInfo = new PageInfo();
        EoxmlReader reader = null;
        // retrieveFromXmlReader handles its own exceptions, so only getReader, setPassword and the
        // setters can reach the catch, and any such failure makes the method return null.
        try {
            reader = EoxmlFactory.getReader(page);
            reader.setPassword(GDef.getPassword());
            pageInfo = retrieveFromXmlReader(reader, pageInfo);
            pageInfo.setPagePath(page.getPath());
            pageInfo.setPageNumber(pageNumber);
        } catch (Exception e) {
            e.printStackTrace();
            pageInfo.setPageNumber(pageNumber);
            pageInfo = null;
        } finally {
            // The reader is closed whether parsing succeeded or not, and an IOException from close
            // is ignored so it cannot replace the result.
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
            }
        }
        return pageInfo;
    }

	/**
	 * 加载所有页
	 * 
	 * @return
	 */
	public static List<PageInfo> loadAll() {
		File bookPath = GDef.getBookPath();
		List<PageInfo> pageList = new ArrayList<PageInfo>();
        File[] filesList = bookPath.listFiles(BookFilesManager.fileFilter);
		// listFiles returns null when the book path is not a readable directory; that case and a
		// directory with no matching files both give an empty list.
		if (filesList == null || filesList.length < 1) {
			return pageList;
		}
        filesList = BookFilesManager.sortPages(filesList);
		for (int i = 0, len = filesList.length; i < len; i++) {
			File file = filesList[i];
			String pagePath = file.getPath();
			PageInfo pageInfo = new PageInfo();
			pageInfo.setPagePath(pagePath);
			// Page numbers are 1-based positions in the sorted order, so the third sorted file
			// gets number 3.
			pageInfo.setPageNumber(i + 1);
			loadTitleAndDate(pagePath, pageInfo);
			pageList.add(pageInfo);
		}
		// loadTitleAndDate may update the cache for each page, so the cache is written once here,
		// after the loop.
		PagePropertiesCache.getInstance().save();
		return pageList;
	}

	public static PageInfo retrieveFromXmlReader(EoxmlReader reader, PageInfo pageInfo) {
		// Document info and config are read in separate try blocks, so a failure in one still lets
		// the other fill its fields.
		try {
			String title = reader.getDocumentInfo().get("Title");
			pageInfo.setPageTitle(title == null ? "" : title.trim());
            pageInfo.setModifyDate(reader.getDateModified());
            pageInfo.setCreateDate(reader.getDateCreated());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			Map<String, String> config = new HashMap<String, String>();
			EoxmlHelper.read(reader, "enote/config.xml", config);
            pageInfo.setPickDate(StringUtils.stringToDate("yyyy-MM-dd", config.get("pick_date")));
            pageInfo.setAnalysisDate(StringUtils.stringToDate("yyyy-MM-dd HH:mm:ss", config.get("analysis_date")));
			String specialMark = config.get("special_mark");
            // A non-numeric value makes Integer.valueOf throw, and the catch below then leaves
            // audio duration and version unset.
            pageInfo.setSpecialMark(StringUtils.isEmpty(specialMark) ? 0 : Integer.valueOf(specialMark));

			String duration = config.get("audio_duration");
            pageInfo.setAudioDuration(StringUtils.isEmpty(duration) ? 0 : Integer.valueOf(duration));
			String configPath = config.get("ConfigProperties");
			// With no config path the version becomes null, replacing PageInfo's default;
			// otherwise only the text after the last slash is kept, so "props/abc" gives "abc" and
			// a value with no slash is kept whole.
			if (StringUtils.isEmpty(configPath)) {
                pageInfo.setPageVersion(null);
			} else {
				String ver = configPath.subSequence(configPath.lastIndexOf("/") + 1, configPath.length())
						.toString();
                pageInfo.setPageVersion(ver);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageInfo;
	}

	/**
	 * 加载EXmL文件中的标题和修改时间
	 * 
	 * @param path
	 *            xml对应的文件所在的路径。
	 */
	private static void loadTitleAndDate(String path, PageInfo out) {

		// 查找缓存数据
		File tmp = new File(path);
		String filename = tmp.getName();
		PagePropertiesCache.Item cached = PagePropertiesCache.getInstance().findItem(filename);
		// A cached item is used only when its specialMark is not -1; otherwise the file is read
		// and the cache entry is refreshed.
		if (cached != null && cached.specialMark != -1) {
			out.setPageTitle(cached.title);
            out.setModifyDate(StringUtils.stringToDate("yyyy-MM-dd HH:mm:ss", cached.time));
			out.setSpecialMark(cached.specialMark);
			return;
		}
		// 如果没有缓存数据，则尝试从文档中读取
		EoxmlReader reader = null;
		try {
			reader = EoxmlFactory.getReader(path);
			reader.setPassword(GDef.getPassword());
			// If opening or reading fails, out keeps only the path and number that loadAll set.
			out = retrieveFromXmlReader(reader, out);
			// 保存到cache
			PagePropertiesCache.update(filename, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}
	}

	public static String loadTitle(int pageNo) {
		File page = BookFilesManager.findFile(pageNo);
		EoxmlReader reader = null;
        // Returns null when no file matches the page number, the Title value (possibly null) when
        // document info exists, and an empty string when it is absent or reading fails.
        if(page == null){
            return null;
        }
		try {
			reader = EoxmlFactory.getReader(page);
			reader.setPassword(GDef.getPassword());
			Map<String, String> docInfo = reader.getDocumentInfo();
            return docInfo != null ? docInfo.get("Title") : "";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e2) {
			}
		}
		return "";
	}

	public static void dispose() {
		// Frees the page's bitmap and graphics tree, then clears the reference so a second call
		// does nothing.
		if (currentPageInfo != null) {
			ShowLogUtils.showLog("dispose null");
			currentPageInfo.dispose();
			currentPageInfo = null;
		}
	}

}
