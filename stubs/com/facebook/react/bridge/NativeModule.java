// Stand-in for React Native (see README): JavaScript reaches a module by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    /**
     * Declares only getName, while React Native's interface also declares initialize and
     * invalidate.
     */
    String getName();
}
