/*
 * Checks that the same 16 by 2 image reaches a StandInPrinter as ESC/POS, CPCL and ZPL image
 * commands with the same bit data. The image is loaded from a PNG path or passed as a Bitmap.
 * setUp gives each test a new printer, open connection and PNG, and tearDown closes the connection
 * before the printer.
 */
package com.pelnoren.jpos.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelnoren.port.android.WiFiPortConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInPrinter;

/**
 * Each printer prints a 16 by 2 PNG, black on the left of row 0 and the right of row 1, then the
 * same Bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterBitmapTest {

	private StandInPrinter printer;
	private WiFiPortConnection connection;
	private Bitmap bitmap;
	private String path;

	@Before
	public void setUp() throws Exception {
		printer = new StandInPrinter(0, "", null);
		connection = new WiFiPortConnection("127.0.0.1", printer.getPort());
		connection.open();
		bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 2; y++)
				bitmap.setPixel(x, y, (x < 8) == (y == 0) ? Color.BLACK : Color.WHITE);
		File file = File.createTempFile("img", ".png");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		path = file.getPath();
	}

	@After
	public void tearDown() throws Exception {
		connection.close();
		printer.close();
	}

	private String received(int count) throws InterruptedException {
		return new String(printer.awaitReceived(count), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void escposPrintsGSv0() throws Exception {
		ESCPOSPrinter escpos = new ESCPOSPrinter(connection);
		assertEquals(0, escpos.printBitmap(path, 1));
		assertEquals(0, escpos.printBitmap(bitmap, 2));
		// 39 bytes are the leading 1b 58 00 plus 18 per image: 3 alignment bytes, an 8-byte
		// header, 4 data bytes and 1b 61 00. The second argument, 1 or 2, becomes the alignment
		// byte.
		assertArrayEquals(StandInPrinter.parseBytes("1b 58 00"
				+ " 1b 61 01 1d 76 30 00 02 00 02 00 ff 00 00 ff 1b 61 00"
				+ " 1b 61 02 1d 76 30 00 02 00 02 00 ff 00 00 ff 1b 61 00"), printer.awaitReceived(39));
	}

	@Test
	public void cpclPrintsCGAndEG() throws Exception {
		CPCLPrinter cpcl = new CPCLPrinter(connection);
		cpcl.setForm(0, 200, 200, 50, 1);
		assertEquals(0, cpcl.printBitmap(path, 5, 6));
		cpcl.printBitmap(bitmap, 7, 8);
		cpcl.printForm();
		// The path goes out as CG with raw bytes and the Bitmap as EG with the same bytes as hex
		// digits. Each uses 2 bytes a row and 2 rows.
		String expected = "! 0 200 200 50 1\r\nCG 2 2 5 6 \u00ff\0\0\u00ff\r\nEG 2 2 7 8 FF0000FF\r\nFORM\r\nPRINT\r\n";
		assertEquals(expected, received(expected.length()));
	}

	@Test
	public void zplPrintsGFB() throws Exception {
		ZPLPrinter zpl = new ZPLPrinter(connection);
		zpl.printImage(path, 5, 6);
		zpl.printImage(bitmap, 7, 8);
		Bitmap narrow = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
		narrow.eraseColor(Color.BLACK);
		zpl.printImage(narrow, 0, 0);
		// The 10-wide black image still takes 2 bytes a row, with the six padding bits after
		// column 9 left clear, so each row is ff c0.
		String expected = "^FO5,6^GFB,4,4,2,\u00ff\0\0\u00ff^FO7,8^GFB,4,4,2,\u00ff\0\0\u00ff"
				+ "^FO0,0^GFB,4,4,2,\u00ff\u00c0\u00ff\u00c0";
		assertEquals(expected, received(expected.length()));
	}
}
