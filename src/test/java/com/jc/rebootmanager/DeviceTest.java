package com.jc.rebootmanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

/** Gives each test a fresh stand-in device (stubs/, DEVICE_DIR from the pom) and reads its log. */
public abstract class DeviceTest {
	private final File dir = new File(System.getenv("DEVICE_DIR"));

	@Before
	public void freshDevice() {
		dir.mkdirs();
		new File(dir, "log").delete();
		new File(dir, "refuse").delete();
	}

	protected void refuse(String... commands) throws IOException {
		Files.write(new File(dir, "refuse").toPath(), Arrays.asList(commands));
	}

	/** Clicks a button of the latest dialog, lets the main looper run, and returns the device log. */
	protected List<String> answerDialog(int button) throws IOException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return log();
	}

	protected List<String> log() throws IOException {
		File log = new File(dir, "log");
		return log.exists() ? Files.readAllLines(log.toPath()) : Collections.<String>emptyList();
	}
}
