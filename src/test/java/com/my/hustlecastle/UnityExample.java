/*
 * Walks the plug-in once as engine scripts would: check, request, grant, deliver the result, check
 * again, printing each step.
 */
package com.my.hustlecastle;

import static android.Manifest.permission.GET_ACCOUNTS;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The start: does the engine's part, as its scripts call this plug-in. Run: mvn -q test -Dtest=UnityExample
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() {
        // Sending logs to standard output puts the "Unity" line from UnitySendMessage beside the
        // prints.
        ShadowLog.stream = System.out;
        BattleCoreActivity activity = Robolectric.buildActivity(BattleCoreActivity.class).setup().get();
        System.out.println("hasPermission(1): " + Permissions.hasPermission(1));
        Permissions.requestPermission(1, "Accounts", "Why", "OK", "Canceled", "Settings why", "Open", "Settings canceled");
        System.out.println("The system is asked for: " + shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The user grants it
        shadowOf(activity.getApplication()).grantPermissions(GET_ACCOUNTS);
        // The grant is applied to the application first, so the second hasPermission(1) prints
        // true.
        activity.onRequestPermissionsResult(Permissions.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS,
                new String[]{GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        System.out.println("hasPermission(1): " + Permissions.hasPermission(1));
    }
}
