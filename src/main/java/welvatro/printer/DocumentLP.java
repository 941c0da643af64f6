package welvatro.printer;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class DocumentLP extends Document
{
	private int m_LineSpacing = 0;
	private int m_FormLength = 0;
	private CharacterSet m_CharacterRemap = CharacterSet.USA;

	/**
	 * Creates a new LP job with the specified default font.
	 * 
	 * @param fontName
	 *			Default font name for the job.
	 * @throws IllegalArgumentException
	 */
	public DocumentLP(String fontName) throws IllegalArgumentException
	{
		// Font names in this job type are one character long, as required by the single-character
		// ESC w font command.
		m_FontNameLength = 1;
		setDefaultFont(fontName);
	}


	/**
	 * Gets the current page length in text lines.
	 * @return
	 * The number of lines on the page.
	 */
	public int getPageLength() { return m_FormLength; }
	
	/**
	 * Sets the page length for the job.
	 * 
	 * @param textLines
	 *			From 0-255 text lines. 0 = no page length is sent.
	 * @throws IllegalArgumentException
	 */
	public void setPageLength(int textLines) throws IllegalArgumentException
	{
		if (textLines < 0 || textLines > 255)
			throw new IllegalArgumentException("Parameter 'textLines' must be from 0 to 255, a value of " + textLines + " was given.");

		m_FormLength = textLines;
	}

	/**
	 * Gets the line spacing value.
	 * @return
	 * The vertical distance between lines in dot lines.
	 */
	public int getLineSpacing() { return m_LineSpacing; }
	
	/**
	 * Sets the line spacing for the job.
	 * 
	 * @param dotLines
	 *			From 0-255 dot lines.
	 * @throws IllegalArgumentException
	 */
	public void setLineSpacing(int dotLines) throws IllegalArgumentException
	{
		if (dotLines < 0 || dotLines > 255)
			throw new IllegalArgumentException("Parameter 'dotLines' must be from 0 to 255, a value of " + dotLines + " was given.");

		m_LineSpacing = dotLines;

		// The value is also written straight into the document here, while getDocumentData repeats
		// it from m_LineSpacing at the start of the job. Later calls only affect content added
		// after them.
		addToDoc(m_Document, new StringBuilder().append(ESC).append("A").toString());
		addToDoc(m_Document, (byte)dotLines);
	}
	
	/**
	 * Gets the character remap value.
	 * @return
	 * The current character set being used.
	 */
	public CharacterSet getCharacterRemap() { return m_CharacterRemap; }
	
	/**
	 * Sets the character set to by used for text and special character printing.
	 * 
	 * @param characterSet
	 *			Character set to use.
	 * @throws IllegalArgumentException
	 */
	public void setCharacterRemap(CharacterSet characterSet) throws IllegalArgumentException
	{
		if (characterSet == null)
			throw new IllegalArgumentException("Parameter 'characterSet' cannot be null.");

		m_CharacterRemap = characterSet;
	}



	/**
	 * Writes the specified text on the current line.
	 * @param textString String of text to print.
	 * @throws IllegalArgumentException
	 */
	public void writeText(String textString) throws IllegalArgumentException
	{
		writeText(textString, new ParametersLP());
	}
	
	/**
	 * Writes the specified text on the current line.
	 * @param textString String of text to print.
	 * @param parameters Style parameters to use for this section of text, these values override any that may be in effect on the page.
	 * @throws IllegalArgumentException
	 */
	public void writeText(String textString, ParametersLP parameters) throws IllegalArgumentException
	{
		if (textString == null)
			throw new IllegalArgumentException("Parameter 'textString' was null.");
		else if (parameters == null)
			throw new IllegalArgumentException("Parameter 'parameters' was null.");
		
		byte[] cmdstring = parameterString(parameters, PrintingType.General);
		byte[] endstring = parameterEndString(parameters, PrintingType.General);
		
		addToDoc(m_Document, cmdstring);
		addToDoc(m_Document, textString);
		addToDoc(m_Document, endstring);

		// EOL is sent after the end codes, so styling is closed before the line ends.
		// writeTextPartial leaves out only this step.
		addToDoc(m_Document, EOL);
	}
	
	/**
	 * Writes the specified text on the current line.  This method does not send a EOL (end-of-line) command to the printer.
	 * @param textString Text to write.
	 * @throws IllegalArgumentException
	 */
	public void writeTextPartial(String textString) throws IllegalArgumentException
	{
		writeTextPartial(textString, new ParametersLP());
	}
	
	/**
	 * Writes the specified text on the current line.  This method does not send a EOL (end-of-line) command to the printer.
	 * @param textString Text to write.
	 * @param parameters Style parameters to use for this section of text, these values override any that may be in effect on the page.
	 * @throws IllegalArgumentException
	 */
	public void writeTextPartial(String textString, ParametersLP parameters) throws IllegalArgumentException
	{
		if (textString == null)
			throw new IllegalArgumentException("Parameter 'textString' was null.");
		else if (parameters == null)
			throw new IllegalArgumentException("Parameter 'parameters' was null.");
		
		byte[] cmdstring = parameterString(parameters, PrintingType.General);
		byte[] endstring = parameterEndString(parameters, PrintingType.General);

		addToDoc(m_Document, cmdstring);
		addToDoc(m_Document, textString);
		addToDoc(m_Document, endstring);
	}
	
	/**
	 * Writes the specified image to the page at the current print position.
	 * @param imageObject Image to use.  Intensity less than 50% is converted to black dots.
	 * @param printHeadWidth Maximum width of the printed image, in dots.
	 * @throws IllegalArgumentException
	 */
	public void writeImage(Bitmap imageObject, int printHeadWidth) throws IllegalArgumentException
	{
		if (imageObject == null)
			throw new IllegalArgumentException("Parameter 'imageObject' was null.");
		else if (printHeadWidth < 1)
			throw new IllegalArgumentException("Parameter 'printHeadWidth' must be greater than 0.");
		
		int height = imageObject.getHeight();
		int width = imageObject.getWidth();
 		int blankLineCount = 0;

		// One packed row buffer: eight dots per byte, rounded up, so a 203-dot head gives
		// (203+7)>>3 = 26 bytes. Bytes past the image width keep their zero value, so they print
		// as white.
		byte[] pixelLineData = new byte[(printHeadWidth + 7) >> 3];
		int[] pixelData = new int[height*width];
		imageObject.getPixels(pixelData, 0, width, 0, 0, width, height);

		addToDoc(m_Document, new StringBuilder().append(ESC).append("B").toString());
		
		for (int y = 0; y < height; y++)
		{
			boolean blankLine = true;
			
			for (int x = 0; x < width; x+=8)
			{
				// Columns at or past printHeadWidth are dropped, so wider images are cropped, not
				// scaled.
				if (x >= printHeadWidth)
					break;
				
				byte dotByte = 0x00;
				int offset = y*width + x;
				int pixel;

				// Columns past the bitmap width read as white, 0xFFFFFF, so a width that is not a
				// multiple of eight pads the last byte with no dots.
				pixel = (x+0<width) ? pixelData[offset+0] : 0xFFFFFF;
 				// A pixel becomes a black dot when R+G+B is under 384, half of the 765 maximum.
 				// Alpha is ignored. The leftmost pixel of each group of eight goes in the high bit
 				// 0x80.
 				dotByte |= (byte)(((pixel>>0&0xFF) + (pixel>>8&0xFF) + (pixel>>16&0xFF)) < 384 ? 0x80 : 0x00);
 				
				pixel = (x+1<width) ? pixelData[offset+1] : 0xFFFFFF;
 				dotByte |= (byte)(((pixel>>0&0xFF) + (pixel>>8&0xFF) + (pixel>>16&0xFF)) < 384 ? 0x40 : 0x00);
 				
				pixel = (x+2<width) ? pixelData[offset+2] : 0xFFFFFF;
 				dotByte |= (byte)(((pixel>>0&0xFF) + (pixel>>8&0xFF) + (pixel>>16&0xFF)) < 384 ? 0x20 : 0x00);
 				
				pixel = (x+3<width) ? pixelData[offset+3] : 0xFFFFFF;
 				dotByte |= (byte)(((pixel>>0&0xFF) + (pixel>>8&0xFF) + (pixel>>16&0xFF)) < 384 ? 0x10 : 0x00);
 				
				pixel = (x+4<width) ? pixelData[offset+4] : 0xFFFFFF;
 				dotByte |= (byte)(((pixel>>0&0xFF) + (pixel>>8&0xFF) + (pixel>>16&0xFF)) < 384 ? 0x08 : 0x00);
 				
				pixel = (x+5<width) ? pixelData[offset+5] : 0xFFFFFF;
 				dotByte |= (byte)(((pixel>>0&0xFF) + (pixel>>8&0xFF) + (pixel>>16&0xFF)) < 384 ? 0x04 : 0x00);
 				
				pixel = (x+6<width) ? pixelData[offset+6] : 0xFFFFFF;
 				dotByte |= (byte)(((pixel>>0&0xFF) + (pixel>>8&0xFF) + (pixel>>16&0xFF)) < 384 ? 0x02 : 0x00);
 				
				pixel = (x+7<width) ? pixelData[offset+7] : 0xFFFFFF;
 				dotByte |= (byte)(((pixel>>0&0xFF) + (pixel>>8&0xFF) + (pixel>>16&0xFF)) < 384 ? 0x01 : 0x00);
 				
 				pixelLineData[x>>3] =dotByte;

 				// A row is blank only if every packed byte is zero. Blank rows are not sent as
 				// data; they are counted and sent later as one "A" skip.
 				blankLine &= (dotByte == 0x00);
			}
			
 			if (!blankLine)
 			{
 				// Pending blank rows must be flushed before the next printed row, or that row
 				// would print above the gap.
 				if (blankLineCount > 0)
 				{
 					addToDoc(m_Document, "A");
					addToDoc(m_Document, (byte)blankLineCount);
 					blankLineCount = 0;
 				}
 				
 				addToDoc(m_Document, compressGraphicLine(pixelLineData));
 			}
 			else
 			{
 				blankLineCount++;

 				// The count is sent as a single byte, so it is flushed at 255 before it can wrap
 				// to zero.
 				if (blankLineCount == 0xFF)
 				{
 					addToDoc(m_Document, "A");
					addToDoc(m_Document, (byte)blankLineCount);
 					blankLineCount = 0;
 				}
 			}
		}
		
		// Trailing blank rows are still skipped, so the paper advances by the full image height.
		if (blankLineCount > 0)
		{
			addToDoc(m_Document, "A");
			addToDoc(m_Document, (byte)blankLineCount);
		}

		addToDoc(m_Document, new StringBuilder().append(ESC).append("E").toString());
	}
	
	/**
	 * Extracts each page from the specified PDF document, converts it to a bitmap, and writes it as an image on the page.
	 * @param pdfUrl String path of the PDF document to use.
	 * @param printHeadWidth Maximum width for the image, in dots.
	 * @throws Exception
	 */
	public void writePDF(String pdfUrl, int printHeadWidth) throws Exception
	{
		MuPDFCore pdfCore = new MuPDFCore(pdfUrl);

		int numPgs = pdfCore.countPages();
		
		// The core is released once the pages are written, or a page fails.
		try
		{
			for (int lcv = 0; lcv < numPgs; lcv++)
			{
				float pgW = pdfCore.getPageSize(lcv).x;
				float pgH = pdfCore.getPageSize(lcv).y;

				// The page is scaled so its width equals the head width. The height keeps the aspect
				// ratio, for example a 612x792 page at 384 dots gives 384x496.
				float scaleFactor = (float)printHeadWidth / pgW;

				float imgW = pgW * scaleFactor;
				float imgH = pgH * scaleFactor;
			

				// The float sizes are truncated to ints. A page rendering narrower than one dot makes
				// createBitmap fail.
				Bitmap bmpPage = Bitmap.createBitmap((int)imgW, (int)imgH, Bitmap.Config.ARGB_8888);

				pdfCore.drawPage(bmpPage, lcv, (int)imgW, (int)imgH, 0, 0, (int)imgW, (int)imgH, pdfCore.new Cookie());

				writeImage(bmpPage, printHeadWidth);
			}
		}
		finally
		{
			pdfCore.onDestroy();
		}
	}
	
	
	/**
	 * Generates a run-length encoded version of the specified image line data.
	 * 
	 * @param lineData Binary array of image line data to process using RLE.
	 * @return
	 * Byte array of RLE commands matching the specified line data.
	 */
	private byte[] compressGraphicLine(byte[] lineData)
	{
		// count is a signed byte, so it is compared unsigned and a run is cut at 255. A run longer
		// than 127 is written as a negative byte, which is 128 to 255 unsigned.
		byte count = 0, data = 0;
		ByteArrayOutputStream bo = new ByteArrayOutputStream(128);
		
		addToDoc(bo, "G");
		
		for (int lcv = 0; lcv < lineData.length; lcv++)
		{
			// The output is pairs of (value, run length). count is zero only before the first byte
			// of the line.
			if (count == 0)
			{
				data = lineData[lcv];
				addToDoc(bo, data);
				count++;
			}
			else if ((count & 0xFF) < 0xFF && data == lineData[lcv])
			{
				count++;
			}
			else
			{
				addToDoc(bo, count);
				data = lineData[lcv];
				addToDoc(bo, data);
				count = 1;
			}
		}
		
		// Writes the length of the last open run. For an empty line no pair is written and only
		// "G" is returned.
		if (count != 0)
			addToDoc(bo, count);
			
		// Fall back to uncompressed data when RLE is larger
		if (bo.size() > lineData.length+1)
		{
			bo.reset();
			
			addToDoc(bo, "U");
				for (int lcv = 0; lcv < lineData.length; lcv++)
				addToDoc(bo, lineData[lcv]);
		}

		return bo.toByteArray();
	}

	
	/**
	 * Advances the print to next page by sending a form feed.
	 */
	public void advanceToNextPage()
	{
		// A single form feed byte.
		byte cmd = 0x0C;
		addToDoc(m_Document, cmd);
	}
	
	/**
	 * Advances printing to queue mark.
	 * 
	 * @param additionalRows Additional rows, from 0 to 65535.
	 * @throws IllegalArgumentException 
	 */
	public void advanceToQueueMark(int additionalRows)
	{
		if (additionalRows < 0 || additionalRows > 0xFFFF)
			throw new IllegalArgumentException("Parameter 'additionalRows' must be an integer from 0 to 65535, a value of " + additionalRows + " was given.");
		
		// The command takes the row count low byte first. 300 (0x012C) is sent as 0x2C then 0x01.
		char bh = (char)(additionalRows>>8&0xFF);
		char bl = (char)(additionalRows>>0&0xFF);
		
		addToDoc(m_Document, new StringBuilder().append(ESC).append("Q").append(bl).append(bh).toString());
	}
	
	/**
	 * Sequence of escape parameter codes to set the font, colors, and size of a text block.
	 * @param parameters Style parameters to use for this section of text, these values override any that may be in effect on the page.
	 * @return
	 * Bytes of embedded escape parameter codes.
	 */
	private byte[] parameterString(ParametersLP parameters, PrintingType ptype)
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream(128);
		
		if(ptype == PrintingType.General)
		{
			// An empty font means the job's default font. Any other font string is sent as given.
			if(parameters.getFont().isEmpty())
				addToDoc(bo, new StringBuilder().append(ESC).append("w").append(getDefaultFont()).toString());
			else 
				addToDoc(bo, new StringBuilder().append(ESC).append("w").append(parameters.getFont()).toString());
		}
		
		if (parameters.getIsInverse())
			addToDoc(bo, new StringBuilder().append(ESC).append("I1").toString());

		// Any multiplier other than 2 sends no size command, so the size stays as it was.
		if (parameters.getHorizontalMultiplier() == 2 || parameters.getVerticalMultiplier() == 2)
		{
			char cmd = 0x00;
			// Bits combine: double wide and double high gives 0x30.
			cmd |= parameters.getHorizontalMultiplier() == 2 ? 0x20 : 0x00; // Double-Wide
			cmd |= parameters.getVerticalMultiplier() == 2 ? 0x10 : 0x00; // Double-High
			addToDoc(bo, new StringBuilder().append(ESC).append("!").append(cmd).toString());
		}
		
		return bo.toByteArray();
	}

	/**
	 * Sequence of escape end codes to mark the end of a parameter section.
	 * @param parameters Style parameters to use for this section of text.
	 * @return
	 * Bytes of embedded escape end codes.
	 */
	private byte[] parameterEndString(ParametersLP parameters, PrintingType ptype)
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream(128);
		
		// End codes undo only what parameterString turned on, so the styles do not leak into later
		// text.
		if (parameters.getIsInverse())
			addToDoc(bo, new StringBuilder().append(ESC).append("I0").toString());

		if (parameters.getHorizontalMultiplier() == 2 || parameters.getVerticalMultiplier() == 2)
			addToDoc(bo, new StringBuilder().append(ESC).append("!").append((char)0x00).toString());
		
		return bo.toByteArray();
	}
	
	
	/**
	 * Returns a byte array of the complete document data for this job.
	 *
	 * @return
	 * Byte array of completed document content.
	 */
	@Override
	public byte[] getDocumentData()
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		
		String startCmd = "";
		String endCmd = "";
		
		// Bracketing commands to set the page globals
		if (getPageLength() != 0)
		{
			// The value is sent as one char, so for an ISO-8859-1-style encoding the 0-255 range
			// from setPageLength fits in one byte.
			char cmd = (char)getPageLength();
			
			// The default font is selected before the page length, so the length in text lines
			// refers to that font.
			startCmd = new StringBuilder().append(startCmd).append(ESC).append("w").append(getDefaultFont()).toString();
			startCmd = new StringBuilder().append(startCmd).append(ESC).append("C").append(cmd).toString();
		}
		if (getLineSpacing() != 0)
		{
			char cmd = (char)getLineSpacing();
			startCmd = new StringBuilder().append(startCmd).append(ESC).append("A").append(cmd).toString();
		}
		// USA is treated as the printer default and is not sent.
		if (getCharacterRemap() != CharacterSet.USA)
		{
			// The enum codes are the digit characters '0' to '7'. Subtracting 0x30 gives the
			// binary values 0 to 7, so France becomes 1.
			char cmd = (char)(getCharacterRemap().value() - 0x30);
			startCmd = new StringBuilder().append(startCmd).append(ESC).append("R").append(cmd).toString();
		}
		if (getIsLandscapeMode())
		{
			char cmd = 179;
			startCmd = new StringBuilder().append(startCmd).append(ESC).append("L").toString();
			endCmd = new StringBuilder().append(endCmd).append(ESC).append(cmd).toString();
		}

		// The reset is always the last command, after any landscape closing code.
		endCmd = new StringBuilder().append(endCmd).append(ESC).append("@").toString();
		
		// Enter LP mode and set initial globals
		addToDoc(bo, new StringBuilder().append(ESC).append("EZ{}{LP}").append(startCmd).toString());
		
		// Document content
		addToDoc(bo, m_Document.toByteArray());
			
		// Closing commands
		addToDoc(bo, endCmd);
		
		return bo.toByteArray();
	}

	
	/*
	 * Enumeration of character sets to use for text and special character printing.
	 */
	public enum CharacterSet
	{
		USA('0', "USA"),
		France('1', "France"),
		Germany('2', "Germany"),
		UK('3', "UK"),
		Denmark('4', "Denmark"),
		Sweden('5', "Sweden"),
		Italy('6', "Italy"),
		Spain('7', "Spain");
		
		private final char m_Value;
		private final String m_Name;
		
		private CharacterSet(char code, String name) { m_Value = code; m_Name = name; }
		
		public char value() { return m_Value; }
		public String named() { return m_Name; }
	}
}
