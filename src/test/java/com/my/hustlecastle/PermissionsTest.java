/*
 * Checks the Permissions helper against a Robolectric-built BattleCoreActivity: which permission
 * type maps to GET_ACCOUNTS, when the system is asked, which dialogs and toasts follow a denial,
 * and what reaches the engine. Each test builds a fresh activity in start, whose onCreate sets
 * UnityPlayer.currentActivity. Results are fed in by calling the activity's
 * onRequestPermissionsResult directly, which hands them on to Permissions. Engine messages are
 * read back from the "Unity" log tag, where UnitySendMessage writes them.
 */
package com.my.hustlecastle;

import static android.Manifest.permission.GET_ACCOUNTS;
import static com.my.hustlecastle.Permissions.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    /**
     * The request the tests expect, and one denied result, in the parallel array form that
     * onRequestPermissionsResult takes.
     */
    static final String[] ACCOUNTS = {GET_ACCOUNTS};
    static final int[] DENIED = {PackageManager.PERMISSION_DENIED};
    BattleCoreActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(BattleCoreActivity.class).setup().get();
    }

    /**
     * The fixed texts let shownDialog and the toast checks tell the explaining dialog, the
     * settings dialog and both cancel toasts apart; idling the main looper runs queued work before
     * the test asserts.
     */
    void request(int permissionType) {
        Permissions.requestPermission(permissionType, "Header", "Why", "OK", "Canceled", "Settings why", "Open", "Settings canceled");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passes only if the last system request was exactly GET_ACCOUNTS under Permissions' own
     * request code.
     */
    void assertAskedForAccounts() {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(ACCOUNTS, asked.requestedPermissions);
        assertEquals(REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, asked.requestCode);
    }

    /**
     * Checks the title, message and positive button text of the newest dialog, and returns it for
     * clicking or identity checks.
     */
    AlertDialog shownDialog(String message, String button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Header", shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertEquals(button, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    void cancelLatestDialog() {
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void clickOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hasPermissionOnlyWhenGranted() {
        // Type 1 is GET_ACCOUNTS: false until granted to the application; type 2 stays false even
        // then.
        assertFalse(Permissions.hasPermission(1));
        shadowOf(activity.getApplication()).grantPermissions(GET_ACCOUNTS);
        assertTrue(Permissions.hasPermission(1));
        assertFalse(Permissions.hasPermission(2));
    }

    @Test
    public void requestAsksTheSystemForKnownTypeOnly() {
        // Unknown type 2 leaves the system unasked, so a null last request shows nothing was sent.
        request(2);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        request(1);
        assertAskedForAccounts();
    }

    @Test
    public void grantReachesTheEngineForOwnCodeOnly() {
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // A grant under the settings request code logs nothing; only
        // REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS yields MainObject.PermissionsGranted with the
        // permission name.
        activity.onRequestPermissionsResult(OPEN_APPLICATION_SETTINGS_REQUEST_CODE, ACCOUNTS, granted);
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
        activity.onRequestPermissionsResult(REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, ACCOUNTS, granted);
        assertEquals("MainObject.PermissionsGranted(android.permission.GET_ACCOUNTS)", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void explainingWindowAsksAgainAndIsNotFollowedBySettingsWindow() {
        // With a rationale wanted, the explaining dialog comes before any system request, and its
        // OK then asks.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(GET_ACCOUNTS, true);
        request(1);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = shownDialog("Why", "OK");
        clickOk(dialog);
        assertAskedForAccounts();

        // After the explaining dialog, a denial without rationale leaves the same dialog newest,
        // so no settings dialog follows.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(GET_ACCOUNTS, false);
        activity.onRequestPermissionsResult(REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, ACCOUNTS, DENIED);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // Cancelling the explaining dialog gives the "Canceled" toast.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(GET_ACCOUNTS, true);
        request(1);
        cancelLatestDialog();
        assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void denialForGoodShowsSettingsWindow() {
        // Without a rationale, a denial logs nothing and shows the settings dialog, whose Open
        // starts this package's details settings screen under
        // OPEN_APPLICATION_SETTINGS_REQUEST_CODE.
        request(1);
        activity.onRequestPermissionsResult(REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, ACCOUNTS, DENIED);
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
        clickOk(shownDialog("Settings why", "Open"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), started.intent.getDataString());
        assertEquals(OPEN_APPLICATION_SETTINGS_REQUEST_CODE, started.requestCode);

        // A later denial shows the settings dialog again; cancelling it gives the "Settings
        // canceled" toast.
        activity.onRequestPermissionsResult(REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, ACCOUNTS, DENIED);
        cancelLatestDialog();
        assertEquals("Settings canceled", ShadowToast.getTextOfLatestToast());
    }
}
