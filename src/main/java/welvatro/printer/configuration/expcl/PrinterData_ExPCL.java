/*
 * Holds the reply to one printer query as name/value pairs and offers typed readers over them. A
 * subclass sets the query text and registers known parameter names with descriptions through
 * addName. The update method then parses a reply string with querySettings, which subclasses may
 * override. The typed parse_ and is helpers, queryResult and the formatting methods all read the
 * resulting current map. Registered names are reported in registration order with their
 * descriptions, and other parsed names are appended afterward as unknown entries.
 */
package welvatro.printer.configuration.expcl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PrinterData_ExPCL
{
	public PrinterData_ExPCL()
	{
	}

	/**
	 * Command text for this query; it is also quoted in duplicate-parameter exception messages.
	 */
	protected String m_Query;
	protected String m_QueryDescription;
	protected String m_QueryResponseHeader;
	/**
	 * Terminator that the state subclass passes to the connection read when collecting a reply.
	 */
	protected String m_QueryResponseFooter;
	/**
	 * Maps each registered parameter name to its description; membership here decides whether a
	 * parsed name counts as known.
	 */
	protected HashMap<String, String> m_Names = new HashMap<String, String>();
	/**
	 * Registration order of names, which fixes the output order of queryResults and toString.
	 */
	private List<String> m_NamesOrder = new ArrayList<String>();
	/**
	 * Pairs from the latest parsed reply; whether it is empty is what getValid reports.
	 */
	private HashMap<String, NameValue_ExPCL> m_NameValuePairs_Queried = new HashMap<String, NameValue_ExPCL>();
	/**
	 * Working copy that every reader uses; update refills it from the queried map.
	 */
	private HashMap<String, NameValue_ExPCL> m_NameValuePairs_Current = new HashMap<String, NameValue_ExPCL>();

	/**
	 * True once the most recent update parsed at least one pair; false before any update.
	 */
	public boolean getValid()
	{
		return m_NameValuePairs_Queried.size() > 0;
	}

	public String getQuery()
	{
		return m_Query;
	}

	public String getQueryDescription()
	{
		return m_QueryDescription;
	}

	/**
	 * Parses first, so that if querySettings throws on a duplicate, both maps keep their previous
	 * contents; the current map is then refilled entry by entry rather than sharing the queried
	 * map object.
	 */
	public void update(String responseString)
	{
		m_NameValuePairs_Queried = querySettings(responseString);
		m_NameValuePairs_Current.clear();
		for (String key : m_NameValuePairs_Queried.keySet())
			m_NameValuePairs_Current.put(key, m_NameValuePairs_Queried.get(key));
	}

	/**
	 * Returns the raw value string for a name, or null when the last reply did not contain it.
	 */
	public String queryResult(String name)
	{
		String result = null;
		if (m_NameValuePairs_Current.containsKey(name))
			result = m_NameValuePairs_Current.get(name).getValue();
		return result;
	}

	/**
	 * Registered names come first, as description, tab, value, in addName order; unregistered ones
	 * follow as Unknown1, Unknown2 and so on in map iteration order. For example, registered A
	 * with value 5 and unregistered Z with value 9 give "DescA\t5" and "Unknown1\t9".
	 */
	public List<String> queryResults()
	{
		int index = 1;
		ArrayList<String> items = new ArrayList<String>();
		for (String name : m_NamesOrder)
		{
			if (m_NameValuePairs_Current.containsKey(name))
				items.add(m_Names.get(name) + "\t" + m_NameValuePairs_Current.get(name).getValue());
		}
		for (NameValue_ExPCL item : m_NameValuePairs_Current.values())
		{
			if (m_Names.containsKey(item.getName()) == false)
				items.add("Unknown" + index++ + "\t" + item.getValue());
		}
		return items;
	}

	
	@Override
	public String toString()
	{
		return toString("L");
	}

	/**
	 * Long form starts with the query description and prints each registered entry as
	 * description(name):value; short form prints name and value. In both forms, unregistered
	 * entries are collected separately and appended after the registered ones.
	 */
	public String toString(String format)
	{
		String results = "";
		String resultsUnknown = "";

		if ("L".compareTo(format) == 0)	// Long-form.  verbose
		{
			results += m_QueryDescription + "\n";
			for (String name : m_NamesOrder)
			{
				if (m_NameValuePairs_Current.containsKey(name))
					results += m_Names.get(name) + "(" + m_NameValuePairs_Current.get(name).getName() + ")" + ":" + m_NameValuePairs_Current.get(name).getValue() + "\n";
			}
			for (NameValue_ExPCL item : m_NameValuePairs_Current.values())
			{
				if (m_Names.containsKey(item.getName()) == false)
					resultsUnknown += "\t*** Unknown Parameter(" + item.getName() + "): " + item.getValue() + "\n";
			}
		}
		else if ("S".compareTo(format) == 0)	// short-form.  compact
		{
			for (String name : m_NamesOrder)
			{
				if (m_NameValuePairs_Current.containsKey(name))
				{
					if (name != "")
					{
						results += m_NameValuePairs_Current.get(name).getName() + ": " + m_NameValuePairs_Current.get(name).getValue() + "\n";
					}
					else
					{
						results += m_NameValuePairs_Current.get(name).getValue() + "\n";
					}
				}
			}
			for (NameValue_ExPCL item : m_NameValuePairs_Current.values())
			{
				if (m_Names.containsKey(item.getName()) == false)
					resultsUnknown += item.getName() + ": " + item.getValue() + "\n";
			}
		}
		else
		{
			throw new IllegalArgumentException("toString parameter must be 'L' or 'S'");
		}
		results += resultsUnknown;

		return results;
	}

	// individual printer settings derive classes override this function
	protected HashMap<String, NameValue_ExPCL> querySettings(String queryResults) throws IllegalStateException
	{
		String itemName;
		String itemValue;
		HashMap<String, NameValue_ExPCL> settings = new HashMap<String, NameValue_ExPCL>();

		// Each match is a name up to a colon, a value up to a semicolon, and any run of
		// semicolons; for example "A:1;B:;C:x" yields A=1, an empty B and C=x. Every match is
		// stored, whether or not it was registered with addName.
		Pattern regexObject = Pattern.compile("([^:]+):([^;]*);*");
		Matcher matchObject = regexObject.matcher(queryResults);
		while (matchObject.find())
		{
			itemName = matchObject.group(1);
			itemValue = matchObject.group(2);
			// A name seen twice in one reply aborts the parse with IllegalStateException, so
			// update leaves the earlier data in place.
			if (settings.containsKey(itemName) == true)
				throw new IllegalStateException("Duplicate parameter '" + itemName + "' found in query '" + m_Query + "': " + queryResults);

			if (m_Names.containsKey(itemName) == true)
				settings.put(itemName, new NameValue_ExPCL(itemName, itemValue));
			else
				settings.put(itemName, new NameValue_ExPCL(itemName, itemValue));
		}

		return settings;
	}

	
	protected boolean containsData(String parameter)
	{
		return m_NameValuePairs_Current.containsKey(parameter);
	}

	/**
	 * Trims the value, takes its leading run of digits and minus signs, and reports whether that
	 * run parses as an int. "12abc" gives true, while "-", "1-2" or "abc" give false. The name
	 * must be present in the current map.
	 */
	protected boolean isInteger(String name)
	{
		int index;

		String temp = m_NameValuePairs_Current.get(name).getValue().trim();
		for (index = 0; index < temp.length(); index++)
		{
			if (temp.charAt(index) >= '0' && temp.charAt(index) <= '9')
				{}
			else
			{
				if (temp.charAt(index) == '-')	// allow negatives
					{}
				else
					break;
			}
		}

		if (index == 0)
		{
			return false;
		}
		try
		{
			Integer.parseInt(temp.substring(0, index));
		}
		catch (Exception e)
		{
			return false;
		}

		if (temp == null || temp.length() <= 0)
			return false;

		return true;
	}
	
	/**
	 * Same prefix test as isInteger with decimal points also allowed, so "3.5mm" gives true and
	 * "1.2.3" gives false.
	 */
	protected boolean isDouble(String name)
	{
		int index;

		String temp = m_NameValuePairs_Current.get(name).getValue().trim();
		for (index = 0; index < temp.length(); index++)
		{
			if (temp.charAt(index) >= '0' && temp.charAt(index) <= '9')
			{
				// allow 0-9
			}
			else
			{
				if ((temp.charAt(index) == '-') || (temp.charAt(index) == '.'))	// allow negatives and decimal point
				{
					// allow -, .
				}
				else
				{
					break;
				}
			}
		}

		if (index == 0)
		{
			return false;
		}
		try
		{
			Double.parseDouble(temp.substring(0, index));
		}
		catch (Exception e)
		{
			return false;
		}

		if (temp == null || temp.length() <= 0)
			return false;

		return true;
	}

	/**
	 * False when the stored value is null or empty; like the number checks, it expects the name to
	 * be present.
	 */
	protected boolean isString(String name)
	{
		String temp = m_NameValuePairs_Current.get(name).getValue();

		if (temp == null || temp.length() <= 0)
			return false;

		return true;
	}

	/**
	 * An absent name yields false; a present value must equal one of the two tokens exactly, case
	 * included, or IllegalArgumentException is thrown.
	 */
	protected boolean parse_boolean(String name, String trueValue, String falseValue) throws IllegalArgumentException
	{
		boolean result = false;

		if (m_NameValuePairs_Current.containsKey(name))
		{
			String value = m_NameValuePairs_Current.get(name).getValue();
			if (value.equals(trueValue) == true)
			{
				result = true;
			}
			else if (value.equals(falseValue) == true)
			{
				result = false;
			}
			else
			{
				throw new IllegalArgumentException("Boolean value should have been \"" + trueValue + "\" or \"" + falseValue + "\" but instead was \"" + value + "\".");
			}
		}

		return result;
	}

	/**
	 * Parses the leading run of digits and minus signs without trimming, so "42 pages" gives 42. "
	 * 42" has an empty prefix and gives 0, as does an absent name.
	 */
	protected long parse_long(String name)
	{
		long result = 0;

		if (m_NameValuePairs_Current.containsKey(name))
		{
			String temp = m_NameValuePairs_Current.get(name).getValue();
			int index = 0;
			while (index < temp.length())
			{
				if (temp.charAt(index) >= '0' && temp.charAt(index) <= '9')
				{
					index++;
				}
				else
				{
					if (temp.charAt(index) == '-')	// allow negatives
					{
						index++;
					}
					else
						break;
				}
			}
			// copy the numeric portion of the string
			String s = temp.substring(0, index);
			try
			{
				// A prefix outside the long range, or one like "-" or "1-2", is caught and leaves
				// 0.
				result = Long.parseLong(s);
			}
			catch (Exception e)
			{
			}
			;
		}

		return result;
	}

	/**
	 * Like parse_long with decimal points allowed in the prefix: "-1.5V" gives -1.5, and an absent
	 * name or unparsable prefix gives 0.
	 */
	protected double parse_double(String name)
	{
		double result = 0;

		if (m_NameValuePairs_Current.containsKey(name))
		{
			String temp = m_NameValuePairs_Current.get(name).getValue();
			int index = 0;
			while (index < temp.length())
			{
				if (temp.charAt(index) >= '0' && temp.charAt(index) <= '9')
				{
					index++;
				}
				else
				{
					if (temp.charAt(index) == '-' || temp.charAt(index) == '.')	// allow negatives	and decimal
					{
						index++;
					}
					else
						break;
				}
			}
			// copy the numeric portion of the string
			String s = temp.substring(0, index);
			try
			{
				result = Double.parseDouble(s);
			}
			catch (Exception e)
			{
			}
			;
		}

		return result;
	}

	/**
	 * Raw value, or null when the name is absent; unlike the number parsers there is no numeric
	 * default.
	 */
	protected String parse_string(String name)
	{
		String result = null;

		if (m_NameValuePairs_Current.containsKey(name))
		{
			result = m_NameValuePairs_Current.get(name).getValue();
		}

		return result;
	}

	/**
	 * Reads the whole value as base 16, so "1F" gives 31, and an absent name gives 0. A value that
	 * is not pure hex lets Long.parseLong's NumberFormatException reach the caller.
	 */
	protected long parse_hex(String name)
	{
		long result = 0;

		if (m_NameValuePairs_Current.containsKey(name))
		{
			String temp = m_NameValuePairs_Current.get(name).getValue();
			result = Long.parseLong(temp, 16);
		}

		return result;
	}

	/**
	 * Registers a known parameter: its description appears in queryResults and long-form output,
	 * and the order of calls sets the output order.
	 */
	protected void addName(String parameter, String description)
	{
		m_Names.put(parameter, description);
		m_NamesOrder.add(parameter);
	}

	/**
	 * Pairs one parsed parameter name with its raw, unconverted value string.
	 */
	protected class NameValue_ExPCL
	{
		public String m_Name;
		public String m_Value;

		public String getName()
		{
			return m_Name;
		}

		public String getValue()
		{
			return m_Value;
		}

		public NameValue_ExPCL(String name, String value)
		{
			m_Name = name;
			m_Value = value;
		}
	}
}
