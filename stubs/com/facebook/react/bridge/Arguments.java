// Stand-in for React Native (see README): makes the values handed to JavaScript.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableArray createArray() {
        return new WritableArray();
    }

    public static WritableMap createMap() {
        return new WritableMap();
    }
}
