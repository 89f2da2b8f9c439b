/*
 * Keeps one shared link to a remote handwriting recognizer that turns stroke paragraphs into index
 * files. install must run before getStrokesIndex, which creates the index builder on first use;
 * dispose releases the builder and uninstalls the engine, so install is needed again afterwards.
 */
package com.lornevan.enote.notepad.utils;

import android.content.Context;
import android.os.RemoteException;

import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.helper.EmptyObject;
import com.elnovex.recognizer.latest.helper.FloatArrayStroke;
import com.elnovex.recognizer.latest.helper.RecognizerImplementations;
import com.elnovex.recognizer.latest.search.IndexBuilder;

import java.io.IOException;
import java.util.List;

/**
 * 代表笔记本中的识别模块。
 * 
 */
public class RecognitionEngine {
	private static RecognitionEngine gRecognitionEngine;

	private RecognizerFactory mFactory;
	private Context mContext;
	private IndexBuilder mIndexBuilder;

	public static RecognitionEngine getInstance() {
		if (gRecognitionEngine == null) {
			gRecognitionEngine = new RecognitionEngine();
		}

		return gRecognitionEngine;
	}

	/**
	 * The context is kept so that dispose can uninstall with it; an IOException is only printed.
	 */
	public synchronized void install(Context context) {
		if (mFactory == null)
			mFactory = RecognizerImplementations.getRemoteImplementation();

		try {
			mContext = context;
			mFactory.installEngine(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void dispose() {
		if (mIndexBuilder != null) {
			mIndexBuilder.dispose();
			mIndexBuilder = null;
		}

		if (mFactory != null) {
			mFactory.uninstallEngine(mContext);
			mFactory = null;
			mContext = null;
		}
	}

	/**
	 * On RemoteException the builder stays null, and getStrokesIndex then skips indexing.
	 */
	private void init() {
		if (mIndexBuilder != null)
			return;

		try {
			mIndexBuilder = mFactory.createIndexBuilder();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将一个段落转化为strokes index。
	 * 
	 * @param paragraph
	 * @param path
	 *            ，index文件的保存路径。
	 * @return 始终为null
	 */
	public synchronized byte[] getStrokesIndex(List<float[]> paragraph, String path) {
		@SuppressWarnings("unused")
		long time = System.currentTimeMillis();
		init();

		byte[] buffer = null;
		if (mIndexBuilder != null) {
			// After building, the builder is cleared so the next paragraph starts empty.
			FloatArrayStroke.addStrokesTo(mIndexBuilder, paragraph.toArray(EmptyObject.EMPTY_FLOAT_ARRAY_ARRAY));
			mIndexBuilder.buildIndex(path);
			mIndexBuilder.clear();
		}

		return buffer;
	}
}
