package com.jc.rebootmanager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Runs in its own surefire execution, whose PATH holds no shell at all. */
public class NoShellTest {
	@Test
	public void shellThatCannotStartGivesExitCodeMinusOne() {
		assertEquals(-1, ShellUtils.runAsRoot(new String[]{"id"}).exitCode);
		assertEquals(-1, ShellUtils.runAsShell(new String[]{"id"}).exitCode);
		assertEquals(-1, RuntimeUtils.shellCMDBySu(new String[]{"id"}).resultCode);
		assertEquals(-1, RuntimeUtils.shellCMDBySh(new String[]{"id"}).resultCode);
	}
}
