/*
 * Drives CPCLPrinter over a WiFiPortConnection that is connected to a StandInPrinter, left
 * unopened with its queue written to memory, or subclassed so that receive scripts the replies. It
 * checks the CPCL text the label calls build, the status readers, and how printerResults maps a
 * status byte. It also checks that reads getting no data return -1 instead of waiting forever.
 * tearDown expects every test to have set connection.
 */
package com.pelnoren.jpos.printer;

import static org.junit.Assert.assertEquals;

import com.pelnoren.port.android.WiFiPortConnection;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class CPCLPrinterTest {

	private StandInPrinter printer;

	private WiFiPortConnection connection;

	@After
	public void tearDown() throws Exception {
		connection.close();
		if (printer != null)
			printer.close();
	}

	@Test
	public void printsLabelAndReadsStatus() throws Exception {
		printer = new StandInPrinter(0, "1b 66 = 32", null);
		connection = new WiFiPortConnection("127.0.0.1", printer.getPort());
		connection.open();
		CPCLPrinter cpcl = new CPCLPrinter(connection);
		cpcl.setForm(0, 200, 200, 400, 1);
		cpcl.printCPCLText(0, 4, 0, 10, 20, "Hi", 1);
		cpcl.printCPCLBarcode(0, "128", 1, 1, 50, 10, 60, "123", 1);
		cpcl.printBox(5, 5, 300, 200, 2);
		cpcl.printForm();
		assertEquals(0, cpcl.printerCheck());
		assertEquals(2, cpcl.status());
		assertEquals(2, cpcl.printerResults());
		String label = "! 0 200 200 400 1\r\nT 4 0 10 20 Hi\r\nB 128 1 1 50 10 60 123\r\nBOX 5 5 300 200 2\r\nFORM\r\nPRINT\r\n";
		// label.length() + 4 covers the label and two two-byte ESC f status requests.
		assertEquals(label + "\u001bf\u001bf", new String(printer.awaitReceived(label.length() + 4), "ISO-8859-1"));
	}

	@Test
	public void sendsFormWithoutFormLineInJournalMode() throws Exception {
		connection = new WiFiPortConnection("127.0.0.1", 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		connection.getQueue().setOutputStream(out);
		CPCLPrinter cpcl = new CPCLPrinter(connection);
		// No setForm here, so no "!" header line is sent. Media 2 makes printForm send JOURNAL
		// with no FORM line, and media 0 sends GAP-SENSE then FORM.
		cpcl.setMedia(2);
		cpcl.printForm();
		cpcl.setMedia(0);
		cpcl.printForm();
		// Raw bytes from write and the following text line go out in call order, and é is sent as
		// its single ISO-8859-1 byte.
		cpcl.write(new byte[] { 0x1b, 0x66 });
		cpcl.printCPCLText(0, 4, 0, 1, 2, "\u00e9", 1);
		cpcl.sendPrinter();
		assertEquals("JOURNAL\r\nPRINT\r\nGAP-SENSE\r\nFORM\r\nPRINT\r\n\u001bfT 4 0 1 2 \u00e9\r\n", out.toString("ISO-8859-1"));
	}

	@Test
	public void printerResultsMapsStatusBits() throws Exception {
		final byte[] replies = { 0x0e, 0x06, 0x02, 0x04, 0x01, 0x00 };
		// replies one status byte a read, in turn
		connection = new WiFiPortConnection("127.0.0.1", 0) {
			// next persists across calls, so each printerResults call gets the following reply; a
			// call that read more than one byte would shift every later assertion.
			int next;

			@Override
			protected int receive(byte[] buffer, int timeout) {
				buffer[0] = replies[next++];
				return 1;
			}
		};
		CPCLPrinter cpcl = new CPCLPrinter(connection);
		assertEquals(8, cpcl.printerResults());
		assertEquals(4, cpcl.printerResults());
		assertEquals(2, cpcl.printerResults());
		assertEquals(16, cpcl.printerResults());
		assertEquals(0, cpcl.printerResults());
	}

	@Test
	public void statusReadsFailWhenNothingComes() throws Exception {
		connection = new WiFiPortConnection("127.0.0.1", 0) {
			@Override
			protected int receive(byte[] buffer, int timeout) {
				return 0;
			}
		};
		CPCLPrinter cpcl = new CPCLPrinter(connection);
		assertEquals(-1, cpcl.printerCheck());
		// printerResults runs on its own thread behind a 5-second get, so if it kept retrying the
		// empty reads the test would fail on timeout instead of hanging.
		FutureTask<Integer> results = new FutureTask<>(cpcl::printerResults);
		new Thread(results).start();
		assertEquals(-1, (int) results.get(5, TimeUnit.SECONDS));
	}
}
