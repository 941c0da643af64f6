package com.pelnoren.port;

import com.pelnoren.jpos.request.RequestQueue;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The port that the connection-less classes share: the library's caller opens it and hands in its
 * streams, and the shared RequestQueue is written to its output stream from then on.
 */
public class PortMediator {

	private static PortMediator instance;

	private InputStream is;

	private OutputStream os;

	public static synchronized PortMediator getInstance() {
		if (instance == null)
			instance = new PortMediator();
		return instance;
	}

	/**
	 * os goes to the shared RequestQueue: null detaches it so later requests wait again, and
	 * non-null sends what waited. The connections' own queues are not touched.
	 */
	public synchronized void setStreams(InputStream is, OutputStream os) {
		this.is = is;
		this.os = os;
		RequestQueue.getInstance().setOutputStream(os);
	}

	public synchronized InputStream getIs() {
		return is;
	}

	public synchronized OutputStream getOs() {
		return os;
	}
}
