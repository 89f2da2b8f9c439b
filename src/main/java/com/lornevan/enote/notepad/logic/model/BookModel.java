/*
 * Keeps the open notebook's BookInfo in a static field and builds BookInfo objects from each book
 * folder's .bookinfo XML file. current() loads lazily from GDef.getBookPath() through prepare. The
 * createBookInfo variants write a fresh record through BookInfoWriter and make it current, and
 * loadBookInfos scans the scan root for every book folder. Parsing goes from loadBookInfo to
 * retrieveBookAttrs, and any failure yields null, so an unreadable folder is left out of the list.
 */
package com.lornevan.enote.notepad.logic.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Xml;

import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.logic.data.BookInfoWriter;
import com.lornevan.enote.notepad.logic.model.been.BookInfo;
import com.lornevan.enote.notepad.utils.EncryptHelper;
import com.lornevan.enote.notepad.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BookModel {

    /**
     * Null until prepare or a createBookInfo call sets it. prepare can set it back to null when
     * the book folder has no readable info file.
     */
    private static BookInfo current;

    private BookModel() {

    }

    public static void prepare() {
        current = loadBookInfo(GDef.getBookPath());
    }

    public static BookInfo current() {
        // If loading fails, current stays null, so every call retries the load and may return
        // null.
        if (null == current) {
            prepare();
        }
        return current;
    }
    
    public static PointF getCurrentDocSize() {
		PointF size = new PointF(0, 0);
		size.x = BookModel.current().getDocWidth();
		size.y = BookModel.current().getDocHeight();
		// Falls back to the device default if either dimension is non-positive. A stored 1200x0
		// size becomes the full default width and height, not just a corrected height.
		if (size.x <= 0 || size.y <= 0) {
			size.x = DeviceInfo.getInstance().getDefaultDocViewSize().width();
			size.y = DeviceInfo.getInstance().getDefaultDocViewSize().height();
		}
		return size;
	}

    public static List<BookInfo> loadBookInfos() {
        List<BookInfo> bookInfos = new ArrayList<BookInfo>();
        File root = new File(PathDef.SCAN_ROOT_FOLDER);
        // listFiles returns null when the root is missing, is not a directory, or cannot be read,
        // giving an empty list.
        File[] files = root.listFiles(BookFilesManager.bookFileFilter);
        if (null == files) {
            return bookInfos;
        }
        
        for (File file : files) {
            BookInfo info = loadBookInfo(file);
            if (info != null) {
                // Encryption is judged from the book's first page file only.
                info.setEncrypted(EncryptHelper.isEncrypted(BookFilesManager.findNoteBookFile(info.getName(), 1)));
                bookInfos.add(info);
            }
        }
        return bookInfos;
    }

    
    
    private static BookInfo newBookInfo(Context context, String fileName,
            int pageCount, int coverRes, int paperRes, String paperFileName, String templateFileName,
            float docWidth, float docHeight, Matrix viewMatrix) {
        BookInfo b = new BookInfo();
        // Both timestamps come from the same Date, so a new book's created and modified values are
        // equal, and the last edited page starts at the last page.
        Date date = new Date();
        b.setName(fileName);
        b.setPageCount(pageCount);
        b.setLastEditorPageNumber(pageCount);
        b.setCreateDate(StringUtils.dateToString("yyyy-MM-dd HH:mm:ss", date));
        b.setModifyDate(StringUtils.dateToString("yyyy-MM-dd HH:mm:ss", date));
        b.setCoverIndex(coverRes);
        b.setPaperIndex(paperRes);
        b.setPaperPath(paperFileName);
        b.setTemplatePath(templateFileName);
        b.setDocWidth(docWidth);
        b.setDocHeight(docHeight);
        
        b.setViewTransform(viewMatrix);
        return b;
    }
    
    public static BookInfo createBookInfo(Context context, String fileName,
            int pageCount, int coverRes, int paperRes, String paperFileName, String templateFileName,
            float docWidth, float docHeight, Matrix viewMatrix, int type) {
        BookInfo b = newBookInfo(context, fileName, pageCount, coverRes, paperRes, paperFileName, templateFileName, docWidth, docHeight, viewMatrix);
        // The type is set before the write so it is stored along with the rest of the record.
        b.setBookType(type);
        BookInfoWriter.write(context, b);
        current = b;
        return b;
    }
    
    public static BookInfo createBookInfo(Context context, String fileName,
            int pageCount, int coverRes, int paperRes, String paperFileName, String templateFileName,
            float docWidth, float docHeight, Matrix viewMatrix) {
        BookInfo b = newBookInfo(context, fileName, pageCount, coverRes, paperRes, paperFileName, templateFileName, docWidth, docHeight, viewMatrix);
        BookInfoWriter.write(context, b);
        current = b;
        return b;
    }

    /**
     * Returns null for a null folder, a missing or empty .bookinfo, or any exception while parsing
     * or listing page files.
     */
    private static BookInfo loadBookInfo(File folder) {
        if (null == folder) {
            return null;
        }
        File bookInfoFile = new File(folder, ".bookinfo");
        if (!bookInfoFile.exists()) {
            return null;
        } else if (bookInfoFile.length() == 0) {
            return null;
        }
        BookInfo bookInfo = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(bookInfoFile);
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(fis, "UTF-8");
            bookInfo = retrieveBookAttrs(xml);
            // Page count is the number of page files in the folder, not from the info file,
            // overriding anything parsed.
            int count = folder.listFiles(BookFilesManager.fileFilter).length;
            // The name always comes from the folder, so a renamed folder renames the book
            // regardless of the XML.
            bookInfo.setName(folder.getName());
            bookInfo.setBookFile(bookInfoFile);
            bookInfo.setPageCount(count);
        } catch (Exception e) {
            e.printStackTrace();
            bookInfo = null;
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return bookInfo;
    }

    private static BookInfo retrieveBookAttrs(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        BookInfo info = new BookInfo();
        int event = parser.getEventType();
        // Walks every event until END_DOCUMENT and ignores unknown tags. nextText moves the parser
        // to the matching end tag, so next() continues after the element.
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("DateModified".equals(parser.getName())) {
                        // Replacing T with a space turns a value written as date T time into date
                        // space time, the layout newBookInfo writes.
                        info.setModifyDate(parser.nextText().trim().replace("T", " "));
                    } else if ("DateCreated".equals(parser.getName())) {
                        info.setCreateDate(parser.nextText().trim().replace("T", " "));
                    } else if ("Template".equals(parser.getName())) {
                        // For "standard3.5" the text becomes "3.5", giving cover 3 and paper 5. A
                        // value without a dot throws ArrayIndexOutOfBoundsException and
                        // non-numeric parts throw NumberFormatException, and either makes
                        // loadBookInfo return null.
                        String value = parser.nextText().trim().replaceAll("standard", "");
                        String[] bks = value.split("\\.");
                        info.setCoverIndex(Integer.parseInt(bks[0]));
                        info.setPaperIndex(Integer.parseInt(bks[1]));
                    } else if ("LastEditorPageNumber".equals(parser.getName())) {
                        String num = parser.nextText().trim();
                        // An empty value keeps whatever default BookInfo starts with.
                        if (!StringUtils.isEmpty(num)) {
                            info.setLastEditorPageNumber(Integer.parseInt(num));
                        }
                    } else if ("PageTemplate".equals(parser.getName())) {
                        info.setTemplatePath(parser.nextText().trim());
                    } else if ("PagePaper".equals(parser.getName())) {
                        info.setPaperPath(parser.nextText().trim());
                    }  else if ("BookType".equals(parser.getName())) {
                        String type = parser.nextText().trim();
                        // Unlike LastEditorPageNumber, an empty BookType is not skipped: parseInt
                        // throws, and loadBookInfo drops the whole book.
                        info.setBookType(Integer.parseInt(type));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            event = parser.next();
        }
        return info;
    }

}
