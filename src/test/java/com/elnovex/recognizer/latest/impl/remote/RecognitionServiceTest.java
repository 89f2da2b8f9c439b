/*
 * Checks RecognizerFactoryImpl against EngineRecognitionService. Robolectric routes the factory's
 * bindService for the action to the created service's binder, and a recognizer made by the factory
 * sends a stroke and gets a ResultImpl back. The other two tests cover the unbound side. With
 * nothing bound, the recognizer answers the shared empty result without waiting. When the bind
 * fails outright, releasing the factory on the main thread still returns promptly.
 */
package com.elnovex.recognizer.latest.impl.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.SimpleRecognizer;
import com.elnovex.recognizer.latest.helper.EmptyObject;
import com.elnovex.recognizer.latest.helper.FloatArrayStroke;
import com.elnovex.recognizer.vo.service.EngineRecognitionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The recognition service bound the way the client factory binds it, answering a recognizer
 * through its binder. The engine behind it is the plain stand-in, which recognizes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecognitionServiceTest {
    private static final String ACTION = "elnovex.intent.action.GET_RECOGNIZER";

    @Test
    public void boundServiceAnswersARecognizerThroughItsBinder() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ACTION).setPackage("com.elnovex.recognizer.vo.service");
        // The service is created first because its onBind binder is handed to the shadow
        // application below.
        EngineRecognitionService service = Robolectric.buildService(EngineRecognitionService.class, intent).create().get();
        // Any bindService for this intent now connects to that binder in the same process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, EngineRecognitionService.class), service.onBind(intent));

        RecognizerFactoryImpl factory = new RecognizerFactoryImpl(ACTION);
        SimpleRecognizer recognizer = null;
        try {
            factory.installEngine(app);
            // The connection callback is posted to the main looper; idling delivers it, so
            // createSimpleRecognizer runs against a connected service.
            shadowOf(Looper.getMainLooper()).idle();
            recognizer = factory.createSimpleRecognizer();
            // Flat x, y pairs: three points, (1,1), (5,9) and (9,12).
            recognizer.addStroke(new FloatArrayStroke(new float[] { 1, 1, 5, 9, 9, 12 }));
            Result result = recognizer.getResult();

            assertNotSame("the answer came from the service, not the client's fallback", EmptyObject.EMPTY_RESULT, result);
            assertTrue(result instanceof ResultImpl);
            // one stroke, one character of its three points
            assertEquals(1, result.getBestCandidate().length());
            // Point indices run from 0 to 2 for three points, so the first character ends at point
            // 2.
            assertEquals(2, result.splitStrokesByCharacters()[0].getEndPoint(0));
        } catch (Exception e) {
            // Wraps checked exceptions so that the finally block still disposes the recognizer and
            // uninstalls the engine.
            throw new AssertionError(e);
        } finally {
            if (recognizer != null) {
                recognizer.dispose();
            }
            // Runs after dispose, so the recognizer is released before its factory lets go of the
            // service.
            factory.uninstallEngine(app);
        }
    }

    @Test
    public void anUnboundFactoryAnswersTheEmptyResult() throws Exception {
        RecognizerFactoryImpl factory = new RecognizerFactoryImpl(ACTION);
        // No binding is registered and the looper is not idled, so no connection arrives.
        factory.installEngine(RuntimeEnvironment.getApplication());
        SimpleRecognizer recognizer = factory.createSimpleRecognizer();
        recognizer.addStroke(new FloatArrayStroke(new float[] { 1, 1, 5, 9 }));
        // on the main thread, with no service connected, it does not wait
        assertSame(EmptyObject.EMPTY_RESULT, recognizer.getResult());
    }

    @Test
    public void withoutTheEngineReleasingTheFactoryDoesNotWait() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a device without the engine: the bind fails
        shadowOf(app).declareActionUnbindable(ACTION);
        RecognizerFactoryImpl factory = new RecognizerFactoryImpl(ACTION);
        factory.installEngine(app);
        factory.createSimpleRecognizer();
        // Times only the release; the 5 s bound (5,000,000,000 ns) fails the test if the release
        // waits on a connection that never comes.
        long start = System.nanoTime();
        factory.uninstallEngine(app);
        // on the main thread, as a screen's close releases it
        assertTrue((System.nanoTime() - start) / 1000000 + " ms", System.nanoTime() - start < 5000000000L);
    }
}
