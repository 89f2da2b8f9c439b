/*
 * A recognize call on ZinniaRecognizer runs the static recognize, which groups strokes into
 * characters, writes one zinnia line per character to a temporary file and reads the candidates
 * back. It then runs sentences, which joins one candidate per character and keeps the best
 * sentenceCandidateSize, and that Result holds until the next recognize or clear.
 * ZinniaIndexBuilder runs the same grouping with DEFAULT_CANDIDATE_SIZE candidates and writes
 * IndexInfo XML through a temporary file. If zinnia cannot be started, the error is printed and no
 * character gets candidates, so sentences returns an empty array and getBestCandidate gives the
 * empty string.
 */
package com.elnovex.recognizer.vo.service;

import android.content.Context;

import com.elnovex.recognizer.latest.BackgroundRecognizer;
import com.elnovex.recognizer.latest.InputRange;
import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.SimpleRecognizer;
import com.elnovex.recognizer.latest.helper.EmptyObject;
import com.elnovex.recognizer.latest.helper.IndexInfo;
import com.elnovex.recognizer.latest.impl.FloatArrayHandwritingContext;
import com.elnovex.recognizer.latest.impl.FloatArrayRecognizerImpl;
import com.elnovex.recognizer.latest.impl.InputRangeImpl;
import com.elnovex.recognizer.latest.impl.remote.RecognitionService;
import com.elnovex.recognizer.latest.search.IndexBuilder;
import com.elnovex.recognizer.latest.search.SearchResult;
import com.elnovex.recognizer.latest.search.Searcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the handwriting recognition engine's service (package
 * com.elnovex.recognizer.vo.service, action elnovex.intent.action.GET_RECOGNIZER), another
 * program on the device that is not to be had. It is the project's own RecognitionService with an
 * engine that hands on to Debian's zinnia (package zinnia-utils, run as a process) and its
 * simplified Chinese model (package tegaki-zinnia-simplified-chinese): the strokes are split into
 * the characters of a row written left to right, zinnia recognizes each in a box of its own, and
 * results and indexes are built from its candidates. Searches find nothing.
 */
public class EngineRecognitionService extends RecognitionService {

	static final String ZINNIA = "zinnia";
	static final String MODEL = "/usr/share/tegaki/models/zinnia/handwriting-zh_CN.model";
	/** The box each character is sent in. */
	static final int BOX = 1000;
	static final int DEFAULT_CANDIDATE_SIZE = 10;

	@Override
	protected RecognizerFactory createRecognizerFactory() {
		return new ZinniaEngine();
	}

	/** The engine: recognizers and index builders through zinnia, searchers that find nothing. */
	static final class ZinniaEngine implements RecognizerFactory {
		@Override
		public void installEngine(Context context) {
		}

		@Override
		public void uninstallEngine(Context context) {
		}

		@Override
		public SimpleRecognizer createSimpleRecognizer() {
			return new ZinniaRecognizer();
		}

		@Override
		public BackgroundRecognizer createBackgroundRecognizer() {
			throw new UnsupportedOperationException("the service side recognizes synchronously");
		}

		@Override
		public IndexBuilder createIndexBuilder() {
			return new ZinniaIndexBuilder();
		}

		@Override
		public Searcher createSearcher() {
			return new PlainSearcher();
		}
	}

	/** One character of the row: its strokes (its input range), their bounds and its candidates. */
	static final class HandwrittenCharacter extends InputRangeImpl {
		final List<float[]> strokes = new ArrayList<float[]>();
		final List<String> candidates = new ArrayList<String>();
		final List<Float> scores = new ArrayList<Float>();
		float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;

		HandwrittenCharacter(int stroke) {
			count = 1;
			startStrokes = new int[] { stroke };
			startPoints = new int[] { 0 };
			endStrokes = new int[1];
			endPoints = new int[1];
		}

		void add(int stroke, float[] points) {
			strokes.add(points);
			endStrokes[0] = stroke;
			endPoints[0] = points.length / 2 - 1;
			for (int i = 0; i < points.length; i += 2) {
				left = Math.min(left, points[i]);
				right = Math.max(right, points[i]);
				top = Math.min(top, points[i + 1]);
				bottom = Math.max(bottom, points[i + 1]);
			}
		}

		/** zinnia's input line: the strokes centered in a square box of their own. */
		String toSExpression() {
			float size = Math.max(1, Math.max(right - left, bottom - top));
			float x0 = left - (size - (right - left)) / 2, y0 = top - (size - (bottom - top)) / 2;
			StringBuilder line = new StringBuilder("(character (width " + BOX + ")(height " + BOX + ")(strokes");
			for (float[] points : strokes) {
				line.append(" (");
				for (int i = 0; i < points.length; i += 2) {
					line.append('(').append(Math.round((points[i] - x0) * BOX / size)).append(' ')
							.append(Math.round((points[i + 1] - y0) * BOX / size)).append(')');
				}
				line.append(')');
			}
			return line.append("))").toString();
		}
	}

	/**
	 * Splits the strokes into characters, a stroke that starts past the current character's right
	 * edge starting the next, and gives each zinnia's best candidates, at most candidateSize.
	 */
	static List<HandwrittenCharacter> recognize(float[][] strokes, int candidateSize) {
		List<HandwrittenCharacter> row = new ArrayList<HandwrittenCharacter>();
		HandwrittenCharacter current = null;
		for (int i = 0; i < strokes.length; i++) {
			if (strokes[i].length == 0) {
				continue;
			}
			if (current == null || strokes[i][0] > current.right) {
				current = new HandwrittenCharacter(i);
				row.add(current);
			}
			current.add(i, strokes[i]);
		}
		if (row.isEmpty()) {
			return row;
		}
		StringBuilder lines = new StringBuilder();
		for (HandwrittenCharacter character : row) {
			lines.append(character.toSExpression()).append('\n');
		}
		File input = null;
		try {
			input = File.createTempFile("zinnia", ".txt");
			Files.write(input.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
			Process process = new ProcessBuilder(ZINNIA, "-m", MODEL, "-n", String.valueOf(candidateSize), input.getPath())
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			BufferedReader answers = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			// each character's answer: "Answer: ", then a line "CANDIDATE SCORE" for each candidate
			int index = -1;
			for (String line = answers.readLine(); line != null; line = answers.readLine()) {
				int space = line.lastIndexOf(' ');
				if (line.startsWith("Answer:")) {
					index++;
				} else if (space > 0 && index >= 0 && index < row.size()) {
					row.get(index).candidates.add(line.substring(0, space));
					row.get(index).scores.add(Float.parseFloat(line.substring(space + 1)));
				}
			}
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				input.delete();
			}
		}
		return row;
	}

	/** Sentences of one candidate per character, best first by their summed scores, at most size. */
	static String[] sentences(List<HandwrittenCharacter> row, int size) {
		String[] sentences = { EmptyObject.EMPTY_STRING };
		float[] scores = { 0 };
		for (HandwrittenCharacter character : row) {
			int candidates = character.candidates.size();
			String[] next = new String[sentences.length * candidates];
			final float[] nextScores = new float[next.length];
			Integer[] order = new Integer[next.length];
			for (int i = 0; i < next.length; i++) {
				next[i] = sentences[i / candidates] + character.candidates.get(i % candidates);
				nextScores[i] = scores[i / candidates] + character.scores.get(i % candidates);
				order[i] = i;
			}
			Arrays.sort(order, new Comparator<Integer>() {
				@Override
				public int compare(Integer a, Integer b) {
					return Float.compare(nextScores[b], nextScores[a]);
				}
			});
			sentences = new String[Math.min(size, next.length)];
			scores = new float[sentences.length];
			for (int i = 0; i < sentences.length; i++) {
				sentences[i] = next[order[i]];
				scores[i] = nextScores[order[i]];
			}
		}
		return row.isEmpty() ? EmptyObject.EMPTY_STRING_ARRAY : sentences;
	}

	static final class ZinniaRecognizer extends FloatArrayRecognizerImpl implements SimpleRecognizer {
		private int session;
		private int sentenceCandidateSize = DEFAULT_CANDIDATE_SIZE;
		private int characterCandidateSize = DEFAULT_CANDIDATE_SIZE;
		private Result result = EmptyObject.EMPTY_RESULT;

		@Override
		protected int recognize(float[][] strokes) {
			final List<HandwrittenCharacter> row = EngineRecognitionService.recognize(strokes, characterCandidateSize);
			final String[] sentences = sentences(row, sentenceCandidateSize);
			result = new Result() {
				@Override
				public String getBestCandidate() {
					return sentences.length > 0 ? sentences[0] : EmptyObject.EMPTY_STRING;
				}

				@Override
				public String[] getSentenceCandidates() {
					return sentences;
				}

				@Override
				public String[][] getCharCandidates() {
					String[][] candidates = new String[row.size()][];
					for (int i = 0; i < candidates.length; i++) {
						candidates[i] = row.get(i).candidates.toArray(EmptyObject.EMPTY_STRING_ARRAY);
					}
					return candidates;
				}

				@Override
				public InputRange[] splitStrokesByCharacters() {
					return row.toArray(EmptyObject.EMPTY_INPUT_RANGE_ARRAY);
				}
			};
			return ++session;
		}

		@Override
		public Result getResult() {
			return result;
		}

		@Override
		public void clear() {
			super.clear();
			result = EmptyObject.EMPTY_RESULT;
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
			sentenceCandidateSize = size;
		}

		@Override
		public void setCharacterCandidateSize(int size) {
			characterCandidateSize = size;
		}
	}

	/**
	 * Indexes the characters recognized in its strokes: each candidate a key (IndexInfo's XML) with
	 * its character's input range, "0:startStroke:startPoint-0:endStroke:endPoint".
	 */
	static final class ZinniaIndexBuilder extends FloatArrayHandwritingContext implements IndexBuilder {
		@Override
		public byte[] buildIndex() {
			File file = null;
			try {
				file = File.createTempFile("index", ".idxml");
				buildIndex(file.getPath());
				return Files.readAllBytes(file.toPath());
			} catch (IOException e) {
				e.printStackTrace();
				return EmptyObject.EMPTY_BYTE_ARRAY;
			} finally {
				if (file != null) {
					file.delete();
				}
			}
		}

		@Override
		public void buildIndex(String file) {
			List<IndexInfo> index = new ArrayList<IndexInfo>();
			for (HandwrittenCharacter character : recognize(toStrokeArray(strokes), DEFAULT_CANDIDATE_SIZE)) {
				for (String candidate : character.candidates) {
					IndexInfo info = new IndexInfo(candidate);
					info.setInputRange("0:" + character.getStartStroke(0) + ":" + character.getStartPoint(0) + "-0:"
							+ character.getEndStroke(0) + ":" + character.getEndPoint(0));
					index.add(info);
				}
			}
			IndexInfo.WriteDataByXmlSerial(file, index);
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
