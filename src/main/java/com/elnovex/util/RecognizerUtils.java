package com.elnovex.util;

import android.graphics.Paint;

import com.elnovex.recognizer.latest.Result;

/**
 * Helpers for recognition results.
 */
public final class RecognizerUtils {
	private RecognizerUtils() {
	}

	/**
	 * <pre class="prettyprint">
	 *       String best = getBestCandidate(result,paint);
	 * </pre>
	 * 
	 * @param result
	 *            a recognition result.
	 * @param paint
	 *            The Paint with which the text will be drawn.
	 * 
	 * @return The first sentence candidate with a non-zero drawn width, or null.
	 */
	public static String getBestCandidate(Result result, Paint paint) {
		final String[] candidates = result.getSentenceCandidates();
		// Skips candidates that draw nothing, such as empty strings.
		for (String candidate : candidates) {
			float width = paint.measureText(candidate);
			if (width > 0) {
				return candidate;
			}
		}
		return null;
	}
}
