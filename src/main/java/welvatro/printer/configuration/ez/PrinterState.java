package welvatro.printer.configuration.ez;

import welvatro.connection.ConnectionBase;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PrinterState extends PrinterData
{
    public void queryPrinter(ConnectionBase connection, int timeout) throws Exception
    {
        update(connection,timeout);
    }

    public void update(ConnectionBase connection, int timeout) throws Exception
    {
        connection.clearReadBuffer();
        connection.write(getQuery());

        // Put in a pause here so the printer has time to reply
        Thread.sleep(1000);
        
        // Reads up to the first '}', which ends the response body.
        update(connection.read("}",timeout));
    }

    @Override
    protected HashMap<String,NameValue> querySettings(String queryResults) throws IllegalStateException
    {
        HashMap<String,NameValue> settings = new HashMap<String,NameValue>();
        
        // Note that the value part of the pair has a slightly different pattern based on the query
        
        if ((m_Query == "{MR?}") && (queryResults.indexOf(m_QueryResponseHeader) == -1))
        {
        	if (queryResults.indexOf("{N}") != -1)
        	{
        		// Window mode command
        		queryResults = "{T1:|T2:|T3:}";
        	}
        }

        
        // Pull out the section that starts with the response header
        
        int index = queryResults.indexOf(m_QueryResponseHeader);
        // Without the header, or without a closing brace after it, an empty map is returned, which
        // leaves getValid false after update.
        if (index != -1)
        {
            // Matching start found, remove the prefix
            queryResults = queryResults.substring(index + m_QueryResponseHeader.length());
            // Remove the trailing "}"
            index = queryResults.indexOf("}");
            if (index != -1)
            {
                queryResults = queryResults.substring(0,index);
                // A query registered with an empty name keeps the whole response as its value
                if (m_Names.containsKey(""))
                {
                    settings.put("", new NameValue("",queryResults));
                }
                else
                {
                    Pattern regexObject;
                    if (m_Query.equalsIgnoreCase("{MR?}"))
                    {
                        // Extract the parameters and values from the query results using the first regex pattern
                        // default for "MR?" query
                        regexObject = Pattern.compile("([^:]+):([^|]*)\\|*");
                    }
                    else
                    {
                        // Extract the parameters and values from the query results using the second regex pattern
                        // default ("XX?" query - except MR?)
                        regexObject = Pattern.compile("([^:]+):([^;]*);*");
                    }
                
                    Matcher matchObject = regexObject.matcher(queryResults);
                    while (matchObject.find())
                    {
                        String name = matchObject.group(1);
                        String value = matchObject.group(2);
                        // A repeated field name aborts the whole parse; nothing from this reply is
                        // applied.
                        if (settings.containsKey(name))
                        {
                        	// Duplicate name, so something is wrong
                        	throw new IllegalStateException("Duplicate parameter '" + name + "' found in query '" + m_Query + "': " + queryResults);
                        }
                        if (m_Names.containsKey(name))
                        {
                            settings.put(name, new NameValue(name,value));
                        }
                        else
                        {
                        	settings.put(name, new NameValue(name,value));
                        }
                    }
                }
            }
        }
        return settings;
    }    
}
