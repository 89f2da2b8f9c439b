/*
 * Loads one page file into a PageInfo by page number, through the shared safe-loader framework.
 * loadPageData finds the file, wraps a new SafePageLoader in an EnoteSafeDataLoader with the
 * global password and passes it a Resource. onLoad forwards that Resource to load, which fills
 * mPageInfo, and obtainData hands mPageInfo back. load reads the page fields and the analysis
 * entry from the password-protected archive, then loads the ink tree from the same file.
 */
package com.lornevan.enote.notepad.logic.data;

import android.content.Context;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.umeng.UmengAgent;
import com.lornevan.enote.notepad.utils.InkframeworkUtils;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.enote.shared.data_loader.AbstractDataLoader;
import com.elnovex.enote.shared.data_loader.EnoteSafeDataLoader;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;

import java.io.File;
import java.io.IOException;

public class SafePageLoader extends AbstractDataLoader<SafePageLoader.Resource, PageInfo> {
    /**
     * Stays null if load finds no file for the number. If reading fails, it keeps whatever was
     * filled so far, marked with dataNormal false.
     */
    private PageInfo mPageInfo;

    @Override
    protected boolean onLoad(Resource resource) {
        return load(resource.context, resource.number);
    }

    public static PageInfo loadPageData(Context context, int data) {
        File file = BookFilesManager.findFile(data);
        EnoteSafeDataLoader<Resource, PageInfo> loader = new EnoteSafeDataLoader<Resource, PageInfo>(context,
                new SafePageLoader(), file, GDef.getPassword());
        loader.load(new Resource(context, data));
        // This is null when load returned early because no file matched the page number.
        return loader.obtainData();
    }


    private boolean load(Context context, int pageNo) {
        File file = BookFilesManager.findFile(pageNo);
        if (file == null) {
            return false;
        }
        mPageInfo = new PageInfo();
        mPageInfo.setPagePath(file.getPath());
        mPageInfo.setPageNumber(pageNo);
        EoxmlReader reader = null;
        try {
            reader = EoxmlFactory.getReader(file);
            reader.setPassword(GDef.getPassword());
            // One reader serves both the page model fields and the analysis entry. The ink tree is
            // read separately from the file, with its own password and margins.
            mPageInfo = PageModel.retrieveFromXmlReader(reader, mPageInfo);
            loadAnalyisResult(reader, mPageInfo);
            RootGraphicsNode root = InkframeworkUtils.load(file, GDef.getPassword(), GDef.getMargins());
            mPageInfo.setRootNode(root);
        } catch (Exception e) {
            e.printStackTrace();
            mPageInfo.setDataNormal(false);
            UmengAgent.onEvent(context, "load_data_failed", "加载页面数据失败。");
            return false;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }

        return true;
    }

    /**
     * If enote/analysis.data is missing or empty, the page's analysis result is left untouched;
     * the bytes are decoded with the platform default charset.
     */
    private void loadAnalyisResult(EoxmlReader reader, PageInfo pageInfo) throws IOException {
        byte[] bytes = reader.read("enote/analysis.data");
        if (bytes != null && bytes.length > 0) {
            String result = new String(bytes);
            pageInfo.setAnalysisResult(result);
        }
    }

    @Override
    public PageInfo obtainData() {
        return mPageInfo;
    }

    public static class Resource {
        int number;
        Context context;

        public Resource(Context context, int number) {
            this.number = number;
            this.context = context;
        }
    }
}
