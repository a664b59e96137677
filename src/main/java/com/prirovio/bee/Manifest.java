/*
 * Holds the custom JPush message permission name as a constant, in the nested layout of Android
 * manifest permission classes.
 */
package com.prirovio.bee;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.example.app.permission.JPUSH_MESSAGE";
    }
}
