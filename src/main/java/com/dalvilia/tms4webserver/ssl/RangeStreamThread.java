package com.dalvilia.tms4webserver.ssl;

import java.io.OutputStream;

/**
 * Abstract Thread that holds a start and end offset, a path and an output stream for a subclass's
 * run method, plus a buffer size defaulting to 8192 and a running flag set from outside.
 */
public abstract class RangeStreamThread extends Thread {
	protected long start;
	protected long end;
	protected String path;
	protected int bufferSize = 8192;
	protected OutputStream output = null;
	private boolean running;

	public RangeStreamThread(long start,
	                         long end,
	                         String path,
	                         OutputStream output) {
		this.start = start;
		this.end = end;
		this.path = path;
		this.output = output;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isRunning() {
		return running;
	}

	public void setBufferSize(final int bufferSize) {
		this.bufferSize = bufferSize;
	}

}
