/*
 * Checks the DPL query states MemoryModules_DPL and NetworkWirelessSettings_DPL. They are tested
 * both by querying a StandInPrinter over a ConnectionBase and by calling update on text directly.
 * query starts a thread that sends the reply after 300 ms while queryPrinter waits with 3000, then
 * joins that thread. The parse tests cover field lookups, the empty reply, numbered wireless
 * fields, duplicates, and replies lacking the prefix or the closing fonts line.
 */
package welvatro.printer.configuration.dpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import standin.StandInPrinter;
import welvatro.connection.ConnectionBase;

public class QueryDPLTest
{
	/**
	 * Two file lines whose name, size and type fields are split on ",", then the free-space line.
	 */
	private static final String MODULES = "LOGO,1024 BYTES,,G\rFONT1,20 BYTES,F\rAvailable Bytes: 5000\r";
	/**
	 * Numbered Module: lines, ended by the INTERNAL FONTS: line.
	 */
	private static final String WIRELESS = "Module: 2 10.0.0.1\rModule: 5 1500\rModule: 7 US\rINTERNAL FONTS:\r9\r";

	/** Queries; the printer answers once the read buffer has been cleared. */
	private static void query(PrinterState_DPL state, ConnectionBase connection, StandInPrinter printer, String reply) throws Exception
	{
		Thread answer = new Thread(() -> {
			try
			{
				Thread.sleep(300);
				printer.send(reply.getBytes(StandardCharsets.ISO_8859_1));
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		answer.start();
		state.queryPrinter(connection, 3000);
		answer.join();
	}

	@Test
	public void queriesPrinter() throws Exception
	{
		try (StandInPrinter printer = new StandInPrinter(0, "", null); Socket socket = new Socket("127.0.0.1", printer.getPort()))
		{
			ConnectionBase connection = new ConnectionBase(socket.getInputStream(), socket.getOutputStream());
			MemoryModules_DPL modules = new MemoryModules_DPL();
			query(modules, connection, printer, MODULES);
			NetworkWirelessSettings_DPL wireless = new NetworkWirelessSettings_DPL();
			query(wireless, connection, printer, WIRELESS);

			// Neither state writes any query bytes, yet each reads the reply the thread sends.
			assertArrayEquals(new byte[0], printer.received());	// both queries are ""
			assertEquals(MODULES, modules.queryResult(""));
			assertEquals(5000, modules.getAvailableBytes(""));
			MemoryModules_DPL.FileInformation[] files = modules.getFiles("");
			assertEquals(2, files.length);
			assertEquals("LOGO", files[0].getFileName());
			assertEquals(1024, files[0].getFileSize());
			// The G at the end of the LOGO line gives "Label"; FONT1's line has no such field, so
			// its type is null.
			assertEquals("Label", files[0].getFileType());
			assertEquals(20, files[1].getFileSize());
			assertNull(files[1].getFileType());

			assertTrue(wireless.getValid());
			// Text values keep the \r that ends their line, while MTU still parses as 1500.
			assertEquals("10.0.0.1\r", wireless.getPreferredDNSServer());
			assertEquals(1500, wireless.getMTU());
			assertEquals("US\r", wireless.getRegionCode());
			assertNull(wireless.getModuleType());
			assertNull(wireless.getNetworkType());	// field 40 while the module type is unset
		}
	}

	@Test
	public void parsesModules()
	{
		MemoryModules_DPL modules = new MemoryModules_DPL();
		modules.update("");
		assertTrue(modules.getValid());	// the empty header is found in any reply
		assertEquals(0, modules.getFiles("").length);	// no "," to parse
		assertEquals(0, modules.getFiles("G").length);	// no such module
		assertEquals(0, modules.getAvailableBytes(""));	// no available bytes in the reply
		assertEquals(0, modules.getAvailableBytes("G"));

		NetworkWirelessSettings_DPL wireless = new NetworkWirelessSettings_DPL();
		wireless.update("Module: 1 Module: Z 0\rINTERNAL FONTS:\r");
		assertTrue(wireless.getEnableStaticDNS());	// "" is its true value
		assertEquals(1, wireless.queryResults().size());	// Z and the fonts are not its names
		// Field 2 twice in one reply throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> wireless.update("Module: 2 a\rModule: 2 b\rINTERNAL FONTS:\r"));
		// The first reply lacks the Module: prefix and the second lacks the INTERNAL FONTS: line;
		// either way the state ends up not valid.
		for (String reply : new String[] { "1 DHCP\rINTERNAL FONTS:\r", "Module: 1 DHCP\r" })
		{
			wireless.update(reply);
			assertFalse(wireless.getValid());
		}
	}
}
