package welvatro.printer.configuration.expcl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.net.Socket;

import org.junit.Test;

import standin.StandInPrinter;
import welvatro.connection.ConnectionBase;

public class PrinterState_ExPCLTest
{
	/** A caller's query: the query, the text that ends its reply, and the names it reports. */
	static class Query extends PrinterState_ExPCL
	{
		Query(String query, String footer, String... names)
		{
			m_Query = query;
			m_QueryResponseFooter = footer;
			for (String name : names)
				addName(name, name);
		}
	}

	@Test
	public void readsCard() throws Exception
	{
		String table = "\"M006\" 0d = \"%/1/TRACK1/0000\" 0d 0a \";/2/12345=6789/0000\" 0d 0a \"%E3\" 0d 0a 03";
		try (StandInPrinter printer = new StandInPrinter(0, table, null); Socket socket = new Socket("127.0.0.1", printer.getPort()))
		{
			Query card = new Query("M006\r", "\u0003", "T1", "T2", "T3");
			card.queryPrinter(new ConnectionBase(socket.getInputStream(), socket.getOutputStream()), 2000);

			assertEquals("TRACK1", card.queryResult("T1"));
			assertEquals("12345=6789", card.queryResult("T2"));
			assertEquals(2, card.queryResults().size());
			// the read is followed by ESC C
			assertArrayEquals(StandInPrinter.parseBytes("\"M006\" 0d 1b 43 00"), printer.awaitReceived(8));
		}
	}

	@Test
	public void starLines()
	{
		Query query = new Query("X", "", "*ABC", "*D");
		query.update("*ABC:5\r\n*D:x:y\r\nplain\r\n*E:1\r\n*NOCOLON");
		assertEquals("5", query.queryResult("*ABC"));
		assertEquals("x:y", query.queryResult("*D"));
		assertEquals(2, query.queryResults().size());	// names not registered are dropped
		assertThrows(IllegalStateException.class, () -> query.update("*ABC:1\r\n*ABC:2"));
		query.update("");
		assertFalse(query.getValid());
		// with "" registered, a second line that matches no rule is a duplicate
		assertThrows(IllegalStateException.class, () -> new Query("X", "", "").update("a\r\nb"));
	}

	@Test
	public void mcrTracks()
	{
		Query card = new Query("M006", "", "T1", "T3");
		card.update("+/3/333/0000\r\n%/1/12345");
		assertEquals("333", card.queryResult("T3"));
		assertEquals("", card.queryResult("T1"));	// the shortest track line
		assertThrows(StringIndexOutOfBoundsException.class, () -> card.update("%/1/1234"));
	}

	@Test
	public void escStatesAndVersions()
	{
		String reply = "\u001bV12\r\n\u001bB0\r\n\u001bX1\r\nV9\r\n\u001b";
		Query states = new Query("\u0016S", "", "V", "B", "X");
		states.update(reply);
		assertEquals("12", states.queryResult("V"));
		assertEquals("0", states.queryResult("B"));
		assertEquals(2, states.queryResults().size());
		Query other = new Query("S", "", "V", "B");	// ESC lines are states only after a 16 query
		other.update(reply);
		assertFalse(other.getValid());

		Query versions = new Query("P)", "", "H", "F");
		versions.update("EXR1-2\r\nEXR1234567");
		assertEquals("EXR1-2", versions.queryResult("F"));	// too short for hardware
		assertEquals("EXR1234567", versions.queryResult("H"));
	}
}
