package com.dalvilia.common.shell;

import com.dalvilia.common.util.LogMsg;

/**
 * Logging for the shell helpers.
 */
public class Debug
{
	public static void logOutput(String message)
	{
		// Every shell message goes under the "Shell" tag.
		LogMsg.d("Shell", message);
	}
}
