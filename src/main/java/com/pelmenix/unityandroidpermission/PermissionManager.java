/*
 * Wraps the Unity player's current activity to check and request Android runtime permissions and
 * the exact-alarm permission for Unity-side callers. Each method reads UnityPlayer.currentActivity
 * when it is called, so an activity must exist first. Requests return at once, and the user's
 * answer reaches the activity's permission-result callback under the given request code.
 */
package com.pelmenix.unityandroidpermission;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

public class PermissionManager {

    /**
     * Every constructor call overwrites this, so the last object built wins; instance() builds one
     * only when none exists yet.
     */
    static PermissionManager INSTANCE;

    public PermissionManager() {
        INSTANCE = this;
    }

    public static PermissionManager instance() {
        if (INSTANCE == null) {
            System.out.println("=========PermissionManager instance()===============" );
            INSTANCE = new PermissionManager();
        }
        return INSTANCE;
    }

    /**
     * Returns before the user answers; the grant result arrives later with the same requestCode.
     */
    public void requestPermissions(String[] permissions, int requestCode) {
        UnityPlayer.currentActivity.requestPermissions(permissions, requestCode);
    }

    public boolean shouldShowRequestPermissionRationale(String permission) {
        return UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(permission);
    }

    public boolean checkSelfPermission(String permission) {
        return UnityPlayer.currentActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Static and checks first, so an already granted permission triggers no dialog and no result
     * callback.
     */
    public static void requestPermission(String permission, int requestCode) {
        if (!hasPermission(permission)) {
            // 如果没有权限，向系统请求权限
            UnityPlayer.currentActivity.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /**
     * Uses the application context's checkCallingOrSelfPermission rather than the activity's
     * checkSelfPermission.
     */
    public static boolean hasPermission(String permission) {
        // 检查是否已经有权限
        return UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void  gotoSystemSettingPageToEnableScheduleExactAlarmPermission() {
        System.out.println("====gotoSystemSettingPageToEnableScheduleExactAlarmPermission()====");
        AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        // Below API 31 canScheduleExactAlarms does not exist, so nothing is shown or opened there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms()) {
                System.out.println("====gotoSystemSettingPage canScheduleExactAlarms true======");
            }
            else
            {
                System.out.println("====gotoSystemSettingPage canScheduleExactAlarms false======");
                //跳转设置页面，让用户开权限
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                // The package URI points the settings screen at this app rather than a general
                // list.
                intent.setData(Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null));
                UnityPlayer.currentActivity.startActivity(intent);
            }
        }
    }

    public boolean canScheduleExactAlarms() {
        System.out.println("====canScheduleExactAlarms()====");
        AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        boolean  hasPermission = true;
        // Below API 31 exact alarms need no permission, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            hasPermission = alarmManager.canScheduleExactAlarms();
            System.out.println("====canScheduleExactAlarms======" + hasPermission);
        }
        return hasPermission;
    }
}
