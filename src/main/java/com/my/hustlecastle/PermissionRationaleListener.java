/*
 * Handles the positive button of the permission rationale dialog by requesting the named
 * permission again from Unity's current activity. It uses the request code from Permissions, so
 * the answer matches that class's result handling.
 */
package com.my.hustlecastle;

import android.content.DialogInterface;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

// Requests the permission again when the dialog button is clicked
class PermissionRationaleListener implements DialogInterface.OnClickListener {
    final String permissionName;

    PermissionRationaleListener(String name) {
        permissionName = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Any exception is only logged, so a failed request leaves the dialog click without
            // effect.
            ActivityCompat.requestPermissions(
                    UnityPlayer.currentActivity,
                    new String[]{permissionName},
                    Permissions.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS
            );
        }
        catch (Exception e) {
            Log.e(Permissions.TAG, "BattleCoreActivity.checkPermissions inner error: " + e.toString());
        }
    }
}
