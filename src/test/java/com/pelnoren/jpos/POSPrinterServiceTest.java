/*
 * Checks the bytes POSPrinterService writes through the PortMediator singleton: once to a
 * StandInPrinter over a socket, otherwise to an in-memory stream. Because the mediator outlives
 * each test, a throwaway stream is attached before the real one, and detach() nulls both streams
 * afterwards.
 */
package com.pelnoren.jpos;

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
public class POSPrinterServiceTest {

	@After
	public void detach() {
		PortMediator.getInstance().setStreams(null, null);
	}

	/** The shared queue written to memory; what other tests queued before is drained first. */
	private static ByteArrayOutputStream memory() {
		PortMediator.getInstance().setStreams(null, new ByteArrayOutputStream());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PortMediator.getInstance().setStreams(null, out);
		return out;
	}

	@Test
	public void printsAndSendsMsrCommandsOnTheSharedPort() throws Exception {
		try (StandInPrinter printer = new StandInPrinter(0, "", null);
				Socket socket = new Socket("127.0.0.1", printer.getPort())) {
			PortMediator.getInstance().setStreams(null, new ByteArrayOutputStream());
			PortMediator.getInstance().setStreams(socket.getInputStream(), socket.getOutputStream());
			POSPrinterService service = new POSPrinterService();
			// Neither model call writes to the port: the received bytes begin with printNormal's
			// output.
			service.selectPrinterModel(30);
			service.selectPrinterModel(99);
			assertEquals(48, service.getRecLineChars());
			assertEquals(1, service.getMapMode());
			// In the expected bytes, "Total" is followed by the reset that ends text printed under
			// a code, then by the four commands ESC|N sends.
			service.printNormal(2, "\u001b|cA\u001b|bCTotal\u001b|N");
			// Height 80 gives 1d 68 50, width 3 gives 1d 77 03, and the data length byte is 04.
			// That covers 7b 43 for "{C" and then 0c and 22, the digit pairs 12 and 34.
			service.printBarCode(2, "{C1234", 110, 80, 3, -2, -12);
			service.sendMSRInit();
			service.sendMSRMode(2);
			service.sendMSRStatusCheck();
			service.sendMSRtoNormalMode();
			byte[] expected = StandInPrinter.parseBytes("1b 61 01  1b 45 01 \"Total\" 1b 21 00 1d 42 00"
					+ "  1b 21 00 1d 42 00 1b 61 00 1b 4d 00"
					+ "  1d 68 50 1d 77 03 1b 61 01 1d 48 01 1d 6b 49 04 7b 43 0c 22"
					+ "  1b 5b 4d 1c 4d 02 10 04 05 10 04 07");
			assertArrayEquals(expected, printer.awaitReceived(expected.length));
		}
	}

	@Test
	public void barCodeSettingsAreClampedAndMapped() throws Exception {
		ByteArrayOutputStream out = memory();
		POSPrinterService service = new POSPrinterService();
		// Widths are held to 2 through 6: 1 is sent as 1d 77 02 and 7 as 1d 77 06.
		service.setBarCodeWidth(1, 0);
		service.setBarCodeWidth(7, 0);
		// Height is held to 1 through 255, and the clamped value is both returned and sent.
		assertEquals(1, service.setBarCodeHeight(0));
		assertEquals(255, service.setBarCodeHeight(300));
		// The data position and alignment setters return the value they send: -13 maps to 2 and 5
		// to 0, and alignment -3 maps to 2 and 7 to 0.
		assertEquals(2, service.setBarCodeDataPosition(-13));
		assertEquals(0, service.setBarCodeDataPosition(5));
		assertEquals(2, service.alignment(-3));
		assertEquals(0, service.alignment(7));
		assertArrayEquals(StandInPrinter.parseBytes("1d 77 02 1d 77 06 1d 68 01 1d 68 ff 1d 48 02 1d 48 00 1b 61 02 1b 61 00"),
				out.toByteArray());
	}

	@Test
	public void code128PacksTheDigitsAfterBraceC() throws Exception {
		ByteArrayOutputStream out = memory();
		POSPrinterService service = new POSPrinterService();
		// 0x32 is the height 50. This service sends height before width and alignment, unlike
		// ESCPOSPrinter's barcode prefix.
		String head = "1d 68 32 1d 77 02 1b 61 00 1d 48 00 1d 6b 49 ";
		for (String data : new String[] { "{C12345", "{B12{C3456", "{C12{B34", "{Bab{{C12" })
			service.printBarCode(2, data, 110, 50, 2, -1, -11);
		assertArrayEquals(StandInPrinter.parseBytes(head + "05 7b 43 0c 22 05 " // odd digit count: the last stands alone
				+ head + "08 \"{B12\" 7b 43 22 38 " // only the {C part is packed
				+ head + "07 7b 43 0c \"{B34\" " // packing stops at the next {
				+ head + "09 \"{Bab{{C12\""), // {{ is a literal {, so the {C after it is text
				out.toByteArray());
	}
}
