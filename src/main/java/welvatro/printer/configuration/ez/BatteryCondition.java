/*
 * Reads the printer's battery status. The constructor sets the query "{BT?}", the reply header
 * "{BT!" and the described parameter codes. The inherited PrinterState update sends the query,
 * reads up to "}" and splits the body into name:value pairs separated by ";". Each parameter has a
 * presence check for its key and value shape, and a getter that converts the value.
 */
package welvatro.printer.configuration.ez;

public class BatteryCondition extends PrinterState
{
    public enum PowerSourceValue
    {
        /**
         * Unset means no PS pair was received; Unknown means one was, but its letter was not A, B
         * or C.
         */
        Unset(998),
        Unknown(999),
        DCOverBattery(65),
        BatteryOverDC(66),
        BatteryEliminator(67);

        private int m_Value;

        PowerSourceValue(int value)
        {
            m_Value = value;
        }

        public int value()
        {
            return m_Value;
        }
    }

    public BatteryCondition()
    {
            // The addName order below fixes the order in which toString and queryResults list
            // these parameters.
            m_QueryDescription = "Battery Condition";
            m_Query = "{BT?}";
            m_QueryResponseHeader = "{BT!";
            addName("CH", "Charger Connected");          //(boolean)
            addName("PS", "Power Source");               //[A,B,C]
            addName("T", "Battery Temperature");       //(double)
            addName("V", "Voltage Battery Single");    //(double)
            addName("V1", "Voltage Battery 1");        //(double)
            addName("V2", "Voltage Battery 2");        //(double)
            addName("VE", "Voltage Battery Eliminator");//(double)
    }

    // CH
    public boolean getChargerConnected_IsPresent()
    {
        // containsData runs first, so isString never looks up a missing key, whose null entry it
        // would dereference.
        return containsData("CH") && isString("CH");
    }

    public boolean getChargerConnected()
    {
    	// CH:Y gives true and CH:N gives false; any other text throws IllegalArgumentException,
    	// and a missing CH gives false.
    	return parse_boolean("CH", "Y", "N");
    }

    // PS - Power
    public boolean getPowerSource_IsPresent()
    {
        return containsData("PS") && isString("PS");
    }

    public PowerSourceValue getPowerSource()
    {
        PowerSourceValue result = PowerSourceValue.Unset;
        if (containsData("PS"))
        {
            // Matching is exact and case-sensitive, so PS:a maps to Unknown.
            if (queryResult("PS").equals("A"))
            {
                result = PowerSourceValue.DCOverBattery;
            }
            else if (queryResult("PS").equals("B"))
            {
                result = PowerSourceValue.BatteryOverDC;
            }
            else if (queryResult("PS").equals("C"))
            {
                result = PowerSourceValue.BatteryEliminator;
            }
            else
            {
                result = PowerSourceValue.Unknown;
            }
        }
        return result;
    }

    // T - BatteryTemperature
    public boolean getBatteryTemperature_IsPresent()
    {
        return containsData("T") && isDouble("T");
    }

    public double getBatteryTemperature()
    {
        if (queryResult("T")=="NA")
        {
            return 0.0;
        }
        else
        {
            // Only the leading digits, '-' and '.' are read, so 23.5C gives 23.5.
            return parse_double("T");
        }
    }

    // V - VoltageBatterySingle
    public boolean getVoltageBatterySingle_IsPresent()
    {
        return containsData("V") && isDouble("V");
    }

    public double getVoltageBatterySingle()
    {
        // A missing V also returns 0.0, so use the presence check to tell a zero reading from no
        // reading.
        return parse_double("V");
    }

    // V1 - VoltageBattery1
    public boolean getVoltageBattery1_IsPresent()
    {
        return containsData("V1") && isDouble("V1");
    }

    public double getVoltageBattery1()
    {
        return parse_double("V1");
    }

    // V2 - VoltageBattery2
    public boolean getVoltageBattery2_IsPresent()
    {
        return containsData("V2") && isDouble("V2");
    }

    public double getVoltageBattery2()
    {
        return parse_double("V2");
    }

    // VE - VoltageBatteryEliminator
    public boolean getVoltageBatteryEliminator_IsPresent()
    {
        return containsData("VE") && isDouble("VE");
    }

    public double getVoltageBatteryEliminator()
    {
        return parse_double("VE");
    }
}
