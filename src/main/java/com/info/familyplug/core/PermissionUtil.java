/*
 * Checks a permission-request result array: true only when it is non-empty and every entry equals
 * PERMISSION_GRANTED, e.g. {GRANTED, DENIED} gives false.
 */
package com.info.familyplug.core;

import android.content.pm.PackageManager;

public abstract class PermissionUtil {
    public static boolean verifyPermissions(int[] grantResults) {

        // An empty array counts as not granted.
        if (grantResults.length < 1) {
            return false;
        }

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

}
