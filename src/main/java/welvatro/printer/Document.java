package welvatro.printer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public abstract class Document
{
	/**
	 * 0x1B is the escape byte; subclasses put it before each command letter.
	 */
	protected static final char ESC = 0x1B;
	protected static final String EOL = "\r\n";

	/** The job's content, without the commands getDocumentData brackets it with. */
	protected ByteArrayOutputStream m_Document = new ByteArrayOutputStream();

	/** The number of characters a font name must have in this job type. */
	protected int m_FontNameLength;

	private String m_DefaultFont;
	private boolean m_IsLandscapeMode = false;

	/**
	 * Gets the default font of the job.
	 * @return
	 * The default font name.
	 */
	public String getDefaultFont() { return m_DefaultFont; }

	/**
	 * Sets the default font of the job.
	 *
	 * @param fontName
	 *			Font name of exactly m_FontNameLength characters.
	 * @throws IllegalArgumentException
	 */
	public void setDefaultFont(String fontName) throws IllegalArgumentException
	{
		// A null name throws NullPointerException here, not IllegalArgumentException. Until a
		// subclass sets m_FontNameLength it is 0, so only an empty name passes.
		if (fontName.length() != m_FontNameLength)
			throw new IllegalArgumentException("Parameter 'fontName' must be " + m_FontNameLength + " characters long, '" + fontName + "' was given.");

		m_DefaultFont = fontName;
	}

	/**
	 * Gets whether the job prints in landscape mode.
	 * @return
	 * True for landscape mode.
	 */
	public boolean getIsLandscapeMode() { return m_IsLandscapeMode; }

	/**
	 * Sets whether the job prints in landscape mode.
	 * @param isLandscapeMode True for landscape mode.
	 */
	public void setIsLandscapeMode(boolean isLandscapeMode) { m_IsLandscapeMode = isLandscapeMode; }

	/**
	 * Adds text to the stream, one byte a character (ISO-8859-1).
	 */
	protected void addToDoc(ByteArrayOutputStream stream, String text)
	{
		// ISO-8859-1 maps U+0000 to U+00FF to one byte each, and getBytes replaces any other
		// character with '?'.
		addToDoc(stream, text.getBytes(StandardCharsets.ISO_8859_1));
	}

	protected void addToDoc(ByteArrayOutputStream stream, byte data)
	{
		// write(int) keeps the low 8 bits, so a negative byte goes out as its unsigned value.
		stream.write(data);
	}

	protected void addToDoc(ByteArrayOutputStream stream, byte[] data)
	{
		// A null array throws NullPointerException.
		stream.write(data, 0, data.length);
	}

	/**
	 * Returns a byte array of the complete document data for this job.
	 *
	 * @return
	 * Byte array of completed document content.
	 */
	public abstract byte[] getDocumentData();
}
