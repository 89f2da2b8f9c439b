/*
 * Loads a stored draft archive into an EnoteLayoutImpl. load checks its arguments, resets the
 * layout's bridge context and, when the file exists, passes a Resource with path and password to
 * an EnoteSafeDataLoader built around this loader. onLoad parses the archive through loadZip and
 * keeps the Document in a field that obtainData returns. A missing file empties the layout instead
 * of failing. Every path that ends without an exception points ImageProvider at the path and
 * relays out the layout.
 */
package com.elnovex.enote.draft.utils;

import android.content.Context;

import com.elnovex.dom.Document;
import com.elnovex.enote.draft.content.impl.EnoteLayoutImpl;
import com.elnovex.enote.shared.data_loader.AbstractDataLoader;
import com.elnovex.enote.shared.data_loader.EnoteSafeDataLoader;
import com.elnovex.pennable.enote.content.EnoteException;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.widget.inkBrowser.dom.DocumentBuilder;
import com.elnovex.widget.inkBrowser.gvt.enote.ImageProvider;

import java.io.File;
import java.io.IOException;

public class LoadEditorProxy extends AbstractDataLoader<LoadEditorProxy.Resource, Document> {
    /**
     * Set only when onLoad finds its file; a later call on a missing file leaves the earlier
     * document in place.
     */
    private Document doc;
    private final EnoteLayoutImpl enoteLayout;

    public LoadEditorProxy(EnoteLayoutImpl enoteLayout) {
        this.enoteLayout = enoteLayout;
    }

    /**
     * Throws EnoteException for a null layout, a null or blank path, or a failed safe load, and
     * empties the layout first in that last case. A path naming no file is not an error: the
     * layout is emptied and the relayout still runs.
     */
    public void load(Context activity, String loadFilePath, String password) throws EnoteException {
        if (enoteLayout == null || loadFilePath == null || "".equals(loadFilePath.trim()))
            throw new EnoteException("Error：enoteLayout or loadFilePath wrong");

        if (enoteLayout.getBridgeContext() != null)
            enoteLayout.getBridgeContext().reset();
        if (new File(loadFilePath).exists()) {
            EnoteSafeDataLoader<Resource, Document> enoteSafeDataLoader = new EnoteSafeDataLoader<>(activity, this, new File(loadFilePath), password);
            if (enoteSafeDataLoader.load(new Resource(loadFilePath, password))) {
                Document document = enoteSafeDataLoader.obtainData();
                if (document == null)
                    enoteLayout.setEmpty();
                enoteLayout.loadDocument(document);
                if (enoteLayout.getParagraphs() == null)
                    enoteLayout.setEmpty();
            } else {
                enoteLayout.setEmpty();
                throw new EnoteException("Error：load error!");
            }
        } else
            enoteLayout.setEmpty();
        // Runs for existing and missing files alike, so the save proxy's getAddRemImage later
        // finds ImageProvider set to this same path.
        ImageProvider.getInstance().setFilePath(loadFilePath);
        ImageProvider.getInstance().freeCache();
        enoteLayout.relayout();
        enoteLayout.getParagraphs().updateViewRange();
    }

    @Override
    public Document obtainData() {
        return doc;
    }

    @Override
    protected boolean onLoad(Resource resource) {
        // Returns false only for a null resource, a null or blank path, or an EnoteException from
        // loadZip; a missing file empties the layout and counts as success.
        if (resource == null)
            return false;
        if (resource.loadPath == null || "".equals(resource.loadPath.trim()))
            return false;
        try {
            if (new File(resource.loadPath).exists()) {
                doc = loadZip(resource.loadPath, resource.encryptPsw);
            } else {
                enoteLayout.setEmpty();
            }
            return true;
        } catch (EnoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The password is applied only when non-null. Malformed XML or compressed data yields a fresh
     * empty document. I/O failures become EnoteException, and a failure while closing replaces the
     * parsed result.
     */
    private Document loadZip(String loadFilePath, String password) throws EnoteException {
        EoxmlReader reader = null;
        Document doc;
        try {
            reader = EoxmlFactory.getReader(loadFilePath);
            if (password != null)
                reader.setPassword(password);
            DocumentBuilder builder = enoteLayout.getDocumentBuilder();
            try {
                doc = (Document) builder.parse(reader);
            } catch (org.xml.sax.SAXException e) {
                e.printStackTrace();
                doc = builder.newDocument(); // 容错处理
            } catch (java.util.zip.DataFormatException e) {
                e.printStackTrace();
                doc = builder.newDocument(); // 容错处理
            }
        } catch (IOException e) {
            throw new EnoteException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new EnoteException(e);
                }
            }
        }
        return doc;
    }

    protected static class Resource {
        private final String loadPath;
        private final String encryptPsw;

        public Resource(String loadPath, String encryptPsw) {
            this.loadPath = loadPath;
            this.encryptPsw = encryptPsw;
        }
    }
}
