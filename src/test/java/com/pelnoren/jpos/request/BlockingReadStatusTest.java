/*
 * Checks two readers of the shared port against a StandInPrinter that answers 10 04 01 with ten
 * bytes. Each test attaches a fresh socket's streams to PortMediator before it runs. Afterwards it
 * detaches them, then closes the socket and the server.
 */
package com.pelnoren.jpos.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnoren.port.PortMediator;

import java.io.ByteArrayOutputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInPrinter;

/** The readers of the shared port: BlockingReadStatus and TimeOutChecker. */
@RunWith(RobolectricTestRunner.class)
public class BlockingReadStatusTest {

	private StandInPrinter printer;

	private Socket socket;

	@Before
	public void attach() throws Exception {
		printer = new StandInPrinter(0, "10 04 01 = 01 02 03 04 05 06 07 08 09 0a", null);
		socket = new Socket("127.0.0.1", printer.getPort());
		// Handing over a ByteArrayOutputStream first drains what earlier tests left queued, so
		// only this test's requests reach the socket.
		PortMediator.getInstance().setStreams(null, new ByteArrayOutputStream());
		PortMediator.getInstance().setStreams(socket.getInputStream(), socket.getOutputStream());
	}

	@After
	public void detach() throws Exception {
		PortMediator.getInstance().setStreams(null, null);
		socket.close();
		printer.close();
	}

	@Test
	public void readsReplyAndRequestsStatusAgainOnSilence() throws Exception {
		RequestQueue.getInstance().addRequest(new byte[] { 0x10, 0x04, 0x01 });
		byte[] reply = new byte[8];
		// Only the first 8 of the ten reply bytes fit the buffer, and readData reports the count
		// it filled.
		assertEquals(8, new BlockingReadStatus().readData(reply));
		assertArrayEquals(StandInPrinter.parseBytes("01 02 03 04 05 06 07 08"), reply);
		// With nothing asked, the read built with 500 gets no reply and returns -1, and 10 04 01
		// goes out again. That is why the printer sees the request twice.
		assertEquals(-1, new BlockingReadStatus(500).readData(reply));
		assertArrayEquals(StandInPrinter.parseBytes("10 04 01 10 04 01"), printer.awaitReceived(6));
	}

	@Test
	public void timeOutCheckerSendsOnceThenClosesPort() throws Exception {
		new TimeOutChecker(new byte[] { 0x1b, 0x66 }, 100).run();
		assertArrayEquals(new byte[] { 0x1b, 0x66 }, printer.awaitReceived(2));
		// Closing a socket's stream closes the socket, so isClosed shows the checker shut the
		// port's streams after sending.
		assertTrue(socket.isClosed());
	}
}
