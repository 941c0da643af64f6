/*
 * Checks how BatteryCondition parses a "{BT!...}" reply of name:value pairs split by ";". Replies
 * come both from a StandInPrinter queried over a ConnectionBase and from text passed to update.
 * Each update replaces the previous results. The getters convert the stored text to booleans, an
 * enum and doubles, and the _IsPresent checks tell whether a value is there and usable.
 */
package welvatro.printer.configuration.ez;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

import standin.StandInPrinter;
import welvatro.connection.ConnectionBase;

public class BatteryConditionTest
{
	@Test
	public void queriesPrinter() throws Exception
	{
		try (StandInPrinter printer = new StandInPrinter(0, "1b \"{BT?}\" = \"{BT!CH:Y;PS:A;T:23.5;V:7.2}\"", null);
				Socket socket = new Socket("127.0.0.1", printer.getPort()))
		{
			BatteryCondition battery = new BatteryCondition();
			battery.queryPrinter(new ConnectionBase(socket.getInputStream(), socket.getOutputStream()), 2000);

			// The query goes out once, as 1b followed by {BT?}.
			assertArrayEquals(StandInPrinter.parseBytes("1b \"{BT?}\""), printer.received());
			assertTrue(battery.getValid());
			// CH Y reads as true, PS A maps to DCOverBattery, and V fills the single-battery
			// voltage.
			assertTrue(battery.getChargerConnected());
			assertEquals(BatteryCondition.PowerSourceValue.DCOverBattery, battery.getPowerSource());
			assertEquals(23.5, battery.getBatteryTemperature(), 0);
			assertEquals(7.2, battery.getVoltageBatterySingle(), 0);
		}
	}

	@Test
	public void parsesPairs()
	{
		BatteryCondition battery = new BatteryCondition();
		// text around the header and after "}" is ignored; runs of ";" are skipped; unknown names are kept
		battery.update("\r\n{BT!CH:N;;PS:C;T:NA;V1:7.4V;VE:;XX:1}{BT!V:9}");
		assertFalse(battery.getChargerConnected());
		assertEquals(BatteryCondition.PowerSourceValue.BatteryEliminator, battery.getPowerSource());
		// NA gives 0.0 for the temperature, and the trailing V of 7.4V is still read as 7.4.
		assertEquals(0.0, battery.getBatteryTemperature(), 0);
		assertEquals(7.4, battery.getVoltageBattery1(), 0);
		// Results list names by their labels in reply order. XX becomes Unknown1, VE keeps its
		// empty value, and the second {BT!V:9} block is not read.
		assertEquals(Arrays.asList("Charger Connected\tN", "Power Source\tC", "Battery Temperature\tNA",
				"Voltage Battery 1\t7.4V", "Voltage Battery Eliminator\t", "Unknown1\t1"), battery.queryResults());

		battery.update("{BT!PS:Z;CH:X}");
		// An unlisted power source letter gives Unknown, while the charger value X makes its
		// getter throw.
		assertEquals(BatteryCondition.PowerSourceValue.Unknown, battery.getPowerSource());
		assertThrows(IllegalArgumentException.class, battery::getChargerConnected);
		assertNull(battery.queryResult("V1"));	// each reply replaces the last

		// A name repeated in one reply throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> battery.update("{BT!V:1;V:2}"));

		// no header, or no closing "}": nothing is found
		for (String reply : new String[] { "CH:Y;PS:A}", "{BT!CH:Y;PS:A" })
		{
			battery.update(reply);
			assertFalse(battery.getValid());
			// A failed parse leaves no power source entry at all, which reads as Unset, not as
			// Unknown.
			assertEquals(BatteryCondition.PowerSourceValue.Unset, battery.getPowerSource());
		}
	}

	@Test
	public void presentChecks()
	{
		BatteryCondition battery = new BatteryCondition();
		battery.update("{BT!CH:;PS:B;T:NA;V:-1.5;V1:x;V2:.}");
		assertFalse(battery.getChargerConnected_IsPresent());	// empty
		assertTrue(battery.getPowerSource_IsPresent());
		assertFalse(battery.getBatteryTemperature_IsPresent());	// not a number
		// -1.5 counts as a number, so the single voltage is present.
		assertTrue(battery.getVoltageBatterySingle_IsPresent());
		assertFalse(battery.getVoltageBattery1_IsPresent());
		assertFalse(battery.getVoltageBattery2_IsPresent());	// "." alone
		assertFalse(battery.getVoltageBatteryEliminator_IsPresent());	// absent
		// An absent voltage reads as 0.0.
		assertEquals(0.0, battery.getVoltageBatteryEliminator(), 0);
	}
}
