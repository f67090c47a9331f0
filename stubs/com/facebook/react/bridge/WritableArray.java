// Stand-in for React Native (see README): an array handed to JavaScript, backed by a Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableArray extends ArrayList<Object> {
    public void pushString(String value) {
        add(value);
    }

    public void pushArray(WritableArray array) {
        add(array);
    }
}
