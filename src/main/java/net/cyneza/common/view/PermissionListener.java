/*
 * Callback for a permission request: all granted, or the denied ones.
 */
package net.cyneza.common.view;

public interface PermissionListener {
    void onAllGranted();
    void onDenied(String[] permissions);
}
