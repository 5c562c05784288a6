/*
 * Holds the custom push-message permission name built from the application id.
 */
package com.calmevio.putianapp;

public final class PermissionNames {

    public static final class JpushPermissions {
        public static final String MESSAGE_PERMISSION = BuildConfig.APPLICATION_ID + ".permission.JPUSH_MESSAGE";
    }
}
