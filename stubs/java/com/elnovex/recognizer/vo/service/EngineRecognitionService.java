package com.elnovex.recognizer.vo.service;

import android.content.Context;

import com.elnovex.recognizer.latest.BackgroundRecognizer;
import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.SimpleRecognizer;
import com.elnovex.recognizer.latest.helper.EmptyObject;
import com.elnovex.recognizer.latest.impl.FloatArrayHandwritingContext;
import com.elnovex.recognizer.latest.impl.FloatArrayRecognizerImpl;
import com.elnovex.recognizer.latest.impl.remote.RecognitionService;
import com.elnovex.recognizer.latest.search.IndexBuilder;
import com.elnovex.recognizer.latest.search.SearchResult;
import com.elnovex.recognizer.latest.search.Searcher;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for the handwriting recognition engine's service (package
 * com.elnovex.recognizer.vo.service, action elnovex.intent.action.GET_RECOGNIZER), another
 * program on the device that is not to be had. It is the project's own RecognitionService with a
 * plain engine behind it: strokes are taken and nothing is recognized, so every result has no
 * candidates, every index is empty and every search finds nothing.
 */
public class EngineRecognitionService extends RecognitionService {

	@Override
	protected RecognizerFactory createRecognizerFactory() {
		return new PlainEngine();
	}

	/** The engine: recognizers, index builders and searchers that find nothing. */
	static final class PlainEngine implements RecognizerFactory {
		@Override
		public void installEngine(Context context) {
		}

		@Override
		public void uninstallEngine(Context context) {
		}

		@Override
		public SimpleRecognizer createSimpleRecognizer() {
			return new PlainRecognizer();
		}

		@Override
		public BackgroundRecognizer createBackgroundRecognizer() {
			throw new UnsupportedOperationException("the service side recognizes synchronously");
		}

		@Override
		public IndexBuilder createIndexBuilder() {
			return new PlainIndexBuilder();
		}

		@Override
		public Searcher createSearcher() {
			return new PlainSearcher();
		}
	}

	static final class PlainRecognizer extends FloatArrayRecognizerImpl implements SimpleRecognizer {
		private int session;

		@Override
		protected int recognize(float[][] strokes) {
			return ++session;
		}

		@Override
		public Result getResult() {
			return EmptyObject.EMPTY_RESULT;
		}

		@Override
		public void dispose() {
			clear();
		}

		@Override
		public void setCharacterSet(int characterSet) {
		}

		@Override
		public void setInputType(int type) {
		}

		@Override
		public void setLanguage(int language) {
		}

		@Override
		public void setSentenceCandidateSize(int size) {
		}

		@Override
		public void setCharacterCandidateSize(int size) {
		}
	}

	static final class PlainIndexBuilder extends FloatArrayHandwritingContext implements IndexBuilder {
		@Override
		public byte[] buildIndex() {
			return EmptyObject.EMPTY_BYTE_ARRAY;
		}

		@Override
		public void buildIndex(String file) {
			try {
				new FileOutputStream(file).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void dispose() {
			clear();
		}

		@Override
		public void setCharacterSet(int characterSet) {
		}

		@Override
		public void setInputType(int type) {
		}

		@Override
		public void setLanguage(int language) {
		}
	}

	static final class PlainSearcher implements Searcher {
		@Override
		public void dispose() {
		}

		@Override
		public void setQuery(String query) {
		}

		@Override
		public void setIndex(InputStream stream) {
		}

		@Override
		public void setIndex(String file) {
		}

		@Override
		public void run() {
		}

		@Override
		public SearchResult getResult() {
			return EmptyObject.EMPTY_SEARCH_RESULT;
		}
	}
}
