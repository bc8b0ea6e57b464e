/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package com.info.familyplug;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.info.familyplugmessenger.permission.C2D_MESSAGE";
    }
}
