package com.my.hustlecastle;

import com.unity3d.player.UnityPlayerActivity;

// The game's activity: hands the system's permission results on to Permissions
public class BattleCoreActivity extends UnityPlayerActivity {
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
