/*
 * Builds ZPL command strings from typed arguments and hands each one as bytes to a RequestQueue,
 * in call order, and reads replies from the port. The queue comes from the DeviceConnection when
 * one is given, otherwise from the shared RequestQueue instance, and readByteData likewise falls
 * back to PortMediator's input stream when no connection is set. The startXA flag links startPage
 * and endPage to the setting methods: while a page is open they add their commands bare, otherwise
 * they wrap each one in its own ^XA...^XZ pair. Text, barcode, image and graphic methods each
 * begin their field with ^FO at the given x and y.
 */
package com.pelnoren.jpos.printer;

import android.graphics.Bitmap;

import com.pelnoren.jpos.image.ImageLoader;
import com.pelnoren.jpos.image.MobileImageConverter;
import com.pelnoren.jpos.request.RequestQueue;
import com.pelnoren.port.PortMediator;
import com.pelnoren.port.android.DeviceConnection;
import com.pelnoren.port.android.USBPortConnection;
import com.pelnoren.port.android.WiFiPortConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public class ZPLPrinter {

	/**
	 * Used when no charset is passed, and only by the methods that call getBytes(charset);
	 * commands built with plain getBytes() use the platform default instead.
	 */
	private static final String defaultCharset = "ISO-8859-1";
	private String charset;
	RequestQueue requestQueue;
	private DeviceConnection connection;
	/**
	 * True between startPage and endPage; protected so subclasses can apply the same wrapping
	 * rule.
	 */
	protected boolean startXA;

	public ZPLPrinter() {
		this(defaultCharset);
	}

	public ZPLPrinter(String charSet) {
		charset = charSet;
		// No connection is kept here, so readData goes through PortMediator.
		requestQueue = RequestQueue.getInstance();
	}

	public ZPLPrinter(DeviceConnection connection) {
		this(defaultCharset, connection);
	}

	public ZPLPrinter(String charset, DeviceConnection connection) {
		this.charset = charset;
		// connection must be non-null here; its own queue replaces the shared one for this
		// printer.
		requestQueue = connection.getQueue();
		this.connection = connection;
	}

	protected int readByteData(byte[] buffer) throws IOException, InterruptedException{

		int read;
		if (connection == null) {
            // Reads from the input stream held by the PortMediator singleton.
            read = PortMediator.getInstance().getIs().read(buffer);
		} else {
			if (connection instanceof WiFiPortConnection) {
				read = connection.readData(buffer);
			} else if (connection instanceof USBPortConnection) {
				read = connection.readData(buffer);
			} else {
				// Connection types other than Wi-Fi and USB report -1 without reading anything.
				read = -1;
			}			
		}
		return read;
	}

	public void startPage() {
		requestQueue.addRequest("^XA".getBytes());
        // From here until endPage, the setting methods skip their own ^XA/^XZ wrapping.
        startXA = true;
	}

	public void endPage(int q) {
		// Defaults give ^PQ{q},0,0,N, so q=3 queues "^PQ3,0,0,N" then "^XZ".
		endPage(q, 0, 0, "N");
	}
	
	public void endPage(int q, int p, int r, String o) {
		// For q=2, p=0, r=1, o="Y" this builds "^PQ2,0,1,Y".
		String pq = "^PQ" + q + "," + p + "," + r + "," + o;
		requestQueue.addRequest(pq.getBytes());
		requestQueue.addRequest("^XZ".getBytes());
        startXA = false;
	}

	public void setSpeed(String s) {
		String pr = "^PR" + s;
        // Outside a page the command goes as its own ^XA...^XZ block; inside one it joins the open
        // page.
        if (!startXA) {
            requestQueue.addRequest("^XA".getBytes());
        }
        requestQueue.addRequest(pr.getBytes());
        if (!startXA) {
            requestQueue.addRequest("^XZ".getBytes());
        }

	}

	public void setDarkness(String d) {
		String sd = "~SD" + d;
        if (!startXA) {
            requestQueue.addRequest("^XA".getBytes());
        }
        requestQueue.addRequest(sd.getBytes());
        if (!startXA) {
            requestQueue.addRequest("^XZ".getBytes());
        }
	}

	public void setupPrinter(char orientation, char mTrack, int width, int height) {
		String po = "^PO" + orientation;
		String mn = "^MN" + mTrack;
		String pw = "^PW" + width;
		String ll = "^LL" + height;

        if (!startXA) {
            requestQueue.addRequest("^XA".getBytes());
        }
        // The four commands go as one request, e.g. ('N','Y',400,300) gives
        // "^PON^MNY^PW400^LL300".
        requestQueue.addRequest((po + mn + pw + ll).getBytes());
        if (!startXA) {
            requestQueue.addRequest("^XZ".getBytes());
        }
	}

	public void printTextFormat(char deviceFont, char orientation, int height, int width, int x, int y, String data, String format, String increment)
			throws UnsupportedEncodingException {
		String FO = "^FO" + x + "," + y;
		String A = "^A" + deviceFont + orientation + "," + height + "," + width;
		String FDFS = "^FD"+data;
		// ^SF is added only when both format and increment are non-null; if either is null the
		// field is plain ^FD...^FS.
		if (format != null && increment != null) {
			FDFS+="^SF"+format+","+increment;
		}
		FDFS+="^FS";

		// Three separate requests, in the order position, font, then data.
		requestQueue.addRequest(FO.getBytes(charset));
		requestQueue.addRequest(A.getBytes(charset));
		requestQueue.addRequest(FDFS.getBytes(charset));
	}

	public void printText(char deviceFont, char orientation, int height, int width, int x, int y, String data)
			throws UnsupportedEncodingException {
		printTextFormat(deviceFont, orientation, height, width, x, y, data, null, null);
	}

	public void setBarcodeField(ArrayList<String> barcodeProp) {
		StringBuffer sb = new StringBuffer("^BY");
		// Joins the items with commas after ^BY, e.g. ["2","3.0","50"] gives "^BY2,3.0,50"; a null
		// or empty list queues nothing.
		if (barcodeProp != null && barcodeProp.size() != 0) {
			Iterator<String> iter = barcodeProp.iterator();
			if (iter.hasNext()) {
				sb.append(iter.next());
				while (iter.hasNext()) {
					sb.append(',');
					sb.append(iter.next());
				}
			} else {
				return;
			}
		} else {
			return;
		}
		requestQueue.addRequest(sb.toString().getBytes());
	}

	public void printBarcode(String barcodeType, ArrayList<String> barcodeProp, int x, int y, String data)
			throws UnsupportedEncodingException {

		StringBuffer sb = new StringBuffer();
		sb.append("^FO" + x + "," + y);

		sb.append(barcodeType);
		// A null list appends no parameters, while an empty non-null list returns before anything
		// is queued.
		if (barcodeProp != null) {
			Iterator<String> iter = barcodeProp.iterator();
			if (iter.hasNext()) {
				sb.append(iter.next());
				while (iter.hasNext()) {
					sb.append(',');
					sb.append(iter.next());
				}
			} else {
				return;
			}
		}

		sb.append("^FD");
		sb.append(data);
		sb.append("^FS");
		// The whole field goes as one request, e.g. "^BC", ["N","100"], x=10, y=20, "123" gives
		// "^FO10,20^BCN,100^FD123^FS".
		requestQueue.addRequest(sb.toString().getBytes(charset));
	}

	public void printImage(String filename, int x, int y)
			throws IOException {
		String fo = "^FO" + x + "," + y;
		ImageLoader imageLoader = new ImageLoader();
		MobileImageConverter converter = new MobileImageConverter();
		int [][] tpix = imageLoader.imageLoad(filename);

		// The bytes sent: whole bytes a row times the rows, so a 10 by 2 array gives 2*2 = 4. An
		// array with no rows throws on tpix[0].
		int byteWidth = converter.getByteWidth(tpix.length);
		int byteCount = byteWidth*tpix[0].length;
		byte[] img = converter.convertBitImage(tpix, imageLoader.getThresHoldValue());
		// byteCount fills both size fields of the ^GFB header, and the raw image bytes follow as a
		// separate request right after it.
		String gf = "^GFB,"+byteCount+","+byteCount+","+byteWidth+",";
		requestQueue.addRequest(fo.getBytes(charset));
		requestQueue.addRequest(gf.getBytes(charset));
		requestQueue.addRequest(img);
	}

	public void printImage(Bitmap bitmap, int x, int y)
			throws IOException {
		String fo = "^FO" + x + "," + y;
		ImageLoader imageLoader = new ImageLoader();
		MobileImageConverter mConverter = new MobileImageConverter();
		// Same steps as the file variant, but the pixels come from an in-memory Bitmap.
		int[][] img = imageLoader.getByteArray(bitmap);
		int byteWidth = mConverter.getByteWidth(img.length);
		int byteCount = byteWidth*img[0].length;
		byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());
		String gf = "^GFB,"+byteCount+","+byteCount+","+byteWidth+",";
		requestQueue.addRequest(fo.getBytes(charset));
		requestQueue.addRequest(gf.getBytes(charset));
		requestQueue.addRequest(bimg);
	}

	public void printDiagonalLine(int x, int y, int width, int height, int thickness, char lineColor, char direction) {
		// E.g. width 100, height 50, thickness 2, 'B', 'L' gives "^GD100,50,2,B,L", placed by the
		// preceding ^FO.
		String diagonalLine = "^GD" + width + "," + height + "," + thickness + "," + lineColor + "," + direction;
		requestQueue.addRequest(("^FO" + x + "," + y).getBytes());
		requestQueue.addRequest(diagonalLine.getBytes());
	}

	public void printCircle(int x, int y, int diameter, int thickness, char lineColor) {
		String circle = "^GC" + diameter + "," + thickness + "," + lineColor;
		requestQueue.addRequest(("^FO" + x + "," + y).getBytes());
		requestQueue.addRequest(circle.getBytes());
	}

	public void printEllipse(int x, int y, int width, int height, int thickness, char lineColor) {
		String ellipse = "^GE" + width + "," + height + "," + thickness + "," + lineColor;
		requestQueue.addRequest(("^FO" + x + "," + y).getBytes());
		requestQueue.addRequest(ellipse.getBytes());
	}

	public void printRectangle(int x, int y, int width, int height, int thickness, char lineColor, int rounding) {
		// Rounding goes last, e.g. (200, 100, 3, 'B', 0) gives "^GB200,100,3,B,0".
		String rectangle = "^GB" + width + "," + height + "," + thickness + "," + lineColor + "," + rounding;
		requestQueue.addRequest(("^FO" + x + "," + y).getBytes());
		requestQueue.addRequest(rectangle.getBytes());
	}

	public void printPDF417(int x, int y, char orientation, int security, int numOfColumn, int numOfRow, char truncate, String data)
			throws UnsupportedEncodingException {
		ArrayList<String> barProp = new ArrayList<String>();
		barProp.add(new Character(orientation).toString());
		// The empty item leaves the second parameter blank, so the list joins as e.g.
		// "N,,5,10,20,N" after ^B7.
		barProp.add("");
		barProp.add(Integer.toString(security));
		barProp.add(Integer.toString(numOfColumn));
		barProp.add(Integer.toString(numOfRow));
		barProp.add(new Character(truncate).toString());

		printBarcode("^B7", barProp, x, y, data);
	}
	
	public void printQRCode(int x, int y, int model, int magfactor, char ECL, String data)
			throws UnsupportedEncodingException {
		ArrayList<String> barProp = new ArrayList<String>();
		// Orientation is fixed at "N"; model 2, magfactor 5, ECL 'Q' gives "^BQN,2,5,Q" before
		// ^FD.
		barProp.add("N");
		barProp.add(Integer.toString(model));
		barProp.add(Integer.toString(magfactor));
		barProp.add(new Character(ECL).toString());
		printBarcode("^BQ", barProp, x, y, data);
	}
	
	public void printDataMatrix(int x, int y, char orientation, int quality, int columns, int rows, String data)
			throws UnsupportedEncodingException {
		ArrayList<String> barProp = new ArrayList<String>();
		barProp.add(new Character(orientation).toString());
		// Same blank second slot as in printPDF417.
		barProp.add("");
		barProp.add(Integer.toString(quality));
		barProp.add(Integer.toString(columns));
		barProp.add(Integer.toString(rows));
		printBarcode("^BX", barProp, x, y, data);
	}

	public void directCommand(String command) throws UnsupportedEncodingException {
		// Sent as given, only encoded with the charset; it is never wrapped in ^XA/^XZ, whatever
		// startXA is.
		requestQueue.addRequest(command.getBytes(charset));
	}

	public int readData(byte[] buffer) throws IOException, InterruptedException {
		// Returns readByteData's count, or -1 when the connection type is not handled.
		return readByteData(buffer);
	}

}
