// Stand-in for React Native (see README): marks a method that JavaScript may call.
package com.facebook.react.bridge;

/**
 * Has no runtime retention and no isBlockingSynchronousMethod element, unlike React Native's
 * annotation, which is read by reflection.
 */
public @interface ReactMethod {
}
