/*
 * Tests SpeechRecognition against Robolectric's shadow recognizer. Each test starts recognition as
 * JavaScript would, feeds the recognizer results or errors, then compares the ordered list of
 * callback calls. Together the tests pin down the module's rules. Only one recognition runs at a
 * time. Only the top hypothesis and its score are passed on. A result, an error or a stop each
 * ends the recognition, so the next start can proceed.
 */
package com.dorrinix.pronounce_live;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.dorrinix.pronounce_live.speechrecognition.SpeechRecognition;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionTest {
    /**
     * Each entry is the callback's name followed by its arguments, in call order. A test therefore
     * checks both which callback fired and when it fired.
     */
    private final List<String> calls = new ArrayList<>();
    private SpeechRecognition recognition;

    @Before
    public void startApp() {
        // setup runs create, start and resume, so the modules already exist when each test begins.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        recognition = (SpeechRecognition) ((ReactApplication) activity.getApplication())
                .getReactNativeHost().getReactContext().getNativeModule("SpeechRecognition");
    }

    private Callback record(String name) {
        return args -> calls.add(name + Arrays.toString(args));
    }

    /** Starts as JavaScript does and returns the recognizer that listens. */
    private ShadowSpeechRecognizer start(String lang, String caller) {
        recognition.start(lang, record(caller + " result"), record(caller + " error"));
        // The recognizer only appears once the main looper runs, so this idle has to come before
        // getLatestSpeechRecognizer.
        shadowOf(getMainLooper()).idle();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private static Bundle results(List<String> texts, float... confidences) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(texts));
        // A call passing (float[]) null stores a null array here, which is how the no-score case
        // is built.
        results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, confidences);
        return results;
    }

    @Test
    public void givesTheTopResultAndItsConfidenceInTheAskedLanguage() {
        ShadowSpeechRecognizer recognizer = start("fr-FR", "first");
        Intent intent = recognizer.getLastRecognizerIntent();
        assertEquals("fr-FR", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // EXTRA_MAX_RESULTS is 1, so the recognizer is asked for a single hypothesis.
        assertEquals(1, intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));

        recognizer.triggerOnResults(results(List.of("bonjour", "bonne journée"), 0.92f, 0.4f));

        // Of the two hypotheses, only "bonjour" and 0.92 reach JavaScript. "bonne journée" and 0.4
        // are dropped.
        assertEquals(List.of("first result[bonjour, 0.92]"), calls);
    }

    @Test
    public void refusesASecondStartThroughItsOwnErrorCallback() {
        // This first start gets no idle. The second start is refused while the first is pending,
        // so the refusal is recorded before the first start's result.
        recognition.start("en-US", record("first result"), record("first error"));
        // The second start never makes a recognizer, so the one returned here belongs to the first
        // start, and its results go to the first callbacks.
        ShadowSpeechRecognizer recognizer = start("en-US", "second");
        recognizer.triggerOnResults(results(List.of("hello"), 0.8f));

        // The refusal reaches only the refused caller's error callback, as the string code
        // ALREADY_LISTENING.
        assertEquals(List.of("second error[ALREADY_LISTENING]", "first result[hello, 0.8]"), calls);
    }

    @Test
    public void anErrorOrAStopEndsTheRecognitionAndTheNextStartProceeds() {
        // The error reaches JavaScript by its name, ERROR_NETWORK. It ends the first recognition,
        // so the second start is allowed.
        start("en-US", "first").triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        ShadowSpeechRecognizer recognizer = start("en-US", "second");
        recognition.stop(record("stop"), record("stop error"));
        shadowOf(getMainLooper()).idle();
        // stop answers true and destroys the recognizer. The second start's own callbacks never
        // fire.
        assertTrue(recognizer.isDestroyed());
        start("en-US", "third").triggerOnResults(results(List.of("hello"), 0.8f));

        assertEquals(List.of("first error[ERROR_NETWORK]", "stop[true]", "third result[hello, 0.8]"), calls);
    }

    @Test
    public void resultsWithoutScoresOrHypothesesEndTheRecognitionToo() {
        // With no score array, the result still arrives, with a confidence of -1.0.
        start("en-US", "first").triggerOnResults(results(List.of("hello"), (float[]) null));
        // An empty hypothesis list goes to the error callback as ERROR_NO_MATCH instead of
        // producing a result.
        start("en-US", "second").triggerOnResults(results(List.of()));
        // The third start still goes through, which shows that both earlier cases ended their
        // recognition.
        start("en-US", "third").triggerOnResults(results(List.of("hello"), 0.8f));

        assertEquals(List.of("first result[hello, -1.0]", "second error[ERROR_NO_MATCH]", "third result[hello, 0.8]"), calls);
    }
}
