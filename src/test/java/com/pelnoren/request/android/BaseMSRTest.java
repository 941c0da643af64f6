/*
 * Tests BaseMSR's command writers and readByteData against a StandInPrinter reached through the
 * shared PortMediator. It also checks that MSRReaderTask exits when the input stream is empty.
 * reader gives a BaseMSR whose sendRecvMSRData does nothing, since these tests check only what is
 * sent and read. attach drains the shared queue into a throwaway stream before handing over the
 * socket's streams.
 */
package com.pelnoren.request.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnoren.port.PortMediator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class BaseMSRTest {

	private static BaseMSR reader() {
		return new BaseMSR() {
			@Override
			protected void sendRecvMSRData(byte[] recvData, int recvSize) {
			}
		};
	}

	private static BaseMSR attach(Socket socket) throws Exception {
		PortMediator.getInstance().setStreams(null, new ByteArrayOutputStream());
		PortMediator.getInstance().setStreams(socket.getInputStream(), socket.getOutputStream());
		return reader();
	}

	@Test
	public void subclassSendsCommandsAndReadsReply() throws Exception {
		try (StandInPrinter printer = new StandInPrinter(0, "10 04 05 = 40", null);
				Socket socket = new Socket("127.0.0.1", printer.getPort())) {
			BaseMSR msr = attach(socket);
			msr.sendMSRInit();
			msr.sendMSRMode(2);
			msr.sendMSRStatusCheck();
			byte[] reply = new byte[4];
			// The table answers the status check with the single byte 40, so one byte of the
			// four-byte buffer is filled.
			assertEquals(1, msr.readByteData(reply));
			assertEquals(0x40, reply[0]);
			msr.sendMSRtoNormalMode();
			msr.sendPrinterStatus();
			// The expected order is init, mode 2, status check, normal mode and printer status, as
			// the calls were made.
			assertArrayEquals(StandInPrinter.parseBytes("1b 5b 4d 1c 4d 02 10 04 05 10 04 07 10 04 01"), printer.awaitReceived(15));
		} finally {
			PortMediator.getInstance().setStreams(null, null);
		}
	}

	@Test
	public void statusReadAfterATimeoutGetsItsOwnReply() throws Exception {
		try (StandInPrinter printer = new StandInPrinter(0, "", null);
				Socket socket = new Socket("127.0.0.1", printer.getPort())) {
			BaseMSR msr = attach(socket);
			byte[] reply = new byte[4];
			assertEquals(-1, msr.readByteData(reply)); // nothing asked: 10 04 01 is queued again
			// answers in order, once the next read has begun
			Thread answer = new Thread(() -> {
				try {
					// The six bytes awaited are the re-sent 10 04 01 plus the 10 04 05 from
					// sendMSRStatusCheck. The 12 then answers the first of these and the 40 the
					// second.
					printer.awaitReceived(6);
					Thread.sleep(500);
					printer.send(StandInPrinter.parseBytes("12"));
					Thread.sleep(300);
					printer.send(StandInPrinter.parseBytes("40"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			answer.start();
			msr.sendMSRStatusCheck();
			// The 12 goes to the earlier printer status request, so this read returns only the 40.
			assertEquals(1, msr.readByteData(reply));
			assertEquals(0x40, reply[0]);
			answer.join();
		} finally {
			PortMediator.getInstance().setStreams(null, null);
		}
	}

	@Test
	public void readerTaskEndsWhenTheStreamEnds() throws Exception {
		PortMediator.getInstance().setStreams(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream());
		try {
			BaseMSR msr = reader();
			BaseMSR.MSRReaderTask task = msr.new MSRReaderTask();
			// doInBackground runs on a plain thread here so the join can time out instead of
			// blocking the test.
			Thread reader = new Thread(() -> task.doInBackground());
			reader.start();
			reader.join(5000);
			boolean ended = !reader.isAlive();
			// Forcing exit before the assertion stops a task that is still running, even when the
			// assertion is about to fail.
			task.setExitForce(true);
			assertTrue(ended);
		} finally {
			PortMediator.getInstance().setStreams(null, null);
		}
	}
}
