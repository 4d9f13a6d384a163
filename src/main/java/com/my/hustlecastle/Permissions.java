/*
 * Connects Unity-side permission calls to Android runtime permissions, with type 1 standing for
 * GET_ACCOUNTS. requestPermission stores the localized dialog strings in a static field, then on
 * the UI thread either shows a rationale dialog or requests the permission directly.
 * rationaleShowedFromCheck records which of those two paths was taken. onRequestPermissionsResult
 * reads that flag and the stored strings to either tell Unity about a grant or offer a dialog that
 * leads to the app settings page.
 */
package com.my.hustlecastle;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

public class Permissions {
    final static String TAG = Permissions.class.getSimpleName();
    /**
     * Shared with PermissionRationaleListener, so direct and after-rationale requests reach the
     * same case in onRequestPermissionsResult.
     */
    final static int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 2156342;
    final static int OPEN_APPLICATION_SETTINGS_REQUEST_CODE = 124452;

    /**
     * Replaced on every requestPermission call and read later by onRequestPermissionsResult, so it
     * stays null until the first request.
     */
    private static Localizations localizations;
    /**
     * True when the last check showed the rationale dialog, which stops a settings dialog from
     * following right after that dialog's own request is denied.
     */
    private static boolean rationaleShowedFromCheck = false;


    /**
     * Only type 1 is recognized; any other value is logged and reported as not granted.
     */
    public static boolean hasPermission(int permissionType) {
        switch (permissionType) {
            case 1: // GET_ACCOUNTS
                return (UnityPlayer.currentActivity.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED);
        }
        Log.e(TAG, "BattleCoreActivity.hasPermission unknown permissionType " + permissionType);
        return false;
    }

    public static void requestPermission(int permissionType, String rationaleHeader, String rationaleDescription, String rationaleOkButton, String rationaleCanceledToast, String rationaleSettingsDescription, String rationaleSettingsOkButton, String rationaleSettingsCanceledToast) {
        try {
            // Stored before the type is checked, so even an unknown type replaces the strings used
            // by later result handling.
            localizations = new Localizations(rationaleHeader, rationaleDescription, rationaleOkButton, rationaleCanceledToast, rationaleSettingsDescription, rationaleSettingsOkButton, rationaleSettingsCanceledToast);
            switch (permissionType) {
                case 1: // GET_ACCOUNTS
                    Log.d(TAG, "Request permissions: " + Manifest.permission.GET_ACCOUNTS);
                    // Posted to the UI thread because the rationale path builds and shows an
                    // AlertDialog.
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkPermissions(Manifest.permission.GET_ACCOUNTS, localizations);
                        }
                    });
                    break;
                default:
                    Log.e(TAG, "BattleCoreActivity.requestPermission unknown permissionType " + permissionType);
                    break;
            }
        }
        catch (Exception e) {
            Log.e(TAG, "BattleCoreActivity.requestPermission error: " + e.toString());
        }
    }

    private static void checkPermissions(String permissionName, Localizations localizations) {
        try {
            // True when the system advises explaining the permission first; then the request is
            // deferred to the dialog's button.
            if (ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permissionName)) {
                rationaleShowedFromCheck = true;
                showRationaleWindow(permissionName, localizations);
            }
            else {
                rationaleShowedFromCheck = false;

                try {
                    ActivityCompat.requestPermissions(
                            UnityPlayer.currentActivity,
                            new String[] { permissionName },
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS
                    );
                }
                catch (Exception e) {
                    Log.e(TAG, "BattleCoreActivity.checkPermissions inner error: " + e.toString());
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "BattleCoreActivity.checkPermissions error: " + e.toString());
        }
    }

    /**
     * With a permission name, explains it and asks again; without one, offers the settings page.
     */
    private static void showRationaleWindow(String permissionName, final Localizations localizations) {
        final Activity activity = UnityPlayer.currentActivity;
        // A null permission name selects the settings variant, whose button opens the app details
        // page instead of requesting again.
        final boolean toSettings = permissionName == null;
        DialogInterface.OnClickListener okListener = toSettings ? new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The package URI points the system settings screen at this app's own details
                // page.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, OPEN_APPLICATION_SETTINGS_REQUEST_CODE);
            }
        } : new PermissionRationaleListener(permissionName);
        new AlertDialog.Builder(activity)
                .setTitle(localizations.rationaleHeader)
                .setMessage(toSettings ? localizations.rationaleSettingsDescription : localizations.rationaleDescription)
                .setPositiveButton(toSettings ? localizations.rationaleSettingsOkButton : localizations.rationaleOkButton, okListener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Toast.makeText(activity, toSettings ? localizations.rationaleSettingsCanceledToast : localizations.rationaleCanceledToast, Toast.LENGTH_LONG).show();
                    }
                })
                .show();
    }

    static class Localizations {
        String rationaleHeader;
        String rationaleDescription;
        String rationaleOkButton;
        String rationaleCanceledToast;
        String rationaleSettingsDescription;
        String rationaleSettingsOkButton;
        String rationaleSettingsCanceledToast;

        Localizations(String rationaleHeader,
                      String rationaleDescription,
                      String rationaleOkButton,
                      String rationaleCanceledToast,
                      String rationaleSettingsDescription,
                      String rationaleSettingsOkButton,
                      String rationaleSettingsCanceledToast) {
            this.rationaleHeader = rationaleHeader;
            this.rationaleDescription = rationaleDescription;
            this.rationaleOkButton = rationaleOkButton;
            this.rationaleCanceledToast = rationaleCanceledToast;
            this.rationaleSettingsDescription = rationaleSettingsDescription;
            this.rationaleSettingsOkButton = rationaleSettingsOkButton;
            this.rationaleSettingsCanceledToast = rationaleSettingsCanceledToast;
        }
    }

    static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // Only single-permission results are handled, and grantResults[0] is read only in
                // that case. Example: a direct request (flag false) is denied and the system no
                // longer advises a rationale, so the settings dialog appears. If the denied
                // request came from the rationale dialog (flag true), nothing is shown.
                if (permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permissions[0])) {
                        if (!rationaleShowedFromCheck)
                            showRationaleWindow(null, localizations);
                    }
                }
                if (permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Passes the granted permission name to the Unity object MainObject through
                    // its PermissionsGranted message.
                    UnityPlayer.UnitySendMessage("MainObject", "PermissionsGranted", permissions[0]);
                }
                break;
        }
    }
}
