package com.pelnoren.jpos;

import com.pelnoren.jpos.command.ESCPOS;
import com.pelnoren.jpos.image.ImageLoader;
import com.pelnoren.jpos.image.MobileImageConverter;
import com.pelnoren.jpos.printer.OLEPOSCommand;
import com.pelnoren.jpos.request.RequestQueue;

import java.io.IOException;
import java.nio.charset.Charset;

import jpos.JposException;

/**
 * Turns JavaPOS-style calls and ESC "|" escape sequences into ESC/POS byte requests on the shared
 * RequestQueue singleton.
 */
public class POSPrinterService {

	private ESCPOS escpos;
	private RequestQueue rQueue;
	private MobileImageConverter imageConverter;
	private ImageLoader imageLoader;
	private OLEPOSCommand olepos;

	private int mapMode;

	private int recLineWidth;
	private int recLineChars;

	public final String fontTypefaceList = "font A,font B";

	public POSPrinterService() {
		escpos = new ESCPOS();
		rQueue = RequestQueue.getInstance();
		imageConverter = new MobileImageConverter();
		imageLoader = new ImageLoader();
		olepos = new OLEPOSCommand(Charset.defaultCharset().name(), rQueue);
	}

	public void printNormal(int station, String data) throws JposException {

		olepos.parseJposCMD(data);

	}

	public void printBarCode(int station, String data, int symbology,
			int height, int width, int alignment, int textPosition)
			throws JposException {

		byte[] barcodeData;

		// Code128 (0x49) data goes through parseCode128; every other symbology is sent as
		// default-charset bytes.
		int barcodeSymbol = getBarCodeSymbol(symbology);

		int barcodeDataLength = 0;
		if (barcodeSymbol == 0x49) { // CODE 128
			barcodeData = parseCode128(data);
			barcodeDataLength = barcodeData.length;
		

		} else {
			barcodeDataLength = data.getBytes().length;
			barcodeData = data.getBytes();
		}
		
	
		
		
		// Height, width, alignment and text position are queued before GS k, so they apply to this
		// barcode.
		setBarCodeHeight(height);
		
		setBarCodeWidth(width, barcodeDataLength);
		
		alignment(alignment);
		
		setBarCodeDataPosition(textPosition);

		rQueue.addRequest(escpos.GS_k(barcodeSymbol, barcodeDataLength, barcodeData));
	}

	// 이미지 파일을 읽어서 프린터로 전송한다.
	public int printBitmap(int station, String fileName, int width, int alignment) throws JposException, IOException {

		int retval = 0;

		// jpg, png, xwd 등의 이미지 파일에서 이진화된 바이트 단위의 배열로 리턴한다.
		int[][] array = imageLoader.imageLoad(fileName);

		if (array != null) {

			// Epson compatibale 프린터를 위해 이진화된 배열은 packbit 인코딩된다.
			byte[] temp = imageConverter.convertBitImage(array, imageLoader
					.getThresHoldValue());

			byte xL, xH, yL, yH;

			// The dimension bytes are read from the converter after convertBitImage; keep that
			// order.
			xL = imageConverter.getxL();
			xH = imageConverter.getxH();
			yL = imageConverter.getyL();
			yH = imageConverter.getyH();
			alignment(alignment);

			// 8bit * mode로 프린터에 전송하기 위해 escpos.GS_v 함수를 호출한다.
			rQueue.addRequest(escpos.GS_v(0, xL, xH, yL, yH, temp));

		} else {
			// Returned when imageLoad gives null; nothing is queued in that case.
			retval = -1;
		}

		return retval;
	}

	// 이미지 배열을 프린터로 전송한다.
		public int printBitmap(int station, int[][] bImage, int width, int alignment) throws JposException, IOException {

			int retval = 0;

			if (bImage != null) {

				// Epson compatibale 프린터를 위해 이진화된 배열은 packbit 인코딩된다.
				byte[] temp = imageConverter.convertBitImage(bImage, imageLoader
						.getThresHoldValue(bImage));

				byte xL, xH, yL, yH;

				xL = imageConverter.getxL();
				xH = imageConverter.getxH();
				yL = imageConverter.getyL();
				yH = imageConverter.getyH();
				alignment(alignment);

				// 8bit * mode로 프린터에 전송하기 위해 escpos.GS_v 함수를 호출한다.
				rQueue.addRequest(escpos.GS_v(0, xL, xH, yL, yH, temp));

			} else {
				retval = -1;
			}

			return retval;
		}

	// 이미지 파일을 읽어서 GS * 명령으로 프린터에 전송한다.
	public int setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment) throws IOException {

		int retval = 0;

		int[][] array = imageLoader.imageLoad(fileName);

		if (array != null) {

			byte[] temp = imageConverter.convertGSAsteriskImage(array, imageLoader
					.getThresHoldValue());

			rQueue.addRequest(escpos.GS_ASTERISK(imageConverter.getaX(), imageConverter.getaY(), temp));

		} else {
			retval = -1;
		}

		return retval;
	}
		
	public int setBarCodeWidth(int width, int barcodedatalength) {

		int retval = width;

		// 이 값은 구조체에 저장되야 한다. 현재는 고정 사이즈이므로 바코드의 종류에 상관없이 호출되면 곧바로 값을
		// 적용한다.
		if(retval < 2){
			retval=2;
		}else if(retval > 6){
			retval=6;
		}
		rQueue.addRequest(escpos.GS_w(retval));

		return 0;
	}

	public int setBarCodeHeight(int val) throws JposException {

		int retval = val;

		// Clamped to the range 1 to 255, and the clamped value is returned.
		if (retval > 255) {

			retval = 255;

		} else if (val < 1) {

			retval = 1;
		}

		// 이값은 구조체에 저장되야 한다. 현재는 고정 사이즈이므로 바코드의 종류에 상관없이 호출되면 곧바로 값을
		// 적용한다.
		rQueue.addRequest(escpos.GS_h(retval));

		return retval;
	}

	public int setBarCodeDataPosition(int value) {

		int retval = 0;

		// -11, -12 and -13 map to 0, 1 and 2; any other value maps to 0.
		if (value == -11) {

			retval = 0;

		} else if (value == -12) {

			retval = 1;

		} else if (value == -13) {

			retval = 2;
		}

		rQueue.addRequest(escpos.GS_H(retval));

		return retval;
	}

	public byte getBarCodeSymbol(int value) {

		byte retval = 0;

		// 0x41 to 0x49 are ESC/POS GS k format-B symbology codes. An unlisted value returns 0,
		// which printBarCode passes to GS_k unchanged.
		switch (value) {

		case 101:
			retval = 0x41;
			break; // UPC-A
		case 102:
			retval = 0x42;
			break; // UPC-E
		case 103:
			retval = 0x44;
			break; // EAN 8
		case 104:
			retval = 0x43;
			break; // EAN 13
		case 106:
			retval = 0x46;
			break; // ITF
		case 107:
			retval = 0x47;
			break; // Codabar
		case 108:
			retval = 0x45;
			break; // Code39
		case 109:
			retval = 0x48;
			break; // Code93
		case 110:
			retval = 0x49;
			break; // Code128
		}

		return retval;
	}

	public int alignment(int value) throws JposException {

		int retval = 0;

		// -1, -2 and -3 map to left, center and right; any other value gives left, and ESC a is
		// always queued.
		switch (value) {
		case -1: // left
			retval = 0x00;
			break;
		case -2: // center
			retval = 0x01;
			break;
		case -3: // right
			retval = 0x02;
			break;
		}
		rQueue.addRequest(escpos.ESC_a(retval));

		return retval;
	}

	public void selectPrinterModel(int model) {

		mapMode = 1;
		recLineWidth = 2;
		// Only models 20 and 30 set recLineChars; any other model leaves the previous value, which
		// starts at 0.
		switch (model) {
		case 20:
			recLineChars = 32;
			break;
		case 30:
			recLineChars = 48;
			break;
		}
	}

	public int getMapMode() {
		return mapMode;
	}

	public boolean getCapRecBarCode() {
		return true;
	}

	public int getRecLineWidth() {
		return recLineWidth;
	}

	public int getRecLineChars() {
		return recLineChars;
	}

	// Code128B -> C 로 변환한다. 단 {C 로 시작하는 것만 대상으로 한다.
	// data : Code128C data
	// return : Code128C data
	private byte[] convertCodeC(String data) {
		int dataLength = data.length();
		boolean numberIsOdd = false;
		int pos = 0;
		
		// Output is the two "{C" bytes plus one byte per digit pair, with an odd last digit
		// standing alone. For example, "{C12345" (length 7) gives 5/2 + 1 + 2 = 5 bytes: '{', 'C',
		// 12, 34, 5.
		byte[] translated = new byte[((dataLength - 2) / 2) + ((dataLength - 2) % 2) + 2];

		

		if ((dataLength % 2) > 0) {
			numberIsOdd = true;
		}

		dataLength = translated.length;

		// 시작코드인 {C 를 입력한다.
		translated[pos++] = 0x7b;
		translated[pos++] = 0x43;		

		//0x32->2 , 0x35->5
		for (int i = 2; i < dataLength; i++) {
			// 홀수의 2자리 숫자
			if ((i == dataLength - 1) && numberIsOdd) {
				translated[i]=Byte.parseByte(data.substring(pos, pos+1));
			}else{
				// Each pair is stored as its numeric value from 0 to 99, not as ASCII, so it fits
				// a byte. A non-digit throws NumberFormatException.
				translated[i]=Byte.parseByte(data.substring(pos, pos+2));
			}
			pos+=2;			
		}

		return translated;
	}

	
	private byte[] InnerParsingToken(String data){
		//data의 길이는 2자리가 넘어야 한다.
		byte[] result;
		int idx;
				
			// The token must be at least 2 characters long, or substring throws.
			if(!data.substring(0,2).equals("{C")){
				//Code C로 시작하지 않을 경우
								
				result=data.getBytes();
				
			}else{
				//Code C로 시작하는 경우 일단 continue라면...
				//데이터의 길이가 2보다 큰 경우 다른 code set과 혼합될 수 있다.
				
			
				idx = data.indexOf("{",2);
				// A "{C" token is packed only if the previous token did not end in '{'. Anything
				// from the next '{' onward is left as raw bytes.
				if(isCodeC){
					if(idx>0){
						
						// 이 경우 code C 모드를 해제한다.
						// idx 이후는 {C가 아닌 다른 set을 사용한다는 의미이므로...
						// convert code C를 사용한 뒤 isCodeC를 false로 처리한다.
						byte[] bytecodeC=convertCodeC(data.substring(0,idx));
						byte[] bytecode1=data.substring(idx, data.length()).getBytes();
						
						result=new byte[bytecodeC.length+bytecode1.length];
						
						System.arraycopy(bytecodeC, 0, result, 0, bytecodeC.length);
						System.arraycopy(bytecode1, 0, result, bytecodeC.length, bytecode1.length);
						
					}else{
						//다른 set code포함되어 있지 않은 경우 마지막까지 code C로 처리한다.
						result=convertCodeC(data);
					}
				}else{
					//이전 token이 code C가 아니다.
					result=data.getBytes();
				}
				
			}
			//문자 배열의 마지막 문자가 "{"인 경우 { 자체가 문자열 타입인지 코드C인지
			//현재 판별할 수 없다.
			
			if(data.charAt(data.length()-1)=='{'){
				isCodeC=false;
			}else{
				isCodeC=true;
			}
			
			return result;
	}
	
	
	//barcode가 code128C로 시작시
		private boolean isCodeC;
		private byte[] parseCode128(String input) {

			// Reset on every call so that state from a previous barcode does not carry over.
			isCodeC = true;

			
			int idx = 0;
			int lastIdx = 0;
			

			String div = "{C";
			

			// The buffer is sized to the input. Packed output of n characters is 2 +
			// ceil((n-2)/2), which never exceeds n, so the copies always fit.
			byte[] temp = new byte[input.length()];
			byte[] tokenBytes;

			int pos = 0;

			

			int len = input.length();
			
			// div는 혼합방식에서 사용되는 CODE SET CHANGE문자 CODE B -> Code C

			// 다음 div를 검색하면서 구간별로 처리한다.
			while (true) {

				// The search starts at lastIdx + 1, so a "{C" at the current token start is not
				// taken as a split. For example, "{B12{C3456" gives the tokens "{B12" and
				// "{C3456".
				idx = input.indexOf(div, lastIdx+1);
				

				// div가 있으면 영역의 문자열을 InnerParsingToken 하여 리턴받은 후 임시 버퍼에
				// 복사한다.
				if(idx>0){
					String tempString=input.substring(lastIdx, idx);
					tokenBytes=InnerParsingToken(tempString);
					
					System.arraycopy(tokenBytes, 0, temp, pos, tokenBytes.length);
					pos+=tokenBytes.length;
				}

				// 끝까지 검색하였으면 남은 문자열을 처리한 후 탈출한다.
				if (idx < 0) {
					String tempString =input.substring(lastIdx, len);
					tokenBytes=InnerParsingToken(tempString);
					System.arraycopy(tokenBytes, 0, temp, pos, tokenBytes.length);
					pos+=tokenBytes.length;
					
					break;
				}
			
				lastIdx=idx;
				
			}

			
			byte[] result;
			
			result = new byte[pos];
			
			System.arraycopy(temp, 0, result, 0, result.length);
			
			return result;
		}
		
		
		
		public void sendMSRInit() {
					
			// The MSR requests are queued with a second argument of false, unlike the print
			// commands above.
			rQueue.addRequest(escpos.msrdataRequest(), false);
					
			
		}

		public void sendMSRMode(int msrmode) {
			
			rQueue.addRequest(escpos.FS_M(msrmode), false);
		
		}

		public void sendMSRStatusCheck() {
			
			rQueue.addRequest(escpos.DLE_EOT(5), false);
			
		}

		public void sendMSRtoNormalMode() {
			
			rQueue.addRequest(escpos.DLE_EOT(7), false);
		
		}
}
