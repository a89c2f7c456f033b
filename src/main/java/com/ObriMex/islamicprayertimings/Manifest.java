/*
 * Holds the app's custom maps-receive permission name as a string constant.
 */
package com.ObriMex.islamicprayertimings;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.ObriMex.islamicprayertimings.permission.MAPS_RECEIVE";
    }
}
