package com.drasalin.tcmaid;

import android.content.pm.PackageManager;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's permission check, as a device has it from install on: the manifest's install-time (normal)
 * permissions are granted from the start of the process (the Parse SDK looks at ACCESS_NETWORK_STATE when
 * the application starts). The others stay as Robolectric keeps them (granted only when granted).
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowInstallPermissions extends ShadowContextImpl {
  private static final Set<String> INSTALL_TIME = new HashSet<>(Arrays.asList("android.permission.INTERNET",
      "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE", "android.permission.WAKE_LOCK"));

  @Implementation
  @Override
  protected int checkCallingOrSelfPermission(String permission) {
    return INSTALL_TIME.contains(permission) ? PackageManager.PERMISSION_GRANTED : super.checkCallingOrSelfPermission(permission);
  }

  @Implementation
  @Override
  protected int checkPermission(String permission, int pid, int uid) {
    return INSTALL_TIME.contains(permission) ? PackageManager.PERMISSION_GRANTED : super.checkPermission(permission, pid, uid);
  }
}
