/*
 * Adds the round trip to the printer and a response parser for replies read from a ConnectionBase.
 * update(connection, timeout) clears the read buffer, writes getQuery(), sleeps 800 ms, reads with
 * the timeout, and hands the text to the inherited update(String), which calls the querySettings
 * override here. The override skips to m_QueryResponseHeader, then either takes the whole tail as
 * one value, splits a module listing on "Module: ", or splits a semicolon list whose bracketed
 * nested blocks are unpacked according to m_QueryDataType. Only registered names are stored, a
 * repeated name throws IllegalStateException, and the wireless path also records m_moduleType.
 */
package welvatro.printer.configuration.dpl;

import welvatro.connection.ConnectionBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class PrinterState_DPL extends PrinterData_DPL
{
	// Methods
	public void queryPrinter(ConnectionBase connection, int timeout) throws Exception
	{
		update(connection, timeout);
	}

	/**
	 * The fixed sleep holds the calling thread before the timed read begins, so one call can take
	 * about 800 ms longer than the timeout.
	 */
	public void update(ConnectionBase connection, int timeout) throws Exception
	{
		// Clear the read buffer.
		connection.clearReadBuffer();

		// Query the printer.
		connection.write(getQuery());

		// Wait until the response can be received.
		Thread.sleep(800);
		
		// Update state with the new data.
		update(connection.read("", timeout));
	}

	@Override
	protected HashMap<String, NameValue> querySettings(String queryResults) throws IllegalStateException
	{
		final HashMap<String, NameValue> settings = new HashMap<String, NameValue>();
		
		// Without the header the method returns an empty map, so getValid becomes false after
		// update.
		int index = queryResults.indexOf(m_QueryResponseHeader);
		if(index != -1)
		{
			final String responseTail = queryResults.substring(index + m_QueryResponseHeader.length());
			String name;
			String value;
			if(m_Names.containsKey(""))
			{
				name = "";
				value = responseTail;
				settings.put(name, new NameValue(name, value));
			}
			else if(m_Query.equals(""))
			{
				index = responseTail.indexOf("Module: ");
				if(index != -1)
				{
					String moduleSection = responseTail.substring(index + "Module: ".length());
					// Modules are parsed only when an "INTERNAL FONTS:\r" section follows;
					// otherwise the map stays empty.
					index = moduleSection.indexOf("INTERNAL FONTS:\r");
					if(index != -1)
					{
						String internalFonts = moduleSection.substring(index);
						moduleSection = moduleSection.substring(0, index);
						final String contents = moduleSection;
						// Each module chunk becomes one entry, and the fonts section is appended
						// so it is handled last under the fixed name "Internal Fonts".
						List<String> matchObject = new ArrayList<String>(Arrays.asList(moduleSection.split("Module: ")));
						matchObject.add(internalFonts);
				
						for(String queryObject : matchObject)
						{
							index = queryObject.indexOf("INTERNAL FONTS:\r");
							if(index != -1)
							{
								name = "Internal Fonts";
								value = queryObject.substring(index + "INTERNAL FONTS:\r".length());
							}
							else
							{
								// A module's name is its first character and its value starts
								// after the next character. A chunk shorter than two characters
								// makes substring throw StringIndexOutOfBoundsException.
								name = queryObject.substring(0, 1);
								value = queryObject.substring(2);
							}
							
							if(settings.containsKey(name))
								throw new IllegalStateException(
									"Duplicate parameter '" +
									name +
									"' found in query '" +
									m_Query +
									"': " +
									contents);
							else if(m_Names.containsKey(name))
								settings.put(name, new NameValue(name, value));
						}
					}
				}
			}
			else
			{
				// The trimmed tail is split on ';' into entries, each parsed on its own.
				final String contents = responseTail.trim().replaceAll("", "");
	
				List<String> matchObject = new ArrayList<String>(Arrays.asList(contents.split(";")));
				// Counts stored pairs so the loop can stop once it has as many as there are
				// registered names.
				int foundObjects = 0;
				
				for(String queryObject : matchObject)
				{
					if(queryObject.indexOf("") != -1 && queryObject.indexOf("") == 0)
					{
						name = queryObject.substring(0, 0 + 2);
						value = queryObject.substring(0 + 2);
					}
					else if(queryObject.indexOf("") != -1)
					{
						name = queryObject.substring(0, 0 + 1);
						value = queryObject.substring(0 + 1);
					}
					else if(queryObject.indexOf("") != -1)
					{
						if(queryObject.indexOf("") != -1)
						{
							queryObject = queryObject.replace(" ", "");
							name = queryObject.substring(0, 0 + 1 - 2);
							value = queryObject.substring(0 + 1);
						}
						else
						{
							name = queryObject.substring(queryObject.indexOf(""), queryObject.indexOf("") + 1 - 2);
							value = queryObject.substring(queryObject.indexOf("") + 1);
						}
					}
					else if(queryObject.indexOf("") == -1 &&
							queryObject.indexOf("") == -1 &&
							queryObject.indexOf("") == -1 &&
							queryObject.indexOf("") == -1 &&
							queryObject.indexOf("") == -1 &&
							queryObject.indexOf("GMT") == -1 &&
							queryObject.indexOf("") == -1 &&
							queryObject.indexOf("") == -1)
					{
						// Entries containing none of the listed markers (one of which is "GMT")
						// take a two-character name; the else branch takes three.
						name = queryObject.substring(0, 2);
						value = queryObject.substring(2);
					}
					else
					{
						name = queryObject.substring(0, 3);
						value = queryObject.substring(3);
					}
					
					// The error quotes the cleaned contents rather than the raw response.
					if(settings.containsKey(name))
						throw new IllegalStateException(
								"Duplicate parameter '" +
								name +
								"' found in query '" +
								m_Query +
								"': " +
								contents);
					else if(m_Names.containsKey(name))
					{
						settings.put(name, new NameValue(name, value));
						foundObjects++;
					}
					else
					{
						// For unregistered entries the value is cut to the text between the first
						// '[' and the last ']'. For example, "XY[a,1:b,2]" becomes "a,1:b,2".
						index = value.indexOf("[");
						if(value.length() != 0 && index != -1)
							value = value.substring(index + "[".length());
						index = value.lastIndexOf("]");
						if(index != -1)
							value = value.substring(0, index);
						
						if(((name.equals("") && m_QueryDataType == QueryDataType.AvalancheEnabler) ||
								(name.equals("") && m_QueryDataType == QueryDataType.AutoUpdate)) ||
								(name.equals("") && m_QueryDataType == QueryDataType.Bluetooth))
						{
							// Nested pairs are separated by ':' and split at their first ','. For
							// example, "a,1:b,2" gives a=1 and b=2, and "a,1,2" gives a="1,2". A
							// piece without a comma makes substring throw
							// StringIndexOutOfBoundsException.
							String[] dataValues = value.split(":");
							for(String data : dataValues)
							{
								if(!data.equals(""))
								{
									int delimiterIndex = data.indexOf(",");
									String dataName = data.substring(0, delimiterIndex);
									String dataValue = data.substring(delimiterIndex + 1);
									if(settings.containsKey(dataName))
										throw new IllegalStateException(
											"Duplicate parameter '" +
											name +
											"' found in query '" +
											m_Query +
											"': " +
											contents);
									else if(m_Names.containsKey(dataName))
									{
										settings.put(dataName, new NameValue(dataName, dataValue));
										foundObjects++;
									}
								}
							}
						}
						else if(name.equals(""))
						{
							if(m_QueryDataType == QueryDataType.NetworkGeneral)
							{
								index = value.indexOf("");
								if(value.length() != 0 && index != -1)
									value = value.substring(index + "".length());
								index = value.indexOf("");
								if(index != -1)
									value = value.substring(0, index);
								else
								{
									// When the first end marker is missing, the general block is
									// cut where the wireless block begins.
									index = value.indexOf("]WIFI");
									if(index != -1)
										value = value.substring(0, index);
								}
							}
							else if(m_QueryDataType == QueryDataType.NetworkEthernet)
							{
								index = value.indexOf("");
								if(value.length() != 0 && index != -1)
									value = value.substring(index + "".length());
								index = value.indexOf("]");
								if(index != -1)
									value = value.substring(0, index);
							}
							else if(m_QueryDataType == QueryDataType.NetworkWireless)
							{
								// Markers are checked in a fixed order and the first one found
								// sets m_moduleType; if none is found, m_moduleType keeps its
								// previous value.
								String moduleString = ""; 
								if(value.indexOf("WIFI[G[") != -1)
								{
									this.m_moduleType = WiFiModuleTypeValue.General;
									index = value.indexOf("WIFI[G[");
									moduleString = "WIFI[G[";
								}
								else if(value.indexOf("WIFI[DO1[") != -1)
								{
									moduleString = "WIFI[DO1[";
									index = value.indexOf("WIFI[DO1[");
									this.m_moduleType = WiFiModuleTypeValue.DO1;
								}
								else if(value.indexOf("WIFI[SV1[") != -1)
								{
									moduleString = "WIFI[SV1[";
									index = value.indexOf("WIFI[SV1[");
									this.m_moduleType = WiFiModuleTypeValue.Silex;
								}
								else if(value.indexOf("WIFI[DV1[") != -1)
								{
									moduleString = "WIFI[DV1[";
									index = value.indexOf("WIFI[DV1[");
									this.m_moduleType = WiFiModuleTypeValue.DPAC1;
								}
								else if(value.indexOf("WIFI[DV2[") != -1)
								{
									moduleString = "WIFI[DV2[";
									index = value.indexOf("WIFI[DV2[");
									this.m_moduleType = WiFiModuleTypeValue.DPAC2;
								}
								
								// Keeps the text after the module marker, up to the first ']'.
								if(value.length() != 0 && index != -1)
									value = value.substring(index + moduleString.length());
								index = value.indexOf("]");
								if(index != -1)
									value = value.substring(0, index);
							}
							
							if(m_QueryDataType == QueryDataType.NetworkEthernet ||
								m_QueryDataType == QueryDataType.NetworkGeneral ||
								m_QueryDataType == QueryDataType.NetworkWireless)
							{
							 	// Uses the same ':' and ',' splitting as the earlier nested block,
							 	// for the three network data types only.
							 	String[] dataValues = value.split(":");
								for(String data : dataValues)
								{
									if(!data.equals(""))
									{
										int delimiterIndex = data.indexOf(",");
										String dataName = data.substring(0, delimiterIndex);
										String dataValue = data.substring(delimiterIndex + 1);
										if(settings.containsKey(dataName))
											throw new IllegalStateException(
												"Duplicate parameter '" +
												name +
												"' found in query '" +
												m_Query +
												"': " +
												contents);
										else if(m_Names.containsKey(dataName))
										{
											settings.put(dataName, new NameValue(dataName, dataValue));
											foundObjects++;
										}
									}
								}
							}
						
						}
					}
					
					// Stops scanning once the stored count reaches the number of registered names,
					// so later entries, including duplicates, are never checked.
					if(foundObjects >= m_Names.size())
						break; // Early out
				}
			}
		}

		return settings;
	}

}
