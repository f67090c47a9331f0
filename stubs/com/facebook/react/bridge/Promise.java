// Stand-in for React Native (see README): a JavaScript promise handed to a native method.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    /**
     * Offers only this reject form. React Native's Promise also has overloads that take codes and
     * messages.
     */
    void reject(Throwable throwable);
}
