/*
 * Speaks Arabic text through one shared TextToSpeech engine created on the first call. Creation is
 * asynchronous, so that first text is spoken from the init callback, and the ready and failed
 * flags decide what later calls do. Failures are reported to the user as toasts.
 */
package com.cyranex.masrofy;

import android.app.Activity;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.Locale;

/** نطق عربي مع التحقق من التوفر + إظهار خطأ للمستخدم لو مفيش صوت. */
public final class Tts {
    /**
     * Created once on the application context and kept for the process; it is never cleared, so
     * a failed initialisation is not retried.
     */
    private static TextToSpeech engine;
    private static boolean ready = false;
    private static boolean failed = false;

    /**
     * While initialisation is still pending neither flag is set, so further calls do nothing.
     */
    public static void speak(final Activity act, final String text) {
        try {
            if (engine == null) {
                // The engine outlives this activity, so it and its callback hold the application.
                final Context app = act.getApplicationContext();
                engine = new TextToSpeech(app, new TextToSpeech.OnInitListener() {
                    public void onInit(int status) {
                        if (status != TextToSpeech.SUCCESS) {
                            failed = true;
                            Toast.makeText(app, "مفيش صوت متسطب على التليفون", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // Tries Egyptian Arabic first and falls back to generic Arabic when
                            // that locale's data is missing or unsupported; with neither, it fails.
                            int res = engine.setLanguage(new Locale("ar", "EG"));
                            if (res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED) {
                                res = engine.setLanguage(new Locale("ar"));
                            }
                            if (res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED) {
                                failed = true;
                                Toast.makeText(app, "الصوت العربي مش متسطب على التليفون", Toast.LENGTH_LONG).show();
                                return;
                            }
                            ready = true;
                            // QUEUE_FLUSH drops any utterance still playing, so each call replaces
                            // the previous one.
                            engine.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                        } catch (Throwable e) {
                            // أي خطأ هنا يُتجاهل بصمت
                        }
                    }
                });
            } else if (ready) {
                engine.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            } else if (failed) {
                Toast.makeText(act, "الصوت العربي مش متسطب على التليفون", Toast.LENGTH_LONG).show();
            }
        } catch (Throwable e) {
            Toast.makeText(act, "الصوت مش شغال على التليفون ده", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Interrupts current speech only; the engine stays alive for later calls.
     */
    public static void stop() {
        try { if (engine != null) engine.stop(); } catch (Throwable ignored) {}
    }
}
