package com.pelnoren.jpos.command;

import java.io.UnsupportedEncodingException;

/**
 * CPCL class is provided with methods to send commands and data to the printer.
 * These methods are designed to communicate with printer and set many values as
 * like RAM memory. For example, this class has a method to set value of form,
 * text, barcode, image information etc. Finally, to print a label created by
 * these methods, please use a method called printForm.
 */
public class CPCL {

	/**
	 * Every command line ends with CR LF; addTokenLast appends it after the final token of a
	 * command.
	 */
	private final static String CRLF = "\r\n";
	private final static String SPACE = " ";	// Attention : not '\n'
	private final static String EXCL = "!";
	/**
	 * Commands collect here as text until printForm, or a caller that reads getBuffer, sends them.
	 * Nothing is escaped, so a CR LF inside data or _type starts a new command line.
	 */
	private StringBuffer stringBuffer;
 	/**
 	 * Starts false, so printForm emits FORM before PRINT until setMedia(2) sets it.
 	 */
 	private boolean continuousPaper;

	public CPCL() {
		clearBuffer();
	}

	/**
	 * Clears a buffer.
	 */
	public void clearBuffer() {
		// A new instance rather than a reset, so a buffer obtained earlier from getBuffer keeps
		// its old contents and stops receiving later commands.
		stringBuffer = new StringBuffer();
	}

	/**
	 * Returns a buffer.
	 * @return buffer value
	 */
	public StringBuffer getBuffer() {
		// Returns the live buffer, not a copy; commands appended after this call appear in it
		// until clearBuffer replaces it.
		return stringBuffer;
	}

	private void addTokenLast(String _syntax) {
		stringBuffer.append(_syntax);
		stringBuffer.append(CRLF);
	}

	private void addTokenLast(int _syntax) {
		stringBuffer.append(_syntax);
		stringBuffer.append(CRLF);
	}

	private void addTokenSpace(String _syntax) {
		stringBuffer.append(_syntax);
		stringBuffer.append(SPACE);
	}

	private void addTokenSpace(int _syntax) {
		stringBuffer.append(_syntax);
		stringBuffer.append(SPACE);
	}

	/**
	 * Values outside 0–3 fall back to unrotated text, the same as 0.
	 */
	private String rotateTEXT(int _rotate) {
		String temp;
		switch (_rotate) {
			case 0: // NORMAL
				temp = "T";
				break;
			case 1: // 90 right
				temp = "T90";
				break;
			case 2: // 180 right
				temp = "T180";
				break;
			case 3: // 270 right
				temp = "T270";
				break;
			default:
				temp = "T"; // default
		}
		return temp;
	}

	/**
	 * Only 1 gives the vertical form; every other value, including 2 and 3, gives horizontal "B".
	 */
	private String rotateBarcode(int _rotate) {
		String temp = "B";
		if (_rotate == 1) {
			temp = "VB";
		}
		return temp;
	}

	/**
	 * Hex-encodes each byte as exactly two uppercase digits, high nibble first, so the result is
	 * twice the input length. For example {0x0A, -1} gives "0AFF", and an empty array gives "".
	 */
	private String toHexString(byte[] In_Str) {
		StringBuffer Out_str = new StringBuffer();
		int i, nValue, lowNibble, highNibble, arrayLen;

		arrayLen = In_Str.length;
		for (i = 0; i < arrayLen; i++) {
			nValue = In_Str[i];
			// Java bytes are signed; adding 256 maps -128..-1 onto 128..255, so -16 becomes 240
			// and then "F0".
			if (nValue < 0) {
				nValue += 256;
			}
			lowNibble = nValue % 16;
			highNibble = nValue / 16;

			// A zero high nibble is written as "0" so that every byte still takes two characters.
			if (highNibble > 0) {
				Out_str.append(AtoF(highNibble));
			} else {
				Out_str.append("0");
			}

			Out_str.append(AtoF(lowNibble));
		}
		return Out_str.toString();
	}

	/**
	 * Callers pass only nibbles 0–15. 0–9 come back as one decimal digit and 10–15 as A–F.
	 */
	private String AtoF(int _Value) {
		String _cal;

		switch (_Value) {
			case 10:
				_cal = "A";
				break;
			case 11:
				_cal = "B";
				break;
			case 12:
				_cal = "C";
				break;
			case 13:
				_cal = "D";
				break;
			case 14:
				_cal = "E";
				break;
			case 15:
				_cal = "F";
				break;
			default:
				_cal = String.valueOf(_Value);
				break;
		}

		return _cal;
	}

	/************************************************************************
	 *							*Method for CPCL*			 										*
	 ***********************************************************************/

	/**
	 * Sets the label to be used. A label is set according to offset, width, height,
	 * high and number of labels.
	 * @param HOffset The horizontal offset (-50~50mm, -400~400dot)
	 * @param X_res The number of pixels contained across the horizontal width of the label
	 * @param Y_res The printer vertical resolution
	 * @param Label_high The height of paper
	 * @param quantity The number of labels
	 */
	public void setForm(int HOffset, int X_res, int Y_res, int Label_high, int quantity) {
		// Builds the "!" header line. For example, setForm(0, 200, 200, 400, 1) appends "! 0 200
		// 200 400 1" and CR LF.
		addTokenSpace(EXCL);
		addTokenSpace(HOffset);
		addTokenSpace(X_res);
		addTokenSpace(Y_res);
		addTokenSpace(Label_high);
		addTokenLast(quantity);
	}

	/**
	 * Initiates the printing of the label
	 */
 	public void printForm() throws UnsupportedEncodingException {
 		// In journal mode, set by setMedia(2), FORM is left out; PRINT is always the last line.
 		if (!this.continuousPaper) {
 			addTokenLast("FORM");
 		}
		addTokenLast("PRINT");
 	}

 	/**
	 * Sets the measurement unit of labels.
	 * @param _value measure value
	 */
 	public void setMeasure(int _value) {
 		String temp;
 		switch (_value) {
 			case 0:
 				temp = "IN-INCHES";
 				break;
 			case 1:
 				temp = "IN-CENTIMETERS";
 				break;
			case 2:
 				temp = "IN-MILLIMETERS";
 				break;
 			case 3:
 				temp = "IN-DOTS";
 				break;
 			// Any value other than 0–3 selects dots, the same as 3.
 			default:
 				temp = "IN-DOTS";
 				break;
 		}
 		addTokenLast(temp);
 	}

 	/**
	 * Sets the placement of data on the label.
	 * @param _value justify value
	 */
 	public void setJustification(int _value) {
 		// Values other than 0–2 append nothing.
 		switch (_value) {
 			case 0:
 				addTokenLast("LEFT");
 				break;
 			case 1:
 				addTokenLast("CENTER");
 				break;
 			case 2:
 				addTokenLast("RIGHT");
 				break;
 		}
 	}

 	/**
 	 * Prints a text.
 	 * @param rotation Rotation of the text
 	 * @param Font The CPCL scalable font (See Table3-4. APPENDIX B BITMAP FONTS in the 'EPSON CPCL Programmer's Reference Manual')
 	 * @param Size The size of the font. Used only for scalable fonts.
 	 * @param X_start Left position
 	 * @param Y_start Vertical position
 	 * @param data Data to print
 	 * @param n Number of copies
 	 */
 	public void printCPCLText(int rotation, int Font, int Size, int X_start, int Y_start, String data, int n) {
 	    // For example, printCPCLText(1, 4, 0, 10, 20, "Hi", 1) appends "T90 4 0 10 20 Hi".
 	    this.addTokenSpace(this.rotateTEXT(rotation));
        this.addTokenSpace(Font);
        this.addTokenSpace(Size);
        this.addTokenSpace(X_start);
        this.addTokenSpace(Y_start);
        this.addTokenLast(data);
        // A COUNT line is added only for n above 1; 0, 1 and negative values add none.
        if (n > 1) {
            this.addTokenSpace("COUNT");
            this.addTokenLast(n);
        }
 	}

 	/**
 	 * Sets concat mode.
 	 * @param Mode In Hor mode, the text is concatenated vertically. If used, this is
 	 * followed by a hor or variable concat mode command or an endconcat command.
 	 * CONCAT In Concat mode, the text is concatenated horizontally. If used, this is
 	 * followed by a vor or variable concat mode command or an endconcat command.
 	 * VCONCAT In Variable col mode, a column of characters is concatenated vertically.
 	 * If used, the next character to be concatenated is placed a space, specified by <col units>,
 	 * to the right of the current base position value. After that character is concatenated,
 	 * subsequent characters are concatenated vertically from that position.
 	 * If used, this is followed by a vor or concat mode command or an endconcat command.
 	 * @param X_start Left position
 	 * @param Y_start Vertical position
 	 */
    public void setConcat(int Mode, int X_start, int Y_start) {
        String temp;
        // Only 1 selects VCONCAT; every other value gives CONCAT.
        switch (Mode) {
            case 0:
                temp = "CONCAT";
                break;
            case 1:
                temp = "VCONCAT";
                break;
            default:
                temp = "CONCAT";
                break;
        }
        this.addTokenSpace(temp);
        this.addTokenSpace(X_start);
        this.addTokenLast(Y_start);
    }

    /**
     * Concats a text. Set a mode for text and prints concat text.
     * @param Font Font type
     * @param Size Font size
     * @param X_units Column units
     * @param data The data to print
     */
    public void concatText(int Font, int Size, int X_units, String data) {
        // Appends one concat line. Nothing checks that setConcat came before it or that
        // resetConcat follows.
        this.addTokenSpace(Font);
        this.addTokenSpace(Size);
        this.addTokenSpace(X_units);
        this.addTokenLast(data);
    }

    /**
     * Resets CPCL's concat mode.
     */
    public void resetConcat() {
    	this.addTokenLast("ENDCONCAT");
    }

    /**
     * Sets multi line mode.
     * @param Height Line height
     */
    public void setMultiLine(int Height) {
        // Starts a block meant to be filled by multiLineText, one or more multiLineData lines and
        // then resetMultiLine. The calls only append, so the caller keeps that order.
        this.addTokenSpace("ML");
        this.addTokenLast(Height);
    }

    /**
     * Prints a text.
     * @param rotation Rotation of the text
     * @param Font The CPCL scalable font (See Table3-4. APPENDIX B BITMAP FONTS in the 'EPSON CPCL Programmer's Reference Manual')
     * @param Size The size of the font. Used only for scalable fonts.
     * @param X_start Left position
     * @param Y_start Vertical position
     */
    public void multiLineText(int rotation, int Font, int Size, int X_start, int Y_start) {
        // This line ends after Y_start and carries no text; the text goes on the following
        // multiLineData lines.
        this.addTokenSpace(this.rotateTEXT(rotation));
        this.addTokenSpace(Font);
        this.addTokenSpace(Size);
        this.addTokenSpace(X_start);
        this.addTokenLast(Y_start);
    }

    /**
     * Concats data.
     * @param data Data to print
     */
    public void multiLineData(String data) {
        this.addTokenLast(data);
    }

    /**
     * Resets CPCL's multi line mode.
     */
    public void resetMultiLine() {
        this.addTokenLast("ENDML");
    }

    /**
     * Controls text magnification.
     * @param _TextWidth The magnify value of width
     * @param _TextHeight The magnify value of length
     */
    public void setMagnify(int _TextWidth, int _TextHeight){
    	this.addTokenSpace("SETMAG");
    	this.addTokenSpace(_TextWidth);
    	this.addTokenLast(_TextHeight);
    }

    /**
     * Resets magnification. Set magnification as '0'.
     */
    public void resetMagnify() {
		// Emits exactly what setMagnify(0, 0) emits.
		this.addTokenSpace("SETMAG");
		this.addTokenSpace(0);
		this.addTokenLast(0);
	}

    public void setFormMode() {
        // not yet implemented
    }

    public void setJournalMode() {
        // not yet implemented
    }

	/************************************************************************
	 *							*Method for BARCODE*					 										*
	 ***********************************************************************/

	/**
     * Prints a barcode.
     * @param rotation Rotation of barcode
     * @param _type Set barcode type.
     * UPCA		= only using matrix printer. The length of UPC-A is forced to
     * standard 11 digits, and its check digit is forced standard.
     *
     * UPCE		= only using matrix printer. The length of UPC-E is forced to
     * standard 6 digits, but the system can automatically chech digit.
     *
     * EAN8		= Automatically calculating the last number of check digit.
     *
     * EAN13	= Automatically calculating the last number of check digits.
     *
     * UPCA2	= 11 digits(UPC-A) + ADD-ON(2 digits) is used to set as standard form.

     * UPCA5	= 11 digits(UPC-A) + ADD-ON(5 digits) is used to set as standard form.
     *
     * UPCE2	= 6 digits(UPC-E) + ADD-ON(2 digits) is set as standard form.
     *
     * UPCE5	= 6 digits(UPC-E) + ADD-ON(5 digits) is set as standard form.
     *
     * EAN8_2	= 7 digits(EAN8) + ADD-ON(2 digits) is used to set as standard form.
     *
     * EAN8_5	= 7 digits(EAN8) + ADD-ON(5 digits) is used to set as standard form.
     *
     * EAN13_2	= 12 digits(EAN13) + ADD-ON(2 digits) is used to set as standard form.
     *
     * EAN13_5	= 12 digits(EAN13) + ADD-ON(5 digits) is used to set as standard form.
     *
     * 128		= automatically calculating mod 103 check digit. Character set A is default mode.
     * 			DPL mode using DLE p is used to change to character set B.
     *
     * 128M		= Automatically calculating mod 103 check digit. Character set A is a default mode.
     *			DPL mode using DLE p is used to change to character set B.
     * 			A mode marking the last code in order that CODE128 or CODE128M can be used same.
     * 			(Indicating one character - 2 digits)
     *
     * EAN128	= Automatic sub-type switching depending on barcode data is used to print
     *			GS1-128 barcode the last check digit is automatically calculated.
     *			(38digits : EAN128 A , B (66digits : EAN128 C))
     *
     * EAN128AB	= Possible to print GS1-128 subset B, A under 38 digits,
     *			but not possible to expand above 38 digits.
     *
     * EAN128C	= Not strict in 66 digits limitation, but need to enter right number.
     *			(need to print value over 08)
     *
     * ISBN		= by inputting 9digits, automatically calculate and print the numbers (13 digits)
     *
     * I25		= (number set - recommended even number. If possible, even number set correctly
     *			inputted), A mod 10 check digit is automatically calculated. If using the features
     *			according to 'HRI', used after clearing all the characters set to the left of
     *			barcode(including check digit).
     *
     * 39		= Automatic addition of last check digits
     *
     * 93		= Automatic calculation and addition of last check digit data
     *
     * 93M		= Automatic calculation and addition of last check digit data
     *
     * 2			= Automatic chech digit, {B takes 1 digit ({B2 takes 2 digits)
     *
     * 3_IND_AIR= Only input 14 digits (+2 Country code),
     * 			check digits and station code automatically calculated
     *
     * 3_BEST	= Only input 9 digits (+2 Country code),
     *			check digits and station code automatically calculated
     *
     * 3_RM4SCC	= Not being restricted in character number,
     *			just input the character intended to be printed.
     *
     * 3_KIX	= numeric or capital character string:
     *			correctly input value according to the need to print.
     * 			automatic check digit calculation:
     *			input only 50 figures of capital letter and 54 figures of smaller one
     *
     * UPSMAXI	= Not being restricted in character numbers,
     *			input just the character intended to be printed.
     *
     * PLANET	= Automatic addition of the check digit (input minimum 7)
     * POSTNET	= Automatic addition of the check digit (input minimum 5)
     * @param NB Width of narrow bar (1~32, 0.002")
     * @param ratio Ratio of thickness (In absolute value, 2~3)
     * @param High Height of barcode
     * @param X_start Left position
     * @param Y_start Vertical position
     * @param data Barcode data (Please refer to Part4 in the 'EPSON CPCL Programmer's Reference Manual')
     * @param count Number of copies
     */
    public void printCPCLBarcode(int rotation, String _type, int NB, int ratio, int High, int X_start, int Y_start, String data, int count) {
    	// _type is emitted verbatim without checks. For example, rotation 0 with "128", 1, 1, 50,
    	// 10, 20, "123" appends "B 128 1 1 50 10 20 123".
    	this.addTokenSpace(this.rotateBarcode(rotation));
        this.addTokenSpace(_type);
        this.addTokenSpace(NB);
        this.addTokenSpace(ratio);
        this.addTokenSpace(High);
        this.addTokenSpace(X_start);
        this.addTokenSpace(Y_start);
        this.addTokenLast(data);
        // COUNT follows only when count exceeds 1, as in printCPCLText.
        if (count > 1) {
            this.addTokenSpace("COUNT");
            this.addTokenLast(count);
        }
    }

	/************************************************************************
	 *							*Method for GRAPHIC*				 								*
	 ***********************************************************************/

    /**
     * Draws a box.
     * @param X_start Left position
     * @param Y_start Vertical position
     * @param X_end Right position
     * @param Y_end Lower position
     * @param Thickness The thickness of lines
     */
 	public void printBox(int X_start, int Y_start, int X_end, int Y_end, int Thickness) {
 		this.addTokenSpace("BOX");
 		this.addTokenSpace(X_start);
 		this.addTokenSpace(Y_start);
 		this.addTokenSpace(X_end);
 		this.addTokenSpace(Y_end);
 		this.addTokenLast(Thickness);
 	}

 	/**
     * Draws a line.
     * @param X_start Left position
     * @param Y_start Vertical position
     * @param X_end Right position
     * @param Y_end Lower position
     * @param Thickness The thickness of lines
     */
 	public void printLine(int X_start, int Y_start, int X_end, int Y_end, int Thickness) {
 		this.addTokenSpace("LINE");
 		this.addTokenSpace(X_start);
 		this.addTokenSpace(Y_start);
 		this.addTokenSpace(X_end);
 		this.addTokenSpace(Y_end);
 		this.addTokenLast(Thickness);
 	}

 	/**
     * Draws a inverse line.
     * @param X_start Left position
     * @param Y_start Vertical position
     * @param X_end Right position
     * @param Y_end Lower position
     * @param Thickness The thickness of lines
     */
 	public void inverseLine(int X_start, int Y_start, int X_end, int Y_end, int Thickness){
 		this.addTokenSpace("INVERSE-LINE");
 		this.addTokenSpace(X_start);
 		this.addTokenSpace(Y_start);
 		this.addTokenSpace(X_end);
 		this.addTokenSpace(Y_end);
 		this.addTokenLast(Thickness);
 	}

 	/**
 	 * Sets the fill pattern.
 	 * @param PatternNum Pattern number
 	 */
 	public void setPattern(int PatternNum) {
 		this.addTokenSpace("PATTERN");
 		this.addTokenLast(PatternNum);
 	}

 	/**
     * Prints a graphic.
     * @param BytesWidth Byte width of image data (Multiple of 8)
     * @param DotHeight Dot hight of image data
     * @param X_start Horizontal position
     * @param Y_start Vertical position
     * @param Bitmap Bitmap image by converting form image
     */
	 public void printGraphic(int BytesWidth, int DotHeight, int X_start, int Y_start, byte[] Bitmap){
		 // The data line is the hex text of Bitmap, twice its length in characters. For example,
		 // BytesWidth 2 and DotHeight 3 describe 6 bytes, sent as 12 hex characters. The length of
		 // Bitmap is not compared with BytesWidth × DotHeight.
		 this.addTokenSpace("EG");
		 this.addTokenSpace(BytesWidth);
		 this.addTokenSpace(DotHeight);
		 this.addTokenSpace(X_start);
		 this.addTokenSpace(Y_start);
		 this.addTokenLast(toHexString(Bitmap));
	 }

     /**
      * Prints a graphic image.
      * @param n Byte width of image data (Multiple of 8)
      * @param m Height of image data
      * @param x Left position
      * @param y Vertical position
      */
     protected void printGraphicC(int n, int m, int x, int y) {
         // No CR LF is added and the last token ends with a space, so raw image bytes written next
         // follow on the same line. CPCLPrinter.printGraphicC sends those bytes and then the CR
         // LF.
         this.addTokenSpace("CG");
         this.addTokenSpace(n);
         this.addTokenSpace(m);
         this.addTokenSpace(x);
         this.addTokenSpace(y);
     }

	/************************************************************************
	 *								*Method for Miscellaneous*				 								*
	 ***********************************************************************/

	/**
	 * Sets CPCL's contrast.
	 * @param darkness Contrast. Using a dot matrix printer, set value between -12 and 12.
	 *			When using a direct thermal printer, set value between 0 and 8.
	 */
	public void setContrast(int darkness) {
		this.addTokenSpace("CONTRAST");
		this.addTokenLast(darkness);
	}

	/**
	 * 	Sets CPCL's page width
	 * @param _value Page width
	 */
	public void setPageWidth(int _value) {
		this.addTokenSpace("PAGE-WIDTH");
		this.addTokenLast(_value);
	}

	/**
	 * Prints a image for CPCL.
	 * @param fileName Name of PCX file
	 * @param X_start Left position
	 * @param Y_start Vertical position
	 */
	public void printCPCLImage(String fileName, int X_start, int Y_start) {
		this.addTokenSpace("PCX");
		this.addTokenSpace(X_start);
		this.addTokenSpace(Y_start);
		// "!<" is joined directly to fileName as the last token.
		this.addTokenLast("!<" + fileName);
	}

	/**
	 * Controls CPCL's print speed.
	 * Direct Thermal	1:3"/sec (80mm/sec) 2:4"/sec (102mm/sec)
	 * Thermal Transfer	1:2"/sec (50.8mm/sec) 2:3"/sec (76.2mm/sec)
	 * Dot Matrix		1:3"/sec (80mm/sec)
	 * @param speed CPCL's print speed (1~2)
	 */
	public void setSpeed(int speed) {
		this.addTokenSpace("SPEED");
		this.addTokenLast(speed);
	}

	/**
	 * Controls CPCL's print tone.
	 * @param tone The tone of print (-100 to 100)
	 */
	public void setTone(int tone) {
		this.addTokenSpace("TONE");
		this.addTokenLast(tone);
	}

	/************************************************************************
	 *							*Method for 1D BARCODE*				 								*
	 ***********************************************************************/

	   /**
	    * Sets the barcode's HRI (Human read interpretation).
	    * @param fontNum Font number
	    * @param fontSize Font size
	    * @param offset Offset of the text from the barcode
	    */
	public void setCPCLBarcode(int fontNum, int fontSize, int offset) {
		this.addTokenSpace("BARCODE-TEXT");
		this.addTokenSpace(fontNum);
		this.addTokenSpace(fontSize);
		this.addTokenLast(offset);
	}

	/************************************************************************
	 *							*Method for 2D BARCODE*				 								*
	 ***********************************************************************/

	/**
	 * 	Prints a 2D barcode of CPCL for Thermal Printer.
	 * 	This method is the combination of sub-method like setCPCL2DBarcode,
	 * 	CPCL2DBarcodeData and resetCPCL2DBarcode.
	 * @param rotation Rotation of 2D barcode
	 * @param _type 2D barcode type
	 * PDF_417		= PDF-417
	 * MAXICODE		= MAXICODE
	 * DATAMATRIX	= DATAMATRIX
	 * QRCODE		= QRCODE
	 * @param X_start Left position
	 * @param Y_start Vertical position
	 * @param UnitWidth Width per unit (module size)
	 * @param UnitHeight Height per unit
	 * @param Column Number of columns. (only PDF417 only)
	 * In order to use the application program independently from the data volume,
	 * if the size of data is constant, it is possible to increase the speed of data processing.
	 * 1~ 30 columns	= encode multi-column
	 * 0				= The number of columns is automatically calculated at fixed mode.
	 * -1				= Barcode data itself set the number of columns
	 * 					by inserting them before the data.
	 * Arrangement is "C:#columns:D....
	 * Ex. !PRDF-417 120 10 XD 2 YD 4 C 4 S 0
	 * 		C : 4D 425D ....	START : C4 End
	 * @param Security ECC level (in CPCL, SECURITYLEVEL)
	 * @param data Barcode data
	 */
	public void printCPCL2DBarCode(int rotation, String _type, int X_start, int Y_start, int UnitWidth, int UnitHeight, int Column, int Security, String data) {
		// Emits header, data and end line in that order. The end token is chosen from _type, so an
		// unmatched type gets none.
		this.setCPCL2DBarcode(rotation, _type, X_start, Y_start, UnitWidth, UnitHeight, Column, Security);
		this.CPCL2DBarcodeData(data);
		this.resetCPCL2DBarcode(_type);
	}

	/************************************************************************
	 *							*Method for MEDIA*			 								*
	 ***********************************************************************/

	/**
	 * Selects the media: 0 gap sense, 1 bar sense, 2 journal (continuous paper,
	 * printForm then skips FORM).
	 * @param _media media mode
	 */
	public void setMedia(int _media){
		// Values other than 0–2 emit nothing but still clear continuousPaper, so printForm emits FORM
		// again.
		if(_media == 2){
			addTokenLast("JOURNAL");
			continuousPaper = true;
		}else{
			if(_media == 0)
	 		    addTokenLast("GAP-SENSE");
			else if(_media == 1)
	 		    addTokenLast("BAR-SENSE");
			continuousPaper = false;
		}
	}
	
	/************************************************************************
	 *							*Method for COUNTRY*				 								*
	 ***********************************************************************/

	/**
	 * Insert country abbreviation by using ISO 3166 standard country code
	 * USA, EUR, CHN, HKG, AUS, CAN, SVN, KOR and etc. *
	 * @param country country symbol
	 */
	public void setCountry(String country) {
		this.addTokenSpace("COUNTRY");
		this.addTokenLast(country);
	}
	
    /************************************************************************
     *                          *Reset for COUNTRY*                         *
     ***********************************************************************/

    /**
     * Reset to default country. The default country is United States
     */
    public void resetCountry(){
        // Appends "COUNTRY USA".
        this.setCountry("USA");
    }
	
	/************************************************************************
	 *							*Private Method for 2D BARCODE*			 								*
	 ***********************************************************************/
	
	private void setCPCL2DBarcode(int rotation, String _type, int X_start, int Y_start, int UnitWidth, int UnitHeight, int Column, int Security) {
	        // _type is compared exactly and case-sensitively. An unmatched string leaves the line
	        // open after X_start, with a trailing space and no CR LF. A null _type throws at the
	        // first comparison.
	        this.addTokenSpace(this.rotateBarcode(rotation));
	        this.addTokenSpace(_type);
	        this.addTokenSpace(X_start);
	        if(_type.equals("PDF-417")) {
	        	this.addTokenSpace(Y_start);
	        	// Out-of-range values are replaced, not rejected: width 2, height 6, columns 3 and
	        	// security 1. Columns 0 and -1 are therefore also replaced by 3.
	        	if ( UnitWidth < 1 || UnitWidth > 32) {
	                UnitWidth = 2;
	        	}
	        	if ( UnitHeight < 1 || UnitHeight > 32) {
	                UnitHeight = 6;
	        	}

	        	if ( Column < 1 || Column > 30) {
	                Column = 3;
	        	}

	        	if ( Security < 0 || Security > 8) {
	                Security = 1;
	        	}

	        	this.addTokenSpace("XD");
	            this.addTokenSpace(UnitWidth);
	            this.addTokenSpace("YD");
	            this.addTokenSpace(UnitHeight);
	            this.addTokenSpace("C");
	            this.addTokenSpace(Column);
	            this.addTokenSpace("S");
	            this.addTokenLast(Security);
	        } else if (_type.equals("MAXICODE")) {
	        	// MAXICODE ends the line at Y_start and ignores the unit, column and security
	        	// arguments.
	        	this.addTokenLast(Y_start);
	        } else if (_type.equals("QRCODE")) {
	        	this.addTokenSpace(Y_start);
	        	// The QR code reuses the parameters. UnitWidth becomes MS (1–24, else 4) and
	        	// UnitHeight becomes VER (1–40, else 0). Column becomes ECL (0–3, else 1) and
	        	// Security becomes MSK (0–7, else 8).
	        	if ( UnitWidth < 1 || UnitWidth > 24) {
	                UnitWidth = 4;
	        	}
	        	if ( UnitHeight < 1 || UnitHeight > 40) {
	                UnitHeight = 0;
	        	}

	        	if ( Column < 0 || Column > 3) {
	                Column = 1;
	        	}

	        	if ( Security < 0 || Security > 7) {
	                Security = 8;
	        	}

	        	this.addTokenSpace("VER");
	            this.addTokenSpace(UnitHeight);
	            this.addTokenSpace("ECL");
	            this.addTokenSpace(Column);
	            this.addTokenSpace("MS");
	            this.addTokenSpace(UnitWidth);
	            this.addTokenSpace("MSK");
	            this.addTokenLast(Security);
	        } else if (_type.equals("DATAMATRIX")) {
	        	this.addTokenSpace(Y_start);
	        	// DataMatrix uses UnitWidth as CS (1–24, else 4) and Column as ECC. Only 0, 50,
	        	// 80, 100, 140 and 200 are kept for ECC; anything else becomes 0. UnitHeight and
	        	// Security are ignored.
	        	if ( UnitWidth < 1 || UnitWidth > 24) {
	                UnitWidth = 4;
	        	}
	        	if ( Column != 0 && Column != 50 && Column != 80
	        			&& Column != 100 && Column != 140 && Column != 200) {
	                Column = 0;
	        	}

	        	this.addTokenSpace("ECC");
	            this.addTokenSpace(Column);
	            this.addTokenSpace("CS");
	            this.addTokenLast(UnitWidth);
	        }
	}

	private void CPCL2DBarcodeData(String data) {
		this.addTokenLast(data);
	}

	/**
	 * Must be given the same _type as setCPCL2DBarcode; an unmatched type adds no end line.
	 */
	private void resetCPCL2DBarcode(String _type) {
        if(_type.equals("PDF-417")) {
        	this.addTokenLast("ENDPDF");
        } else if (_type.equals("MAXICODE")) {
        	this.addTokenLast("ENDMAXICODE");
        } else if(_type.equals("DATAMATRIX")) {
        	this.addTokenLast("ENDDATAMATRIX");
        }else if(_type.equals("QRCODE")) {
        	this.addTokenLast("ENDQRCODE");
        }
	}
}
