package com.pelnoren.example;

import com.pelnoren.jpos.printer.ESCPOSPrinter;
import com.pelnoren.port.android.WiFiPortConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;

import welvatro.connection.ConnectionBase;
import welvatro.printer.DocumentLP;
import welvatro.printer.configuration.ez.BatteryCondition;

/**
 * A short example of both printer SDKs against a printer at printer.host:printer.port (this
 * machine, port 9100, by default), run under Robolectric since the SDKs need Android:
 * mvn -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false [-Dprinter.port=9100]
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	/**
	 * Unset system properties fall back to these defaults. Integer.getInteger also gives 9100 when
	 * printer.port is not a number.
	 */
	private final String host = System.getProperty("printer.host", "127.0.0.1");
	private final int port = Integer.getInteger("printer.port", 9100);

	@Test
	public void printAndQuery() throws Exception {
		// ESC/POS: a short receipt, then the printer's status
		WiFiPortConnection connection = new WiFiPortConnection(host, port);
		connection.open();
		ESCPOSPrinter pos = new ESCPOSPrinter(connection);
		// Parsed by OLEPOSCommand, this sends ESC a 1 (centre), ESC E 1, the text, then ESC ! 0
		// and GS B 0. Emphasis is not reset, so it carries into the lines that follow.
		pos.printNormal("\u001b|cA\u001b|bCReceipt\n");
		pos.printText("Coffee      2.50\n", 0, 0, 0);
		pos.printBarCode("{C012345", 111, 60, 2, 1, 2);
		pos.lineFeed(3);
		pos.cutPaper();
		int check = pos.printerCheck();
		// The & 0xff shows the status as one unsigned byte rather than a sign-extended int.
		System.out.println("ESC/POS printerCheck: " + check + ", status: 0x" + Integer.toHexString(pos.status() & 0xff));
		// The ESC/POS connection is closed before the LP part opens its own socket to the same
		// host and port.
		connection.close();

		// LP: a job on a socket, then the battery
		try (Socket socket = new Socket(host, port)) {
			ConnectionBase lp = new ConnectionBase(socket.getInputStream(), socket.getOutputStream());
			DocumentLP document = new DocumentLP("!");
			document.writeText("Hello from LP mode");
			document.advanceToNextPage();
			byte[] job = document.getDocumentData();
			lp.write(job, 0, job.length);
			System.out.println("LP job sent: " + job.length + " bytes");

			BatteryCondition battery = new BatteryCondition();
			battery.queryPrinter(lp, 3000);
			System.out.println("Battery: charger connected " + battery.getChargerConnected()
					+ ", power source " + battery.getPowerSource()
					+ ", temperature " + battery.getBatteryTemperature()
					+ ", voltage " + battery.getVoltageBatterySingle());
		}
	}
}
