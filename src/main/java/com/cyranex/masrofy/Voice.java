/*
 * Listens once through the phone's speech recognizer and hands the best match to a callback.
 * Recognition is asynchronous: listen returns at once, and the callback runs from the recognizer's
 * listener with the first result's text, or with an empty text on any error, so the caller always
 * leaves its listening state.
 */
package com.cyranex.masrofy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/** سماع كلام المستخدم بالعربي المصري وتحويله لنص. */
public final class Voice {

    /** Receives what was heard; an empty text means nothing was understood. */
    public interface Heard {
        void done(String text);
    }

    public static void listen(final Activity act, final Heard cb) {
        try {
            final SpeechRecognizer sr = SpeechRecognizer.createSpeechRecognizer(act);
            sr.setRecognitionListener(new RecognitionListener() {
                public void onResults(Bundle b) {
                    // Results come best first, so only the first text is handed on.
                    ArrayList<String> r = b == null ? null : b.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    finish(r == null || r.isEmpty() ? "" : r.get(0));
                }
                public void onError(int error) { finish(""); }
                private void finish(String text) {
                    sr.destroy();
                    cb.done(text);
                }
                public void onReadyForSpeech(Bundle p) {}
                public void onBeginningOfSpeech() {}
                public void onRmsChanged(float rms) {}
                public void onBufferReceived(byte[] buf) {}
                public void onEndOfSpeech() {}
                public void onPartialResults(Bundle p) {}
                public void onEvent(int type, Bundle p) {}
            });
            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ar-EG");
            sr.startListening(i);
        } catch (Throwable e) {
            // No recognizer on this phone: the screen says it did not understand.
            cb.done("");
        }
    }
}
