/*
 * Checks the exact byte streams DocumentLP builds. The full job mixes globals, text, styled text,
 * a bitmap and a rendered PDF; other tests cover argument checks, text style codes, image row
 * encoding and the bare global header. bitmap, black, image and text build small inputs and read
 * m_Document, the body written so far. getDocumentData, by contrast, returns the opening header,
 * the global settings, the body and closing bytes. The full job is also sent through a
 * ConnectionBase to a StandInPrinter to show it arrives byte for byte.
 */
package welvatro.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static standin.StandInPrinter.parseBytes;

import android.graphics.Bitmap;

import java.io.File;
import java.net.Socket;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInPrinter;
import welvatro.connection.ConnectionBase;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentLPTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A w x h bitmap, white but for the given pixels: pairs of (index, color). */
	private static Bitmap bitmap(int w, int h, int... pixels)
	{
		int[] colors = new int[w * h];
		Arrays.fill(colors, 0xFFFFFFFF);
		for (int i = 0; i < pixels.length; i += 2)
			colors[pixels[i]] = pixels[i + 1];
		return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
	}

	private static Bitmap black(int w, int h)
	{
		int[] colors = new int[w * h];
		Arrays.fill(colors, 0xFF000000);
		return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
	}

	private static byte[] image(Bitmap bm, int head)
	{
		DocumentLP doc = new DocumentLP("1");
		doc.writeImage(bm, head);
		return doc.m_Document.toByteArray();
	}

	private static byte[] text(ParametersLP style)
	{
		DocumentLP doc = new DocumentLP("1");
		doc.writeTextPartial("t", style);
		return doc.m_Document.toByteArray();
	}

	@Test
	public void printsJob() throws Exception
	{
		// a 16 x 8 pt page, black in its top left quarter
		File pdf = tmp.newFile("page.pdf");
		try (PDDocument pd = new PDDocument())
		{
			PDPage page = new PDPage(new PDRectangle(16, 8));
			pd.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(pd, page))
			{
				// PDFBox puts the origin at the bottom left, so y from 4 to 8 is the top half of
				// the 8 pt page.
				cs.addRect(0, 4, 8, 4);
				cs.fill();
			}
			pd.addPage(new PDPage(new PDRectangle(8, 4.5f)));	// blank, edges included
			pd.save(pdf);
		}

		DocumentLP doc = new DocumentLP("3");
		doc.setPageLength(50);
		doc.setLineSpacing(4);
		doc.setCharacterRemap(DocumentLP.CharacterSet.France);
		doc.setIsLandscapeMode(true);
		doc.writeText("Hi");
		ParametersLP style = new ParametersLP();
		style.setFont("5");
		style.setIsInverse(true);
		style.setHorizontalMultiplier(2);
		doc.writeTextPartial("Big", style);
		doc.writeImage(black(16, 2), 16);
		doc.writePDF(pdf.getPath(), 16);
		doc.advanceToNextPage();
		doc.advanceToQueueMark(300);
		byte[] job = doc.getDocumentData();

		// Page length 50 is written as 32 (0x32) and line spacing 4 as 04, and the queue mark 300
		// appears low byte first as 2c 01. Each PDF page is scaled so its width fills the 16-dot
		// head. The 16 x 8 page gives four rows of ff 00, then a skip of 4. The 8 x 4.5 page
		// becomes 16 x 9, all of it one skip of 9.
		assertArrayEquals(parseBytes("1b \"EZ{}{LP}\" 1b \"w3\" 1b \"C\" 32 1b \"A\" 04 1b \"R\" 01 1b \"L\""
				+ " 1b \"A\" 04 1b \"w3Hi\" 0d 0a 1b \"w5\" 1b \"I1\" 1b \"!\" 20 \"Big\" 1b \"I0\" 1b \"!\" 00"
				+ " 1b \"BG\" ff 02 \"G\" ff 02 1b \"E\""
				+ " 1b \"BU\" ff 00 \"U\" ff 00 \"U\" ff 00 \"U\" ff 00 \"A\" 04 1b \"E\" 1b \"B\" \"A\" 09 1b \"E\""
				+ " 0c 1b \"Q\" 2c 01 1b b3 1b \"@\""), job);

		try (StandInPrinter printer = new StandInPrinter(0, "", null); Socket socket = new Socket("127.0.0.1", printer.getPort()))
		{
			new ConnectionBase(socket.getInputStream(), socket.getOutputStream()).write(job, 0, job.length);
			assertArrayEquals(job, printer.awaitReceived(job.length));
		}
	}

	@Test
	public void checksArguments()
	{
		DocumentLP doc = new DocumentLP("1");
		assertThrows(IllegalArgumentException.class, () -> new DocumentLP("12"));
		assertThrows(IllegalArgumentException.class, () -> doc.setPageLength(256));
		assertThrows(IllegalArgumentException.class, () -> doc.setLineSpacing(256));
		assertThrows(IllegalArgumentException.class, () -> doc.setCharacterRemap(null));
		assertThrows(IllegalArgumentException.class, () -> doc.writeText(null));
		assertThrows(IllegalArgumentException.class, () -> doc.writeText("a", null));
		assertThrows(IllegalArgumentException.class, () -> doc.writeTextPartial(null));
		assertThrows(IllegalArgumentException.class, () -> doc.writeTextPartial("a", null));
		assertThrows(IllegalArgumentException.class, () -> doc.writeImage(null, 8));
		assertThrows(IllegalArgumentException.class, () -> doc.writeImage(black(1, 1), 0));
		assertThrows(IllegalArgumentException.class, () -> doc.advanceToQueueMark(0x10000));
		// None of the rejected calls left bytes in the body.
		assertArrayEquals(new byte[0], doc.m_Document.toByteArray());
		// 255 and 0xFFFF are accepted. The page length goes to the globals, so only the queue mark
		// shows in the body.
		doc.setPageLength(255);
		doc.advanceToQueueMark(0xFFFF);
		assertArrayEquals(parseBytes("1b \"Q\" ff ff"), doc.m_Document.toByteArray());
	}

	@Test
	public void stylesAndEndCodes()
	{
		ParametersLP style = new ParametersLP();
		assertArrayEquals(parseBytes("1b \"w1t\""), text(style));
		style.setFont(new String(""));	// any empty font is the default
		assertArrayEquals(parseBytes("1b \"w1t\""), text(style));
		style.setFont("2");
		style.setVerticalMultiplier(2);
		// Vertical 2 writes "!" 10, and the "!" 00 after the text resets it.
		assertArrayEquals(parseBytes("1b \"w2\" 1b \"!\" 10 \"t\" 1b \"!\" 00"), text(style));
		style.setHorizontalMultiplier(2);
		// Adding horizontal 2 sets 20 as well, giving 30.
		assertArrayEquals(parseBytes("1b \"w2\" 1b \"!\" 30 \"t\" 1b \"!\" 00"), text(style));
		style.setHorizontalMultiplier(3);
		style.setVerticalMultiplier(3);
		// With both multipliers at 3, no "!" code is written at all.
		assertArrayEquals(parseBytes("1b \"w2t\""), text(style));
	}

	@Test
	public void imageRows()
	{
		// leading, middle and trailing blank rows are skips; a skip is flushed at 255
		Bitmap tall = bitmap(8, 300, 8, 0xFF000000, 299 * 8 - 8, 0xFF000000);
		// Pixels 8 and 2384 are column 0 of rows 1 and 298. Row 0 is a skip of 1 and row 1 is U
		// 80. Rows 2 to 297 are a skip of 296, written as ff then 29 (255 + 41). Row 298 follows,
		// then a last skip of 1.
		assertArrayEquals(parseBytes("1b \"B\" \"A\" 01 \"U\" 80 \"A\" ff \"A\" 29 \"U\" 80 \"A\" 01 1b \"E\""), image(tall, 8));
		// R+G+B under 384 is a dot, alpha aside; columns past the bitmap are white
		Bitmap grey = bitmap(3, 1, 0, 0xFF7F7F7F, 1, 0xFF808080, 2, 0x00000000);
		// The sums are 381, 384 and 0, so pixels 0 and 2 are dots and pixel 1 is not, giving 1010
		// 0000, which is a0.
		assertArrayEquals(parseBytes("1b \"B\" \"U\" a0 1b \"E\""), image(grey, 8));
		// columns past the head width are cropped; the row has the head's width
		assertArrayEquals(parseBytes("1b \"B\" \"G\" ff 02 1b \"E\""), image(black(24, 1), 16));
		// runs are cut when the data change, and at 255; the last run keeps its count
		assertArrayEquals(parseBytes("1b \"B\" \"G\" ff 01 00 95 1b \"E\""), image(black(8, 1), 1200));
		// 40 dots make 5 bytes: two ff, then three zeros.
		assertArrayEquals(parseBytes("1b \"B\" \"G\" ff 02 00 03 1b \"E\""), image(black(16, 1), 40));
		// 256 ff bytes become a run of 255 and a run of 1.
		assertArrayEquals(parseBytes("1b \"B\" \"G\" ff ff ff 01 1b \"E\""), image(black(2048, 1), 2048));
		// uncompressed when the runs take more bytes than the row
		Bitmap stripes = bitmap(24, 1, 0, 0xFF000000, 16, 0xFF000000);
		// Dots at columns 0 and 16 make 80 00 80. As runs these would take 6 bytes against 3, so
		// the row goes out as U.
		assertArrayEquals(parseBytes("1b \"B\" \"U\" 80 00 80 1b \"E\""), image(stripes, 24));
	}

	@Test
	public void globals()
	{
		DocumentLP doc = new DocumentLP("1");
		// A document with no settings and no body gives only the opening header and the closing 1b
		// @.
		assertArrayEquals(parseBytes("1b \"EZ{}{LP}\" 1b \"@\""), doc.getDocumentData());
		doc.setLineSpacing(0);
		doc.setCharacterRemap(DocumentLP.CharacterSet.Spain);
		// Line spacing 0 is still written as A 00, and the remap code comes before it even though
		// it was set later.
		assertArrayEquals(parseBytes("1b \"EZ{}{LP}\" 1b \"R\" 07 1b \"A\" 00 1b \"@\""), doc.getDocumentData());
	}
}
