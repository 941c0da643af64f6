/*
 * Finds a USB interface that has both a bulk OUT and a bulk IN endpoint, opens and claims it, then
 * attaches an output stream that turns each write into a bulk OUT transfer. Requests that waited
 * in the queue are sent once open succeeds. receive reads replies from the bulk IN endpoint, and
 * close detaches the stream before it releases the interface.
 */
package com.pelnoren.port.android;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A USB printer through Android's UsbManager: the first interface with a bulk OUT and a bulk IN
 * endpoint carries the requests and the replies.
 */
public class USBPortConnection extends DeviceConnection {

	/**
	 * Milliseconds each bulk OUT transfer may take before it counts as failed.
	 */
	private static final int WRITE_TIMEOUT = 5000;

	private final UsbManager manager;

	private final UsbDevice device;

	private UsbDeviceConnection usbConnection;

	private UsbInterface usbInterface;

	private UsbEndpoint endpointOut;

	private UsbEndpoint endpointIn;

	public USBPortConnection(UsbManager manager, UsbDevice device) {
		this.manager = manager;
		this.device = device;
	}

	@Override
	public void open() throws IOException {
		// The loop stops at the first interface that has both endpoints.
		for (int i = 0; i < device.getInterfaceCount() && usbInterface == null; i++) {
			UsbInterface candidate = device.getInterface(i);
			UsbEndpoint out = null, in = null;
			for (int e = 0; e < candidate.getEndpointCount(); e++) {
				UsbEndpoint endpoint = candidate.getEndpoint(e);
				// Endpoints that are not bulk are skipped. Within one interface, the last bulk OUT
				// and the last bulk IN found are the ones kept.
				if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
					continue;
				if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT)
					out = endpoint;
				else
					in = endpoint;
			}
			if (out != null && in != null) {
				usbInterface = candidate;
				endpointOut = out;
				endpointIn = in;
			}
		}
		if (usbInterface == null)
			throw new IOException("No bulk OUT and IN endpoints on " + device.getDeviceName());
		usbConnection = manager.openDevice(device);
		// Passing true to claimInterface lets the claim detach a kernel driver that holds the
		// interface.
		if (usbConnection == null || !usbConnection.claimInterface(usbInterface, true))
			throw new IOException("Cannot open " + device.getDeviceName());
		attach(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// A negative result from bulkTransfer means failure; a short write is not retried.
				if (usbConnection.bulkTransfer(endpointOut, b, off, len, WRITE_TIMEOUT) < 0)
					throw new IOException("bulk OUT transfer failed");
			}
		});
	}

	@Override
	public void close() throws IOException {
		// Detaching first makes later requests wait in the queue rather than go to a closed
		// device.
		attach(null);
		if (usbConnection != null) {
			usbConnection.releaseInterface(usbInterface);
			usbConnection.close();
		}
	}

	@Override
	protected int receive(byte[] buffer, int timeout) throws IOException {
		// bulkTransfer waits without limit when given 0, so a timeout of 0 becomes 1 ms. A
		// negative result, failure or timeout alike, is returned as 0.
		return Math.max(usbConnection.bulkTransfer(endpointIn, buffer, buffer.length, Math.max(timeout, 1)), 0);
	}
}
