/*
 * Wraps Android text-to-speech as a React Native module backed by one static engine shared by all
 * instances. init shuts down any previous engine, builds a new one and attaches a progress
 * listener that turns each utterance's start, finish, error and stop into device events carrying
 * the event name, the utterance id and, for coded errors, the code. The constructor and every host
 * resume call init, and host destruction stops and shuts down the engine. Query methods report
 * engines, locales and voices through callbacks, and speak and speakDirect set rate or language
 * and then speak, replacing whatever is queued.
 */
package com.dorrinix.pronounce_live.tts;

import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.ReactConstants;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TTS extends ReactContextBaseJavaModule {
    /**
     * Static, so every module instance shares one engine, and each init shuts it down and
     * replaces it.
     */
    private static TextToSpeech tts;
    /**
     * Used only for speech below Lollipop: its key is the platform's utterance-id parameter name,
     * so such utterances report the id "UniqueID" in progress events.
     */
    HashMap<String, String> ttsSpeakMap = new HashMap<String, String>();
    final ReactApplicationContext reactContext;

    public TTS(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;

        LifecycleEventListener lifecycleEventListener =
                new LifecycleEventListener() {
                    // A fixed id sent with every lifecycle event; it names no real utterance.
                    String utteranceId = "sdf";

                    @Override
                    public void onHostResume() {
                        sendEvent("tts-resume", utteranceId, null);
                        // Builds a new engine on every resume; init shuts down the one it replaces.
                        init();
                    }
                    @Override
                    public void onHostPause() {
                        // Pausing only emits an event; speech in progress is not stopped.
                        sendEvent("tts-pause", utteranceId, null);
                    }
                    @Override
                    public void onHostDestroy() {
                        sendEvent("tts-destroy", utteranceId, null);
                        // The engine is static, so it can be null only if init never ran.
                        if (tts != null) {
                            tts.stop();
                            tts.shutdown();
                        }
                    }
                };
        reactContext.addLifecycleEventListener(lifecycleEventListener);
        // Builds an engine at construction so calls made before the first resume have one to use.
        init();
    }

    @Override
    public String getName() {
        return "TTS";
    }

    /**
     * Always replaces the engine; the previous one is shut down first so its connection to the
     * speech service is released.
     */
    public void init() {
        if (tts != null) {
            tts.shutdown();
        }
        // The third argument requests a specific engine package by name; the init listener only
        // logs, and a failed start is logged, not reported to JavaScript.
        tts = new TextToSpeech(getReactApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                FLog.i(ReactConstants.TAG, "TTS Init");
                if (status == TextToSpeech.ERROR) {
                    FLog.e(ReactConstants.TAG,"Not able to initialize the TTS object");
                }
            }
        }, "com.google.android.tts");

        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                FLog.i(ReactConstants.TAG, "TTS STart");
                sendEvent("tts-start", utteranceId, null);
            }


            @Override
            public void onDone(String utteranceId) {
                FLog.i(ReactConstants.TAG, "TTS Done");
                sendEvent("tts-finish", utteranceId, null);
            }


            @Override
            public void onError(String utteranceId) {
                FLog.e(ReactConstants.TAG, "TTS Error");
                sendEvent("tts-error", utteranceId, null);
            }

            @Override
            public void onError(String utteranceId,int errorCode) {
                FLog.e(ReactConstants.TAG, "TTS Error");
                sendEvent("tts-error", utteranceId, (double) errorCode);
            }


            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                FLog.i(ReactConstants.TAG, "TTS Stop");
                // A stop is reported as tts-cancel whether or not the utterance was interrupted.
                sendEvent("tts-cancel", utteranceId, null);
            }
        });
    }



    @ReactMethod
    public void getDefaultEngine(Callback callback) {
        String engine = tts.getDefaultEngine();
        callback.invoke(engine);
    }
    @ReactMethod
    public void getEngines(Callback callback) {
        // Each entry's name is the engine's package name, so the callback receives a list of
        // package strings.
        List<TextToSpeech.EngineInfo> engines = tts.getEngines();


        WritableArray data = Arguments.createArray();
        for(TextToSpeech.EngineInfo engine :engines) {
            data.pushString(engine.name);
        }
        callback.invoke(data);
    }

    @ReactMethod
    public void getLocales(Callback callback) {
        // Candidates come from every locale the Java runtime knows, each checked against the
        // current engine.
        Locale[] locales = Locale.getAvailableLocales();
        WritableArray data = Arguments.createArray();
        for(Locale locale :locales) {
            // Locales available at least down to the country are listed. Each entry is
            // [language, country, variant, display name],
            // e.g. ["en", "US", "", "English (United States)"] under an English default locale.
            int res = tts.isLanguageAvailable(locale);
            // Country (1) and country-plus-variant (2) results pass; language-only (0) and the
            // negative missing or unsupported codes are dropped.
            if(res >= TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                WritableArray language = Arguments.createArray();
                language.pushString(locale.getLanguage());
                language.pushString(locale.getCountry());
                language.pushString(locale.getVariant());
                language.pushString(locale.getDisplayName());
                data.pushArray(language);
            }
        }
        callback.invoke(data);
    }

    @ReactMethod
    public void getVoices(Callback callback) {
        Set<Voice> voices = tts.getVoices();
        WritableArray data = Arguments.createArray();
        // The engine gives null until it is connected, or on error: the list is then empty.
        if (voices != null) {
            for(Voice voice :voices) {
                // Only voice names are sent; locale, quality and other voice fields are left out.
                data.pushString(voice.getName());
            }
        }
        callback.invoke(data);
    }

    @ReactMethod
    public void setLanguage(String language, String country) {
        // Select a default Language
        tts.setLanguage(new Locale(language, country));
    }

    @ReactMethod
    public void speak(String text, float rate, Promise promise) {
        try {
            // The rate is stored on the shared engine and also applies to later speakDirect calls;
            // 1.0 is the normal rate.
            tts.setSpeechRate(rate);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Bundle params = new Bundle();
                // QUEUE_FLUSH drops the current and queued utterances; every call uses the literal
                // id "utteranceId", so events cannot tell calls apart.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, "utteranceId");
            } else {
                ttsSpeakMap.put("utteranceId", "UniqueID");
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, ttsSpeakMap);
            }
            // The promise resolves once the request is handed to the engine; the end of speech
            // arrives later as a tts-finish event.
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
        }
    }
    @ReactMethod
    public void stop() {
        // Stopping triggers onStop in the listener, which emits tts-cancel.
        tts.stop();
    }
    @ReactMethod
    public void speakDirect(String language, String country, String text) {
        // Select a default Language

        tts.setLanguage(new Locale(language, country));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // No utterance id and no parameters are passed here.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        } else {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * The event name is both the emitted event and a payload field; example: ("tts-error",
     * "utteranceId", -3.0) emits {eventName: "tts-error", utteranceId: "utteranceId", error: -3}.
     */
    private void sendEvent(String eventName, String utteranceId, Double errorCode) {
        WritableMap params = Arguments.createMap();
        params.putString("eventName", eventName);
        params.putString("utteranceId", utteranceId);
        // Only a missing code leaves the error key out; the engine's codes are negative.
        if (errorCode != null) {
            params.putDouble("error", errorCode);
        }
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
