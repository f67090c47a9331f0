/*
 * Tests the TTS module against Robolectric's shadow TextToSpeech. It covers speaking and its
 * progress events, language choice, what the device can speak, and engine replacement on resume.
 * Event payloads and callback arguments all go into one ordered list, so each test checks both
 * content and order. The engine under test is the last instance made during setup.
 */
package com.dorrinix.pronounce_live;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.dorrinix.pronounce_live.tts.TTS;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TTSTest {
    /**
     * The package name the fake engine service is registered under. getEngines and
     * getDefaultEngine are expected to return it.
     */
    private static final String ENGINE = "com.google.android.tts";
    private final List<String> heard = new ArrayList<>();
    private ReactApplicationContext host;
    private TTS tts;
    private ShadowTextToSpeech engine;

    @Before
    public void startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactContext();
        // Records only the payload. WritableMap is a LinkedHashMap, so its toString lists keys in
        // insertion order, with eventName first.
        host.addDeviceEventListener((eventName, data) -> heard.add(String.valueOf(data)));
        tts = (TTS) host.getNativeModule("TTS");
        engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private Callback record(String name) {
        return args -> heard.add(name + Arrays.toString(args));
    }

    @Test
    public void speaksAndReportsTheEnginesProgressAsEvents() {
        tts.speak("Hello there", 1.5f, new Promise() {
            @Override
            public void resolve(Object value) {
                heard.add("resolved " + value);
            }

            @Override
            public void reject(Throwable throwable) {
                heard.add("rejected " + throwable);
            }
        });
        assertEquals("Hello there", engine.getLastSpokenText());
        // speak hands the text to the engine at once, using QUEUE_FLUSH, which drops anything
        // already queued.
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine.getQueueMode());
        // The idle lets the shadow engine report start and done, which arrive as tts-start and
        // tts-finish. The promise has already resolved with true before either.
        shadowOf(getMainLooper()).idle();
        UtteranceProgressListener progress = engine.getUtteranceProgressListener();
        // The engine's error code arrives as a double, here -6.0, because the payload stores it
        // with putDouble.
        progress.onError("utteranceId", TextToSpeech.ERROR_NETWORK);
        tts.stop();
        assertTrue(engine.isStopped());
        // stop halts the engine, and the listener's onStop that follows comes out as tts-cancel.
        progress.onStop("utteranceId", true);

        assertEquals(List.of("resolved true",
                "{eventName=tts-start, utteranceId=utteranceId}",
                "{eventName=tts-finish, utteranceId=utteranceId}",
                "{eventName=tts-error, utteranceId=utteranceId, error=-6.0}",
                "{eventName=tts-cancel, utteranceId=utteranceId}"), heard);
    }

    @Test
    public void speaksInTheGivenLanguage() {
        tts.setLanguage("en", "GB");
        assertEquals(Locale.UK, engine.getCurrentLanguage());
        // speakDirect sets its own language before speaking, replacing the UK locale that
        // setLanguage chose, as the next assertion shows.
        tts.speakDirect("fr", "FR", "Bonjour");

        assertEquals(Locale.FRANCE, engine.getCurrentLanguage());
        assertEquals("Bonjour", engine.getLastSpokenText());
    }

    @Test
    public void tellsWhatTheDeviceCanSpeak() {
        // Robolectric's static availability list decides which locales the engine reports. Only
        // these two are added.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-x-vlf", Locale.FRANCE, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, null));
        ResolveInfo installed = new ResolveInfo();
        installed.serviceInfo = new ServiceInfo();
        installed.serviceInfo.packageName = ENGINE;
        installed.serviceInfo.name = ENGINE + ".TtsService";
        installed.serviceInfo.applicationInfo = new ApplicationInfo();
        installed.serviceInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        // Registers one system TTS service for the engine intent, so the package lookups find
        // exactly one engine.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), installed);
        List<Object> locales = new ArrayList<>();

        // Each entry in args[0] holds language, country, variant and display name. The variant is
        // empty here.
        tts.getLocales(args -> locales.addAll((List<?>) args[0]));
        tts.getVoices(record("voices"));
        tts.getEngines(record("engines"));
        tts.getDefaultEngine(record("default"));

        // containsAll ignores order and duplicates. The loop below then rejects any locale other
        // than the two added.
        assertTrue(locales.containsAll(List.of(List.of("en", "US", "", "English (United States)"),
                List.of("fr", "FR", "", "French (France)"))));
        for (Object locale : locales) {
            List<?> entry = (List<?>) locale;
            assertTrue(entry.toString(), Set.of("en US", "fr FR").contains(entry.get(0) + " " + entry.get(1)));
        }
        // Voices are reported by name, and engines and the default engine by package name. All
        // three callbacks fire synchronously, in the order they were called.
        assertEquals(List.of("voices[[fr-fr-x-vlf]]", "engines[[" + ENGINE + "]]", "default[" + ENGINE + "]"), heard);
    }

    @Test
    public void aResumeShutsDownTheEngineItReplaces() {
        // A second resume after setup's makes a new engine.
        host.onHostResume();

        // The engine it replaces is shut down, while the new last instance stays live.
        assertTrue(engine.isShutdown());
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }
}
