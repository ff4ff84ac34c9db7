/*
 * Shows a window with one button per reboot mode, plus power off, settings and about. onCreate
 * inflates the layout, sets the window to full width, records the launcher-icon preference and
 * wires every button to this activity. onResume reapplies the per-button visibility preferences,
 * so changes made in SettingsActivity show up on return. onClick turns a button id into an action
 * code for RebootHelper.confirmAndReboot, and handles power off, settings and about itself. onStop
 * applies a changed launcher-icon preference.
 */
package com.jc.rebootmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class RebootManagerActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "RebootManagerActivity";
	
	private Button rebootNormalButton;
	private Button rebootHotButton;
	private Button rebootRecoveryButton;
	private Button rebootBootloaderButton;
	private Button rebootDownloadButton;
	private Button rebootSafeModeButton;
	private Button powerOffButton;
	private Button settingsButton;
	private Button aboutButton;
	private boolean showLauncherIcon;

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout. All nine
	 * buttons share this activity as their listener, and onClick tells them apart by view id.
	 */
	private void bindViews() {
		rebootNormalButton = findViewById(R.id.reboot_normal);
		rebootHotButton = findViewById(R.id.reboot_hot);
		rebootRecoveryButton = findViewById(R.id.reboot_recovery);
		rebootBootloaderButton = findViewById(R.id.reboot_bootloader);
		rebootDownloadButton = findViewById(R.id.reboot_downloadmode);
		rebootSafeModeButton = findViewById(R.id.reboot_safemode);
		powerOffButton = findViewById(R.id.poweroff);
		settingsButton = findViewById(R.id.setting);
		aboutButton = findViewById(R.id.about);

		rebootNormalButton.setOnClickListener(this);
		rebootHotButton.setOnClickListener(this);
		rebootRecoveryButton.setOnClickListener(this);
		rebootBootloaderButton.setOnClickListener(this);
		rebootDownloadButton.setOnClickListener(this);
		rebootSafeModeButton.setOnClickListener(this);
		powerOffButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
	}
	
	/**
	 * Every key defaults to true, so a fresh install shows all seven action buttons. The settings
	 * and about buttons are not controlled here.
	 */
	private void updateButtonVisibility(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		rebootNormalButton.setVisibility(sp.getBoolean("preference_show_reboot_normal", true) ? View.VISIBLE : View.GONE);
		rebootHotButton.setVisibility(sp.getBoolean("preference_show_reboot_hot", true) ? View.VISIBLE : View.GONE);
		rebootRecoveryButton.setVisibility(sp.getBoolean("preference_show_reboot_recovery", true) ? View.VISIBLE : View.GONE);
		rebootBootloaderButton.setVisibility(sp.getBoolean("preference_show_reboot_bootloader", true) ? View.VISIBLE : View.GONE);
		rebootDownloadButton.setVisibility(sp.getBoolean("preference_show_reboot_downloadmode", true) ? View.VISIBLE : View.GONE);
		rebootSafeModeButton.setVisibility(sp.getBoolean("preference_show_reboot_safemode", true) ? View.VISIBLE : View.GONE);
		powerOffButton.setVisibility(sp.getBoolean("preference_show_power_off", true) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Falls back to "1.0" when the package info cannot be read, and passes the version to the
	 * about_text format string.
	 */
	private void showAboutDialog() {
		PackageInfo packageInfo = null;
		PackageManager pm = getPackageManager();

		try {
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String version = "1.0";
		if (packageInfo != null) {
			version = packageInfo.versionName;
		}

		AlertDialog dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.about_text, version))
				.setPositiveButton(R.string.about_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		int action;
		switch (v.getId()) {
			case R.id.reboot_normal:
				action = RebootHelper.REBOOT_NORMAL;
				break;
			case R.id.reboot_hot:
				action = RebootHelper.REBOOT_HOT;
				break;
			case R.id.reboot_recovery:
				action = RebootHelper.REBOOT_RECOVERY;
				break;
			case R.id.reboot_bootloader:
				action = RebootHelper.REBOOT_BOOTLOADER;
				break;
			case R.id.reboot_downloadmode:
				action = RebootHelper.REBOOT_DOWNLOADMODE;
				break;
			case R.id.reboot_safemode:
				action = RebootHelper.REBOOT_SAFEMODE;
				break;
			// Power off has no action code, so it takes its own confirm path, and the return skips
			// confirmAndReboot.
			case R.id.poweroff:
				RebootHelper.confirmAndPowerOff(this);
				return;
			case R.id.setting:
				startActivity(new Intent(this,SettingsActivity.class));
				return;
			case R.id.about:
				showAboutDialog();
				return;
			// Unknown ids are ignored. The return also keeps action definitely assigned for the
			// call below the switch.
			default:
				return;
		}
		RebootHelper.confirmAndReboot(this, action);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Full width, height fitted to the buttons.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Snapshot taken at creation. onStop compares against it to detect a change, then updates it.
		showLauncherIcon = sp.getBoolean("preference_show_launcher_icon", true);
		
		bindViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshed on every resume, not only in onCreate, so preferences changed in
		// SettingsActivity take effect when the user comes back.
		updateButtonVisibility();
	}
	
	/**
	 * Compares the current preference with the recorded value and touches PackageManager only on a
	 * difference. For example, if the recorded value is true and the user unticked the box, the
	 * next onStop disables the component and records false.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean show = sp.getBoolean("preference_show_launcher_icon", true);
		if(show!=showLauncherIcon){
			RebootHelper.setLauncherIconEnabled(this,show);
			showLauncherIcon = show;
		}
	}
}
