package com.pelnoren.port.android;

import com.pelnoren.jpos.request.RequestQueue;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A printer connection: its own RequestQueue, written to the port in order once the port is open,
 * and reads of the printer's replies.
 */
public abstract class DeviceConnection {

	/** How long readData waits for a reply, as the other readers of the library do. */
	private static final int READ_TIMEOUT = 2000;

	/**
	 * Each connection has its own queue, not RequestQueue.getInstance(), so its requests wait
	 * until this connection's open attaches a port.
	 */
	private final RequestQueue queue = new RequestQueue();

	public RequestQueue getQueue() {
		return queue;
	}

	public abstract void open() throws IOException;

	public abstract void close() throws IOException;

	/**
	 * Reads what has arrived within the timeout into buffer, at most its length, and returns the
	 * count; 0 when nothing came. A timeout of 0 does not wait.
	 */
	protected abstract int receive(byte[] buffer, int timeout) throws IOException;

	/** Called by an opened port: the queue is written to its output from now on. */
	protected void attach(OutputStream os) {
		queue.setOutputStream(os);
	}

	/**
	 * Waits up to 2 s for a reply; returns the count read, at most the buffer's length, or -1 when
	 * nothing came.
	 */
	public int readData(byte[] buffer) throws IOException, InterruptedException {
		int rin = receive(buffer, READ_TIMEOUT);
		// Here nothing received maps to -1, while read reports 0 for the same case.
		return rin > 0 ? rin : -1;
	}

	/** Returns at once with what has arrived, 0 when nothing has. */
	public int read(byte[] buffer) throws IOException {
		return receive(buffer, 0);
	}
}
