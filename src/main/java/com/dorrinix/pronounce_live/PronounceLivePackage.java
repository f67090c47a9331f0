/*
 * Supplies the native modules when the host builds its context. Each call makes new
 * SpeechRecognition and TTS instances bound to the context it is given, and the context then
 * registers them.
 */
package com.dorrinix.pronounce_live;

import com.dorrinix.pronounce_live.speechrecognition.SpeechRecognition;
import com.dorrinix.pronounce_live.tts.TTS;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * Creates the app's native modules, so JavaScript reaches them as SpeechRecognition and TTS.
 */
public class PronounceLivePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The context stores modules by getName, so two modules with the same name would leave
        // only the later one registered.
        return Arrays.<NativeModule>asList(new SpeechRecognition(reactContext), new TTS(reactContext));
    }
}
