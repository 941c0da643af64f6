/*
 * Tests AndroidMSR's path from a card swipe on the wire to a Handler message. Three routes are
 * covered: a WiFiPortConnection, the shared PortMediator queue, and a connection whose receive is
 * overridden. StandInPrinter sends each swipe unprompted and answers status requests from its
 * table. listen stores the delivered message in a field, and awaitSwipe polls the main looper
 * until it appears and checks its raw data. The readMSR tests check the value returned after
 * status checks and the bytes sent for init, mode, status and normal mode.
 */
package com.pelnoren.request.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnoren.port.PortMediator;
import com.pelnoren.port.android.WiFiPortConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class AndroidMSRTest {

	/**
	 * One record holds "1" and three track fields, each field preceded by 1c, then 03, 0d 0a and
	 * 00. awaitSwipe expects the three fields back as track1 to track3.
	 */
	private static final String SWIPE = "\"1\" 1c \"%B4000^DOE^25?\" 1c \";4000=25?\" 1c \"+77?\" 03 0d 0a 00";

	private StandInPrinter printer;

	private WiFiPortConnection connection;

	private Socket socket;

	private AndroidMSR msr;

	private Message message;

	private void connect(String table) throws Exception {
		printer = new StandInPrinter(0, table, null);
		connection = new WiFiPortConnection("127.0.0.1", printer.getPort());
		connection.open();
		msr = new AndroidMSR(connection);
		listen();
	}

	private void listen() {
		msr.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the Looper recycles the delivered Message once
				// handleMessage returns.
				message = Message.obtain(msg);
			}
		});
	}

	/** Swipes a card, waits for the Handler's message, checks its size and raw data; returns the tracks. */
	private String swipe(String card) throws Exception {
		byte[] data = StandInPrinter.parseBytes(card);
		message = null;
		printer.send(data);
		return awaitSwipe(data);
	}

	private String awaitSwipe(byte[] data) throws Exception {
		// Waits up to 100 rounds of 50 ms, idling the main looper each round so messages posted to
		// it are dispatched.
		for (int i = 0; i < 100 && message == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Bundle bundle = message.getData();
		assertEquals(data.length, message.arg1);
		assertEquals(data.length, bundle.getInt(AndroidMSR.rawDataSize));
		// The raw buffer may be longer than the swipe, so only its first data.length bytes are
		// compared.
		assertArrayEquals(data, Arrays.copyOf(bundle.getByteArray(AndroidMSR.rawData), data.length));
		assertEquals("None", bundle.getString(AndroidMSR.errorMsg));
		// A missing track comes back as null and so joins in as "null".
		return bundle.getString(AndroidMSR.track1) + " " + bundle.getString(AndroidMSR.track2) + " "
				+ bundle.getString(AndroidMSR.track3);
	}

	@After
	public void tearDown() throws Exception {
		msr.releaseInstance();
		PortMediator.getInstance().setStreams(null, null);
		if (connection != null)
			connection.close();
		if (socket != null)
			socket.close();
		if (printer != null)
			printer.close();
	}

	@Test
	public void swipeReachesHandlerThroughConnection() throws Exception {
		connect("10 04 05 = 40");
		assertEquals(0x40, msr.readMSR(3));
		assertEquals("%B4000^DOE^25? ;4000=25? +77?", swipe(SWIPE));
		// No startReader is called, yet the swipe still arrives after readMSR. Afterwards comes 10
		// 04 07, the bytes BaseMSRTest shows sendMSRtoNormalMode writing.
		assertArrayEquals(StandInPrinter.parseBytes("1b 5b 4d 1c 4d 03 10 04 05 10 04 07"), printer.awaitReceived(12));
	}

	@Test
	public void swipeReachesHandlerThroughSharedQueue() throws Exception {
		printer = new StandInPrinter(0, "10 04 05 = 40", null);
		socket = new Socket("127.0.0.1", printer.getPort());
		PortMediator.getInstance().setStreams(null, new ByteArrayOutputStream());
		// Draining first and then attaching the socket means getInstance reads through the
		// process-wide PortMediator rather than a connection.
		PortMediator.getInstance().setStreams(socket.getInputStream(), socket.getOutputStream());
		msr = AndroidMSR.getInstance();
		listen();
		assertEquals(0x40, msr.readMSR(3));
		assertEquals("%B4000^DOE^25? ;4000=25? +77?", swipe(SWIPE));
	}

	@Test
	public void swipeInTwoReadsIsKeptWhole() throws Exception {
		byte[] data = StandInPrinter.parseBytes(SWIPE);
		// the swipe comes in two reads, then nothing
		connection = new WiFiPortConnection("127.0.0.1", 0) {
			int read;

			@Override
			protected int receive(byte[] buffer, int timeout) {
				// The first call hands over 10 bytes and the next call the rest, capped by the
				// buffer. Once read reaches data.length, every call returns 0.
				int n = Math.min(read == 0 ? 10 : data.length - read, buffer.length);
				System.arraycopy(data, read, buffer, 0, n);
				read += n;
				return n;
			}
		};
		msr = new AndroidMSR(connection);
		listen();
		msr.startReader();
		assertEquals("%B4000^DOE^25? ;4000=25? +77?", awaitSwipe(data));
	}

	@Test
	public void readerEndsWhenTheStreamEnds() throws Exception {
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		PortMediator.getInstance().setStreams(new ByteArrayInputStream(new byte[0]), sent);
		// Drops anything the attach itself wrote, so the assertion counts only what the reader
		// sends.
		sent.reset();
		msr = AndroidMSR.getInstance();
		msr.startReader();
		((Thread) ReflectionHelpers.getField(msr, "msrThread")).join(5000);
		msr.stopReader();
		assertEquals(0, sent.size()); // no live reader, so no status request to draw it out
	}

	@Test
	public void recordWithoutFourFieldsOrEtxGivesNoTracks() throws Exception {
		connect("");
		msr.startReader();
		// Two 1c separators give only three fields, so no tracks are parsed, though the raw data
		// and errorMsg "None" still arrive.
		assertEquals("null null null", swipe("\"1\" 1c \"A\" 1c \"B\" 03 0d 0a 00"));
		msr.startReader();
		// Four fields with no 03 before 0d 0a 00 give the same null tracks.
		assertEquals("null null null", swipe("\"1\" 1c \"A\" 1c \"B\" 1c \"C\" 0d 0a 00"));
	}

	@Test
	public void readMSRChecksStatusTwiceAndCancelRestoresNormalMode() throws Exception {
		// the first status reply lacks the ready bit, later ones have it
		connect("1c 4d 01 10 04 05 = 00\n10 04 05 = 40");
		assertEquals(0x40, msr.readMSR(1));
		assertTrue(msr.isMSRStatus());
		msr.cancelMSR();
		// Three status checks reach the printer between the mode request and the normal-mode
		// request that follows cancelMSR.
		assertArrayEquals(StandInPrinter.parseBytes("1b 5b 4d 1c 4d 01 10 04 05 10 04 05 10 04 05 10 04 07"),
				printer.awaitReceived(18));
	}

	@Test
	public void readMSRGivesZeroWhenBothStatusRepliesLackTheBit() throws Exception {
		connect("10 04 05 = 00");
		// Both status checks are answered with 00, so readMSR returns 0.
		assertEquals(0, msr.readMSR(2));
	}
}
