package com.pelnoren.jpos.request;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Byte requests bound for one printer port, sent whole and in the order they are added. Until a
 * port's output stream is attached they wait here; from then on each one is written as it comes.
 */
public class RequestQueue {

	private static final String TAG = "RequestQueue";

	/**
	 * getInstance creates it lazily under the class lock.
	 */
	private static RequestQueue instance;

	/**
	 * Grows until an output stream is attached.
	 */
	private final List<byte[]> waiting = new ArrayList<byte[]>();

	private OutputStream outputStream;

	/**
	 * The queue shared by every class built without a connection; PortMediator attaches its port.
	 */
	public static synchronized RequestQueue getInstance() {
		if (instance == null)
			instance = new RequestQueue();
		return instance;
	}

	public void addRequest(byte[] request) {
		addRequest(request, true);
	}

	/**
	 * The flag is kept for the callers' sake: every request goes out the same way.
	 */
	public synchronized void addRequest(byte[] request, boolean flag) {
		// Shares its lock with setOutputStream, so no request is written ahead of those still
		// waiting.
		if (outputStream == null)
			waiting.add(request);
		else
			write(request);
	}

	/**
	 * Attaches the port's output stream and sends what waited for it; null detaches the port.
	 */
	public synchronized void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
		if (outputStream == null)
			return;
		// A failed write does not stop the drain. Later requests are still written, and all are
		// removed from waiting.
		for (byte[] request : waiting)
			write(request);
		waiting.clear();
	}

	private void write(byte[] request) {
		try {
			outputStream.write(request);
			outputStream.flush();
		} catch (IOException e) {
			// A failed request is logged and dropped, not retried, and the caller is not told.
			Log.e(TAG, "write() : " + e.getMessage());
		}
	}
}
