/*
 * Reads an input stream line by line on its own thread, tagging each line with the shell name for
 * Debug.logOutput and handing it to either a list or a listener, depending on which constructor
 * was used. The thread ends at end of stream or on a read error, and then closes the reader.
 */
package com.dalvilia.common.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class StreamGobbler extends Thread
{
	/**
	 * Called on the gobbler thread once for every line read, in stream order.
	 */
	public interface OnLineListener
	{
		public void onLine(String line);
	}

	private String shell = null;
	private BufferedReader reader = null;
	private List<String> writer = null;
	private OnLineListener listener = null;

	public StreamGobbler(String _shell, InputStream _is, OnLineListener _listener)
	{
		shell = _shell;
		reader = new BufferedReader(new InputStreamReader(_is));
		listener = _listener;
	}

	public StreamGobbler(String _shell, InputStream _is, List<String> _writer)
	{
		shell = _shell;
		reader = new BufferedReader(new InputStreamReader(_is));
		writer = _writer;
	}

	@Override
	public void run()
	{
		try
		{
			String line = null;
			// readLine returns null at end of stream, which ends the loop; each line arrives
			// without its line terminator.
			while((line = reader.readLine()) != null)
			{
				Debug.logOutput(String.format("[%s] %s", shell, line));

				// Each constructor sets only one of writer and listener. The list is filled from
				// this thread, so the caller has to let the thread finish, for example with join,
				// before reading the list.
				if(writer != null) writer.add(line);
				if(listener != null) listener.onLine(line);
			}
		}
		catch(IOException e)
		{
			// 스트림이 닫히면 읽기를 종료함
		}

		try
		{
			reader.close();
		}
		catch(IOException e)
		{
		}
	}	
}
