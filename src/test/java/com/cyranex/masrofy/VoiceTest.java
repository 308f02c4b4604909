/*
 * Drives voice entry after RECORD_AUDIO is granted: Robolectric's speech recognizer is fed a
 * result list and then an error. The first case checks that a spoken amount becomes an expense
 * with category and note. The second checks that a failure shows a message and adds nothing.
 */
package com.cyranex.masrofy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Job 22: voice entry. */
public class VoiceTest extends AppTest {

    @Test public void micPermissionThenSpokenAmountSavesAnExpenseAndAnErrorSaysNotUnderstood() {
        tapIcon("dots");
        tap("بصوتك");
        tap("اسمح لي بالميكروفون");
        allow(Manifest.permission.RECORD_AUDIO, MainActivity.REQ_MIC);

        tap("اتكلم");
        see("بسمعك…");
        SpeechRecognizer sr = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The recognizer is asked for Egyptian Arabic through the language extra.
        assertEquals("ar-EG", shadowOf(sr).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle b = new Bundle();
        // Of the two candidates, the first is used: its spoken 25 becomes 2500 and its word for
        // food picks the food category.
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("خمسة وعشرين جنيه أكل", "خمسة")));
        shadowOf(sr).triggerOnResults(b);
        see("٢٥ جنيه");
        tap("سجّلها");
        Data.Txn t = d().txns.get(0);
        assertEquals(2500, t.amount);
        assertEquals("food", t.catId);
        // The whole recognised phrase is kept as the note.
        assertEquals("خمسة وعشرين جنيه أكل", t.note);

        tap("بصوتك");
        tap("اتكلم");
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        see("مفهمتش المبلغ");
        tap("جرّب تاني");
        see("اضغط واتكلم");
        // The failed attempt adds no transaction.
        assertEquals(1, d().txns.size());
    }
}
