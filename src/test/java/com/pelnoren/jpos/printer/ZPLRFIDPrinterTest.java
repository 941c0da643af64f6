/*
 * Drives ZPLRFIDPrinter through the process-wide PortMediator and checks the exact bytes it
 * writes. The first test connects to a StandInPrinter over a local socket. That lets the request
 * sent by checkTAGWrite get the table's reply, which readData then returns. The second test needs
 * no reply, so it gives the mediator only a ByteArrayOutputStream. Streams are cleared after each
 * test so the next one starts unattached.
 */
package com.pelnoren.jpos.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelnoren.port.PortMediator;

import java.io.ByteArrayOutputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class ZPLRFIDPrinterTest {

	/** Hands the shared queue the streams, after draining what other tests left on it. */
	private static void attach(java.io.InputStream is, java.io.OutputStream os) {
		PortMediator.getInstance().setStreams(null, new ByteArrayOutputStream());
		PortMediator.getInstance().setStreams(is, os);
	}

	@After
	public void detach() {
		PortMediator.getInstance().setStreams(null, null);
	}

	@Test
	public void writesTagThroughSharedPort() throws Exception {
		try (StandInPrinter printer = new StandInPrinter(0, "1c 56 = \"OK\"", null);
				Socket socket = new Socket("127.0.0.1", printer.getPort())) {
			attach(socket.getInputStream(), socket.getOutputStream());
			ZPLRFIDPrinter rfid = new ZPLRFIDPrinter();
			rfid.setupTagMode();
			rfid.startTagPage();
			rfid.writeTag("ABCDEFGH12", false);
			rfid.endTagPage(1);
			rfid.checkTAGWrite();
			// The table answers the 1c 56 that checkTAGWrite sends with the two bytes of "OK", so
			// readData reports 2 even with room for 8.
			assertEquals(2, rfid.readData(new byte[8]));
			// Because setupTagMode runs before startTagPage here, it closes its own ^XA...^XZ
			// format and a second ^XA follows. The second test calls them in the opposite order
			// and gets a single format.
			assertArrayEquals(StandInPrinter.parseBytes("\"^XA^RS,,,3,N^RR10^SZ2^JMA^XZ^XA^RFW,A^FD\" e1 10 02 10"
					+ " \"ABCDEFGH12^FS^PQ1,0,1,Y^XZ\" 1c 56"), printer.received());
		}
	}

	@Test
	public void headsTagDataWithItsLength() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		attach(null, out);
		ZPLRFIDPrinter rfid = new ZPLRFIDPrinter();
		rfid.startTagPage();
		rfid.setupTagMode();
		rfid.writeTag("12345678", true);
		rfid.writeTagFormat("123456789", "%%%%", "1", false);
		rfid.writeHexTag("0123456789ABCDEF01234567", true);
		rfid.endTagPage(3);
		// writeTag's flag picks ^RFL when true and ^RFW when false. The raw bytes before each text
		// tag read 01 for 8 characters and 02 for 9 or 10 characters. The hex tag carries its
		// header as hex text inside ^FD instead.
		assertArrayEquals(StandInPrinter.parseBytes("\"^XA^RS,,,3,N^RR10^SZ2^JMA^RFL,A^FD\" e1 10 01 10 \"12345678^FS^RFW,A^FD\""
				+ " e1 10 02 10 \"123456789^SF%%%%,1^FS^RFL,H^FDE11003000123456789ABCDEF01234567^FS^PQ3,0,1,Y^XZ\""),
				out.toByteArray());
	}
}
