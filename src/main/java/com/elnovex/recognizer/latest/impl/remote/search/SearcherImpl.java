/*
 * Client-side Searcher that keeps the query and index locally and sends them to the remote
 * searcher only when run is called, then holds the returned result for getResult. All remote work
 * happens inside run, and any failure there leaves the empty result in place.
 */
package com.elnovex.recognizer.latest.impl.remote.search;

import com.elnovex.recognizer.latest.helper.EmptyObject;
import com.elnovex.recognizer.latest.impl.remote.RecognizerFactoryImpl;
import com.elnovex.recognizer.latest.search.SearchResult;
import com.elnovex.recognizer.latest.search.Searcher;
import com.elnovex.utils.latest.IOUtils;

import java.io.InputStream;

public class SearcherImpl implements Searcher {

    private RecognizerFactoryImpl.FutureSearcher searcherFuture;

    private byte[] indexBytes;

    private String indexFile;

    private String query;

    /**
     * Starts as the shared empty result, so getResult before any run returns it rather than null.
     */
    private SearchResult result = EmptyObject.EMPTY_SEARCH_RESULT;

    public SearcherImpl(RecognizerFactoryImpl.FutureSearcher searcherFuture) {
        this.searcherFuture = searcherFuture;
    }

    @Override
    public void dispose() {
        try {
            if (searcherFuture != null) {
                searcherFuture.dispose();
                this.searcherFuture = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public void setIndex(InputStream stream) {
        // Reads the whole stream into memory now and drops any file set earlier, so the last
        // setIndex call wins.
        this.indexBytes = IOUtils.readBytes(stream);
        this.indexFile = null;
    }

    @Override
    public void setIndex(String file) {
        this.indexFile = file;
        this.indexBytes = null;
    }

    @Override
    public void run() {
        // Resets first so that a skipped or failed run never leaves an earlier search's result
        // visible.
        result = EmptyObject.EMPTY_SEARCH_RESULT;
        if (hasQuery() && hasIndex()) {
            try {
                ISearcher searcher = getRemoteSearcher();
                searcher.setQuery(query);

                // Each setIndex clears the other field, so at most one is non-null. For example,
                // setIndex(stream) followed by setIndex("a.idx") leaves indexBytes null and sends
                // only the path.
                if (indexFile != null) {
                    searcher.setIndexFile(indexFile);
                } else {
                    searcher.setIndex(indexBytes);
                }

                searcher.run();

                ParcelableSearchResult result = searcher.getResult();
                
                // A null reply keeps the empty result set at the start of run.
                if (result != null) {
                    this.result = result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean hasIndex() {
        return indexBytes != null || indexFile != null;
    }

    private boolean hasQuery() {
        // An empty query string counts as no query, so run does nothing for "".
        return query != null && !query.isEmpty();
    }

    private ISearcher getRemoteSearcher() throws Exception {
        return searcherFuture.getRemoteObject();
    }

    @Override
    public SearchResult getResult() {
        return result;
    }

}
