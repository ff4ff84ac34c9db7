/*
 * Device-control helpers built on RuntimeUtils: root and busybox checks, reboot in several modes,
 * power off, airplane mode and hiding the launcher activity. The reboot and poweroff methods read
 * the "preference_confirm_dialog" preference, which defaults to true. When it is set, they show a
 * dialog whose confirm button calls the private exec method; otherwise they call it at once. The
 * exec methods run commands through su and show a failure toast when the exit code is nonzero.
 */
package com.jc.rebootmanager;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.jc.rebootmanager.RuntimeUtils.RuntimeResult;

public class Utils {

    public static final String TAG = "Utils";
    public static final boolean DEBUG = false;
    /**
     * These four values are the only types execReboot acts on. Any other value makes it return
     * without running a command.
     */
    public static final int REBOOT_TYPE_NORMAL = 1;
    public static final int REBOOT_TYPE_HOT = 2;
    public static final int REBOOT_TYPE_RECOVERY = 3;
    public static final int REBOOT_TYPE_BOOTLOADER = 4;

    /**
     * Runs "id" through su and reports root only when the shell exits with 0 and the output
     * contains "uid=0". The result cannot be null here because the command array is never empty.
     */
    public static boolean canRequestRoot() {
        RuntimeResult result = RuntimeUtils.shellCMDBySu(new String[]{"id"});
        return result.resultCode == 0 && result.resultSuccessMsg.contains("uid=0");
    }
    /**
     * The three ls commands are joined with "&", so the first two run in the background and all
     * listings land in the same output. The check returns true if any of that output contains
     * "rwx"; the exit code is not consulted.
     */
    public static boolean isBusyBoxInstalled() {
        RuntimeResult resultHolder = RuntimeUtils.shellCMDBySh(new String[]{"ls -l \"/sbin/busybox\" & " +
                "ls -l \"/system/bin/busybox\"" + " & " +
                "ls -l \"/system/xbin/busybox\""});
        String resultSuccStr = resultHolder.resultSuccessMsg;
        return resultSuccStr != null && resultSuccStr.indexOf("rwx") >= 0;
    }



    public static void reboot(final Context context) {
        reboot(context, REBOOT_TYPE_NORMAL);
    }

    public static void reboot(final Context context, final int type) {

        boolean confirmDialog = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "preference_confirm_dialog", true);

        if (confirmDialog) {
            AlertDialog rootAlertDialog = new AlertDialog.Builder(context).setTitle(
                    R.string.warning).setMessage(R.string.confirm_dialog_text).setPositiveButton(
                    R.string.confirm_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            execReboot(context, type);
                        }
                    }).setNegativeButton(R.string.confirm_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            // Back and outside touches cannot dismiss the dialog, so it closes only through a
            // button. The cancel button does nothing beyond closing it.
            rootAlertDialog.setCancelable(false);
            rootAlertDialog.setCanceledOnTouchOutside(false);
            rootAlertDialog.show();
        } else {
            execReboot(context, type);
        }

    }

    private static void execReboot(Context context, int type) {
        String cmdStr;
        // Maps the type to a command string. A hot reboot kills system_server through busybox
        // instead of rebooting the device.
        switch (type) {
            case REBOOT_TYPE_NORMAL:
                cmdStr = "reboot";
                break;
            case REBOOT_TYPE_HOT:
                cmdStr = "busybox killall system_server";
                break;
            case REBOOT_TYPE_RECOVERY:
                cmdStr = "reboot recovery";
                break;
            case REBOOT_TYPE_BOOTLOADER:
                cmdStr = "reboot bootloader";
                break;
            default:
                return;
        }
        if (!TextUtils.isEmpty(cmdStr)) {
            RuntimeResult result = RuntimeUtils.shellCMDBySu(new String[]{cmdStr});
            // If the chosen command exits nonzero, "reboot now" is tried once through su. The
            // toast appears only when both attempts fail.
            if (result.resultCode != 0) {
                result = RuntimeUtils.shellCMDBySu(new String[]{"reboot now"});
                if (result.resultCode != 0) {
                    Toast.makeText(context, R.string.toast_exec_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public static void poweroff(final Context context) {
        boolean confirmDialog = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "preference_confirm_dialog", true);
        
        if (confirmDialog) {
            AlertDialog rootAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.warning).setMessage(R.string.confirm_dialog_text)
                    .setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            execPoweroff(context);
                        }
                    }).setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            rootAlertDialog.setCancelable(false);
            rootAlertDialog.setCanceledOnTouchOutside(false);
            rootAlertDialog.show();
        } else {
            execPoweroff(context);
        }
        
    }

    private static void execPoweroff(Context context) {
        // "reboot -p" powers the device off. Any nonzero exit code shows the same failure toast as
        // a failed reboot.
        RuntimeResult result = RuntimeUtils.shellCMDBySu(new String[]{"reboot -p"});
        if (result.resultCode != 0) {
            Toast.makeText(context, R.string.toast_exec_failed, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Enables or disables RebootManagerActivity by class name, which shows or hides the launcher
     * icon. DONT_KILL_APP keeps the app running through the change.
     */
    public static void showOrHideLauncherIcon(final Context context, boolean show) {
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(
                new ComponentName(context, "com.jc.rebootmanager.RebootManagerActivity"),
                show ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
    
    /**
     * Writes the global airplane_mode_on setting as 1 or 0, then broadcasts the AIRPLANE_MODE
     * intent with a boolean "state" extra. Both commands run in one su shell. True means that
     * shell exited with 0.
     */
    public static boolean switchAirplaneMode(boolean enabled){
        String[] cmdStrs = {"settings put global airplane_mode_on " + (enabled ? 1 : 0) ,
            "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state " + enabled}; 
        RuntimeResult result = RuntimeUtils.shellCMDBySu(cmdStrs);
        return result.resultCode == 0;
    }


}
