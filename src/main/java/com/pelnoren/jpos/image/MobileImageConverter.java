package com.pelnoren.jpos.image;

/**
 * Packs gray levels, int[width][height], into printer dots: a dot prints when its level is below
 * the threshold, and the high bit of each byte is its first dot.
 */
public class MobileImageConverter {

	private byte xL, xH, yL, yH;

	private int aX, aY;

	public int getByteWidth(int dots) {
		// Rounds up to whole bytes, so 10 dots take 2 bytes.
		return (dots + 7) / 8;
	}

	/**
	 * Raster rows top to bottom, 8 dots a byte from the left, each row padded to whole bytes; the
	 * bytes per row and the rows are kept for getxL..getyH.
	 */
	public byte[] convertBitImage(int[][] image, int threshold) {
		int width = image.length;
		int height = image[0].length;
		int byteWidth = getByteWidth(width);
		byte[] data = new byte[byteWidth * height];

		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				if (image[x][y] < threshold)
					data[y * byteWidth + x / 8] |= 0x80 >> (x % 8);

		// Split low byte first: 300 bytes per row give xL 44, xH 1. Values above 65535 lose their
		// high bits.
		xL = (byte) byteWidth;
		xH = (byte) (byteWidth >> 8);
		yL = (byte) height;
		yH = (byte) (height >> 8);
		return data;
	}

	/**
	 * The data of GS *: aX * 8 columns from the left, each column aY bytes from the top, 8 dots a
	 * byte with the top dot in the high bit; the image is padded to whole bytes both ways.
	 */
	public byte[] convertGSAsteriskImage(int[][] image, int threshold) {
		int width = image.length;
		int height = image[0].length;
		aX = getByteWidth(width);
		aY = getByteWidth(height);
		// Columns are padded to a multiple of 8. A width of 10 gives aX 2 and 16 columns, and the
		// last 6 stay blank.
		byte[] data = new byte[aX * 8 * aY];

		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				if (image[x][y] < threshold)
					data[x * aY + y / 8] |= 0x80 >> (y % 8);

		return data;
	}

	/**
	 * xL..yH are set only by convertBitImage and are 0 before it.
	 */
	public byte getxL() {
		return xL;
	}

	public byte getxH() {
		return xH;
	}

	public byte getyL() {
		return yL;
	}

	public byte getyH() {
		return yH;
	}

	/**
	 * aX and aY are set only by convertGSAsteriskImage.
	 */
	public int getaX() {
		return aX;
	}

	public int getaY() {
		return aY;
	}
}
