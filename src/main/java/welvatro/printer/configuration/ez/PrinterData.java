/*
 * Holds the name/value pairs parsed from one printer query reply and renders them as text. A
 * subclass constructor sets m_Query, m_QueryDescription and m_QueryResponseHeader and registers
 * parameter codes with addName. update(String) then parses a reply through querySettings, which
 * subclasses may override, and copies the result into the current map. Every reader, from the type
 * checks and parse helpers to queryResult, queryResults and toString, uses that current map.
 * Registered codes are reported in registration order with their descriptions; pairs with
 * unregistered names are kept and reported after them as unknown.
 */
package welvatro.printer.configuration.ez;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PrinterData
{
    /// [PROPERTIES]
    
    protected String m_Query;
    protected String m_QueryDescription;
    /**
     * Only the keys of m_Names decide whether a pair counts as known when reporting; m_NamesOrder
     * exists because HashMap iteration has no fixed order.
     */
    protected HashMap<String,String> m_Names = new HashMap<String,String>();
    protected String m_QueryResponseHeader;
    private List<String> m_NamesOrder = new ArrayList<String>();	// Keep track of the order they are added so we can print them in that order
    /**
     * Queried holds the last parse result and Current a copy of it; getValid checks the queried
     * map, so a reply that yields no pairs counts as invalid.
     */
    private HashMap<String,NameValue> m_NameValuePairs_Queried = new HashMap<String,NameValue>();
    private HashMap<String,NameValue> m_NameValuePairs_Current = new HashMap<String,NameValue>();
    
    /// [METHODS/PROPERTIES]
    
    public boolean getValid()
    {
        return m_NameValuePairs_Queried.size() > 0;
    }
    
    public String getQuery()
    {
    	// Prefixes the escape character, so a query of {BT?} is sent as ESC followed by {BT?}.
    	return "\u001b" + m_Query;
    }
    
    public String getQueryDescription()
    {
    	return m_QueryDescription;
    }
    
    /// [METHODS/UPDATE]
    
    public void update(String responseString)
    {
        // querySettings returns a new map, so pairs from an earlier reply are dropped; if it
        // throws on a duplicate name, the assignment and the copy below never run and both maps
        // keep the previous reply.
        m_NameValuePairs_Queried = querySettings(responseString);

        // Apply these to the current values
        m_NameValuePairs_Current.clear();
        for (String key : m_NameValuePairs_Queried.keySet())
        {
            // The copy shares the same NameValue objects with the queried map.
            m_NameValuePairs_Current.put(key,m_NameValuePairs_Queried.get(key));
        }
    }
    
    /// [METHODS/REPORTING]
    
    public String queryResult(String name)
    {
        // Returns null when the name is absent, whereas parse_double gives 0.0 and parse_boolean
        // gives false.
        String result = null;
        if (m_NameValuePairs_Current.containsKey(name))
        {
            result = m_NameValuePairs_Current.get(name).getValue();
        }
        return result;
    }
    
    public List<String> queryResults()
    {
    	// Numbers unknown entries from 1 in HashMap iteration order, which is unspecified, so the
    	// same reply can number them differently.
    	int index = 1;
        ArrayList<String> items = new ArrayList<String>();
        for (String name : m_NamesOrder)
        {
            if (m_NameValuePairs_Current.containsKey(name))
            {
                // Each known line is description, tab, value, for example Battery Temperature, a
                // tab, then 25.0.
                items.add(m_Names.get(name) + "\t" + m_NameValuePairs_Current.get(name).getValue());
            }
        }
        for (NameValue item : m_NameValuePairs_Current.values())
        {
            if (!m_Names.containsKey(item.getName()))
            {
                items.add("Unknown" + index++ + "\t" + item.getValue());
            }
        }
        return items;
    }

    @Override
    public String toString()
    {
        return toString("L");
    }

    public String toString(String format)
    {
        String results = "";
        String resultsUnknown  = "";

        if ("L".compareTo(format) == 0)
        {
	        // The L format gives a header line, then lines like Power Source(PS):A, then unknown
	        // pairs flagged with asterisks.
	        results += m_QueryDescription + "\n";
	        for (String name : m_NamesOrder)
	        {
	            if (m_NameValuePairs_Current.containsKey(name))
	            {
					results += m_Names.get(name) + "(" + m_NameValuePairs_Current.get(name).getName() + ")" + ":" + m_NameValuePairs_Current.get(name).getValue() + "\n";
	            }
	        }
	        for (NameValue item : m_NameValuePairs_Current.values())
	        {
	            if (!m_Names.containsKey(item.getName()))
	            {
					resultsUnknown  += "\t*** Unknown Parameter(" + item.getName() + "): " + item.getValue() + "\n";
	            }
	        }
        }
        else if ("S".compareTo(format) == 0)
        {
	        for (String name : m_NamesOrder)
	        {
	            if (m_NameValuePairs_Current.containsKey(name))
	            {
	            	if(name!="")
	            	{
	            		results += m_NameValuePairs_Current.get(name).getName() + ": " + m_NameValuePairs_Current.get(name).getValue() + "\n";
	            	}
	            	else
	            	{
	            		// A parameter registered under the empty name holds the whole reply body
	            		// as its value, so only the value is printed.
	            		results += m_NameValuePairs_Current.get(name).getValue() + "\n";
	            	}
	            }
	        }
	        for (NameValue item : m_NameValuePairs_Current.values())
	        {
	            if (!m_Names.containsKey(item.getName()))
	            {
	            	resultsUnknown += item.getName() + ": " + item.getValue() + "\n";
	            }
	        }
        }
        else
        {
        	// Any format other than exactly L or S is rejected.
        	throw new IllegalArgumentException("toString parameter must be 'L' or 'S'");
        }
        
        // In both formats, unknown pairs always come after the known ones.
        return results + resultsUnknown;
    }
    
    /// [HELPERS]

    protected HashMap<String,NameValue> querySettings(String queryResults) throws IllegalStateException
    {
        HashMap<String,NameValue> settings = new HashMap<String,NameValue>();
        
        // The name is text up to ':', the value runs up to ',' and trailing commas are skipped, so
        // A:1,B:2 gives A=1 and B=2, and A:,B:2 gives A an empty value.
        Pattern regexObject = Pattern.compile("([^:]+):([^,]*),*");
        Matcher matchObject = regexObject.matcher(queryResults);
        while (matchObject.find())
        {
            String name = matchObject.group(1);
            String value = matchObject.group(2);

            // A repeated name aborts the whole parse rather than keeping either value.
            if (settings.containsKey(name))
            {
            	// Duplicate name, so something is wrong
            	throw new IllegalStateException("Duplicate parameter '" + name + "' found in query '" + m_Query + "': " + queryResults);
            }
            else if (m_Names.containsKey(name))
            {
            	settings.put(name, new NameValue(name,value));
            }
            else
            {
            	settings.put(name, new NameValue(name,value));
            }
        }

        return settings;
    }

    protected boolean containsData(String parameter)
    { 
        return m_NameValuePairs_Current.containsKey(parameter);
    }

    protected boolean isInteger(String name)
    {
        // Expects the key to exist, since a missing entry is null. The method scans the trimmed
        // value's leading digits and minus signs and reports true when that prefix parses as an
        // int. So 12abc is true, while a lone '-', --1 or a prefix beyond int range is false.
        int index = 0;
        String temp = m_NameValuePairs_Current.get(name).getValue().trim();
        while (index < temp.length() && 
        		((temp.charAt(index) >= '0' && temp.charAt(index) <= '9') || (temp.charAt(index) == '-' )))
       	{
            ++index;
       	}

        if (index == 0)
        {
           return false;
        }
        else
        {
            boolean result = false;
            try
            {
				Integer.parseInt(temp.substring(0, index));
            }
            catch (Exception e)
            {
            	return result;
            }
            result = (null != temp && 0 < temp.length());
            return result;
        }
    }

    /**
     * Same scan with '.' allowed, so 3.5V is true, while a lone '.' or 1.2.3 fails parsing and is
     * false.
     */
    protected boolean isDouble(String name)
    {
        int index = 0;
        String temp = m_NameValuePairs_Current.get(name).getValue().trim();
        while (index < temp.length() && 
        		((temp.charAt(index) >= '0' && temp.charAt(index) <= '9') || (temp.charAt(index) == '-' ) || (temp.charAt(index) == '.' ) ))
       	{
            ++index;
       	}

        if (index == 0)
        {
           return false;
        }
        else
        {
            boolean result = false;
            try
            {
				Double.parseDouble(temp.substring(0, index));
            }
            catch (Exception e)
            {
            	return result;
            }
            result = (null != temp && 0 < temp.length());
            return result;
        }
    }

    protected boolean isString(String name)
    {
        String temp = m_NameValuePairs_Current.get(name).getValue();
        return (null != temp && 0 < temp.length());
    }

    protected boolean parse_boolean(String name, String trueValue, String falseValue) throws IllegalArgumentException
    {
    	// Absent names give false; present values must match trueValue or falseValue exactly.
    	boolean result = false;

        if (m_NameValuePairs_Current.containsKey(name))
        {
            String value = m_NameValuePairs_Current.get(name).getValue();
            if (value.equals(trueValue))
            {
                result = true;
            }
            else if (value.equals(falseValue))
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

    protected long parse_long(String name)
    {
    	long result = 0;

        if (m_NameValuePairs_Current.containsKey(name))
        {
            // Unlike isInteger, the value is not trimmed, so a leading space leaves an empty
            // prefix and the result stays 0.
            String temp = m_NameValuePairs_Current.get(name).getValue();

            int index = 0;
            while (index < temp.length() && 
            		((temp.charAt(index) >= '0' && temp.charAt(index) <= '9') || (temp.charAt(index) == '-' )))
           	{
                ++index;
           	}
            String s = temp.substring(0, index);
            try
            {
                // Values beyond the long range fail and yield 0.
                result = Long.parseLong(s);
            }
            catch (Exception e)
            {
    			// not interesting
            }
        }

    	return result;
    }
    
    protected double parse_double(String name)
    {
    	double result = 0.0;

        if (m_NameValuePairs_Current.containsKey(name))
        {
            // Untrimmed, as in parse_long: 12.5V gives 12.5, but a prefix like 1-2 fails parsing
            // and leaves 0.0.
            String temp = m_NameValuePairs_Current.get(name).getValue();
            
            int index = 0;
            while (index < temp.length() && 
            		((temp.charAt(index) >= '0' && temp.charAt(index) <= '9') || (temp.charAt(index) == '-' ) || (temp.charAt(index) == '.' ) ))
           	{
                ++index;
           	}

            String s = temp.substring(0, index);
            try
            {
                result = Double.parseDouble(s);
            }
            catch (Exception e)
            {
    			// not interesting
            }
        }

    	return result;
    }
    
    protected String parse_string(String name)
    {
    	String result = null;	// We return a null for strings if not found

        if (m_NameValuePairs_Current.containsKey(name))
        {
            result = m_NameValuePairs_Current.get(name).getValue();
        }

    	return result;
    }
    
    /// [HELPER CLASSES]
    
    protected class NameValue
    {
        /**
         * The name is stored beside the value so loops over map values, as in the reporting
         * methods, can tell which parameter an entry belongs to.
         */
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
        
        public NameValue(String name, String value)
        {
        	m_Name = name;
        	m_Value = value;
        }
    }
    
    protected void addName(String parameter, String description)
    {
        // Registering the same code twice replaces its description but appends it to the order
        // list again, so it would be listed twice.
        m_Names.put(parameter, description);
        m_NamesOrder.add(parameter);
    }
}
