/*
 * Adds the exchange over a printer connection to the reply parser. The update method sends the
 * query, waits, reads the reply up to the footer and parses it line by line rather than by
 * semicolons. Queries starting with AT* are wrapped in entering and leaving AT command mode, and
 * queries containing M006 are followed by an ESC C write. Only lines whose derived name was
 * registered with addName are kept.
 */
package welvatro.printer.configuration.expcl;

import welvatro.connection.ConnectionBase;

import java.util.HashMap;

public abstract class PrinterState_ExPCL extends PrinterData_ExPCL
{
	public void queryPrinter(ConnectionBase connection, int timeout) throws Exception
	{
		update(connection, timeout);
	}

	public void update(ConnectionBase connection, int timeout) throws Exception
	{
		if (getQuery().startsWith("AT*"))
		{
			enterATCommandMode(connection);
		}

		// Clearing comes after any AT mode switch and just before the write, so that only input
		// arriving after it is read as the reply.
		connection.clearReadBuffer();
		connection.write(getQuery());

		Thread.sleep(1000);
		// Reads until m_QueryResponseFooter or the timeout, then hands the text to the base
		// update, which parses it through the override below.
		update(connection.read(m_QueryResponseFooter, timeout));

		if (getQuery().startsWith("AT*"))
		{
			exitATCommandMode(connection);
		}

		if (getQuery().contains("M006"))
		{
			exitMCRMode(connection);
		}

	}

	/**
	 * Splits the reply on CRLF and derives a name for each line. Lines starting with * are split
	 * at the first colon, MCR replies map track prefixes to T1 to T3, and ESC status lines take
	 * the letter after ESC. Any other line keeps the empty name, with its whole text as the value.
	 */
	@Override
	protected HashMap<String, NameValue_ExPCL> querySettings(String queryResults) throws IllegalStateException
	{
		String itemName;
		String itemValue;
		HashMap<String, NameValue_ExPCL> settings = new HashMap<String, NameValue_ExPCL>();
		if (queryResults.length() > 0)
		{
			String explodedReply[] = queryResults.split("\r\n");
			for (int i = 0; i < explodedReply.length; i++)
			{
				itemName = "";
				itemValue = explodedReply[i];
				if (itemValue.startsWith("*"))
				{
					if (itemValue.indexOf(":") >= 0)
					{
						itemName = itemValue.substring(0, itemValue.indexOf(":"));
						itemValue = itemValue.substring(itemName.length() + 1);
					}
				}
				else if (m_Query.contains("M006"))	// MCR read
				{
					// A line matching the %E prefix is left with the empty name.
					String expclMCRTrack1Prefix = "%/1/";
					String expclMCRTrack2Prefix = ";/2/";
					String expclMCRTrack3Prefix = "+/3/";
					String expclMCRErrorPrefix = "%E";
					if (itemValue.startsWith(expclMCRTrack1Prefix))
					{
						itemName = "T1";
						itemValue = itemValue.substring(expclMCRTrack1Prefix.length(), itemValue.length() - expclMCRTrack1Prefix.length() - 1);
					}
					else if (itemValue.startsWith(expclMCRTrack2Prefix))
					{
						itemName = "T2";
						itemValue = itemValue.substring(expclMCRTrack2Prefix.length(), itemValue.length() - expclMCRTrack2Prefix.length() - 1);
					}
					else if (itemValue.startsWith(expclMCRTrack3Prefix))
					{
						itemName = "T3";
						itemValue = itemValue.substring(expclMCRTrack3Prefix.length(), itemValue.length() - expclMCRTrack3Prefix.length() - 1);
					}
					else if (itemValue.startsWith(expclMCRErrorPrefix))
					{

					}
				}
				// printhead statuses
				else if (m_Query.charAt(0) == 0x16 && itemValue.length() >= 2 && itemValue.charAt(0) == 0x1B)	// ESC
				{
					if (itemValue.charAt(1) == 'B' || itemValue.charAt(1) == 'V' || itemValue.charAt(1) == 'M' || itemValue.charAt(1) == 'T'
							|| itemValue.charAt(1) == 'P')	//  states only.  ignoring ESC code errors
					{
						itemName = String.format("%c", itemValue.charAt(1));
						itemValue = itemValue.substring(2);
					}
				}
				else if (m_Query.contains("P)"))
				{
					// Lines starting with EXR and longer than nine characters are named H, and
					// other lines containing a hyphen are named F; the value stays the whole line.
					if (itemValue.startsWith("EXR") && itemValue.length() > 9)
					{
						itemName = "H";	// hardware
					}
					else if (itemValue.contains("-"))
					{
						itemName = "F";	// firmware
					}
				}

				// Unregistered names are never stored, so this check only fires for registered
				// ones. If the empty name is registered, a second unnamed line in one reply
				// throws.
				if (settings.containsKey(itemName) == true)
					throw new IllegalStateException("Duplicate parameter '" + itemName + "' found in query '" + m_Query + "': " + queryResults);

				if (m_Names.containsKey(itemName) == true)
					settings.put(itemName, new NameValue_ExPCL(itemName, itemValue));
			}
		}

		return settings;
	}

	/**
	 * Waits 1.5 s, writes "///", then waits 1.5 s again before the query is sent; with a null
	 * connection, only the first wait happens.
	 */
	private void enterATCommandMode(ConnectionBase connection) throws Exception
	{
		final String ATMODEESCSEQ = "///";

		Thread.sleep(1500);
		if (connection != null)
		{
			connection.write(ATMODEESCSEQ);
			Thread.sleep(1500);
		}
	}

	/**
	 * Sends AT*ADDM after the reply has been read, with a 250 ms pause before and after; a null
	 * connection skips it.
	 */
	private void exitATCommandMode(ConnectionBase connection) throws Exception
	{
		final String AT_DATAMODE = "AT*ADDM\r";
		if (connection != null)
		{
			Thread.sleep(250);
			connection.write(AT_DATAMODE);
			Thread.sleep(250);
		}
	}

	/**
	 * Writes ESC and C as raw bytes after an M006 read; the connection must not be null here.
	 */
	private void exitMCRMode(ConnectionBase connection)
	{
		byte escC[] = new byte[3];
		escC[0] = 0x1B;
		escC[1] = 'C';
		connection.write(escC, 0, escC.length);
	}
}
