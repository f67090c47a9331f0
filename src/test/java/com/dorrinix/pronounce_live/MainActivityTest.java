/*
 * Checks two things: that starting MainActivity registers both modules under the names JavaScript
 * looks up, and that the activity's lifecycle reaches TTS and comes back as device events in
 * order.
 */
package com.dorrinix.pronounce_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrinix.pronounce_live.speechrecognition.SpeechRecognition;
import com.dorrinix.pronounce_live.tts.TTS;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startRegistersBothModulesAndPassesTheLifecycleOn() {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).create();
        ReactApplicationContext context =
                ((ReactApplication) activity.get().getApplication()).getReactNativeHost().getReactContext();
        List<String> events = new ArrayList<>();
        // The listener is added after create but before start, so it catches every lifecycle event
        // from resume onward.
        context.addDeviceEventListener((eventName, data) -> events.add(eventName));

        activity.start().resume().pause().stop().destroy();

        assertTrue(context.getNativeModule("SpeechRecognition") instanceof SpeechRecognition);
        assertTrue(context.getNativeModule("TTS") instanceof TTS);
        // Start and stop add no event because the activity forwards only resume, pause and destroy
        // to the context.
        assertEquals(List.of("tts-resume", "tts-pause", "tts-destroy"), events);
    }
}
