package com.dalvilia.common.shell;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs commands in a shell and collects their standard output.
 */
public class Shell
{
	/**
	 * Writes the command and "exit" to the shell's input and returns the lines it printed on
	 * standard output. A shell that cannot be started gives an empty list, never null.
	 */
	public static List<String> run(String shell, String command)
	{
		// Synchronized because the stdout reader thread appends to it.
		List<String> result = Collections.synchronizedList(new ArrayList<String>());
		try
		{
			Process process = Runtime.getRuntime().exec(shell);
			StreamGobbler stdout = new StreamGobbler(shell + "-", process.getInputStream(), result);
			// stderr is drained as well so a full pipe cannot block the shell; its lines are not
			// added to the result.
			StreamGobbler stderr = new StreamGobbler(shell + "*", process.getErrorStream(), (List<String>) null);
			stdout.start();
			stderr.start();

			DataOutputStream stdin = new DataOutputStream(process.getOutputStream());
			// The trailing exit ends the shell after the command, so waitFor returns.
			stdin.write((command + "\nexit\n").getBytes("UTF-8"));
			stdin.flush();
			stdin.close();

			process.waitFor();
			// Both readers are joined before the copy below, so no output line arrives after it.
			stdout.join();
			stderr.join();
			process.destroy();
		}
		catch(Exception e)
		{
			Debug.logOutput("[" + shell + "] " + e.getMessage());
		}
		// After an exception this holds whatever output had already arrived.
		return new ArrayList<String>(result);
	}

	public static class SH
	{
		public static List<String> run(String command)
		{
			return Shell.run("sh", command);
		}
	}
}
