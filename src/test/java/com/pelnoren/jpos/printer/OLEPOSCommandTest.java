/*
 * Feeds ESC | strings to OLEPOSCommand.parseJposCMD, with a RequestQueue writing to memory, and
 * compares the bytes. Each known code becomes fixed printer commands, the first length that
 * matches decides the code, and text after a code is followed by a reset. Plain text and unknown
 * codes pass through unchanged.
 */
package com.pelnoren.jpos.printer;

import static org.junit.Assert.assertArrayEquals;

import com.pelnoren.jpos.request.RequestQueue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInPrinter;

/** The ESC "|" parser: code lengths, first match, the text after a code. */
@RunWith(RobolectricTestRunner.class)
public class OLEPOSCommandTest {

	private static byte[] parse(String data) {
		RequestQueue queue = new RequestQueue();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		queue.setOutputStream(out);
		new OLEPOSCommand("ISO-8859-1", queue).parseJposCMD(data);
		return out.toByteArray();
	}

	@Test
	public void codesOfThreeToSixCharacters() {
		// A number inside a code is sent as a byte: ESC|12lF gives 1b 64 0c, and ESC|4hC and
		// ESC|3vC give 1d 21 30 and 1d 21 02.
		assertArrayEquals(StandInPrinter.parseBytes("1b 21 00 1d 42 00 1b 61 00 1b 4d 00  1b 61 02  1d 2f 00  1b 2d 02"
				+ "  1d 21 30  1d 21 02  1b 4d 01  1b 64 0c  1d 42 00"),
				parse("\u001b|N\u001b|rA\u001b|1B\u001b|2uC\u001b|4hC\u001b|3vC\u001b|2fT\u001b|12lF\u001b|!rvC"));
	}

	@Test
	public void firstMatchWinsAndTextAfterACodeIsPrintedThenReset() {
		// ESC|N matches at length 3, so "lA" is text and not ESC|lA
		assertArrayEquals(StandInPrinter.parseBytes("1b 21 00 1d 42 00 1b 61 00 1b 4d 00 \"lA\" 1b 21 00 1d 42 00"
				+ "  1b 45 01 \"Hi\" 1b 21 00 1d 42 00"),
				parse("\u001b|NlA\u001b|bCHi"));
	}

	@Test
	public void plainTextAndUnknownCodesArePrintedAsTheyAre() {
		// An unknown code such as ESC|zz, and a lone ESC| at the end, are written as 1b 7c
		// followed by whatever text comes next.
		assertArrayEquals(StandInPrinter.parseBytes("\"Total \" 1b 7c \"zz\" 1b 7c"), parse("Total \u001b|zz\u001b|"));
	}
}
