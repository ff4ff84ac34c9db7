/*
 * Runs command lines by starting a shell program, "su" for root or "sh" otherwise, writing each
 * command and then "exit" to its stdin, reading stderr and stdout to the end, and waiting for the
 * exit code. Results come back as an immutable CommandResult. If starting, writing, reading or
 * waiting throws, the exit code stays -1 and whatever output was gathered is returned. Null or
 * empty command arrays return null without starting a process.
 */
package com.jc.rebootmanager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShellUtils {
	// Feeds the commands to the given shell program and collects its exit code and output.
	private static CommandResult runCommand(String program, String[] command) {
		// Stays -1 unless waitFor completes, so callers checking for 0 treat any exception as a
		// failure.
		int resultCode = -1;
	    StringBuffer resultErrorMsg = new StringBuffer();
		StringBuffer resultSuccessMsg = new StringBuffer();
		
		Process process = null;
		DataOutputStream os = null;
		InputStream errorIs = null;
		InputStream successIs = null;
		BufferedReader errorBr =null;
		BufferedReader successBr =null;
		String s;

		if (command == null) {
			return null;
		}
		
		if(command.length<1){
			return null;
		}

	    try {

			process = Runtime.getRuntime().exec(program);
			errorIs = process.getErrorStream();
			successIs = process.getInputStream();
			errorBr = new BufferedReader(new InputStreamReader(errorIs), 2048);
			successBr = new BufferedReader(new InputStreamReader(successIs), 2048);
			os = new DataOutputStream(process.getOutputStream());
			// Each array element becomes one line, flushed at once. A single element may hold a
			// compound line such as "a && b".
			for (int i = 0; i < command.length; ++i) {
				os.writeBytes(command[i] + "\n");
				os.flush();
			}
			// The trailing exit ends the shell after the commands, which lets readLine reach end
			// of stream and waitFor return.
			os.writeBytes("exit\n");
			os.flush();
			// Error lines are joined with no separator, while every stdout line keeps a "\n". For
			// example, stdout lines "a" and "b" give "a\nb\n".
			while((s=errorBr.readLine())!=null){
				resultErrorMsg.append(s);
			}
			while((s=successBr.readLine())!=null){
				resultSuccessMsg.append(s+"\n");
			}
			resultCode = process.waitFor();
			process.destroy();
			return new CommandResult(resultCode, resultErrorMsg.toString(), resultSuccessMsg.toString());
	    } catch (IOException e) {
	    } catch (InterruptedException e) {
	    } finally {
	    	// Runs on both the normal and the exception path, and ignores any close errors.
	    	if (os != null) {
	    		try { os.close(); } catch (IOException e) { }
	    	}
	    	if (successIs != null) {
	    		try { successIs.close(); } catch (IOException e) { }
	    	}
	    	if (errorIs != null) {
	    		try { errorIs.close(); } catch (IOException e) { }
	    	}
	    }
	    return new CommandResult(resultCode, resultErrorMsg.toString(), resultSuccessMsg.toString());
	}

	public static CommandResult runAsRoot(String[] command) {
		return runCommand("su", command);
	}
	
	public static CommandResult runAsShell(String[] command) {
		return runCommand("sh", command);
	}
	
	public static class CommandResult{
		public final int exitCode;
		public final String errorMessage;
		public final String successMessage;
		
		public CommandResult(int retval, String error, String message){
			this.exitCode = retval;
			this.errorMessage = error;
			this.successMessage = message;
		}
		
		@Override
		public String toString(){
			return "RuntimeResult [resultCode=" + exitCode + ", resultErrorMsg=" + errorMessage
					+ ", resultSuccessMsg=" + successMessage + "]";
		}
	}
}
