package com.pelnoren.jpos.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * Reads an image into gray levels, int[width][height] with 0 black and 255 white, and gives the
 * threshold that splits its dots into dark (printed) and light ones.
 */
public class ImageLoader {

	/**
	 * Set by getByteArray. It is 0 until an image has been loaded, and each load overwrites it.
	 */
	private int threshold;

	/** Returns null when the file can't be decoded. */
	public int[][] imageLoad(String path) {
		return getByteArray(BitmapFactory.decodeFile(path));
	}

	/** Returns null for a null bitmap. A pixel is laid on white, so a transparent one is white. */
	public int[][] getByteArray(Bitmap bitmap) {
		if (bitmap == null)
			return null;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		// Indexed [x][y], column first, while pixels is stored row by row.
		int[][] gray = new int[width][height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int p = pixels[y * width + x];
				// Weights 0.299, 0.587 and 0.114, scaled by 1000. For example, pure red (255, 0,
				// 0) gives 76.
				int level = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
				// Blends the level onto white by alpha: alpha 0 gives 255, and black at alpha 128
				// gives 127.
				gray[x][y] = 255 - (255 - level) * Color.alpha(p) / 255;
			}
		}

		threshold = getThresHoldValue(gray);
		return gray;
	}

	/** The threshold of the image last loaded. */
	public int getThresHoldValue() {
		return threshold;
	}

	/**
	 * A dot prints when its gray level is below the threshold: the mean gray level clamped into
	 * 64..192, so an all-black image prints every dot and an all-white one none.
	 */
	public int getThresHoldValue(int[][] image) {
		long sum = 0;
		for (int[] column : image)
			for (int level : column)
				sum += level;

		// An image with no columns throws ArrayIndexOutOfBoundsException, and one with no rows
		// throws ArithmeticException. A mean of 30 is raised to 64.
		int mean = (int) (sum / ((long) image.length * image[0].length));
		return Math.max(64, Math.min(192, mean));
	}
}
