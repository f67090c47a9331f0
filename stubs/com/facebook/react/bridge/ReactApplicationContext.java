// Stand-in for React Native (see README): wraps the application's context, keeps the native
// modules by name and the lifecycle listeners, and hands each device event to the listeners that
// the JavaScript side has added.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {
    private final Map<String, NativeModule> nativeModules = new HashMap<>();
    private final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();
    private final List<RCTDeviceEventEmitter> deviceEventListeners = new CopyOnWriteArrayList<>();
    private final RCTDeviceEventEmitter emitter = (eventName, data) -> {
        for (RCTDeviceEventEmitter listener : deviceEventListeners) {
            listener.emit(eventName, data);
        }
    };

    public ReactApplicationContext(Context context) {
        super(context);
    }

    public void addNativeModule(NativeModule module) {
        nativeModules.put(module.getName(), module);
    }

    public NativeModule getNativeModule(String name) {
        return nativeModules.get(name);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        // Only adds the listener. React Native also calls onHostResume at once if the host is
        // already resumed, so this stub skips that call.
        lifecycleEventListeners.add(listener);
    }

    public void onHostResume() {
        lifecycleEventListeners.forEach(LifecycleEventListener::onHostResume);
    }

    public void onHostPause() {
        lifecycleEventListeners.forEach(LifecycleEventListener::onHostPause);
    }

    public void onHostDestroy() {
        lifecycleEventListeners.forEach(LifecycleEventListener::onHostDestroy);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        // Every interface is cast to the one emitter, so any interface other than
        // RCTDeviceEventEmitter throws ClassCastException. React Native returns a proxy for each
        // JavaScript module.
        return jsInterface.cast(emitter);
    }

    /** The JavaScript side's DeviceEventEmitter.addListener, for every event name. */
    public void addDeviceEventListener(RCTDeviceEventEmitter listener) {
        deviceEventListeners.add(listener);
    }
}
