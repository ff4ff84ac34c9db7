/*
 * Runs shell commands by starting one "su" or "sh" process, writing each command to its standard
 * input and then "exit", and collecting the output. Error output is read to its end before
 * standard output, and only then does it wait for the exit code. The exit code and both captured
 * texts come back in a RuntimeResult.
 */
package com.jc.rebootmanager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RuntimeUtils {

	private static final String USER_PERMISSION_SU = "su";
	private static final String USER_PERMISSION_SH = "sh";

	private static final String TAG = "RuntimeUtils";
	private static final boolean DEBUG = false;
	

	/**
	 * Fixed-at-construction holder for one shell run: the exit code, the error text and the output
	 * text.
	 */
	public static class RuntimeResult {

		public final int resultCode;
		public final String resultErrorMsg;
		public final String resultSuccessMsg;

		public RuntimeResult(int resultCode, String errorMsg, String successMsg) {
			this.resultCode = resultCode;
			this.resultErrorMsg = errorMsg;
			this.resultSuccessMsg = successMsg;
		}

		@Override
		public String toString() {
			return "RuntimeResult [resultCode=" + resultCode + ", resultErrorMsg=" + resultErrorMsg
					+ ", resultSuccessMsg=" + resultSuccessMsg + "]";
		}
	}

	public static RuntimeResult shellCMDBySu(String[] cmds) {
		return shellCMD(USER_PERMISSION_SU, cmds);
	}

	public static RuntimeResult shellCMDBySh(String[] cmds) {
		return shellCMD(USER_PERMISSION_SH, cmds);
	}

	/**
	 * Runs all commands in one shell started as userPermission ("su" or "sh"). Returns null only
	 * for null or empty cmds. Otherwise it always returns a result, with code -1 if the shell
	 * could not start or the wait was interrupted.
	 */
	private static RuntimeResult shellCMD(String userPermission, String[] cmds) {
		if (cmds == null || cmds.length < 1) {
			return null;
		}
		// Stays -1 when starting the process, writing to it, reading from it or waiting on it
		// throws.
		int resultCode = -1;
		DataOutputStream os = null;
		InputStream err = null;
		InputStream suc = null;
		StringBuffer resultErrSB = new StringBuffer();
		StringBuffer resultSuccSB = new StringBuffer();
		try {
			Process process = Runtime.getRuntime().exec(userPermission);
			err = process.getErrorStream();
			suc = process.getInputStream();
			BufferedReader bre = new BufferedReader(new InputStreamReader(err), 2048);
			BufferedReader brs = new BufferedReader(new InputStreamReader(suc), 2048);
			os = new DataOutputStream(process.getOutputStream());
			for (int i = 0; i < cmds.length; i++) {
				os.writeBytes(cmds[i] + "\n");
				os.flush();
			}
			// Without the trailing "exit" the shell would keep waiting for input, so neither
			// readLine loop below would reach end of stream and the call would block.
			os.writeBytes("exit\n");
			os.flush();
			String temp;
			// Error lines are appended with no separator, while output lines keep a newline. For
			// example, lines "a" and "b" become "ab" on the error side and "a\nb\n" on the output
			// side.
			while ((temp = bre.readLine()) != null) {
				resultErrSB.append(temp);
			}
			while ((temp = brs.readLine()) != null) {
				resultSuccSB.append(temp + "\n");
			}
			// Called only after both streams are drained, so the exit status is that of the shell
			// that already ended.
			resultCode = process.waitFor();
			process.destroy();
		} catch (IOException e) {
			// resultCode stays -1
		} catch (InterruptedException e) {
			// resultCode stays -1
		} finally {
			// Each stream is closed on its own in the finally block, whether or not an exception
			// occurred, and close failures are ignored.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (suc != null) {
				try {
					suc.close();
				} catch (IOException e) {
				}
			}
			if (err != null) {
				try {
					err.close();
				} catch (IOException e) {
				}
			}
		}
		return new RuntimeResult(resultCode, resultErrSB.toString(), resultSuccSB.toString());

	}

}
