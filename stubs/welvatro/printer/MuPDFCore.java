/*
 * Stand-in for the PDF library the SDK bundled, which can't be had here. It keeps only the members
 * DocumentLP calls and hands the work on to PDFBox.
 */
package welvatro.printer;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

public class MuPDFCore
{
	private final PDDocument m_Document;
	private final PDFRenderer m_Renderer;

	/** Opens the PDF file at path. */
	public MuPDFCore(String path) throws Exception
	{
		m_Document = Loader.loadPDF(Files.readAllBytes(Paths.get(path)));
		m_Renderer = new PDFRenderer(m_Document);
	}

	public int countPages()
	{
		return m_Document.getNumberOfPages();
	}

	/** The page's size in points, as shown (turned pages give width and height swapped). */
	public PointF getPageSize(int page)
	{
		PDPage pdPage = m_Document.getPage(page);
		float w = pdPage.getCropBox().getWidth();
		float h = pdPage.getCropBox().getHeight();
		return pdPage.getRotation() % 180 == 0 ? new PointF(w, h) : new PointF(h, w);
	}

	/**
	 * Renders the page scaled to pageW x pageH, on white, and copies the part at patchX, patchY of
	 * size patchW x patchH into bm's top left corner.
	 */
	public void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, Cookie cookie) throws Exception
	{
		// The cookie argument is ignored in this stub, so it cannot stop a rendering, unlike
		// MuPDF, whose Cookie can abort one.
		PointF size = getPageSize(page);
		BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setBackground(Color.WHITE);	// the renderer clears only the page's whole points to this
		g.clearRect(0, 0, patchW, patchH);
		g.translate(-patchX, -patchY);
		m_Renderer.renderPageToGraphics(page, g, pageW / size.x, pageH / size.y);
		g.dispose();

		bm.setPixels(image.getRGB(0, 0, patchW, patchH, null, 0, patchW), 0, patchW, 0, 0, patchW, patchH);
	}

	/** Releases the document. */
	public void onDestroy() throws Exception
	{
		m_Document.close();
	}

	/** Handle of a rendering in progress; nothing here uses it. */
	public class Cookie
	{
	}
}
