/*
 * Sends an image file and a pixel array through POSPrinterService, then defines the same file as a
 * downloaded image, and compares the exact bytes a StandInPrinter receives over a local socket.
 * The service writes through the PortMediator singleton, so the test attaches the socket's streams
 * and detaches them in finally, even when an assertion fails.
 */
package com.pelnoren.jpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelnoren.port.PortMediator;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class POSPrinterServiceBitmapTest {

	@Test
	public void printsBitmapsAndDefinesGSAsteriskImage() throws Exception {
		// 10 by 2: row 0 black on the left half, row 1 on the right half.
		Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 2; y++)
				bitmap.setPixel(x, y, (x < 5) == (y == 0) ? Color.BLACK : Color.WHITE);
		File file = File.createTempFile("img", ".png");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		try (StandInPrinter printer = new StandInPrinter(0, "", null);
				Socket socket = new Socket("127.0.0.1", printer.getPort())) {
			PortMediator.getInstance().setStreams(socket.getInputStream(), socket.getOutputStream());
			POSPrinterService service = new POSPrinterService();
			// The two print calls differ only in their last argument: -2 sends 1b 61 01 before the
			// image and -1 sends 1b 61 00.
			assertEquals(0, service.printBitmap(2, file.getPath(), 0, -2));
			assertEquals(0, service.printBitmap(2, new int[][] {{0, 255}}, 0, -1));
			assertEquals(0, service.setBitmap(1, 2, file.getPath(), 0, 0));
			// Each 10-dot row pads to 2 bytes: row 0's black columns 0 to 4 give f8 00 and row 1's
			// columns 5 to 9 give 07 c0. The array {{0, 255}} is one column of two dots, and only
			// the dark 0 prints, giving 80 then 00. The last block runs column by column: columns
			// 0 to 4 set the top bit (80), columns 5 to 9 the next (40), and six zero bytes pad to
			// 16.
			assertArrayEquals(StandInPrinter.parseBytes("1b 61 01 1d 76 30 00 02 00 02 00 f8 00 07 c0"
					+ " 1b 61 00 1d 76 30 00 01 00 02 00 80 00"
					+ " 1d 2a 02 01 80 80 80 80 80 40 40 40 40 40 00 00 00 00 00 00"), printer.awaitReceived(48));
		} finally {
			PortMediator.getInstance().setStreams(null, null);
		}
	}
}
