/*
 * Holds the settings a printer reports for one query as name/value pairs, together with the
 * display names and order a subclass registers through addName. update(String) parses a response
 * with querySettings into a fresh queried map and copies it into the current map, which every
 * reader method (queryResult, queryResults, toString, containsData and the is/parse helpers)
 * consults. Subclasses fill m_Query, the response header, description and data type, and may
 * override querySettings. getValid reports whether the last successful parse produced any pair.
 * Registered names are listed first in registration order, and parsed names that were never
 * registered follow as unknown entries.
 */
package welvatro.printer.configuration.dpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PrinterData_DPL
{
	/**
	 * Kinds of WiFi module, each carrying a fixed integer code returned by value();
	 * PrinterState_DPL picks one from markers in a wireless response.
	 */
	public enum WiFiModuleTypeValue
	{
		Unknown(0),
		DPAC1(1),
		Silex(2),
		DPAC2(3),
		DO1 (4),
		General(5);
		
		private int m_Value;
		
		WiFiModuleTypeValue(int value)
		{
			m_Value = value;
		}
		
		public int value() { return this.m_Value;}
	}

	// State Data Members
	protected HashMap<String, String> m_Names = new HashMap<String, String>();
	/**
	 * Registration order of names, used to order output; a name added twice through addName
	 * appears twice here and so is printed twice.
	 */
	private List<String> m_NamesOrder = new ArrayList<String>();
	/**
	 * Result of the last successful parse, replaced as a whole by update; getValid looks only at
	 * this map.
	 */
	private HashMap<String, NameValue> m_NameValuePairs_Queried = new HashMap<String, NameValue>();
	/**
	 * Copy of the queried pairs that all accessors read; it is cleared and refilled on each
	 * successful update.
	 */
	private HashMap<String, NameValue> m_NameValuePairs_Current = new HashMap<String, NameValue>();
	/**
	 * Stays null until a wireless parse in PrinterState_DPL sets it.
	 */
	protected WiFiModuleTypeValue m_moduleType;

	// PrinterData_DPL Built In Functions
	public boolean getValid() { return m_NameValuePairs_Queried.size() > 0;}
	
	/**
	 * Command text sent to the printer; it is also quoted in duplicate-parameter error messages.
	 */
	protected String m_Query = "";
	public String getQuery() { return m_Query;}
	
	/**
	 * Marker in the raw response after which PrinterState_DPL starts parsing; if it is absent,
	 * nothing is parsed.
	 */
	protected String m_QueryResponseHeader = "";
	
	/**
	 * Selects which nested-block handling PrinterState_DPL applies; it defaults to Other.
	 */
	protected QueryDataType m_QueryDataType = QueryDataType.Other;

	protected String m_QueryDescription;
	public String getQueryDescription() { return m_QueryDescription;}

	public QueryDataType getQueryDataType() { return m_QueryDataType;}
	
	public WiFiModuleTypeValue getModuleType() { return m_moduleType; }
	
	/**
	 * If querySettings throws, the assignment never happens and both maps keep their previous
	 * contents, so a failed parse leaves the old state readable.
	 */
	public void update(String responseString)
	{
		m_NameValuePairs_Queried = querySettings(responseString);

		// Update the current name value pairs.
		m_NameValuePairs_Current.clear();
		// Entries are copied one by one so the current map is a separate map, though the NameValue
		// objects are shared with the queried map.
		for(String key : m_NameValuePairs_Queried.keySet())
		{
			m_NameValuePairs_Current.put(key, m_NameValuePairs_Queried.get(key));
		}
	}
	
	/**
	 * Returns null when the name was not in the last response.
	 */
	public String queryResult(String name)
	{
		String result = null;
		
		if(m_NameValuePairs_Current.containsKey(name))
			result = m_NameValuePairs_Current.get(name).getValue();
		
		return result;
	}

	/**
	 * Builds "description<TAB>value" lines, registered names first. For example, with
	 * addName("A","Alpha"), A=5 and an unregistered X=7 give "Alpha\t5" then "Unknown1\t7";
	 * unknown lines follow HashMap iteration order, so their numbering is not stable between runs.
	 */
	public List<String> queryResults()
	{
		ArrayList<String> items = new ArrayList<String>();
		
		// Numbering for unregistered entries starts at 1 and rises once per unknown line.
		int index = 1;
		for(String name : m_NamesOrder)
			if(m_NameValuePairs_Current.containsKey(name))
				items.add(m_Names.get(name) + "\t" + m_NameValuePairs_Current.get(name).getValue());

		for(NameValue item : m_NameValuePairs_Current.values())
			if(!m_Names.containsKey(item.getName()))
				items.add("Unknown" + index++ + "\t" + item.getValue());

		return items;
	}

	@Override
	public String toString() { return toString(""); }
	/**
	 * The first branch writes the description line, then "display(name):value" for each registered
	 * name in order, then tab-indented unknown parameters; a format that matches no branch throws
	 * IllegalArgumentException.
	 */
	public String toString(String format)
	{
		String results = "";
		// Unknown parameters are collected apart so they always come after the registered ones in
		// the returned text.
		String resultsUnknown = ""; 

		if("".compareTo(format) == 0)
		{
			results += m_QueryDescription + "\n";
			for(String name : m_NamesOrder)
				if(m_NameValuePairs_Current.containsKey(name))
	 					results += m_Names.get(name) + "(" + m_NameValuePairs_Current.get(name).getName() + ")" + ":" + m_NameValuePairs_Current.get(name).getValue() + "\n";
			for(NameValue item : m_NameValuePairs_Current.values())
				if(!m_Names.containsKey(item.getName()))
					resultsUnknown += "\t*** Unknown Parameter(" + item.getName() +	"): " + item.getValue() + "\n";
		}
		else if("".compareTo(format) == 0)
		{
			for(String name : m_NamesOrder)
				if(m_NameValuePairs_Current.containsKey(name))
					 if(name != "")
						 results += m_NameValuePairs_Current.get(name).getName() + ": " + m_NameValuePairs_Current.get(name).getValue() + "\n";
					 else
						 results += m_NameValuePairs_Current.get(name).getValue() + "\n";
			for(NameValue item : m_NameValuePairs_Current.values())
				if(!m_Names.containsKey(item.getName()))
					resultsUnknown += item.getName() + ": " + item.getValue() + "\n";
		}
		else
			throw new IllegalArgumentException("toString parameter must be 'L' or 'S'");
		
		return results + resultsUnknown;
	}
	
	/**
	 * Scans the response with a regular expression, taking the name from group 1 and the value
	 * from group 2 of each match. Registered and unregistered names are both stored; a name seen
	 * twice throws IllegalStateException quoting the query and the whole response.
	 */
	protected HashMap<String, NameValue> querySettings(String queryResults) throws IllegalStateException
	{
		HashMap<String, NameValue> settings = new HashMap<String, NameValue>();

		final String regex = "";
		final Pattern regexObject = Pattern.compile(regex);
		final Matcher matchObject = regexObject.matcher(queryResults);

		while(matchObject.find())
		{
			final String name = matchObject.group(1);
			final String value = matchObject.group(2);
			
			if(settings.containsKey(name))
				throw new IllegalStateException(
					"Duplicate parameter '" +
					name +
					"' found in query '" +
					m_Query +
					"': " +
					queryResults);
			else if(m_Names.containsKey(name))
				settings.put(name, new NameValue(name, value));
			else
				settings.put(name, new NameValue(name, value));
		}
		
		return settings;
	}
	
	/**
	 * True only if the last parse stored this exact name.
	 */
	protected boolean containsData(String parameter)
	{
		return m_NameValuePairs_Current.containsKey(parameter);
	}
	
	/**
	 * Trims the value and takes its leading run of digits and '-'. "42mm" gives "42" and true,
	 * "abc" gives an empty run and false, and "4-2" fails parseInt and gives false. The name must
	 * be present, since a missing key makes get return null and getValue throw
	 * NullPointerException.
	 */
	protected boolean isInteger(String name)
	{
		int index = 0;
		String temp = m_NameValuePairs_Current.get(name).getValue().trim();
		while(index < temp.length() &&
				((temp.charAt(index) >= '0' && temp.charAt(index) <= '9') ||
				temp.charAt(index) == '-'))
			index++;
		
		if(index == 0)
			return false;
		
		try
		{
			Integer.parseInt(temp.substring(0, index));
		}
		catch(Exception e)
		{
			return false;
		}
		
		return temp != null && temp.length() > 0; 
	}

	/**
	 * Same scan as isInteger, but '.' and '+' are also accepted. "1.5in" gives true, while "1.2.3"
	 * fails parseDouble and gives false; the name must be present.
	 */
	protected boolean isDouble(String name)
	{
		int index = 0;
		String temp = m_NameValuePairs_Current.get(name).getValue().trim();
		while(index < temp.length() &&
				((temp.charAt(index) >= '0' && temp.charAt(index) <= '9') ||
				temp.charAt(index) == '-' ||
				temp.charAt(index) == '.' ||
				temp.charAt(index) == '+'))
			index++;
		
		if(index == 0)
			return false;
		
		try
		{
			Double.parseDouble(temp.substring(0, index));
		}
		catch(Exception e)
		{
			return false;
		}
		
		return temp != null && temp.length() > 0; 
	}
	
	/**
	 * Unlike the numeric checks it does not trim, so a value of only spaces still counts as a
	 * string.
	 */
	protected boolean isString(String name)
	{
		String temp = m_NameValuePairs_Current.get(name).getValue();
		
		return temp != null && temp.length() > 0; 
	}
	
	/**
	 * A missing name gives false. A present value must equal trueValue or falseValue exactly
	 * (case-sensitive, untrimmed), otherwise IllegalArgumentException is thrown.
	 */
	protected boolean parse_boolean(String name, String trueValue, String falseValue) throws IllegalArgumentException
	{
		boolean result = false;
		
		if(m_NameValuePairs_Current.containsKey(name))
		{
			String value = m_NameValuePairs_Current.get(name).getValue();
			if(value.equals(trueValue))
				result = true;
			else if(value.equals(falseValue))
				result = false;
			else
				throw new IllegalArgumentException("Boolean value should have been \"" + trueValue + "" + falseValue + "\" but instead was \"" + value + "\".");
		}

		return result;
	}

	/**
	 * Parses the leading run of digits, '-' and '+' without trimming. "120dpi" gives 120, while a
	 * leading space, an empty run, an overflow or a missing name all give 0, so 0 cannot be told
	 * apart from a failure.
	 */
	protected long parse_long(String name)
	{
		long result = 0;
		
		if(m_NameValuePairs_Current.containsKey(name))
		{
			String temp = m_NameValuePairs_Current.get(name).getValue();
			int index = 0;
			
			while(index < temp.length() &&
					((temp.charAt(index) >= '0' && temp.charAt(index) <= '9') ||
					temp.charAt(index) == '-' ||
					temp.charAt(index) == '+'))
				index++;
			
			String s = temp.substring(0, index);
			try
			{
				result = Long.parseLong(s); 
			}
			catch(Exception e)
			{
			}

		}
		return result;
	}
	
	/**
	 * Same prefix rule with '.' added. "3.5ips" gives 3.5; "1.2.3", an empty prefix or a missing
	 * name give 0.0.
	 */
	protected double parse_double(String name)
	{
		double result = 0;

		if(m_NameValuePairs_Current.containsKey(name))
		{
			String temp = m_NameValuePairs_Current.get(name).getValue();
			int index = 0;
			
			while(index < temp.length() &&
					((temp.charAt(index) >= '0' && temp.charAt(index) <= '9') ||
					temp.charAt(index) == '-' ||
					temp.charAt(index) == '.' ||
					temp.charAt(index) == '+'))
				index++;
			
			String s = temp.substring(0, index);
			try
			{
				result = Double.parseDouble(s); 
			}
			catch(Exception e)
			{
			}

		}
		return result;
	}
	
	/**
	 * Returns the raw value, or null when the name is absent.
	 */
	protected String parse_string(String name)
	{
		String result = null;

		if(m_NameValuePairs_Current.containsKey(name))
		{
			result = m_NameValuePairs_Current.get(name).getValue();
		}
		return result;
	}
	
	/**
	 * Compares the whole raw value, untrimmed and case-sensitive, against a chain of codes, and
	 * the first equal code wins. The chain yields 1.0 to 12.0 inches per second in 0.5 steps and
	 * then 13.0 to 20.0 in whole steps; an unmatched value or a missing name gives 0.0.
	 */
	protected double parse_SpeedInInchesPerSec(String name)
	{
		double result = 0.0;
		
		if(m_NameValuePairs_Current.containsKey(name))
		{
			String value = m_NameValuePairs_Current.get(name).getValue();
			if(value.equals(""))
				result = 1.0;
			else if(value.equals(""))
				result = 1.5;
			else if(value.equals(""))
				result = 2.0;
			else if(value.equals(""))
				result = 2.5;
			else if(value.equals(""))
				result = 3.0;
			else if(value.equals(""))
				result = 3.5;
			else if(value.equals(""))
				result = 4.0;
			else if(value.equals(""))
				result = 4.5;
			else if(value.equals(""))
				result = 5.0;
			else if(value.equals(""))
				result = 5.5;
			else if(value.equals(""))
				result = 6.0;
			else if(value.equals(""))
				result = 6.5;
			else if(value.equals(""))
				result = 7.0;
			else if(value.equals(""))
				result = 7.5;
			else if(value.equals(""))
				result = 8.0;
			else if(value.equals(""))
				result = 8.5;
			else if(value.equals(""))
				result = 9.0;
			else if(value.equals(""))
				result = 9.5;
			else if(value.equals(""))
				result = 10.0;
			else if(value.equals(""))
				result = 10.5;
			else if(value.equals(""))
				result = 11.0;
			else if(value.equals(""))
				result = 11.5;
			else if(value.equals(""))
				result = 12.0;
			else if(value.equals(""))
				result = 13.0;
			else if(value.equals(""))
				result = 14.0;
			else if(value.equals(""))
				result = 15.0;
			else if(value.equals(""))
				result = 16.0;
			else if(value.equals(""))
				result = 17.0;
			else if(value.equals(""))
				result = 18.0;
			else if(value.equals(""))
				result = 19.0;
			else if(value.equals(""))
				result = 20.0;
			else
				result = 0.0;
		}

		return result;
	}
	
	/**
	 * Works like parse_SpeedInInchesPerSec with a chain of 31 codes that yields millimetre speeds
	 * from 25.0 to 508.0. An unmatched value or a missing name gives 0.0.
	 */
	protected double parse_SpeedInMillimetersPerSec(String name)
	{
		double result = 0.0;
		
		if(m_NameValuePairs_Current.containsKey(name))
		{
			String value = m_NameValuePairs_Current.get(name).getValue();
			if(value.equals(""))
				result = 25.0;
			else if(value.equals(""))
				result = 38.0;
			else if(value.equals(""))
				result = 51.0;
			else if(value.equals(""))
				result = 63.0;
			else if(value.equals(""))
				result = 76.0;
			else if(value.equals(""))
				result = 89.0;
			else if(value.equals(""))
				result = 102.0;
			else if(value.equals(""))
				result = 114.0;
			else if(value.equals(""))
				result = 127.0;
			else if(value.equals(""))
				result = 140.0;
			else if(value.equals(""))
				result = 152.0;
			else if(value.equals(""))
				result = 165.0;
			else if(value.equals(""))
				result = 178.0;
			else if(value.equals(""))
				result = 191.0;
			else if(value.equals(""))
				result = 203.0;
			else if(value.equals(""))
				result = 216.0;
			else if(value.equals(""))
				result = 227.0;
			else if(value.equals(""))
				result = 241.0;
			else if(value.equals(""))
				result = 254.0;
			else if(value.equals(""))
				result = 267.0;
			else if(value.equals(""))
				result = 279.0;
			else if(value.equals(""))
				result = 292.0;
			else if(value.equals(""))
				result = 305.0;
			else if(value.equals(""))
				result = 330.0;
			else if(value.equals(""))
				result = 356.0;
			else if(value.equals(""))
				result = 381.0;
			else if(value.equals(""))
				result = 406.0;
			else if(value.equals(""))
				result = 432.0;
			else if(value.equals(""))
				result = 457.0;
			else if(value.equals(""))
				result = 483.0;
			else if(value.equals(""))
				result = 508.0;
			else
				result = 0.0;
		}

		return result;
	}
	
	/**
	 * Registers a name both in the description map and in the ordering list; a repeated parameter
	 * keeps the latest description but is listed twice.
	 */
	protected void addName(String parameter, String description)
	{
		m_Names.put(parameter, description);
		m_NamesOrder.add(parameter);
	}
	
	/**
	 * Non-static inner class, so each instance is tied to an enclosing PrinterData_DPL object; its
	 * fields are public and can be changed after construction.
	 */
	protected class NameValue
	{
		public String m_Name;
		public String m_Value;
		
		public String getName() { return m_Name;}
		public String getValue() { return m_Value;}
		
		public NameValue(String name, String value)
		{
			m_Name = name;
			m_Value = value;
		}
	}
	
	/**
	 * Chooses the nested-block parsing path in PrinterState_DPL.querySettings.
	 */
	protected enum QueryDataType
	{
		AutoUpdate,
		AvalancheEnabler,
		NetworkGeneral,
		NetworkWireless,
		NetworkEthernet,
		Bluetooth,
		Other
	}
}
