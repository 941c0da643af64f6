/*
 * Exercises the Android port connections end to end. The WiFiPortConnection tests talk to a
 * StandInPrinter on a local port that answers "ask" with "answer". They cover the order in which
 * queued requests leave and how read and readData behave with and without a reply. The USB test
 * builds a printer-class device with one bulk IN and one bulk OUT endpoint in Robolectric's
 * UsbManager shadow, then reads back what the connection sent.
 */
package com.pelnoren.port.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.pelnoren.jpos.request.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class DeviceConnectionTest {

	private StandInPrinter printer;
	private WiFiPortConnection connection;

	@Before
	public void open() throws Exception {
		printer = new StandInPrinter(0, "\"ask\" = \"answer\"", null);
		connection = new WiFiPortConnection("127.0.0.1", printer.getPort());
	}

	@After
	public void close() throws Exception {
		connection.close();
		printer.close();
	}

	@Test
	public void requestsGoOutWholeAndInOrderOnceOpen() throws Exception {
		RequestQueue queue = connection.getQueue();
		// Although queued before open, this request still goes out first, ahead of the two added
		// once the connection is open, whatever their flag.
		queue.addRequest(new byte[] { 1, 2 });
		connection.open();
		queue.addRequest(new byte[] { 3 }, false);
		queue.addRequest(new byte[] { 4, 5 }, true);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, printer.awaitReceived(5));
	}

	@Test
	public void readsRepliesAndSilence() throws Exception {
		connection.open();
		byte[] buffer = new byte[4];
		// Right after open nothing has arrived, so read returns 0 at once, while readData gives -1
		// when no reply comes.
		assertEquals(0, connection.read(buffer));
		assertEquals(-1, connection.readData(buffer));
		connection.getQueue().addRequest("ask".getBytes());
		// The six-byte reply "answer" only partly fits the four-byte buffer; the other two bytes
		// stay unread.
		assertEquals(4, connection.readData(buffer));
		assertArrayEquals("answ".getBytes(), buffer);
		// The pause lets the rest arrive, so the plain read then collects the 2 leftover bytes.
		Thread.sleep(100);
		assertEquals(2, connection.read(buffer));
	}

	@Test
	public void usbPrinterTakesRequestsOnItsBulkOutEndpoint() throws Exception {
		// Interface class 7 is the USB printer class.
		UsbInterface printerInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
		// Under the USB standard, address 0x81 has the IN bit set and 0x02 does not, so the second
		// endpoint is the bulk OUT one the data should reach.
		printerInterface.setEndpoints(new UsbEndpoint[] {
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 0);
		configuration.setInterfaces(new UsbInterface[] { printerInterface });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 7, 1, 2, "maker", "printer", "1.0",
				new UsbConfiguration[] { configuration }, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) { return "1"; }
				});
		UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		// The true flag grants permission for the device, so open can get a connection from the
		// shadowed manager.
		shadowOf(manager).addOrUpdateUsbDevice(device, true);

		USBPortConnection usb = new USBPortConnection(manager, device);
		usb.open();
		usb.getQueue().addRequest(new byte[] { 0x1b, 0x40 });
		// The connection is read by reflection from the usbConnection field, because its shadow
		// gives back the bytes written out through it.
		UsbDeviceConnection port = ReflectionHelpers.getField(usb, "usbConnection");
		byte[] sent = new byte[2];
		shadowOf(port).readOutgoingData(sent);
		assertArrayEquals(new byte[] { 0x1b, 0x40 }, sent);
		usb.close();
	}
}
