package welvatro.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * A connection to a printer over the streams of a port the caller opened (a socket, for example).
 * Text goes out and comes in one byte a character (ISO-8859-1).
 */
public class ConnectionBase
{
	private final InputStream m_Input;
	private final OutputStream m_Output;

	public ConnectionBase(InputStream input, OutputStream output)
	{
		m_Input = input;
		m_Output = output;
	}

	/**
	 * Drops what has arrived and was not read yet.
	 */
	public void clearReadBuffer() throws IOException
	{
		// skip may skip fewer bytes than asked, hence the loop. Bytes that arrive after the loop
		// stay unread.
		while (m_Input.available() > 0)
			m_Input.skip(m_Input.available());
	}

	public void write(String text)
	{
		// Characters above U+00FF are sent as '?'.
		byte[] data = text.getBytes(StandardCharsets.ISO_8859_1);
		write(data, 0, data.length);
	}

	/**
	 * Writes length bytes of data from offset; a failed write throws UncheckedIOException.
	 */
	public void write(byte[] data, int offset, int length)
	{
		try
		{
			m_Output.write(data, offset, length);
			m_Output.flush();
		}
		catch (IOException e)
		{
			// Unchecked, so write(String) needs no throws clause.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Reads until the text received contains terminator, or timeout ms have passed.
	 *
	 * @param terminator
	 *			Text that ends the reply; "" is found as soon as any text has arrived.
	 * @param timeout
	 *			Most time to wait, in milliseconds.
	 * @return
	 * All the text received, with the terminator, or what arrived before the timeout.
	 */
	public String read(String terminator, int timeout) throws IOException, InterruptedException
	{
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		// The deadline is checked only when nothing is available, so data that keeps arriving
		// keeps the loop reading past it.
		long end = System.currentTimeMillis() + timeout;
		byte[] buffer = new byte[4096];

		while (true)
		{
			int count = m_Input.available();
			if (count > 0)
			{
				count = m_Input.read(buffer, 0, Math.min(count, buffer.length));
				received.write(buffer, 0, count);
				// The whole reply is decoded again each time, so a terminator split across two
				// reads is still found.
				String text = new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
				if (text.length() > 0 && text.contains(terminator))
					return text;
			}
			else if (System.currentTimeMillis() >= end)
				return new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
			else
				Thread.sleep(10);
		}
	}
}
