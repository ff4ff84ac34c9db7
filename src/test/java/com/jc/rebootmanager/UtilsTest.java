/*
 * Calls Utils and the two shell runners directly, using the same device directory and log as the
 * screen tests. Utils.reboot and Utils.poweroff still open the confirmation dialog, so most tests
 * answer it through answerDialog, while one test turns the preference off and expects the action
 * to run at once. The shell runner test runs real commands to check how stdout, stderr and the
 * exit code are captured, and that a null or empty command list gives a null result.
 */
package com.jc.rebootmanager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends DeviceTest {
	private final Activity activity = Robolectric.setupActivity(RebootManagerActivity.class);

	@Test
	public void canRequestRootOnlyWhenSuRuns() throws Exception {
		// Before anything is refused su runs, so the same call must flip to false once su is
		// refused.
		assertTrue(Utils.canRequestRoot());
		refuse("su");
		assertFalse(Utils.canRequestRoot());
	}

	@Test
	public void switchAirplaneModeWritesAndBroadcastsTheRequestedState() throws Exception {
		assertTrue(Utils.switchAirplaneMode(true));
		assertTrue(Utils.switchAirplaneMode(false));
		// Each switch writes the setting (1 for on, 0 for off) before broadcasting the state (true
		// or false), and this pairing and order is asserted.
		assertEquals(asList("settings put global airplane_mode_on 1",
				"am broadcast -a android.intent.action.AIRPLANE_MODE --ez state true",
				"settings put global airplane_mode_on 0",
				"am broadcast -a android.intent.action.AIRPLANE_MODE --ez state false"), log());
	}

	@Test
	public void rebootRunsTheCommandOfItsType() throws Exception {
		Utils.reboot(activity, Utils.REBOOT_TYPE_RECOVERY);
		assertEquals(asList("reboot recovery"), answerDialog(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void rebootFallsBackToRebootNowThenToast() throws Exception {
		refuse("busybox");
		Utils.reboot(activity, Utils.REBOOT_TYPE_HOT);
		// With busybox refused, a hot reboot through Utils falls back to "reboot now".
		assertEquals(asList("reboot now"), answerDialog(AlertDialog.BUTTON_POSITIVE));
		// Refusing reboot as well leaves no fallback, so the one-argument reboot must end in the
		// failure toast.
		refuse("busybox", "reboot");
		Utils.reboot(activity);
		answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.toast_exec_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownRebootTypeRunsNothing() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean("preference_confirm_dialog", false).commit();
		// 99 matches no reboot type, and with the dialog off any command would run at once, so an
		// empty log and no toast show that nothing was tried.
		Utils.reboot(activity, 99);
		assertTrue(log().isEmpty());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void powerOff() throws Exception {
		Utils.poweroff(activity);
		assertEquals(asList("reboot -p"), answerDialog(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void showOrHideLauncherIcon() {
		ComponentName launcher = new ComponentName(activity, RebootManagerActivity.class);
		Utils.showOrHideLauncherIcon(activity, false);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				activity.getPackageManager().getComponentEnabledSetting(launcher));
	}

	@Test
	public void shellRunnersKeepOutputAndExitCodeAndReturnNullWithoutCommands() {
		ShellUtils.CommandResult shell = ShellUtils.runAsShell(new String[]{"echo a", "echo b >&2", "echo c", "false"});
		// Each stdout line keeps its trailing newline, while the single stderr line "b" comes back
		// without one.
		assertEquals("a\nc\n", shell.successMessage);
		assertEquals("b", shell.errorMessage);
		// The exit code is that of the last command: "false" gives 1.
		assertEquals(1, shell.exitCode);
		RuntimeUtils.RuntimeResult su = RuntimeUtils.shellCMDBySu(new String[]{"echo a", "exit 3"});
		assertEquals("a\n", su.resultSuccessMsg);
		// "exit 3" becomes the result code, and the output printed before it is kept.
		assertEquals(3, su.resultCode);
		// A null or empty command array returns null rather than a result object, for both
		// runners.
		assertNull(ShellUtils.runAsRoot(null));
		assertNull(ShellUtils.runAsShell(new String[0]));
		assertNull(RuntimeUtils.shellCMDBySu(new String[0]));
		assertNull(RuntimeUtils.shellCMDBySh(null));
	}
}
