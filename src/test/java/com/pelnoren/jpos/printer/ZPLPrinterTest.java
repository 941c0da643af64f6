package com.pelnoren.jpos.printer;

import static org.junit.Assert.assertEquals;

import com.pelnoren.port.android.WiFiPortConnection;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class ZPLPrinterTest {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/** A printer whose unopened connection's queue writes to out. */
	private ZPLPrinter capture() {
		WiFiPortConnection connection = new WiFiPortConnection("127.0.0.1", 0);
		connection.getQueue().setOutputStream(out);
		return new ZPLPrinter(connection);
	}

	@Test
	public void printsLabelAndReadsReply() throws Exception {
		try (StandInPrinter printer = new StandInPrinter(0, "\"~HS\" = 02 \"030,0,0\" 03", null)) {
			WiFiPortConnection connection = new WiFiPortConnection("127.0.0.1", printer.getPort());
			connection.open();
			ZPLPrinter zpl = new ZPLPrinter(connection);
			zpl.startPage();
			zpl.setupPrinter('N', 'T', 400, 600);
			zpl.printText('0', 'N', 30, 30, 10, 20, "Hello");
			zpl.printQRCode(10, 80, 2, 5, 'M', "QA,123");
			zpl.endPage(1);
			zpl.directCommand("~HS");
			byte[] reply = new byte[16];
			int n = zpl.readData(reply);
			connection.close();
			assertEquals("^XA^PON^MNT^PW400^LL600^FO10,20^A0N,30,30^FDHello^FS^FO10,80^BQN,2,5,M^FDQA,123^FS^PQ1,0,0,N^XZ~HS",
					new String(printer.received(), "ISO-8859-1"));
			assertEquals("\u0002030,0,0\u0003", new String(reply, 0, n, "ISO-8859-1"));
		}
	}

	@Test
	public void wrapsSetupInFormatOnlyOutsidePage() throws Exception {
		ZPLPrinter zpl = capture();
		zpl.setSpeed("3");
		zpl.setDarkness("20");
		zpl.setupPrinter('I', 'Y', 200, 100);
		zpl.startPage();
		zpl.setSpeed("4");
		zpl.setDarkness("10");
		zpl.endPage(2);
		zpl.setSpeed("5");
		assertEquals("^XA^PR3^XZ^XA~SD20^XZ^XA^POI^MNY^PW200^LL100^XZ^XA^PR4~SD10^PQ2,0,0,N^XZ^XA^PR5^XZ", out.toString());
	}

	@Test
	public void buildsFieldsBarcodesAndShapes() throws Exception {
		ZPLPrinter zpl = capture();
		zpl.printTextFormat('A', 'R', 20, 10, 1, 2, "N001", "NNNN", "1");
		zpl.printTextFormat('A', 'N', 20, 10, 1, 2, "N", "NNNN", null);
		zpl.setBarcodeField(new ArrayList<String>(Arrays.asList("2", "3.0", "10")));
		zpl.setBarcodeField(new ArrayList<String>());
		zpl.printBarcode("^BC", new ArrayList<String>(Arrays.asList("N", "50")), 5, 6, "12345");
		zpl.printBarcode("^BC", new ArrayList<String>(), 5, 6, "x");
		zpl.printBarcode("^B3", null, 7, 8, "AB");
		zpl.printPDF417(10, 20, 'N', 5, 3, 0, 'N', "x");
		zpl.printDataMatrix(1, 1, 'N', 200, 0, 0, "dm");
		zpl.printDiagonalLine(0, 0, 50, 60, 2, 'B', 'L');
		zpl.printCircle(1, 2, 30, 3, 'B');
		zpl.printEllipse(3, 4, 40, 20, 2, 'W');
		zpl.printRectangle(5, 6, 70, 80, 4, 'B', 1);
		assertEquals("^FO1,2^AAR,20,10^FDN001^SFNNNN,1^FS^FO1,2^AAN,20,10^FDN^FS^BY2,3.0,10^FO5,6^BCN,50^FD12345^FS"
				+ "^FO7,8^B3^FDAB^FS^FO10,20^B7N,,5,3,0,N^FDx^FS^FO1,1^BXN,,200,0,0^FDdm^FS"
				+ "^FO0,0^GD50,60,2,B,L^FO1,2^GC30,3,B^FO3,4^GE40,20,2,W^FO5,6^GB70,80,4,B,1", out.toString());
	}
}
