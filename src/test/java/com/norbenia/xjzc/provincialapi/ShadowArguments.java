package com.norbenia.xjzc.provincialapi;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Gives React Native's plain-Java map where Arguments would load its native, Android-only map.
 */
@Implements(Arguments.class)
public class ShadowArguments {
    /**
     * Only createMap is replaced; the other Arguments methods keep their own code.
     */
    @Implementation
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
