/*
 * Runs reboot, hot restart, recovery, bootloader, download mode, safe mode and power-off commands
 * through a root shell, optionally behind a confirmation dialog. confirmAndReboot reads the
 * confirm preference and either shows a dialog or calls dispatchAction at once, which maps an
 * action code to one of the per-mode methods. Each mode method tries its root commands in order,
 * stops at the first that exits with 0, and shows a failure toast only when every attempt has
 * failed. The class also switches the launcher activity's component state on or off and checks for
 * busybox through an unprivileged shell.
 */
package com.jc.rebootmanager;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class RebootHelper {
	public static final String TAG = "RebootHelper";
	
	/**
	 * Tries four commands in turn, and each attempt starts a new su process. A zero exit code is
	 * the only thing taken as success.
	 */
	public static void rebootSystem(final Context context) {
		String[] cmd;
		
		cmd = new String[]{"am start -a android.intent.action.REBOOT"};
		if (ShellUtils.runAsRoot(cmd).exitCode == 0)
			return;
		
		cmd = new String[]{"reboot"};
		if (ShellUtils.runAsRoot(cmd).exitCode == 0)
			return;
		
		cmd = new String[]{"reboot system"};
		if (ShellUtils.runAsRoot(cmd).exitCode == 0)
			return;
		
		cmd = new String[]{"reboot now"};
		if (ShellUtils.runAsRoot(cmd).exitCode == 0)
			return;
		
		// Reached only after all four attempts returned non-zero, including the -1 that ShellUtils
		// reports when the process could not be run or read.
		Toast.makeText(context, R.string.toast_exec_failed, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * action is one of the REBOOT_* codes. The preference defaults to true, so the dialog appears
	 * unless the user has turned it off.
	 */
	public static void confirmAndReboot(final Context context, final int action) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (sp.getBoolean("preference_confirm_dialog", true)) {
			AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.warning)
				.setMessage(R.string.confirm_dialog_text)
				.setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog is closed before dispatching because the root command
							// runs synchronously on the thread that delivers the click.
							dialog.dismiss();
							dispatchAction(context,action);
						}
					})
				.setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
				.create();
			// With both flags off, the back key and outside touches are ignored, so only the two
			// buttons can close the dialog.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
			dispatchAction(context,action);
		}
	}
	
	/**
	 * Enabling or disabling the launcher activity component adds or removes its launcher entry.
	 * DONT_KILL_APP keeps the running process alive during the change.
	 */
	public static void setLauncherIconEnabled(Context context, boolean enabled) {
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(
				new ComponentName(context, "com.jc.rebootmanager.RebootManagerActivity"),
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Runs three ls listings, joined with "&", in a non-root shell and checks only stdout. Any
	 * line containing "rwx" counts, for example "-rwxr-xr-x ... /system/xbin/busybox" gives true.
	 * Missing paths only produce stderr text, which is ignored.
	 */
	public static boolean isBusyboxAvailable() {
		String cmd = "ls -l \"/sbin/busybox\" & ls -l \"/system/bin/busybox\" & ls -l \"/system/xbin/busybox\"";
		String r = ShellUtils.runAsShell(new String[]{cmd}).successMessage;
		return (r != null) && (r.indexOf("rwx") >= 0);
	}
	
	/**
	 * Restarts zygote through a property first. The killall fallback on system_server is tried
	 * only when busybox was detected.
	 */
	public static void restartZygote(Context context) {
		String[] cmd;
		
		cmd = new String[]{"setprop ctl.restart zygote"};
		if (ShellUtils.runAsRoot(cmd).exitCode == 0)
			return;
		
		if (isBusyboxAvailable()) {
			cmd = new String[]{"busybox killall system_server"};
			if (ShellUtils.runAsRoot(cmd).exitCode == 0)
				return;
		}
		
		Toast.makeText(context, R.string.toast_exec_failed, Toast.LENGTH_LONG).show();
	}

	public static void rebootRecovery(Context context){
		String[] cmd;

		cmd = new String[]{"reboot recovery"};
		if (ShellUtils.runAsRoot(cmd).exitCode == 0)
			return;

		Toast.makeText(context, R.string.toast_exec_failed, Toast.LENGTH_LONG).show();
	}

	/**
	 * These are the action codes the activity passes to confirmAndReboot. Power off has no code
	 * here and goes through confirmAndPowerOff instead.
	 */
	public static final int REBOOT_NORMAL = 0x01;
	public static final int REBOOT_HOT = 0x02;
	public static final int REBOOT_RECOVERY = 0x03;
	public static final int REBOOT_BOOTLOADER = 0x04;
	public static final int REBOOT_DOWNLOADMODE = 0x05;
	public static final int REBOOT_SAFEMODE = 0x06;
	
	/**
	 * Any code outside 1 to 6 matches no case and does nothing.
	 */
	private static void dispatchAction(Context context, int action) {
		switch (action) {
			case REBOOT_NORMAL:
				RebootHelper.rebootSystem(context);
				break;
			case REBOOT_HOT:
				RebootHelper.restartZygote(context);
				break;
			case REBOOT_RECOVERY:
				RebootHelper.rebootRecovery(context);
				break;
			case REBOOT_BOOTLOADER:
				RebootHelper.rebootBootloader(context);
				break;
			case REBOOT_DOWNLOADMODE:
				RebootHelper.rebootDownloadMode(context);
				break;
			case REBOOT_SAFEMODE:
				RebootHelper.rebootSafeMode(context);
				break;
		}
	}

	public static void rebootBootloader(Context context){
		String[] cmd;

		cmd = new String[]{"reboot bootloader"};
		if (ShellUtils.runAsRoot(cmd).exitCode == 0)
			return;

		Toast.makeText(context, R.string.toast_exec_failed, Toast.LENGTH_LONG).show();
	}

	public static void rebootDownloadMode(Context context) {
		String[] cmd;

		cmd = new String[]{"reboot download"};
		if (ShellUtils.runAsRoot(cmd).exitCode == 0)
			return;

		Toast.makeText(context, R.string.toast_exec_failed, Toast.LENGTH_LONG).show();
	}

	public static void rebootSafeMode(Context context) {
		String[] cmd;

		// Because of "&&", zygote is restarted only if setting the safe-mode property succeeded.
		cmd = new String[]{"setprop persist.sys.safemode 1 && setprop ctl.restart zygote"};
		if (ShellUtils.runAsRoot(cmd).exitCode == 0)
			return;

		Toast.makeText(context, R.string.toast_exec_failed, Toast.LENGTH_LONG).show();
	}

	/**
	 * Follows the same preference-and-dialog flow as confirmAndReboot, but its confirm path ends
	 * in powerOffNow.
	 */
	public static void confirmAndPowerOff(final Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if (sp.getBoolean("preference_confirm_dialog", true)) {
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle(R.string.warning)
					.setMessage(R.string.confirm_dialog_text)
					.setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							powerOffNow(context);
						}
					})
					.setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
			powerOffNow(context);
		}
	}

	/**
	 * Requests a shutdown through an intent first and falls back to "reboot -p". Each attempt is
	 * judged only by its exit code.
	 */
	private static void powerOffNow(Context context) {
		String[] cmd;

		cmd = new String[]{"am start -a android.intent.action.ACTION_REQUEST_SHUTDOWN"};
		if (ShellUtils.runAsRoot(cmd).exitCode == 0)
			return;
		
		cmd = new String[]{"reboot -p"};
		if (ShellUtils.runAsRoot(cmd).exitCode == 0)
			return;

		Toast.makeText(context, R.string.toast_exec_failed, Toast.LENGTH_LONG).show();
	}
}
