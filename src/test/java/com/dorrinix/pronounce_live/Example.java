/*
 * Runs the app end to end as a printed demo, with no assertions. It builds MainActivity under
 * Robolectric, takes the modules from the host's context and calls TTS and SpeechRecognition as
 * JavaScript would. Every callback, promise outcome and device event is printed. Control passes to
 * the shadow engine and recognizer only at the main-looper idles, which is where their replies are
 * delivered.
 */
package com.dorrinix.pronounce_live;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.dorrinix.pronounce_live.speechrecognition.SpeechRecognition;
import com.dorrinix.pronounce_live.tts.TTS;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The README's start: runs MainActivity under Robolectric and plays the JavaScript side, printing
 * what it hears. Run by {@code mvn -B -q test -Dtest=Example}.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        // The device's part: an engine that speaks US English.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);

        // Only create is called at first, so the listener below is added before resume. Resume is
        // passed to the modules' lifecycle listeners and can emit events.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).create();
        ReactApplicationContext host =
                ((ReactApplication) activity.get().getApplication()).getReactNativeHost().getReactContext();
        // Prints only the payload and drops the event name, though TTSTest shows the payload
        // repeats it under eventName.
        host.addDeviceEventListener((eventName, data) -> System.out.println("event " + data));
        activity.start().resume();

        TTS tts = (TTS) host.getNativeModule("TTS");
        // Answers through the callback at once, with no idle needed. args[0] is the list of locale
        // entries.
        tts.getLocales(args -> System.out.println("TTS.getLocales: " + Arrays.toString(args)));
        tts.speak("Hello there", 1.0f, new Promise() {
            @Override
            public void resolve(Object value) {
                System.out.println("TTS.speak resolved: " + value);
            }

            @Override
            public void reject(Throwable throwable) {
                System.out.println("TTS.speak rejected: " + throwable);
            }
        });
        // The engine speaks it, reporting its progress on the main looper.
        shadowOf(getMainLooper()).idle();

        SpeechRecognition recognition = (SpeechRecognition) host.getNativeModule("SpeechRecognition");
        // The first callback gets the result and the second gets the error. SpeechRecognitionTest
        // shows that exactly one of them fires for each recognition.
        recognition.start("en-US",
                args -> System.out.println("SpeechRecognition.start result: " + Arrays.toString(args)),
                args -> System.out.println("SpeechRecognition.start error: " + Arrays.toString(args)));
        // Start takes effect on the main looper. Only after this idle does
        // getLatestSpeechRecognizer return the recognizer that is listening.
        shadowOf(getMainLooper()).idle();
        // The recognizer's answer.
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello there")));
        results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[] {0.87f});
        // Should print the result callback with "hello there" and 0.87, which is the top
        // hypothesis and its score.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);

        // Pause and destroy reach TTS through the context, so their tts-pause and tts-destroy
        // events print as well.
        activity.pause().stop().destroy();
    }
}
