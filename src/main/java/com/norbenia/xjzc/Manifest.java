/*
 * Holds the app's push-message permission name as a string constant.
 */
package com.norbenia.xjzc;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.norbenia.xjzc.permission.JPUSH_MESSAGE";
    }
}
