/*
 * Connects a socket within 5 s, attaches its output so queued requests go out, and reads replies
 * from its input with a per-call timeout.
 */
package com.pelnoren.port.android;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A printer at a TCP address and port.
 */
public class WiFiPortConnection extends DeviceConnection {

	private static final int CONNECT_TIMEOUT = 5000;

	private final String address;

	private final int port;

	private Socket socket;

	private InputStream is;

	public WiFiPortConnection(String address, int port) {
		this.address = address;
		this.port = port;
	}

	@Override
	public void open() throws IOException {
		socket = new Socket();
		socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
		is = socket.getInputStream();
		attach(socket.getOutputStream());
	}

	@Override
	public void close() throws IOException {
		attach(null);
		if (socket != null)
			socket.close();
	}

	@Override
	protected int receive(byte[] buffer, int timeout) throws IOException {
		// With a timeout of 0 the call returns at once when nothing is buffered, so it does not
		// block.
		if (timeout == 0 && is.available() == 0)
			return 0;
		// A socket timeout of 0 would block forever, so it is at least 1 ms.
		socket.setSoTimeout(Math.max(timeout, 1));
		try {
			// At end of stream read returns -1, which is reported as 0.
			return Math.max(is.read(buffer, 0, buffer.length), 0);
		} catch (SocketTimeoutException e) {
			return 0;
		}
	}
}
