/*
 * Checks that each main-screen action, once confirmed, runs the expected shell commands, read back
 * from the device log that DeviceTest clears before each test. click() presses a button, checks
 * that the dialog is the confirmation dialog and answers it. refuse() names commands the device
 * turns down, and the tests then assert the fallback commands logged or the failure toast. The log
 * is not cleared between actions within one test, so later reads include the earlier lines.
 */
package com.jc.rebootmanager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RebootActionsTest extends DeviceTest {
	private final RebootManagerActivity activity = Robolectric.setupActivity(RebootManagerActivity.class);

	/** Clicks the main screen's button, answers the confirmation dialog and returns the device log. */
	private List<String> click(int id, int dialogButton) throws Exception {
		activity.findViewById(id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the title and message ensures the button opened the confirmation dialog and not
		// some other dialog.
		assertEquals(activity.getString(R.string.warning), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.confirm_dialog_text), shadowOf(dialog).getMessage());
		return answerDialog(dialogButton);
	}

	private List<String> confirm(int id) throws Exception {
		return click(id, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void reboot() throws Exception {
		assertEquals(asList("am start -a android.intent.action.REBOOT"), confirm(R.id.reboot_normal));
	}

	@Test
	public void hotReboot() throws Exception {
		assertEquals(asList("setprop ctl.restart zygote"), confirm(R.id.reboot_hot));
	}

	@Test
	public void recovery() throws Exception {
		assertEquals(asList("reboot recovery"), confirm(R.id.reboot_recovery));
	}

	@Test
	public void bootloader() throws Exception {
		assertEquals(asList("reboot bootloader"), confirm(R.id.reboot_bootloader));
	}

	@Test
	public void downloadMode() throws Exception {
		assertEquals(asList("reboot download"), confirm(R.id.reboot_downloadmode));
	}

	@Test
	public void safeMode() throws Exception {
		// Safe mode must set the property first and then restart zygote, in that order, as two
		// separate logged commands.
		assertEquals(asList("setprop persist.sys.safemode 1", "setprop ctl.restart zygote"),
				confirm(R.id.reboot_safemode));
	}

	@Test
	public void powerOff() throws Exception {
		assertEquals(asList("am start -a android.intent.action.ACTION_REQUEST_SHUTDOWN"), confirm(R.id.poweroff));
	}

	@Test
	public void refusedActivityManagerFallsBackToReboot() throws Exception {
		refuse("am");
		// With am refused, the normal reboot falls back to a plain "reboot".
		assertEquals(asList("reboot"), confirm(R.id.reboot_normal));
		// The log is cumulative, so the earlier "reboot" comes first, followed by poweroff's
		// fallback "reboot -p".
		assertEquals(asList("reboot", "reboot -p"), confirm(R.id.poweroff));
		// A fallback that succeeds must not show the failure toast.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void everyAttemptRefusedShowsToast() throws Exception {
		// With su refused, every action must log nothing and end in the failure toast.
		refuse("su");
		int[] actions = {R.id.reboot_normal, R.id.reboot_hot, R.id.reboot_recovery, R.id.reboot_bootloader,
				R.id.reboot_downloadmode, R.id.reboot_safemode, R.id.poweroff};
		for (int i = 0; i < actions.length; i++) {
			assertTrue(confirm(actions[i]).isEmpty());
			// One toast is added per action: after the first (i = 0) the count is 1, and after the
			// seventh it is 7.
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertEquals(activity.getString(R.string.toast_exec_failed), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void cancelRunsNothing() throws Exception {
		// The negative button must dismiss the dialog without running any command.
		assertTrue(click(R.id.reboot_normal, AlertDialog.BUTTON_NEGATIVE).isEmpty());
		assertTrue(click(R.id.poweroff, AlertDialog.BUTTON_NEGATIVE).isEmpty());
	}

	@Test
	public void withoutConfirmationActionsRunAtOnce() throws Exception {
		// Turning off preference_confirm_dialog makes the buttons act without asking.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean("preference_confirm_dialog", false).commit();
		activity.findViewById(R.id.reboot_recovery).performClick();
		activity.findViewById(R.id.poweroff).performClick();
		// No dialog was created at all, not merely left unanswered.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Both commands are logged in click order, and the power-off uses the am request because
		// am is not refused here.
		assertEquals(asList("reboot recovery", "am start -a android.intent.action.ACTION_REQUEST_SHUTDOWN"), log());
	}
}
