/*
 * Checks how MobileImageConverter packs int[x][y] pixel arrays into printer bit data and how
 * ImageLoader feeds it. Rows are packed eight dots a byte, high bit first, and padded to whole
 * bytes. Dots darker than the threshold print. The column-major layout puts the top dot in the
 * high bit. A file that is not an image loads as null. Size getters are read right after the
 * conversion they describe.
 */
package com.pelnoren.jpos.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

	private final MobileImageConverter converter = new MobileImageConverter();

	@Test
	public void rowsArePaddedToWholeBytes() {
		// Width 10 pads each row to 2 bytes. Row 0 has all ten dots dark (0 is below 128), giving
		// ff c0; row 1 loses its last dot to 255, giving ff 80.
		int[][] image = new int[10][2];
		image[9][1] = 255;
		assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xc0, (byte) 0xff, (byte) 0x80},
				converter.convertBitImage(image, 128));
		assertArrayEquals(new byte[] {2, 0, 2, 0},
				new byte[] {converter.getxL(), converter.getxH(), converter.getyL(), converter.getyH()});
	}

	@Test
	public void darkDotsPrintLightAndTransparentOnesDoNot() {
		// Three black dots fill the top three bits, 0xe0; white and fully transparent pixels both
		// stay unprinted.
		assertEquals((byte) 0xe0, dots(Color.BLACK));
		assertEquals(0, dots(Color.WHITE));
		assertEquals(0, dots(Color.TRANSPARENT));
	}

	private byte dots(int color) {
		Bitmap bitmap = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ImageLoader loader = new ImageLoader();
		return converter.convertBitImage(loader.getByteArray(bitmap), loader.getThresHoldValue())[0];
	}

	@Test
	public void gsAsteriskGoesColumnByColumnTopDotHigh() {
		// Width 2 and height 10 give aX 1, with the columns padded to 8, and aY 2 bytes a column:
		// 16 bytes in all. Column 0's dots 0 and 9 set 0x80 in byte 0 and 0x40 in byte 1, and
		// column 1's dot 8 sets 0x80 in byte 3.
		int[][] image = new int[2][10];
		for (int[] column : image)
			java.util.Arrays.fill(column, 255);
		image[0][0] = image[0][9] = image[1][8] = 0;
		byte[] data = converter.convertGSAsteriskImage(image, 128);
		assertEquals(1, converter.getaX());
		assertEquals(2, converter.getaY());
		byte[] expected = new byte[16];
		expected[0] = (byte) 0x80;
		expected[1] = 0x40;
		expected[3] = (byte) 0x80;
		assertArrayEquals(expected, data);
	}

	@Test
	public void unreadableFileGivesNull() throws Exception {
		File file = File.createTempFile("img", ".png");
		file.deleteOnExit();
		Files.write(file.toPath(), "not an image".getBytes());
		assertNull(new ImageLoader().imageLoad(file.getPath()));
	}
}
