package com.pelnoren.jpos.printer;

import com.pelnoren.jpos.command.ESCPOS;
import com.pelnoren.jpos.request.RequestQueue;

import java.nio.charset.Charset;

/**
 * Turns text with JavaPOS ESC "|" escape sequences into ESC/POS byte requests on the given queue,
 * the text encoded in the given charset. POSPrinterService and ESCPOSPrinter both print through it.
 */
public class OLEPOSCommand {

	private ESCPOS escpos;
	private RequestQueue rQueue;
	private Charset charset;

	/**
	 * This must stay a char. esc + "|" builds a String, while esc + '|' would add two numbers.
	 */
	private final char esc = 0x1b;

	public OLEPOSCommand(String charset, RequestQueue queue) {
		this.escpos = new ESCPOS();
		this.rQueue = queue;
		// An unknown or unsupported charset name throws here, not at the first print.
		this.charset = Charset.forName(charset);
	}

	// Jpos의 CMD를 변환
		// 인자 : 입력 CMD
		// 변환한 CMD를 RequestQueue에 추가한다.
	private int lengthThreeCMD(String input) {
		int retval = 3;
		// convertCommand calls this only with at least 3 characters.
		String command = input.substring(0, 3);

		if (command.equals(esc + "|N")) {
			// 기본 설정으로 초기화 한다.
			rQueue.addRequest(escpos.ESC_EXCLAMATION(0x00));
			rQueue.addRequest(escpos.GS_B(0x00));
			rQueue.addRequest(escpos.ESC_a(0x00));
			rQueue.addRequest(escpos.ESC_M(0x00));

		} else {
			retval = -1;
		}

		return retval;
	}

	private int lengthFourCMD(String input) {

		int retval = 4;
		String command = input.substring(0, 4);

		// GS ! takes width in the low nibble and height in the high one: 1C gives 0x00, 2C 0x10,
		// 3C 0x01 and 4C 0x11.
		if (command.equals(esc + "|1C")) {

			// 작은문자 & 강조 &2배폭& 120% 겹문자
			rQueue.addRequest(escpos.GS_EXCLAMATION(0x00));

		} else if (command.equals(esc + "|2C")) {
			// 긴 문자 & 강조 &2배폭& 120% 겹문자
			rQueue.addRequest(escpos.GS_EXCLAMATION(0x10));

		} else if (command.equals(esc + "|3C")) {
			// 작은문자 & 강조 &2배폭& 120% 겹문자
			rQueue.addRequest(escpos.GS_EXCLAMATION(0x01));

		} else if (command.equals(esc + "|4C")) {
			// 긴 문자 & 강조 &2배폭& 120% 겹문자
			rQueue.addRequest(escpos.GS_EXCLAMATION(0x11));

		} else if (command.equals(esc + "|rA")) {
			// ESC a takes 0 for left, 1 for centre and 2 for right.
			rQueue.addRequest(escpos.ESC_a(2));

		} else if (command.equals(esc + "|cA")) {
			rQueue.addRequest(escpos.ESC_a(1));

		} else if (command.equals(esc + "|lA")) {
			rQueue.addRequest(escpos.ESC_a(0));

		} else if (command.equals(esc + "|uC")) {

			// uC alone gives the 1-dot underline, the same as 1uC.
			rQueue.addRequest(escpos.ESC_HYPHEN(0x01));

		} else if (command.equals(esc + "|bC")) {

			// 강조
			rQueue.addRequest(escpos.ESC_E(1));
		} else
			// barcode인식
			if (command.charAt(3) == 'B') {
						// Catch-all: any other four-character sequence whose fourth character is
						// 'B' queues GS_SLASH(0).
						rQueue.addRequest(escpos.GS_SLASH(0));
						
					} else {
						retval = -1;
					}

		return retval;
	}

	/**
	 * Reached only after lengthFourCMD failed, so a code whose fourth character is 'B' has already
	 * been taken there.
	 */
	private int lengthFiveCMD(String input) {

		int retval = 5;
		String command = input.substring(0, 5);

		if (command.equals(esc + "|!bC")) {

			// 강조
			rQueue.addRequest(escpos.ESC_E(0));

		} else if (command.equals(esc + "|1uC")) {
			rQueue.addRequest(escpos.ESC_HYPHEN(0x01));

		} else if (command.equals(esc + "|2uC")) {

			rQueue.addRequest(escpos.ESC_HYPHEN(0x02));

		} else if (command.equals(esc + "|!uC") || command.equals(esc + "|0uC")) {
			rQueue.addRequest(escpos.ESC_HYPHEN(0x00));
		} else if (command.charAt(4) == 'B') {
						// Barcode

						rQueue.addRequest(escpos.GS_SLASH(0));
						
					} else if (command.equals(esc+"|rvC")) {
				// ESC|!rvC, six characters long, turns reverse off again.
				rQueue.addRequest(escpos.GS_B(1));

			} else if (command.substring(3,5).equals("hC")) {
				// 크기 설정
				int temp = Integer.parseInt(command.substring(2, 3));
				// The digit n from 1 to 8 becomes (n-1)*16, the high nibble of GS !, for example 3
				// gives 0x20; any other digit gives 0x00. A non-digit makes parseInt throw
				// NumberFormatException.
				switch (temp) {
				case 1:
					temp = 0x00;
					break;
				case 2:
					temp = 0x10;
					break;
				case 3:
					temp = 0x20;
					break;
				case 4:
					temp = 0x30;
					break;
				case 5:
					temp = 0x40;
					break;
				case 6:
					temp = 0x50;
					break;
				case 7:
					temp = 0x60;
					break;
				case 8:
					temp = 0x70;
					break;
				default:
					temp = 0x00;
					break;
				}
				rQueue.addRequest(escpos.GS_EXCLAMATION(temp));

			} else if (command.substring(3,5).equals("vC")) {// 문자 크기 설정
																				// 테스트
																				// point의
																				// 2 배수
				int temp = Integer.parseInt(command.substring(2, 3));
				// Here n from 1 to 8 goes to the low nibble as n-1, for example 2 gives 0x01. Each
				// hC or vC writes the whole GS ! byte, so the later one replaces the other.
				if ((temp >= 1) && (temp <= 8)) {
					--temp;
				} else {
					temp = 0;
				}
				rQueue.addRequest(escpos.GS_EXCLAMATION(temp));

			} else if (command.substring(3,5).equals("fT")) {

				// 글꼴 설정 FontA : 1, FontB : 2

				int temp = Integer.parseInt(command.substring(2, 3));
				temp -= 1;

				// Only 2 selects ESC M 1; every other digit falls back to 0.
				if (temp != 0x01) {
					temp = 0x00;
				}
				rQueue.addRequest(escpos.ESC_M(temp));

			} else if (command.substring(3,5).equals("fP")) {
				// The character before fP is not read, so any one gives a single line feed.
				rQueue.addRequest(escpos.ESC_d(1));

			} else if (command.substring(3,5).equals("lF")) {// 줄 간격 설정
				// A single digit gives 0 to 9 for ESC d. Two-digit counts are handled in
				// lengthSixCMD, for example ESC|12lF gives ESC d 12.
				rQueue.addRequest(escpos.ESC_d(Integer.parseInt(command.substring(2, 3))));
			} else if (command.substring( 3,5).equals("uF")) {// 줄 간격 1/180
				// One digit gives ESC J 0 to 9. A non-digit throws NumberFormatException.
				rQueue.addRequest(escpos.ESC_J(Integer.parseInt(command.substring(2, 3))));
			} else {
				retval = -1;
			}

			return retval;

		}

	private int lengthSixCMD(String input) {

		int retval = 6;
		String command = input.substring(0, 6);

		if (command.substring(4,6).equals("fP")) {
			// As in lengthFiveCMD, the two characters before fP are not read.
			rQueue.addRequest(escpos.ESC_d(1));

		} else if (command.substring(4,6).equals("lF")) {// 줄 간격 설정
			// The two digits at positions 2 and 3 are parsed as one number.
			rQueue.addRequest(escpos.ESC_d(Integer.parseInt(command.substring(2, 4))));

		} else if (command.substring(4,6).equals("uF")) {// 줄 간격 1/180
			// Two digits; for example, ESC|25uF gives ESC J 25.
			rQueue.addRequest(escpos.ESC_J(Integer.parseInt(command.substring(2, 4))));
		} else if (command.equals(esc+"|!rvC")) {
			rQueue.addRequest(escpos.GS_B(0));

		} else {
			retval = -1;
		}

		return retval;

	}

	/**
	 * Tries command lengths 3, 4, 5 and 6 in that order, and the first match wins. A shorter code
	 * therefore takes precedence over a longer one that shares its prefix.
	 */
	private void convertCommand(String input) {

		// 1. 분석할 문자열의 길이가 3 미만이면 바로 출력한다.
		int inputLength = input.length();
		int commandLength = 0;

		// A piece under 3 characters can only be ESC "|" or less, and is sent as raw bytes.
		if (inputLength < 3) {
			rQueue.addRequest(input.getBytes(charset));
			return;
		}

		// 3. 문자열의 길이가 3인 ESC CMD가 있으면 처리한다. ESC CMD가 아니면 -1을 리턴시킨다.
		commandLength = lengthThreeCMD(input);

		// 4. 문자열의 길이가 4인 ESC CMD가 있으면 처리한다. ESC CMD가 아니면 -1을 리턴시킨다.
		if (commandLength < 0) {
			// The length checks keep substring from throwing StringIndexOutOfBoundsException on
			// short pieces.
			if (inputLength >= 4) {
				commandLength = lengthFourCMD(input);
			}
		}

		// 5. 문자열의 길이가 5인 ESC CMD가 있으면 처리한다. ESC CMD가 아니면 -1을 리턴시킨다.
		if (commandLength < 0) {
			if (inputLength >= 5) {
				commandLength = lengthFiveCMD(input);
			}
		}

		// 6. 문자열의 길이가 6인 ESC CMD가 있으면 처리한다. ESC CMD가 아니면 -1을 리턴시킨다.
		if (commandLength < 0) {
			if (inputLength >= 6) {
				commandLength = lengthSixCMD(input);

			}
		}

		// An unrecognised sequence is printed as text, including its ESC "|" prefix. The text is
		// encoded in the charset given at construction.
		if (commandLength < 0) { // 유효하지 않은 명령일 경우 그대로 출력
			rQueue.addRequest(input.getBytes(charset));

		} else if (inputLength > commandLength) {

			// 7. CMD와 일반 문자열이 혼합되어 있으면 일반문자열은 출력시킨다.
			rQueue.addRequest(input.substring(commandLength, inputLength)
					.getBytes(charset));

			// 출력 후 특성을 초기화한다.
			rQueue.addRequest(escpos.ESC_EXCLAMATION(0x00));
			// Only ESC ! and GS B are reset after trailing text. Size set by GS !, emphasis,
			// underline and alignment carry into later pieces. A piece with no trailing text
			// resets nothing.
			rQueue.addRequest(escpos.GS_B(0x00));
		}

	}

	/**
	 * Splits the input at each ESC "|" and converts each piece. For example, ESC|bC Hi ESC|N gives
	 * the pieces ESC|bC Hi and ESC|N.
	 */
	public void parseJposCMD(String input) {
		String div = esc + "|";

		// A null input throws NullPointerException here.
		int len = input.length();
		int start = 0;
		int end = 0;

		// 1. 이스케이프 문자로 시작되는 위치를 탐색한다.

		end = input.indexOf(div, end);

		// 2. 이스케이프 문자가 있을 경우 그 다음 이스케이프 문자를 검색한다.
		if (end >= 0) {
			// Text before the first ESC "|" is sent as is, without parsing.
			if (end > 0)
				rQueue.addRequest(input.substring(0, end).getBytes(charset));

			// A NumberFormatException from any piece stops parsing, and the requests of the
			// earlier pieces are already queued.
			while (true) {

				// 1. div의 위치를 가져온다.
				start = end;
				// The search starts at end + 1 so that the ESC "|" that opens the current piece is
				// not found again.
				end = input.indexOf(div, end + 1);

				// 2. 끝까지 검색하였으면 문자열을 convertCommand 한 후 탈출한다.
				if (end < 0) {
					convertCommand(input.substring(start, len));

					break;
				}

				// 3. div가 있으면 영역의 문자열을 convertCommand 한다.
				convertCommand(input.substring(start, end));

			}

			// 3. 이스케이프 문자가 없을 경우 바로 출력한다.
		} else {
			// Input without ESC "|" goes as one request; an empty string queues a zero-length one.
			rQueue.addRequest(input.getBytes(charset));

		}
	}
}
