/*
 * Exposes Android speech recognition to React Native as a module that listens once per request and
 * reports one transcript. start stores the caller's callbacks, marks a session active, then on the
 * main thread creates a recognizer, attaches a listener and starts listening for one free-form
 * result in the given language. A session ends in onResults, which passes the top transcript and
 * its confidence to the result callback, or in onError, which passes a named error code to the
 * error callback; both release the recognizer and clear isRecognizing. stop ends an active session
 * from JavaScript, and the host-destroy listener releases a recognizer still marked active.
 * isRecognizing is the shared flag that makes a second start fail until the session ends.
 */
package com.dorrinix.pronounce_live.speechrecognition;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class SpeechRecognition extends ReactContextBaseJavaModule {
    /**
     * Replaced by each accepted start and read later by the recognition listener, so a session's
     * outcome goes to the callbacks of the start that opened it.
     */
    private Callback errorCallback;
    private Callback resultCallback;
    /**
     * Replaced by each stop call and used only by the block that call posts.
     */
    private Callback stopCallback;
    private Callback stopErrorCallback;
    /**
     * Set by start before its block is posted, and cleared by onError, onResults and stop; it is
     * read on both the bridge thread and the main thread.
     */
    private boolean isRecognizing = false;
    /**
     * A new recognizer is assigned on each accepted start, inside the block posted to the main
     * thread.
     */
    private SpeechRecognizer speech;
    final ReactApplicationContext reactContext;

    public SpeechRecognition(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        // Only host destruction is handled: a session still marked active has its recognizer
        // stopped and destroyed so it does not outlive the host.
        LifecycleEventListener lifecycleEventListener =
            new LifecycleEventListener() {
                @Override
                public void onHostResume() {
                }
                @Override
                public void onHostPause() {
                }
                @Override
                public void onHostDestroy() {
                    // The flag is not cleared here.
                    if (isRecognizing) {
                        speech.stopListening();
                        speech.destroy();
                    }
                }
            };
        reactContext.addLifecycleEventListener(lifecycleEventListener);
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this name.
        return "SpeechRecognition";
    }

    private void sendEvent(String eventName, @Nullable WritableMap params) {
        this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, params);
    }

    @ReactMethod
    public void start(final String lang, Callback resultCB, Callback errorCB) {
        // A second start while listening is rejected through the error callback passed here.
        if (this.isRecognizing) {
            errorCB.invoke("ALREADY_LISTENING");
            return;
        }

        this.resultCallback = resultCB;
        this.errorCallback = errorCB;
        // Set before posting, so a start that comes before the posted block runs is refused too.
        isRecognizing = true;

        // Android's SpeechRecognizer has to be created and driven from the main thread, so the
        // whole setup runs in a block posted to the main looper.
        Handler mainHandler = new Handler(this.reactContext.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    speech = SpeechRecognizer.createSpeechRecognizer(reactContext);
                } catch (Exception e) {
                    // A creation failure is reported through the error callback with the
                    // exception's message.
                    errorCallback.invoke(e.getMessage());
                }

                speech.setRecognitionListener(new RecognitionListener() {
                    @Override
                    public void onReadyForSpeech(Bundle params) {
                    }

                    @Override
                    public void onBeginningOfSpeech() {
                    }

                    @Override
                    public void onRmsChanged(float rmsdB) {
                    }

                    @Override
                    public void onBufferReceived(byte[] buffer) {
                    }

                    @Override
                    public void onEndOfSpeech() {
                    }

                    @Override
                    public void onError(int error) {
                        // An error code that no case below matches leaves this initial value, and
                        // the callback receives it unchanged.
                        String mError = "";
                        switch (error) {
                            case SpeechRecognizer.ERROR_AUDIO:
                                mError = "ERROR_AUDIO";
                                break;
                            case SpeechRecognizer.ERROR_CLIENT:
                                mError = "ERROR_CLIENT";
                                break;
                            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                                mError = "ERROR_INSUFFICIENT_PERMISSIONS";
                                break;
                            case SpeechRecognizer.ERROR_NETWORK:
                                mError = "ERROR_NETWORK";
                                break;
                            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                                mError = "ERROR_NETWORK_TIMEOUT";
                                break;
                            case SpeechRecognizer.ERROR_NO_MATCH:
                                mError = "ERROR_NO_MATCH";
                                break;
                            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                                mError = "ERROR_RECOGNIZER_BUSY";
                                break;
                            case SpeechRecognizer.ERROR_SERVER:
                                mError = "ERROR_SERVER";
                                break;
                            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                                mError = "ERROR_SPEECH_TIMEOUT";
                                break;
                        }

                        // Each error ends the session: the recognizer is released and the flag
                        // cleared before reporting, so the next start is accepted.
                        speech.stopListening();
                        speech.destroy();
                        isRecognizing = false;

                        errorCallback.invoke(mError);
                    }

                    @Override
                    public void onResults(Bundle results) {
                        // Hypotheses and their scores come as parallel lists under the platform's
                        // standard bundle keys.
                        ArrayList<String> res = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                        float[] con = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);

                        // Only the top hypothesis and its confidence are passed on; the intent
                        // asks for at most one result. A missing score is -1, as the platform marks
                        // one, and no hypothesis at all is reported as ERROR_NO_MATCH.
                        if (res == null || res.isEmpty()) {
                            errorCallback.invoke("ERROR_NO_MATCH");
                        } else {
                            // Example: results ["hello"] with scores [0.92] give ("hello", 0.92);
                            // the same result with no score array gives ("hello", -1).
                            resultCallback.invoke(res.get(0), con != null && con.length > 0 ? con[0] : -1f);
                        }

                        // After results the recognizer is destroyed without an explicit
                        // stopListening, and the session is marked finished.
                        speech.destroy();
                        isRecognizing = false;
                    }

                    @Override
                    public void onPartialResults(Bundle partialResults) {
                    }

                    @Override
                    public void onEvent(int eventType, Bundle params) {
                    }
                });

                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                // One hypothesis is requested, which matches onResults reading only index 0.
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // The same lang string goes into four extras (language, preference, supported
                // languages, and via the flag below only that preference), and the
                // additional-language list is empty.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
                intent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[0]);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, lang);
                intent.putExtra(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, lang);
                intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);
                // Silence and minimum-length values are in milliseconds: 3000 ms of silence, with
                // at least 4000 ms of input; recognizers treat these as hints.
                intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 3000);
                intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 3000);
                intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 4000);
                // The listener is attached first, so every callback of this session reaches the
                // code above.
                speech.startListening(intent);
            }
        });
    }

    @ReactMethod
    public void stop(Callback callback, Callback errorCallback) {
        // Callbacks are stored before posting; the posted block reads these fields, so a later
        // stop call replaces them before an earlier block runs.
        this.stopCallback = callback;
        this.stopErrorCallback = errorCallback;

        Handler mainHandler = new Handler(this.reactContext.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no active session the block returns without invoking either callback.
                if (!isRecognizing) {
                    return;
                }
                try {
                    speech.stopListening();
                    speech.destroy();
                    // Success reports true only after both the stop and the destroy calls return.
                    stopCallback.invoke(true);
                } catch (Exception e) {
                    // A failure reports the exception message instead; the flag is cleared on both
                    // paths.
                    isRecognizing = false;
                    stopErrorCallback.invoke(e.getMessage());
                }

                isRecognizing = false;
            }
        });
    }
}
