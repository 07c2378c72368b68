package com.workstation.permission;

/**
 * Answer to a permission request: onGranted when every permission was granted, otherwise onDenied
 * with the first permission refused.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
