// Stand-in for React Native (see README): the activity that starts the app's JavaScript component.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.ReactConstants;

public abstract class ReactActivity extends Activity {
    private ReactApplicationContext reactContext;

    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike React Native, which builds a root view and loads the JavaScript bundle here, this
        // stub only fetches the host's context.
        reactContext = ((ReactApplication) getApplication()).getReactNativeHost().getReactContext();
        Log.i(ReactConstants.TAG, "Starting " + getMainComponentName()
                + ": no JavaScript runs in this stand-in, so the root view stays empty");
        setContentView(new FrameLayout(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactContext.onHostResume();
    }

    @Override
    protected void onPause() {
        reactContext.onHostPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        reactContext.onHostDestroy();
        super.onDestroy();
    }
}
