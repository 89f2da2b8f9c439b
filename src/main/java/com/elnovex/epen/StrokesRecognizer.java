/*
 * Wraps a background recognizer obtained from the remote recognizer factory: the constructor
 * installs the engine and creates the recognizer, printing any failure and carrying on. Every
 * public call is forwarded only while that recognizer exists, and listener events are re-posted to
 * the main thread through EventListenerAdaptor. dispose releases the recognizer first, then
 * uninstalls the engine and drops the factory.
 */
package com.elnovex.epen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.elnovex.recognizer.latest.BackgroundRecognizer;
import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.Stroke;
import com.elnovex.recognizer.latest.helper.FloatArrayStroke;
import com.elnovex.recognizer.latest.helper.RecognizerImplementations;

import java.io.IOException;

/**
 * <code>StrokesRecognizer</code> is a special BackgroundRecognizer for
 * recognizing <code>Strokes</code>
 */
public class StrokesRecognizer implements BackgroundRecognizer {
    /**
     * Kept after construction so dispose can uninstall the engine it installed.
     */
    private RecognizerFactory factory;
    private BackgroundRecognizer backgroundRecognizer;
    private Handler handler;
    private Context context;

    public StrokesRecognizer(Context context) {
        factory = RecognizerImplementations.getRemoteImplementation();
        try {
			// If installation throws IOException the trace is printed, context stays null and
			// construction still goes on to create the recognizer.
			factory.installEngine(context);
			this.context = context;
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// A RemoteException leaves backgroundRecognizer null, after which every forwarding
			// method does nothing and submit returns -1.
			this.backgroundRecognizer = factory.createBackgroundRecognizer();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Bound to the main looper, so listener callbacks run on the main thread whichever thread
		// the recognizer reports from.
		handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Add a stroke to the recognizer.
     *
     * @param strokes contains the strokes data.
     */
    public void addStroke(Strokes strokes) {
        // Converts the strokes' points into a FloatArrayStroke and sends it through
        // addStroke(Stroke); a null strokes fails on getPoints.
        addStroke(new FloatArrayStroke(strokes.getPoints()));
    }

    @Override
    public void cancel() {
    	if(backgroundRecognizer != null){
    		backgroundRecognizer.cancel();
    	}
    }

    @Override
    public void clear() {
    	if(backgroundRecognizer != null){
    		backgroundRecognizer.clear();
    	}
    }

    @Override
    public void dispose() {
    	if(backgroundRecognizer != null){
    		backgroundRecognizer.dispose();
    		// Nulled so a second dispose skips the release; factory and context are nulled the
    		// same way below.
    		backgroundRecognizer = null;
    	}
   
		if(factory != null){
    		factory.uninstallEngine(context);
    		factory = null;
    		context = null;
    	}
    }

    @Override
    public void setCharacterCandidateSize(int characterCandidateSize) {
    	if(backgroundRecognizer != null){
    		backgroundRecognizer.setCharacterCandidateSize(characterCandidateSize);
    	}
    }

    @Override
    public void setCharacterSet(int character) {
    	if(backgroundRecognizer != null){
    		backgroundRecognizer.setCharacterSet(character);
    	}
    }

    @Override
    public void setEventListener(EventListener listener) {
    	if(backgroundRecognizer != null){
    		// The listener is wrapped so its calls are posted to handler; if no recognizer exists
    		// the listener is dropped.
    		backgroundRecognizer.setEventListener(new EventListenerAdaptor(listener, handler));
    	}
    }

    @Override
    public void setInputType(int types) {
    	if(backgroundRecognizer != null){
    		backgroundRecognizer.setInputType(types);
    		
    	}
    }

    @Override
    public void setLanguage(int language) {
    	if(backgroundRecognizer != null){
    		backgroundRecognizer.setLanguage(language);
    	}
    }

    @Override
    public void setSentenceCandidateSize(int sentenceCandidateSize) {
    	if(backgroundRecognizer != null){
    		backgroundRecognizer.setSentenceCandidateSize(sentenceCandidateSize);
    	}
    }

    @Override
    public int submit() {
    	if(backgroundRecognizer != null){
    		return backgroundRecognizer.submit();
    	}
    	// -1 signals that no recognizer was available to submit to.
    	return -1;
    }

    /**
     * Forwards recognizer events to the given listener on the handler's thread.
     */
    private static final class EventListenerAdaptor implements EventListener {
        private Handler handler;
        private EventListener listener;

        public EventListenerAdaptor(EventListener listener, Handler handler) {
            this.listener = listener;
            this.handler = handler;
        }

        @Override
        public void onCancel(final int handle) {
            // handle is final so the posted Runnable can read it; the listener runs later on the
            // handler's thread, in posting order.
            handler.post(new Runnable() {
                public void run() {
                    listener.onCancel(handle);
                }
            });
        }

        @Override
        public void onComplete(final int handle, final Result result) {
            handler.post(new Runnable() {
                public void run() {
                    listener.onComplete(handle, result);
                }
            });
        }
    }
    public void addStroke(StrokesRenderer strokes) {
    	// Takes the renderer's Strokes and goes through addStroke(Strokes), which converts them to
    	// a point stroke.
    	addStroke(strokes.getData());
    }

	@Override
	public void addStroke(Stroke stroke) {
    	if(backgroundRecognizer != null){
    		backgroundRecognizer.addStroke(stroke);
    	}
	}
}
