/*
 * Exercises ESCPOSPrinter and compares the exact bytes it sends, either to a StandInPrinter that
 * answers requests from a table or to the PortMediator queue written to memory. The tests cover
 * formatted text, barcodes, 2D codes, drawer, NV image and page-mode commands, status reads, ASB
 * mode and the IC card reader's block exchange. Each printer built on a connection first sends 1b
 * 58 00. close() runs after each test to shut the connection and printer and detach the mediator,
 * so no test inherits another's streams.
 */
package com.pelnoren.jpos.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnoren.port.PortMediator;
import com.pelnoren.port.android.WiFiPortConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class ESCPOSPrinterTest {

	private StandInPrinter printer;
	private WiFiPortConnection connection;
	private final ByteArrayOutputStream memory = new ByteArrayOutputStream();

	@After
	public void close() throws IOException {
		if (connection != null)
			connection.close();
		if (printer != null)
			printer.close();
		PortMediator.getInstance().setStreams(null, null);
	}

	private static byte[] hex(String tokens) {
		return StandInPrinter.parseBytes(tokens);
	}

	/** A printer on a connection to a stand-in that answers from the table. */
	private ESCPOSPrinter connect(String table) throws IOException {
		// Each table line pairs request bytes, written as hex tokens or quoted text, with the
		// reply after "=".
		printer = new StandInPrinter(0, table, null);
		connection = new WiFiPortConnection("127.0.0.1", printer.getPort());
		connection.open();
		return new ESCPOSPrinter(connection);
	}

	private void assertReceived(String tokens) throws InterruptedException {
		byte[] expected = hex(tokens);
		assertArrayEquals(expected, printer.awaitReceived(expected.length));
	}

	/** A printer on the shared queue, written to memory. */
	private ESCPOSPrinter inMemory() {
		PortMediator.getInstance().setStreams(null, memory);
		ESCPOSPrinter p = new ESCPOSPrinter();
		// memory is reset after the constructor, so the compared bytes start with the test's own
		// calls.
		memory.reset();
		return p;
	}

	@Test
	public void receiptReachesThePrinterAndStatusIsRead() throws Exception {
		ESCPOSPrinter p = connect("10 04 05 = 12\n10 04 02 = 12\n10 04 04 = 1e\n10 04 01 = 16");
		// The attribute bits 8 and 0x80 add 1b 45 01 and 1b 2d 01, and size 0x11 gives 1d 21 11.
		// After the text, each is set back and alignment returns to 1b 61 00.
		p.printText("RECEIPT\n", 1, 8 | 0x80, 0x11);
		// Height 60 is 0x3c and the length byte 05 counts 7b 43 plus 0c 22 38, the digit pairs 12,
		// 34 and 56.
		p.printBarCode("{C123456", 111, 60, 3, 1, 2);
		// The store-data block's length bytes 0b 00 are the 8 data bytes plus 3 for 31 50 30.
		p.printQRCode("PELNOREN", 0, 4, 1, 1);
		p.cutPaper();
		assertEquals(0, p.printerCheck());
		assertEquals(0x12, p.status());
		// The status requests these four calls make appear together at the end of the expected
		// bytes, after 1b 6d.
		assertEquals(0x04, p.printerSts()); // paper near end
		assertEquals(1, p.drawerSts());
		assertReceived("1b 58 00  1b 61 01 1d 21 11 1b 45 01 1b 2d 01 \"RECEIPT\" 0a 1b 21 00 1b 45 00 1d 42 00 1b 2d 00 1b 61 00"
				+ "  1b 61 01 1d 77 03 1d 68 3c 1d 48 02 1d 6b 49 05 7b 43 0c 22 38 1b 61 00"
				+ "  1b 61 01 1d 28 6b 03 00 31 43 04 1d 28 6b 03 00 31 45 31 1d 28 6b 0b 00 31 50 30 \"PELNOREN\""
				+ " 1d 28 6b 03 00 31 51 30 1b 61 00  1b 6d  10 04 05 10 04 02 10 04 04 10 04 01");
	}

	@Test
	public void printsThroughAConnection() throws Exception {
		ESCPOSPrinter p = connect("1d 49 43 = \"T1\"");
		// This string has no ESC|N, so the 1b 21 00 1d 42 00 after "Bold" is the reset that
		// follows text under a code; printString sends "Plain\n" as it is.
		p.printNormal("\u001b|bCBold\n");
		p.printString("Plain\n");
		p.sendByte(hex("1d 49 43"));
		byte[] reply = new byte[8];
		// receiveByte returns the reply length, 2 for "T1", and fills only that much of the 8-byte
		// buffer.
		assertEquals(2, p.receiveByte(reply));
		assertEquals("T1", new String(reply, 0, 2, "ISO-8859-1"));
		// Length 06 00 is 3 data bytes plus 3, as 05 00 is for the two bytes of "QR".
		p.printPDF417("PDF", 0, 2, 3, 1);
		p.printQRCode("QR", 0, 12, 3, 2, 1);
		p.lineFeed(2);
		// 25 and 250 are sent as single bytes, 19 and fa.
		p.openDrawer(0, 25, 250);
		p.printNVBitmap(1);
		p.printNVBitmap(2, 3);
		p.setPageMode(true);
		// 180 is 0xb4, sent twice.
		p.setDPI(180);
		p.setPrintDirection(1);
		// With one argument, the area goes out at origin 0,0 with width 00 02 (512) and height 90
		// 01, which is 400 low byte first.
		p.setPrintingArea(400);
		p.setAbsoluteVertical(100);
		p.setAbsoluteHorizontal(20);
		p.printString("X");
		p.printPageModeData();
		p.setPageMode(false);
		// UTF-8 sends 1b 58 01, and é then goes out as its two UTF-8 bytes c3 a9.
		p.setCharSet("UTF-8");
		p.printNormal("\u00e9");
		assertReceived("1b 58 00  1b 45 01 \"Bold\" 0a 1b 21 00 1d 42 00  \"Plain\" 0a  1d 49 43"
				+ "  1b 61 01 1d 28 6b 03 00 30 41 02 1d 28 6b 03 00 30 43 03 1d 28 6b 06 00 30 50 30 \"PDF\""
				+ " 1d 28 6b 03 00 30 51 30 1b 61 00"
				+ "  1b 61 01 1d 28 6b 04 00 31 41 02 01 1d 28 6b 03 00 31 43 03 1d 28 6b 03 00 31 45 32"
				+ " 1d 28 6b 05 00 31 50 30 \"QR\" 1d 28 6b 03 00 31 51 30 1b 61 00"
				+ "  0a 0a  1b 70 00 19 fa  1c 70 01 00 1c 70 02 03"
				+ "  1b 4c 1d 50 b4 b4 1b 54 01 1b 57 00 00 00 00 00 02 90 01 1d 24 64 00 1b 24 14 00 \"X\" 0c 1b 53  1b 58 01 c3 a9");
	}

	@Test
	public void icCardReaderPowersTheCardAndExchangesBlocks() throws Exception {
		ESCPOSPrinter p = connect("42 00 05 22 05 3f e0 10 af = 24 00 02 90 00 b6\n" // firmware check
				+ "42 40 01 12 11 = 24 40 04 3b 65 00 90 ae\n" // power on, as enabledPower sends it
				+ "42 00 01 12 51 = 24 00 04 3b 65 00 90 ee\n" // power on, block 0
				+ "42 40 01 11 12 = 24 40 02 90 00 f6"); // power off, block 1
		// Every block is wrapped in 1b 5b 42 and a length. Enabling and disabling the reader send
		// 1b 5b 49 01 and 1b 5b 49 00.
		assertEquals(0, p.enabledICR(true));
		assertEquals(0, p.enabledPower());
		byte[] answer = new byte[16];
		// The LRC in 42 00 01 12 51 is 42 XOR 00 XOR 01 XOR 12 = 51; the next block, 0x11, goes
		// out with PCB 40.
		assertEquals(0, p.ICR_SendReceive((byte) 1, new byte[] { 0x12 }, (byte) 16, answer));
		assertEquals(4, p.getResponseSize());
		assertArrayEquals(hex("3b 65 00 90"), Arrays.copyOf(answer, 4));
		assertTrue(p.cardInserted());
		assertEquals(0, p.ICR_SendReceive((byte) 1, new byte[] { 0x11 }, (byte) 16, answer));
		assertEquals(2, p.getResponseSize());
		assertFalse(p.cardInserted());
		assertEquals(0, p.disabledPower());
		assertEquals(0, p.ICRMode(false));
		assertReceived("1b 58 00  1b 5b 49 01  1b 5b 42 09 42 00 05 22 05 3f e0 10 af  1b 5b 42 05 42 40 01 12 11"
				+ "  1b 5b 42 05 42 00 01 12 51  1b 5b 42 05 42 40 01 11 12  1b 5b 42 05 42 00 01 11 52  1b 5b 49 00");
	}

	@Test
	public void asbModeRefusesStatusRequests() throws Exception {
		// An ASB switch that is already in the requested state returns -1 and writes nothing.
		// While ASB is on, each status read returns -1 without sending a request, so memory ends
		// up with only the two switch commands.
		ESCPOSPrinter p = inMemory();
		assertEquals(0, p.asbOn());
		assertEquals(-1, p.asbOn());
		assertEquals(-1, p.printerCheck());
		assertEquals(-1, p.printerSts());
		assertEquals(-1, p.drawerSts());
		assertEquals(0, p.asbOff());
		assertEquals(-1, p.asbOff());
		assertArrayEquals(hex("1d 61 0f 1d 61 00"), memory.toByteArray());
	}

	/**
	 * A fresh printer answers only the two requests printerSts sends. The connection is closed
	 * before try-with-resources closes the printer.
	 */
	private static int printerSts(String offline, String paper) throws Exception {
		try (StandInPrinter printer = new StandInPrinter(0, "10 04 02 = " + offline + "\n10 04 04 = " + paper, null)) {
			WiFiPortConnection connection = new WiFiPortConnection("127.0.0.1", printer.getPort());
			connection.open();
			try {
				return new ESCPOSPrinter(connection).printerSts();
			} finally {
				connection.close();
			}
		}
	}

	@Test
	public void printerStsReturnsTheFirstFlagOnly() throws Exception {
		assertEquals(0x10, printerSts("04", "6c")); // cover open before paper end and near end
		assertEquals(0x20, printerSts("00", "6c")); // paper end before near end
	}

	@Test
	public void code128PacksTheDigitsAfterBraceC() throws Exception {
		ESCPOSPrinter p = inMemory();
		// ESCPOSPrinter sends alignment first, then width, height and text position, and ends each
		// barcode with 1b 61 00.
		String head = "1b 61 00 1d 77 02 1d 68 32 1d 48 00 1d 6b 49 ";
		for (String data : new String[] { "{C12345", "{B12{C3456", "{C12{B34", "{Bab{{C12" })
			p.printBarCode(data, 111, 50, 2, 0, 0);
		assertArrayEquals(hex(head + "05 7b 43 0c 22 05 1b 61 00 " // odd digit count: the last stands alone
				+ head + "08 \"{B12\" 7b 43 22 38 1b 61 00 " // only the {C part is packed
				+ head + "07 7b 43 0c \"{B34\" 1b 61 00 " // packing stops at the next {
				+ head + "09 \"{Bab{{C12\" 1b 61 00"), // {{ is a literal {, so the {C after it is text
				memory.toByteArray());
	}

	@Test
	public void pageModePositionsKeepTheLowByteAndCapTheHighByte() throws Exception {
		ESCPOSPrinter p = inMemory();
		// 70000 is 0x11170: the low byte 70 is kept and the high byte is capped at ff. 300 is
		// 0x012c and fits, giving 2c 01.
		p.setPrintingArea(70000, 300);
		p.setAbsoluteHorizontal(70000);
		p.setRelativeHorizontal(300);
		p.setAbsoluteVertical(70000);
		p.setRelativeVertical(70000);
		// Clearing page-mode data sends the single byte 18.
		p.clearPageModeData();
		assertArrayEquals(hex("1b 57 00 00 00 00 70 ff 2c 01  1b 24 70 ff  1b 5c 2c 01  1d 24 70 ff  1d 5c 70 ff  18"),
				memory.toByteArray());
	}

	/**
	 * The card reader's blocks: 1b 5b 42 len, then NAD 42, PCB, payload length, payload and an LRC
	 * (XOR of the bytes before it); the reader answers '$', PCB, length, payload, LRC. The block
	 * sequence (PCB 00/40) is static, shared by every printer.
	 */
	@Test
	public void icReaderBlocksFollowTheSharedSequence() throws Exception {
		ESCPOSPrinter p = connect("42 00 01 33 70 = 24 20 00 04\n" // a block out of sequence
				+ "42 c0 00 82 = 24 e0 00 c4\n" // resynch
				+ "42 00 02 20 01 61 = 24 00 02 90 00 00\n" // bad LRC
				+ "42 81 00 c3 = 24 00 80" + " 90".repeat(128) + " a4\n" // repeat request: the block again
				+ "42 40 01 12 11 = 24 40 02 3b 90 cd\n" // power on: no card
				+ "42 00 01 55 16 = 24 82 00 a6"); // the reader asks for a repeat
		byte[] answer = new byte[128];
		// The out-of-sequence answer makes the printer send a resynch block and return 4101. The
		// LRC of 42 00 01 33 is 70.
		assertEquals(4101, p.ICR_SendReceive((byte) 1, new byte[] { 0x33 }, (byte) 16, answer));
		// The bad-LRC answer is followed by the repeat request 42 81 00 c3. The 128-byte block
		// sent in reply fills answer up to its last index.
		assertEquals(0, p.ICR_SendReceive((byte) 2, new byte[] { 0x20, 0x01 }, (byte) 16, answer));
		assertEquals(128, p.getResponseSize());
		assertEquals((byte) 0x90, answer[127]);
		// A second printer on the same connection puts another 1b 58 00 in the stream. Its first
		// block still goes out with PCB 40, continuing p's sequence.
		ESCPOSPrinter other = new ESCPOSPrinter(connection);
		assertEquals(0, other.ICR_SendReceive((byte) 1, new byte[] { 0x12 }, (byte) 16, answer));
		assertArrayEquals(hex("3b 90"), Arrays.copyOf(answer, 2));
		assertFalse(other.cardInserted());
		// Each repeat request resends the 0x55 block, three times in all, and then the call gives
		// up with 4100.
		assertEquals(4100, other.ICR_SendReceive((byte) 1, new byte[] { 0x55 }, (byte) 16, answer));
		// On the no-card answer, enabledPower returns 1. The expected bytes show that it also
		// sends a 0x11 block at PCB 00.
		assertEquals(1, other.enabledPower());
		String repeated = "  1b 5b 42 05 42 00 01 55 16";
		assertReceived("1b 58 00  1b 5b 42 05 42 00 01 33 70  1b 5b 42 04 42 c0 00 82  1b 5b 42 06 42 00 02 20 01 61"
				+ "  1b 5b 42 04 42 81 00 c3  1b 58 00  1b 5b 42 05 42 40 01 12 11" + repeated + repeated + repeated
				+ "  1b 5b 42 05 42 40 01 12 11  1b 5b 42 05 42 00 01 11 52");
	}
}
