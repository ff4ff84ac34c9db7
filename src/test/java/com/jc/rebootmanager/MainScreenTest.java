/*
 * Drives the main and settings screens under Robolectric, checking which buttons show, the about
 * text, the settings defaults and the launcher icon switch. Most tests start the screen through
 * launch(), which resolves the MAIN/LAUNCHER intent against the manifest, so a wrong launcher
 * entry fails every one of them. Preferences are written straight into the default
 * SharedPreferences, and then lifecycle steps on the ActivityController (pause/resume or
 * pause/stop) make the activity act on them. BUTTONS and KEYS are matched by index, and the tests
 * rely on that pairing.
 */
package com.jc.rebootmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The first seven entries line up with the first seven KEYS, while setting and about have no
	 * hide key, so the resume test expects them to stay visible in every round.
	 */
	private static final int[] BUTTONS = {R.id.reboot_normal, R.id.reboot_hot, R.id.reboot_recovery,
			R.id.reboot_bootloader, R.id.reboot_downloadmode, R.id.reboot_safemode, R.id.poweroff, R.id.setting,
			R.id.about};
	/** The first seven show the buttons of the same index. */
	private static final String[] KEYS = {"preference_show_reboot_normal", "preference_show_reboot_hot",
			"preference_show_reboot_recovery", "preference_show_reboot_bootloader",
			"preference_show_reboot_downloadmode", "preference_show_reboot_safemode", "preference_show_power_off",
			"preference_confirm_dialog", "preference_show_launcher_icon"};

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Serves both as the component the launcher intent must resolve to and as the component whose
	 * enabled state the icon test reads.
	 */
	private final ComponentName launcher = new ComponentName(app, RebootManagerActivity.class);

	/** Starts the main screen as the launcher does: through the manifest's MAIN/LAUNCHER entry. */
	private ActivityController<RebootManagerActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// resolveActivity returns null when nothing matches, so a manifest without the
		// MAIN/LAUNCHER entry fails here with a NullPointerException before the assertion.
		ComponentName component = app.getPackageManager().resolveActivity(intent, 0).activityInfo.getComponentName();
		assertEquals(launcher, component);
		// setup() takes the activity through create, start and resume, so its buttons are laid out
		// and visible when the tests look at them.
		return Robolectric.buildActivity(RebootManagerActivity.class, intent.setComponent(component)).setup();
	}

	@Test
	public void mainScreenShowsEveryButtonOnFreshInstall() {
		RebootManagerActivity activity = launch().get();
		for (int id : BUTTONS) {
			Button button = activity.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			// Trimming makes a label made only of spaces count as empty.
			assertFalse(button.getText().toString().trim().isEmpty());
		}
	}

	@Test
	public void aboutDialogShowsManifestVersion() {
		launch().get().findViewById(R.id.about).performClick();
		// The message must equal about_text formatted with "1.0.0", so the dialog has to insert
		// the manifest version rather than a fixed string.
		assertEquals(app.getString(R.string.about_text, "1.0.0"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void settingsButtonOpensEveryKeyCheckedByDefault() {
		RebootManagerActivity activity = launch().get();
		activity.findViewById(R.id.setting).performClick();
		// The shadow only records the intent; the settings screen is built from that same intent
		// on the next line.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
		// Compares against KEYS.length (nine), so any extra or missing preference fails, not just
		// an unchecked one.
		assertEquals(KEYS.length, settings.getPreferenceScreen().getPreferenceCount());
		for (String key : KEYS) {
			// Passing the key as the message makes a failure name the preference whose default is
			// off.
			assertTrue(key, ((CheckBoxPreference) settings.findPreference(key)).isChecked());
		}
	}

	@Test
	public void uncheckedKeyHidesOnlyItsButtonOnResume() {
		ActivityController<RebootManagerActivity> controller = launch();
		for (int k = 0; k < 7; k++) {
			// clear() drops the previous round's false, so exactly one key is false and every
			// other key is absent and must default to shown.
			sp.edit().clear().putBoolean(KEYS[k], false).commit();
			// A pause and resume without a restart must be enough for the screen to reread the
			// preferences.
			controller.pause().resume();
			for (int b = 0; b < BUTTONS.length; b++) {
				// For k = 2 only reboot_recovery must be GONE, and the other eight, setting and
				// about included, must stay VISIBLE.
				int expected = b == k ? View.GONE : View.VISIBLE;
				assertEquals(KEYS[k], expected, controller.get().findViewById(BUTTONS[b]).getVisibility());
			}
		}
	}

	@Test
	public void launcherIconFollowsSettingOnStop() {
		PackageManager pm = app.getPackageManager();
		ActivityController<RebootManagerActivity> controller = launch();
		sp.edit().putBoolean("preference_show_launcher_icon", false).commit();
		// The component state is asserted only after stop(), which is where the activity is
		// expected to apply the setting.
		controller.pause().stop();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));

		// This second instance is built with no launcher intent, and the preference still reads
		// false until the next line sets it to true.
		controller = Robolectric.buildActivity(RebootManagerActivity.class).setup();
		sp.edit().putBoolean("preference_show_launcher_icon", true).commit();
		controller.pause().stop();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));

		// The same instance, back in front, follows a second change.
		controller.restart().resume();
		// Flipping back to false checks that the restarted instance rereads the preference at its
		// next stop rather than keeping the value it saw first.
		sp.edit().putBoolean("preference_show_launcher_icon", false).commit();
		controller.pause().stop();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
	}
}
