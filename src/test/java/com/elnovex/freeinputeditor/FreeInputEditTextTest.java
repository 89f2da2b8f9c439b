/*
 * Runs the free input test screen under Robolectric with the recognition service bound in the same
 * process. The test writes one stylus stroke into the handwriting box and checks that the
 * recognized text lands in the edit text. The service's engine is a dynamic proxy that answers
 * every recognizer call with fixed values, so any writing comes back as one character. A shared
 * helper writes the line and waits for recognition, then hands the box to the caret test, which
 * dots the pen on the text's line and below it.
 */
package com.elnovex.freeinputeditor;

import static com.elnovex.widget.ui.DLScrawlOnlyUITest.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.recognizer.latest.InputRange;
import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.SimpleRecognizer;
import com.elnovex.recognizer.latest.impl.remote.RecognitionService;
import com.elnovex.test.FreeInputTest;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The free input editor's handwriting box on its test screen: a line written with the pen goes to
 * the recognition service and its answer is typed into the text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FreeInputEditTextTest {

	/** The recognition engine of the service: it reads every writing as one character. */
	@SuppressWarnings("unchecked")
	private static <T> T engine(Class<T> type) {
		// One handler serves every interface and matches methods by name alone, so the same proxy
		// acts as factory, recognizer and result.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				switch (method.getName()) {
				// Returning further proxies lets the client walk from factory to recognizer to
				// result.
				case "createSimpleRecognizer": return engine(SimpleRecognizer.class);
				case "getResult": return engine(Result.class);
				case "getBestCandidate": return "字";
				case "getSentenceCandidates": return new String[] { "字" };
				case "getCharCandidates": return new String[][] { { "字" } };
				// An empty array means the result assigns no strokes to characters.
				case "splitStrokesByCharacters": return new InputRange[0];
				// Any other method returning int gets 1; all other methods, void ones included,
				// get null.
				default: return method.getReturnType() == int.class ? 1 : null;
				}
			}
		});
	}

	@Test
	public void aWrittenLineIsRecognizedAndTypedIntoTheText() throws InterruptedException {
		writeALine();
	}

	/** The test screen's box, with a line written in it and recognized as 字. */
	private static FreeInputEditText writeALine() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric answers a bindService for this exact action and package with the service's
		// binder, so the client connects without the package being installed.
		Intent intent = new Intent("elnovex.intent.action.GET_RECOGNIZER").setPackage("com.elnovex.recognizer.vo.service");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, "engine"),
				new RecognitionService() {
					@Override
					protected RecognizerFactory createRecognizerFactory() {
						return engine(RecognizerFactory.class);
					}
				}.onBind(intent));

		FreeInputTest activity = Robolectric.buildActivity(FreeInputTest.class).setup().get();
		FreeInputEditText box = activity.findViewById(R.id.free_input_editor);
		// Idling the main looper delivers the service connection and any posted work before the
		// pen touches the box.
		ShadowLooper.idleMainLooper();
		// The test takes child 1 of the box as the handwriting view and that view's child 0 as the
		// surface that receives touches.
		FreeInputView handwriting = (FreeInputView) box.getChildAt(1);
		View ink = handwriting.getChildAt(0);
		ink.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS, 50, 50));
		for (int x = 60; x <= 200; x += 10) {
			// Moves every 10 px from x 60 to x 200 with y = 50 + x / 4 in integer division: x 60
			// gives y 65 and x 200 gives y 100, where ACTION_UP lands.
			ink.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_STYLUS, x, 50 + x / 4));
		}
		ink.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_STYLUS, 200, 100));
		// Once the pen is lifted, the single stroke is waiting for recognition.
		assertEquals(1, handwriting.getRecognizingStrokesSize());

		// the service answers on its own thread; the round closes 500 ms after the stroke
		for (int i = 0; i < 50 && handwriting.isRecognizing(); i++) {
			// Sleeping gives the binder thread time to answer, and each idle advances the looper
			// clock by 100 ms past the 500 ms close. At most 50 rounds, about 1 s of real time and
			// 5 s of looper time.
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals("字", box.getEditText().getText().toString());
		// A closed round leaves no strokes pending.
		assertEquals(0, handwriting.getRecognizingStrokesSize());
		return box;
	}

	/** A dot of the pen on the text's line moves the caret there; one below the text starts a new line. */
	@Test
	public void aPenDotOnTheLastLineAddsNoLineAndOneBelowTheTextDoes() throws InterruptedException {
		FreeInputEditText box = writeALine();
		android.widget.TextView text = (android.widget.TextView) box.getEditText().getShowView();
		View ink = ((FreeInputView) box.getChildAt(1)).getChildAt(0);
		// Vertical middle of the laid-out text, padding included, in the view's coordinates.
		int lineMiddle = text.getTotalPaddingTop() + text.getLayout().getHeight() / 2;
		dot(ink, 1, lineMiddle);
		assertEquals("字", text.getText().toString());
		// x 1 lies left of the character, so the caret goes to offset 0 and no newline is added.
		assertEquals(0, text.getSelectionEnd());

		// 20 px below the bottom of the text layout, which the box answers by appending a newline.
		dot(ink, 1, text.getTotalPaddingTop() + text.getLayout().getHeight() + 20);
		assertEquals("字\n", text.getText().toString());
	}

	private static void dot(View ink, float x, float y) {
		ink.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS, x, y));
		ink.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_STYLUS, x, y));
		// Runs whatever the tap posted to the main thread before the caller reads the text.
		ShadowLooper.idleMainLooper();
	}
}
