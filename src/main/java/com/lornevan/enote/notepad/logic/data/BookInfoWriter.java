/*
 * Writes a book's metadata to a ".bookinfo" XML file in its book folder. Each static write wraps a
 * new BookInfoWriter in a SafeDataWriter whose default recovery folder is the module recovery
 * folder. onWrite, the AbstractDataWriter override, saves the BookInfo as one text element per tag
 * under a BookInfo root.
 */
package com.lornevan.enote.notepad.logic.data;

import android.content.Context;
import android.util.Xml;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.logic.model.been.BookInfo;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.elnovex.enote.shared.data_writer.AbstractDataWriter;
import com.elnovex.enote.shared.data_writer.safe.SafeDataWriter;
import com.elnovex.enote.shared.utils.storage.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class BookInfoWriter extends AbstractDataWriter<BookInfo> {

    private static final String TAG = "BookInfoWriter";

    /**
     * Targets the currently open book through GDef.getBookPath(); the overload below takes an
     * explicit book folder.
     */
    public static boolean write(Context context, BookInfo bookInfo) {
        return createDataWriter(context).write(new File(GDef.getBookPath(), ".bookinfo"), bookInfo);
    }

    public static boolean write(Context context, BookInfo bookInfo, File bookPath) {
        return createDataWriter(context).write(new File(bookPath, ".bookinfo"), bookInfo);
    }

    /**
     * Every write gets a fresh SafeDataWriter around a new BookInfoWriter, with the recovery
     * folder from Storage set as its default.
     */
    private static SafeDataWriter<BookInfo> createDataWriter(Context context) {
        SafeDataWriter<BookInfo> safeDataWriter = new SafeDataWriter<BookInfo>(new BookInfoWriter());
        java.io.File recoveryFolder = Storage.ensureModuleRecoveryFolder(context);
        safeDataWriter.setDefaultRecoveryFolder(recoveryFolder);
        return safeDataWriter;
    }


    /**
     * Dates have each space replaced by "T". Template joins the cover and paper indexes, so cover
     * 2 and paper 5 give "standard2.5". Empty template or paper paths are written as "". A null
     * date throws here, inside saveBook's try, so the save returns false.
     */
    private Map<String, String> buildTags(BookInfo info) {
        Map<String, String> tags = new HashMap<String, String>();
        tags.put("DateCreated", info.getCreateDate().replace(" ", "T"));
        tags.put("DateModified", info.getModifyDate().replace(" ", "T"));
        tags.put("Template", "standard" + info.getCoverIndex() + "." + info.getPaperIndex());
        tags.put("LastEditorPageNumber", String.valueOf(info.getLastEditorPageNumber()));
        tags.put("BookType", info.getBookType() + "");
        String path = info.getTemplatePath();
        tags.put("PageTemplate", StringUtils.isEmpty(path) ? "" : path);
        String paper = info.getPaperPath();
        tags.put("PagePaper", StringUtils.isEmpty(paper) ? "" : paper);
        return tags;
    }

    /**
     * Elements follow HashMap iteration order, so their order in the file is not fixed.
     */
    private void bindTags(XmlSerializer xmlSerializer, Map<String, String> tags) throws Exception {
        Iterator<Map.Entry<String, String>> iterator = tags.entrySet().iterator();
        Map.Entry<String, String> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            xmlSerializer.startTag("", entry.getKey());
            xmlSerializer.text(entry.getValue());
            xmlSerializer.endTag("", entry.getKey());
        }
    }


    /**
     * Creates missing parent folders and writes standalone UTF-8 XML with the xmlns attribute on
     * the root. Returns true only after endDocument and flush succeed. Any exception is logged and
     * gives false, and the stream is closed whenever it was opened.
     */
    private boolean saveBook(BookInfo info, File bookFile) {
        boolean rc = false;
        FileOutputStream fos = null;
        try {
            File parent = bookFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            fos = new FileOutputStream(bookFile);
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(fos, "UTF-8");
            xmlSerializer.startDocument("UTF-8", true);

            xmlSerializer.startTag("", "BookInfo");
            xmlSerializer.attribute("", "xmlns", "http://schemas.example/handwriting/2012/05/enote/BookInfo/1.0");

            bindTags(xmlSerializer, buildTags(info));

            xmlSerializer.endTag("", "BookInfo");
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            rc = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return rc;
    }

    @Override
    protected boolean onWrite(File file, BookInfo info) {
        return saveBook(info, file);
    }

}
