package com.my.hustlecastle;

import static android.Manifest.permission.GET_ACCOUNTS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    static final String[] ACCOUNTS = {GET_ACCOUNTS};
    BattleCoreActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(BattleCoreActivity.class).setup().get();
    }

    void request(int permissionType) {
        Permissions.requestPermission(permissionType, "Header", "Why", "OK", "Canceled", "Settings why", "Open", "Settings canceled");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hasPermissionOnlyWhenGranted() {
        assertFalse(Permissions.hasPermission(1));
        shadowOf(activity.getApplication()).grantPermissions(GET_ACCOUNTS);
        assertTrue(Permissions.hasPermission(1));
        assertFalse(Permissions.hasPermission(2));
    }

    @Test
    public void requestAsksTheSystemForKnownTypeOnly() {
        request(2);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        request(1);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(ACCOUNTS, asked.requestedPermissions);
        assertEquals(2156342, asked.requestCode);
    }

    @Test
    public void grantReachesTheEngineForOwnCodeOnly() {
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(124452, ACCOUNTS, granted);
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
        activity.onRequestPermissionsResult(2156342, ACCOUNTS, granted);
        assertEquals("MainObject.PermissionsGranted(android.permission.GET_ACCOUNTS)", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }
}
