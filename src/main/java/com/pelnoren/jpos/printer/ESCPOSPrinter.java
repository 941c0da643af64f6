package com.pelnoren.jpos.printer;

import android.graphics.Bitmap;
import android.util.Log;

import com.pelnoren.jpos.command.ESCPOS;
import com.pelnoren.jpos.image.ImageLoader;
import com.pelnoren.jpos.image.MobileImageConverter;
import com.pelnoren.jpos.request.BlockingReadStatus;
import com.pelnoren.jpos.request.RequestQueue;
import com.pelnoren.jpos.request.TimeOutChecker;
import com.pelnoren.port.android.DeviceConnection;
import com.pelnoren.port.android.USBPortConnection;
import com.pelnoren.port.android.WiFiPortConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ESCPOSPrinter {

    private final byte[] LF = {0x0a};
    private final int sts_drawer_close = 0x04;
    private final int sts_cover_open = 0x04;
    private final int sts_paper_near = 0x0c;
    private final int sts_paper_end = 0x60;

    private boolean asbMode;
    private int statusVal;
    private String charSet;

    private int readsize = 0;
    private byte ucRetry = 0;
    /**
     * These fields are static, so the block sequence number, the NAD and the timeout are shared by
     * all ESCPOSPrinter instances.
     */
    private static byte ucPCB = 0;
    private static byte ucNAD = 0x42;
    private static byte ucNewPCB = 0;
    private static long uliTimeOut = 2000;
    /**
     * The payload length of the last ICR_SendReceive answer, reset to 0 at the start of each call.
     */
    private int responseSize=0;
    private boolean bPowerUP = false;
    private boolean bCardInserted = false;
    private boolean bCheckCard = false;
    /**
     * Used by ICRMode; enabledICR declares local arrays with the same bytes.
     */
    private byte[] enableICRCmd = {0x1b, 0x5b, 0x49, 0x01};
    private byte[] disableICRCmd = {0x1b, 0x5b, 0x49, 0x00};

    /**
     * The packing flag for the next "{C" token in Code128 data, set by InnerParsingToken.
     */
    private boolean isCodeC;

    private OLEPOSCommand olepos;
    private DeviceConnection connection;
    protected ESCPOS escpos;
    protected RequestQueue requestQueue;

    private static final String defaultCharset = "ISO-8859-1";
    private static final String TAG = "ICR_DEBUG";

    /**
     * <p>Default constructor</p>
     * <p>Uses the shared request queue.</p>
     * <p>Default Character Set: ISO-8859-1</p>
     */

    public ESCPOSPrinter() {
        this(defaultCharset);
    }


    /**
     * <p>Constructor using the queue of the given connection.</p>
     * <p>Default Character Set: ISO-8859-1</p>
     *
     * @param connection <code>DeviceConnection</code> object
     */

    public ESCPOSPrinter(DeviceConnection connection) {
        this(defaultCharset, connection);
    }


    /**
     * <p>Constructor using the shared request queue.</p>
     *
     * @param charset UTF-8 or ISO-8859-1
     */

    public ESCPOSPrinter(String charset) {
        charSet = charset;
        escpos = new ESCPOS();
        // Uses the shared singleton queue. connection stays null, so reads go through
        // BlockingReadStatus.
        requestQueue = RequestQueue.getInstance();

        olepos = new OLEPOSCommand(charset, requestQueue);
        // The UTF-8 mode command is queued during construction, ahead of any print data.
        setUTF8Mode(charset);
    }


    /**
     * <p>Constructor using the queue of the given connection.</p>
     *
     * @param charset    UTF-8 or ISO-8859-1
     * @param connection <code>DeviceConnection</code> object
     */

    public ESCPOSPrinter(String charset, DeviceConnection connection) {
        charSet = charset;
        escpos = new ESCPOS();

        // connection must not be null. Its queue is used, and reads go through it.
        requestQueue = connection.getQueue();
        this.connection = connection;
        olepos = new OLEPOSCommand(charset, requestQueue);
        setUTF8Mode(charset);
    }


    /**
     * <p>Sends the UTF-8 mode command matching the character set.</p>
     *
     * @param charSet UTF-8 or ISO-8859-1
     */

    private void setUTF8Mode(String charSet) {
        byte[] utf8ModeCmd = {0x1b, 0x58, 00};

        // Only "UTF-8", ignoring case, sets byte 2 to 1; every other name sends 0. A null name
        // throws NullPointerException.
        if (charSet.equalsIgnoreCase("UTF-8"))
            utf8ModeCmd[2] = 0x01;
        else
            utf8ModeCmd[2] = 0x00;

        requestQueue.addRequest(utf8ModeCmd);
    }

    private int readByteData(byte[] buffer) throws IOException, InterruptedException {
        int readData = -1;

        if (connection == null) {
            // A new BlockingReadStatus is created for each read on the shared-queue path.
            BlockingReadStatus blockingReadStatus = new BlockingReadStatus();
            readData = blockingReadStatus.readData(buffer);
        } else {
            // A connection of any other type reads nothing, and -1 is returned.
            if (connection instanceof WiFiPortConnection)
                readData = connection.readData(buffer);
            else if (connection instanceof USBPortConnection)
                readData = connection.readData(buffer);
        }

        return readData;
    }

    /**
     * <p>Set character set</p>
     *
     * @param charSet UTF-8 or ISO-8859-1
     */

    public void setCharSet(String charSet) {
        this.charSet = charSet;
        // The mode command is sent again, and printNormal's parser takes the new charset. An
        // unknown name throws here, as it does in the constructor.
        setUTF8Mode(charSet);
        olepos = new OLEPOSCommand(charSet, requestQueue);
    }


    /**
     * <p>Parses the JPOS commands in the data and prints it.</p>
     *
     * @param data string to be printed
     * @throws UnsupportedEncodingException
     */


    public void printNormal(String data) throws UnsupportedEncodingException {
        olepos.parseJposCMD(data);
    }

    public void printString(String data) throws UnsupportedEncodingException {
        // The bytes are sent as encoded, without the JPOS parsing that printNormal applies.
        requestQueue.addRequest(data.getBytes(charSet));
    }

    public void sendByte(byte[] dataBuffer) {
        requestQueue.addRequest(dataBuffer, false);
    }


    public int receiveByte(byte[] dataBuffer) throws IOException, InterruptedException {
        return readByteData(dataBuffer);
    }


    /**
     * <pre>
     * Prints the data with the given alignment, attributes and character size.
     * All attributes and the alignment are reset afterwards.
     *
     * alignment
     * 0 - left align
     * 1 - center align
     * 2 - right align
     *
     * attribute
     * 1 - ESC ! 1
     * 8 - ESC E 1
     * 16 - GS B 1
     * 128 - ESC - 1
     * 256 - ESC - 2 (takes precedence over 128)
     * </pre>
     *
     * @param data      string to be printed
     * @param alignment align data to left, center, or right
     * @param attribute text attributes
     * @param textSize  character size
     * @throws UnsupportedEncodingException
     */

    public void printText(String data, int alignment, int attribute, int textSize)
            throws UnsupportedEncodingException {
        requestQueue.addRequest(escpos.ESC_a(alignment));
        requestQueue.addRequest(escpos.GS_EXCLAMATION(textSize));

        if ((attribute & 1) > 0)
            requestQueue.addRequest(escpos.ESC_EXCLAMATION(1));

        if ((attribute & 8) > 0)
            requestQueue.addRequest(escpos.ESC_E(1));

        if ((attribute & 0x10) > 0)
            requestQueue.addRequest(escpos.GS_B(1));

        // 0x100 is tested first, so attribute 0x189 sends ESC ! 1, ESC E 1 and ESC - 2.
        if ((attribute & 0x100) > 0)
            requestQueue.addRequest(escpos.ESC_HYPHEN(2));
        else if ((attribute & 0x80) > 0)
            requestQueue.addRequest(escpos.ESC_HYPHEN(1));


        requestQueue.addRequest(data.getBytes(charSet));

        // These resets restore the plain attributes and left alignment so that later text is
        // unaffected.
        requestQueue.addRequest(escpos.ESC_EXCLAMATION(0));
        requestQueue.addRequest(escpos.ESC_E(0));
        requestQueue.addRequest(escpos.GS_B(0));
        requestQueue.addRequest(escpos.ESC_HYPHEN(0));
        requestQueue.addRequest(escpos.ESC_a(0));
    }

    /**
     * <pre>
     * Prints the graphic file with the given name.
     *
     * alignment
     * 0 - left align
     * 1 - center align
     * 2 - right align
     * </pre>
     *
     * @param bitmapName Bitmap file name
     * @param alignment  align graphic image to left, center, or right
     * @return 0 : Success, -1 : Error
     * @throws IOException
     */

    public int printBitmap(String bitmapName, int alignment) throws IOException {
        return printBitmap(bitmapName, alignment, 0);
    }

    public int printBitmap(String bitmapName, int alignment, int size) throws IOException {
        return printBitmap(bitmapName, alignment, size, 0);
    }

    /**
     * <pre>
     * Prints the graphic file with the given name.
     *
     * alignment
     * 0 - left align
     * 1 - center align
     * 2 - right align
     * </pre>
     *
     * @param bitmapName file name
     * @param alignment  align graphic image to left, center, or right
     * @param size       graphic size to print
     * @return 0 : Success, -1 : Error
     * @throws IOException
     */

    private int printBitmap(String bitmapName, int alignment, int size, int mode) throws IOException {
        ImageLoader imageLoader = new ImageLoader();
        int[][] img = imageLoader.imageLoad(bitmapName);

        int i = 0;
        // A null image queues nothing and returns -1.
        if (img != null) {
            MobileImageConverter mConverter = new MobileImageConverter();
            byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());

            requestQueue.addRequest(escpos.ESC_a(alignment));
            requestQueue.addRequest(escpos.GS_v(size, mConverter.getxL(),
                    mConverter.getxH(), mConverter.getyL(), mConverter.getyH(), bimg));
            // Alignment is reset to left after the image.
            requestQueue.addRequest(escpos.ESC_a(0));

            i = 0;
        } else {
            i = -1;
        }
        return i;
    }

    /**
     * <pre>
     * Prints the given graphic.
     *
     * alignment
     * 0 - left align
     * 1 - center align
     * 2 - right align
     * </pre>
     *
     * @param bitmap    graphic object to print
     * @param alignment align graphic image to left, center, or right
     * @return 0 : Success, -1 : Error
     * @throws IOException
     */

    public int printBitmap(Bitmap bitmap, int alignment) throws IOException {
        return printBitmap(bitmap, alignment, 0);
    }


    /**
     * <pre>
     * Prints the given graphic.
     *
     * alignment
     * 0 - left align
     * 1 - center align
     * 2 - right align
     * </pre>
     *
     * @param bitmap    graphic object to print
     * @param alignment align graphic image to left, center, or right
     * @param size      graphic size to print
     * @return 0 : Success, -1 : Error
     * @throws IOException
     */

    public int printBitmap(Bitmap bitmap, int alignment, int size) throws IOException {
        ImageLoader imageLoader = new ImageLoader();
        MobileImageConverter mConverter = new MobileImageConverter();
        int[][] img = imageLoader.getByteArray(bitmap);

        int i = 0;
        if (img != null) {
            byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());

            requestQueue.addRequest(escpos.ESC_a(alignment));
            requestQueue.addRequest(escpos.GS_v(size, mConverter.getxL(),
                    mConverter.getxH(), mConverter.getyL(), mConverter.getyH(),
                    bimg));
            requestQueue.addRequest(escpos.ESC_a(0));
            i = 0;
        } else {
            i = -1;
        }
        return i;
    }

    /**
     * <pre>
     * Prints a bar code.
     *
     * For Code128 (symbology 111), "{C" marks a part whose digits are packed
     * in pairs for code set C.
     * </pre>
     *
     * @param data         data to print
     * @param symbology    The barcode type to print.
     * @param height       pixel height of the barcode
     * @param width        pixel width of the barcode
     * @param alignment    position of the barcode in reference to the target print medium
     * @param textPosition The location to print the data.
     * @throws UnsupportedEncodingException
     */


    public void printBarCode(String data, int symbology, int height, int width,
                             int alignment, int textPosition) throws UnsupportedEncodingException {
        // Unknown symbology values map to 0 and are still sent.
        int symbol = getBarCodeSymbol(symbology);
        byte[] dataBuffer;

        // Only symbology 111 (0x49) goes through Code128 packing. The length passed to GS_k is the
        // byte count after packing.
        if (symbol == 0x49)
            dataBuffer = parseCode128(data);
        else
            dataBuffer = data.getBytes(charSet);

        requestQueue.addRequest(escpos.ESC_a(alignment));
        requestQueue.addRequest(escpos.GS_w(width));
        requestQueue.addRequest(escpos.GS_h(height));
        requestQueue.addRequest(escpos.GS_H(textPosition));
        requestQueue.addRequest(escpos.GS_k(symbol, dataBuffer.length, dataBuffer));
        requestQueue.addRequest(escpos.ESC_a(0));
    }

    /**
     * <p>
     * This method is used for line feeding.
     * </p>
     *
     * @param lfCount line feed count
     */

    public void lineFeed(int lfCount) {
        // An lfCount of zero or less queues nothing.
        for (int i = 0; i < lfCount; i++)
            requestQueue.addRequest(LF);
    }


    /**
     * <pre>
     * Requests the printer status and stores it for status().
     * Not available in ASB mode.
     * </pre>
     *
     * @param timeout wait time in milliseconds for the answer.
     * @return 0 on success, -1 in ASB mode or on a read error.
     */


    private int printerCheck(int timeout) {
        // In ASB mode no status is requested; -1 is returned and statusVal keeps its previous
        // value.
        if (asbMode) return -1;

        byte[] readBuf = new byte[1];
        int rv = 0;
        Thread tThread = null;

        requestQueue.addRequest(escpos.DLE_EOT(0x05), false);

        try {
            // The 200 ms pause comes before the read. On the shared-queue path a TimeOutChecker
            // bounded by timeout runs alongside the blocking read and is interrupted once the read
            // returns.
            Thread.sleep(200);
            if (connection == null) {
                tThread = new Thread(new TimeOutChecker(escpos.DLE_EOT(0x05), timeout));
                tThread.start();
            }
            rv = readByteData(readBuf);

            if (tThread != null && tThread.isAlive())
                tThread.interrupt();

            if (rv < 0)
                return -1;
        } catch (Exception e) {
            return -1;
        }
        // readBuf[0] is signed, so a status byte of 0x80 is stored as -128. statusVal changes only
        // on success.
        statusVal = readBuf[0];
        return 0;
    }


    /**
     * @return Returns the result of the connection.
     * @see #printerCheck(int)
     */

    public int printerCheck() {
        return printerCheck(5000);
    }


    /**
     * <p>
     * This method retrieves the status that was read when calling the <b>printerCheck method</b>.
     * </p>
     *
     * @return Returns the printer status.
     * @see #printerCheck(int)
     * @see #printerCheck()
     */


    public int status() {
        return statusVal;
    }


    /**
     * <p>
     * This method prints the NV bit image stored in the printer.
     * </p>
     *
     * @param nvImageNumber Bitmap index number for controller registration
     */

    public void printNVBitmap(int nvImageNumber) {
        requestQueue.addRequest(escpos.FS_p(nvImageNumber, 0));
    }


    /**
     * @param nvImageNumber Bitmap index number for controller registration
     * @param size          Specifies the size of the image
     * @see #printNVBitmap(int)
     */

    public void printNVBitmap(int nvImageNumber, int size) {
        requestQueue.addRequest(escpos.FS_p(nvImageNumber, size));
    }


    /**
     * <p>
     * Prints the data as PDF417 with the specified options.
     * </p>
     *
     * @param pdfData         pdf417 data
     * @param dataLength      pdf417 data length
     * @param numberOfColumns <span>The # of columns in which to print the symbol.</span>
     * @param cellWidth       <span>The width of the cell to print.</span>
     * @param alignment       align data to left, center, or right
     */

    public void printPDF417(String pdfData, int dataLength, int numberOfColumns,
                            int cellWidth, int alignment) throws UnsupportedEncodingException {

        byte[] SetColumnCommand = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x41,
                (byte) numberOfColumns};
        byte[] SetCellWidthCommand = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30,
                0x43, (byte) cellWidth};
        byte[] SetSaveCommand = {0x1d, 0x28, 0x6b, 0x00, 0x00, 0x30, 0x50,
                0x30};
        byte[] SetPrintCommand = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x51,
                0x30};

        // The header length always ends up as the encoded byte count plus 3, whatever dataLength
        // is, because a differing value is replaced below.
        int length;
        if (dataLength == 0)
            length = pdfData.length() + 3;
        else
            length = dataLength + 3;

        // Check the original data length.
        if (pdfData.getBytes(charSet).length + 3 != length)
            length = pdfData.getBytes(charSet).length + 3;

        // The length is split low byte first: 300 encoded bytes give 303, so nl is 47 and nh is 1.
        int nl = length % 256;
        int nh = length / 256;

        SetSaveCommand[3] = (byte) nl;
        SetSaveCommand[4] = (byte) nh;

        requestQueue.addRequest(escpos.ESC_a(alignment));
        requestQueue.addRequest(SetColumnCommand);
        requestQueue.addRequest(SetCellWidthCommand);
        requestQueue.addRequest(SetSaveCommand);
        requestQueue.addRequest(pdfData.getBytes(charSet));
        requestQueue.addRequest(SetPrintCommand);
        requestQueue.addRequest(escpos.ESC_a(0));
    }

    /**
     * <p>
     * Prints the data as QR Code with the specified options.
     * </p>
     *
     * @param data       QR data to convert
     * @param dataLength qr code data length
     * @param moduleSize The module size.
     * @param ecLevel    The error correct level, sent as ecLevel + 0x30.
     * @param alignment  align QR data to left, center, or right
     * @throws UnsupportedEncodingException
     */

    public void printQRCode(String data, int dataLength, int moduleSize,
                            int ecLevel, int alignment) throws UnsupportedEncodingException {
        byte[] CellWidthCommand = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43,
                (byte) moduleSize};
        // ecLevel 1 is sent as 0x31.
        byte[] ECCCommand = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45,
                (byte) (ecLevel + 0x30)};
        byte[] PrintCommand = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51,
                0x30};
        byte[] DataHeadCommand = {0x1d, 0x28, 0x6b, 0x00, 0x00, 0x31, 0x50,
                0x30};

        // The length always ends up as the encoded byte count, whatever dataLength is, because a
        // differing value is replaced below.
        int slen;
        if (dataLength == 0)
            slen = data.length();
        else
            slen = dataLength;

        // Check the original data length.
        if (data.getBytes(charSet).length != slen)
            slen =  data.getBytes(charSet).length;

        // 300 encoded bytes give 303, so nl is 47 and nh is 1.
        int nl = (slen + 3) % 256;
        int nh = (slen + 3) / 256;

        DataHeadCommand[3] = (byte) nl;
        DataHeadCommand[4] = (byte) nh;

        requestQueue.addRequest(escpos.ESC_a(alignment));
        requestQueue.addRequest(CellWidthCommand);
        requestQueue.addRequest(ECCCommand);
        requestQueue.addRequest(DataHeadCommand);
        requestQueue.addRequest(data.getBytes(charSet));
        requestQueue.addRequest(PrintCommand);
        requestQueue.addRequest(escpos.ESC_a(0));
    }


    /**
     * <p>
     * Prints the data as QR Code with the specified options.
     * </p>
     *
     * @param data       QR data to convert
     * @param dataLength qr code data length
     * @param version    sent as its units digit and tens digit
     * @param moduleSize The module size.
     * @param ecLevel    The error correct level, sent as ecLevel + 0x30.
     * @param alignment  align QR data to left, center, or right
     * @throws UnsupportedEncodingException
     */

    public void printQRCode(String data, int dataLength, int version, int moduleSize,
                            int ecLevel, int alignment) throws UnsupportedEncodingException {
        byte[] VersionCommand = {0x1d, 0x28, 0x6b, 0x04, 0x00, 0x31, 0x41,
                0x00, 0x00};
        byte[] CellWidthCommand = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43,
                (byte) moduleSize};
        byte[] ECCCommand = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45,
                (byte) (ecLevel + 0x30)};
        byte[] PrintCommand = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51,
                0x30};
        byte[] DataHeadCommand = {0x1d, 0x28, 0x6b, 0x00, 0x00, 0x31, 0x50,
                0x30};

        // Version 12 is sent as 2 then 1.
        VersionCommand[7] = (byte) (version % 10);
        VersionCommand[8] = (byte) (version / 10);

        int slen;
        if (dataLength == 0)
            slen = data.length();
        else
            slen = dataLength;

        // Check the original data length.
        if (data.getBytes(charSet).length != slen)
            slen =  data.getBytes(charSet).length;

        int nl = (slen + 3) % 256;
        int nh = (slen + 3) / 256;

        DataHeadCommand[3] = (byte) nl;
        DataHeadCommand[4] = (byte) nh;

        requestQueue.addRequest(escpos.ESC_a(alignment));
        requestQueue.addRequest(VersionCommand);
        requestQueue.addRequest(CellWidthCommand);
        requestQueue.addRequest(ECCCommand);
        requestQueue.addRequest(DataHeadCommand);
        requestQueue.addRequest(data.getBytes(charSet));
        requestQueue.addRequest(PrintCommand);
        requestQueue.addRequest(escpos.ESC_a(0));
    }


    /**
     * <p>
     * Returns true if ASB mode is enabled. Otherwise, returns false.
     * </p>
     *
     * @return ASB mode
     */

    public boolean isASBMode() {
        return asbMode;
    }


    /**
     * <p>
     * Sets the printer to ASB (Automatic Status Back) mode.
     * </p>
     *
     * @return 0 or -1 if ASB mode is already on
     */

    public int asbOn() {
        int retVal = 0;

        if (!asbMode) {
            // The flag is set as soon as the command is queued. While it is set, printerCheck,
            // printerSts and drawerSts return -1.
            requestQueue.addRequest(escpos.GS_a(0x0f), false);
            asbMode = true;
        } else {
            retVal = -1;
        }
        return retVal;
    }


    /**
     * <p>
     * Disables ASB mode.
     * </p>
     *
     * @return 0 or -1 if ASB mode is already off
     */

    public int asbOff() {
        int retVal = 0;

        if (asbMode) {
            requestQueue.addRequest(escpos.GS_a(0x00), false);
            asbMode = false;
        } else {
            retVal = -1;
        }
        return retVal;
    }


    /**
     * <pre>
     * Checks the printer currently connected.
     * Not available in ASB mode.
     * </pre>
     *
     * @return the status of the printer, or -1 in ASB mode or on a read error.
     * @throws IOException
     * @throws InterruptedException
     */


    public int printerSts() throws IOException, InterruptedException {
        int retVal = 0;
        byte[] readBuf1 = new byte[1];
        byte[] readBuf2 = new byte[1];

        if (asbMode) return -1;

        // Each answer is read before the next request is queued, so the two answers cannot be
        // confused.
        requestQueue.addRequest(escpos.DLE_EOT(0x02), false);

        if (readByteData(readBuf1) < 0)
            return -1;

        requestQueue.addRequest(escpos.DLE_EOT(0x04), false);

        if (readByteData(readBuf2) < 0)
            return -1;


        // Only one flag is ever returned, tested in this order: 0x04 in the first answer gives
        // 0x10, otherwise 0x60 in the second gives 0x20, otherwise 0x0c gives 0x04. A first answer
        // of 0x04 with a second of 0x60 returns 0x10.
        if ((readBuf1[0] & sts_cover_open) > 0)
            retVal |= 0x10;
        else if ((readBuf2[0] & sts_paper_end) > 0)
            retVal |= 0x20;
        else if ((readBuf2[0] & sts_paper_near) > 0)
            retVal |= 0x04;

        return retVal;
    }


    /**
     * <p>
     * Reads the drawer kick-out connector status.
     * </p>
     *
     * @return 1 if bit 0x04 of the status is set, 0 if not, -1 in ASB mode or on a read error.
     * @throws IOException
     * @throws InterruptedException
     */

    public int drawerSts() throws IOException, InterruptedException {
        byte[] readBuf = new byte[1];

        if (asbMode) return -1;

        requestQueue.addRequest(escpos.DLE_EOT(0x01), false);
        Thread.sleep(100);
        if (readByteData(readBuf) < 0)
            return -1;

        return ((readBuf[0] & sts_drawer_close) > 0) ? 1 : 0;
    }


    /**
     * <p>
     * Sends the drawer kick-out pulse.
     * </p>
     *
     * @param pinNum  connector pin that is connected to the cash drawer.
     * @param onTime  pulse on time
     * @param offTime pulse off time
     */

    public void openDrawer(int pinNum, int onTime, int offTime) {
        requestQueue.addRequest(escpos.ESC_p(pinNum, onTime, offTime));
    }


    /**
     * <p>
     * Cuts the receipt paper.
     * </p>
     */

    public void cutPaper() {
        byte[] cuttingCmd = {0x1b, 0x6d};
        requestQueue.addRequest(cuttingCmd);
    }

    @Deprecated
    public int enabledICR(boolean enabled) {
        int retVal = -1;
        Thread tThread = null;
        byte[] readBuf = new byte[64];
        byte[] enableICRCmd    = {0x1b, 0x5b, 0x49, 0x01};
        byte[] disableICRCmd   = {0x1b, 0x5b, 0x49, 0x00};
        byte[] checkFirmwareCmd = {0x1b, 0x5b, 0x42, 0x09,
                0x42, 0x00, 0x05, 0x22,
                0x05, 0x3f, (byte) 0xe0, 0x10,
                (byte) 0xaf};

        try
        {
            // The firmware check is queued right after the enable command. Only a failed read
            // counts; the 64 bytes read are not examined.
            if (enabled) {
                requestQueue.addRequest(enableICRCmd);
                requestQueue.addRequest(checkFirmwareCmd);

                Thread.sleep(2000);

                int rv = 0;
                if (connection == null) {
                    tThread = new Thread(new TimeOutChecker(checkFirmwareCmd, 3000L));
                    tThread.start();
                }

                rv = readByteData(readBuf);
                if (tThread != null && tThread.isAlive())
                    tThread.interrupt();

                // A failed read sends the disable command before returning -1.
                if (rv < 0) {
                    requestQueue.addRequest(disableICRCmd);
                    return -1;
                }
            } else {
                requestQueue.addRequest(disableICRCmd);
                Thread.sleep(500);
            }
            retVal = 0;
        }
        catch (Exception e)
        {
            // Any exception, including an interrupted sleep, gives -1.
            return -1;
        }
        return retVal;
    }

    /**
     * Switches on the card reader power and looks for a card answer.
     *
     * @return 0 if a card answer was found, 1 if not (power is switched off again), -1 on error
     */
    @Deprecated
    public int enabledPower() {
        Thread tThread = null;
        byte[] readBuf = new byte[64];
        byte[] enablePowerCMD   = {0x1b, 0x5b, 0x42, 0x05, 0x42, 0x40, 0x01, 0x12, 0x11};
        byte[] disablePowerCMD   = {0x1b, 0x5b, 0x42, 0x05, 0x42, 0x00, 0x01, 0x11, 0x52};

        try
        {
            requestQueue.addRequest(enablePowerCMD);
            Thread.sleep(1000);

            int rv = 0;
            if (connection == null) {
                tThread = new Thread(new TimeOutChecker(enablePowerCMD, 2000L));
                tThread.start();
            }

            rv = readByteData(readBuf);
            if (tThread != null && tThread.isAlive())
                tThread.interrupt();

            if (rv < 0) {
                return -1;
            }

            boolean cardInstalled = false;
            // The rv - 1 bound keeps readBuf[i + 1] within the bytes actually read.
            for(int i=0; i<rv-1; i++)
            {
                if(readBuf[i] == 0x3B && (readBuf[i+1] >= 0x60 && readBuf[i+1] <= 0x6F))
                {
                    cardInstalled = true;
                    break;
                }
            }

            // Power stays on only when 0 is returned; the path returning 1 switches it off here.
            if (cardInstalled)
                return 0;

            requestQueue.addRequest(disablePowerCMD);
            return 1;
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    @Deprecated
    public int disabledPower() {
        int retVal = -1;


        // Returns -1 only if queuing or the 500 ms sleep throws, and the exception is dropped.
        try
        {
            byte[] disablePowerCMD   = {0x1b, 0x5b, 0x42, 0x05, 0x42, 0x00, 0x01, 0x11, 0x52};

            requestQueue.addRequest(disablePowerCMD);
            Thread.sleep(500);
            retVal = 0;
        }
        catch (Exception e)
        {
        }
        return retVal;
    }

    /**
     * This method calculates the LRC for the message contained in the pointed byte buffer.
     *
     * @param prgucMessage Pointer points on the byte buffer containing the message.
     * @param usiLenMessage The message length (in number of bytes).
     * @return The calculated LRC.
     */
    private byte VTB_ComputeLRC (byte[] prgucMessage, int usiLenMessage)
    {
        int	usiLoop;
        byte ucLRC = 0x00;	/* Value that will contain the calculated LRC. */

        /* The LRC is the result of the successive XOR operations between the bytes constituting the message. */
        for(usiLoop = 0; usiLoop < usiLenMessage; usiLoop++)
        {
            // For the resynch frame 42 C0 00 this gives 0x42 ^ 0xC0 ^ 0x00 = 0x82. Appending that
            // byte makes the XOR of the whole frame zero.
            ucLRC ^= prgucMessage[usiLoop];
        }
        return ucLRC;
    }

    private int VTB_TestLRCs (byte ucLRC_1, byte ucLRC_2)
    {
        if(ucLRC_1 == ucLRC_2)
        {
            return 0;
        }
        else
        {
            return 4098; // VTB_ERR_BAD_LRC
        }
    }

    /**
     * This function retrieves the offset byte of a given byte field, corresponding to the LRC byte.
     *
     * @param prgucBuffer Pointer points on the byte buffer containing the message.
     * @param usiOffset Position offset of the LRC in the byte buffer.
     * @return Value of the LRC.
     */
    private byte VTB_GetLRC (byte []prgucBuffer, int usiOffset)
    {
        return(prgucBuffer[usiOffset]);
    }

    /**
     * Checks the PCB of a received block against the sequence state held in the static ucPCB. A
     * return of 0 means accepted, and the resulting state is left in ucNewPCB for
     * TL_GBP_CheckResponse. A sequence mismatch triggers TL_Reset and returns 4101, or the reset's
     * own error.
     */
    private int TL_GBP_TestPCB(byte ucPCB_RBlock, byte pucPCB_SBlock)
    {
        int siErr = 0;
        // Compare the R-Block received with the one sent.
        if((ucPCB & 0x0F) != 0x00)
        {
            // The R-Block has to have the same sequence number as the incorrect N-Block received.
            if(ucPCB == (byte)0x81)
            {
                ucPCB = 0x00;
            }
            else
            {
                ucPCB = 0x40;
            }
        }
        else
        {
            // A pending resynch request has to be answered by a resynch response.
            if((ucPCB == (byte)0xC0) && (ucPCB_RBlock != (byte)0xE0))
            {
                ucPCB = 0x00;
                siErr = 4104;
                return(siErr);
            }
        }

        if(((ucPCB_RBlock & 0xFF) >= 0x80) && (ucPCB_RBlock != (byte)0xE0))
        {
            if((ucPCB_RBlock & 0x0F) == 0x01)
            {
                siErr = 4098;
                return(siErr);
            }
            else
            {
                siErr = 4100;
            }

            if(ucPCB_RBlock == (byte)0x82)
            {
                ucPCB = 0x00;
            }
            else
            {
                ucPCB = 0x40;
            }
        }
        else
        {
            if(ucPCB_RBlock != (byte)0xE0)
            {
                if(ucPCB != ucPCB_RBlock)
                {
                    int Err = TL_Reset();
                    if(Err == 0)
                    {
                        siErr = 4101;
                    }
                    else
                    {
                        siErr = Err;
                    }
                    return(siErr);
                }
                // Toggle the sequence number bit.
                ucPCB ^= 0x40;
            }
        }
        ucNewPCB = ucPCB;
        return(siErr);
    }

    /**
     * Builds NAD, PCB, length, payload and LRC into prgucGBP, PusiLen + 4 bytes in all. With PCB
     * 0x00 and payload {0x12} the frame is 42 00 01 12 51. Only PCB 0x00 and 0x40 carry a payload;
     * any other PCB gives a block with length 0. The 259-byte buffers of the callers fit 255
     * payload bytes plus these four.
     */
    private void TL_GBP_Make(byte[] prgucHex, byte[] prgucGBP, int PusiLen)
    {
        int usiDummy;
        byte ucLRC;

        if(ucPCB != 0x00 && ucPCB != (byte)0x40)
        {
            PusiLen = 0;
        }

        prgucGBP[0] = ucNAD;
        prgucGBP[1] = ucPCB;
        prgucGBP[2] = (byte)PusiLen;
        for(usiDummy = 0; usiDummy < PusiLen; usiDummy++ )
        {
            prgucGBP[(3 + usiDummy)] = prgucHex[usiDummy];
        }
        // The LRC covers header and payload. After the loop, 3 + usiDummy is the byte right after
        // the payload.
        ucLRC = VTB_ComputeLRC(prgucGBP, (3 + PusiLen));
        prgucGBP[(3 + usiDummy)] = ucLRC;
    }

    /**
     * Wraps a frame in the four-byte header 1b 5b 42 <length> and queues it, so a 5-byte frame
     * becomes 9 queued bytes. The length is cast to one byte, so values above 255 wrap. icrsendCmd
     * must hold writesize bytes or arraycopy throws.
     */
    private int PP_Send(int writesize, byte[] icrsendCmd) {
        byte[] sendCmd;
        sendCmd = new byte[writesize + 4];

        sendCmd[0] = 0x1b;
        sendCmd[1] = 0x5b;
        sendCmd[2] = 0x42;
        sendCmd[3] = (byte)writesize;

        System.arraycopy(icrsendCmd, 0, sendCmd, 4, writesize);
        requestQueue.addRequest(sendCmd);

        return(1);  // 1 is Success.
    }

    /**
     * Collects the reader answer over up to five reads, 500 ms apart, appending each one to
     * response and keeping the running total in readsize. It stops early once a frame starting
     * with '$' holds response[2] + 4 bytes, for example length byte 6 with 10 bytes read. Returns
     * -1 on a failed read, when nothing arrived, or on an exception, otherwise 0. response must
     * have room for everything read.
     */
    int PP_Receive(int readint, byte[] response) {
        int rv = 0;
        byte[] szResponse;
        int totalsize = 0;
        int retry = 0;

        szResponse = new byte[280];

        Thread tThread = null;

        try
        {
            // readsize is reset first, so callers see 0 when nothing arrived.
            readsize = 0;
            int usiLen = 0;
            
            for(; retry < 5; retry++) {


                Thread.sleep(500);

                if (connection == null) {
                    // The timeout watcher runs only on the shared-queue path and is interrupted as
                    // soon as the read returns.
                    tThread = new Thread(new TimeOutChecker(null));
                    tThread.start();
                }

                rv = readByteData(szResponse);

                if (tThread != null && tThread.isAlive())
                    tThread.interrupt();

                if (rv < 0)
                    return -1;

                System.arraycopy(szResponse, 0, response, totalsize, rv);

                totalsize += rv;
                readsize = totalsize;

                if (totalsize > 3 && response[0] == '$') {
                    usiLen = response[2] & 0xFF;

                    if (usiLen + 4 == totalsize) {
                        return 0;
                    }
                }
            }
            return (totalsize > 0) ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private int VP_Send(int usiLen, byte[] prgucByte)
    {
        /* This function transmits "uslLen" bytes of data located in the buffer pointed to by "pucByte" to the reader. */
        if(PP_Send(usiLen, prgucByte) != 1)
        {
            return(4102); // VTB_ERR_WRITE
        }
        return(0);    // VTB_ERR_SUCCESS
    }

    private int VP_Receive(int usiLenResponse, byte[] prgucResponse)
    {
        byte[] rgucRes= new byte[259];
        int usiLen = 0;

        int usiErr = PP_Receive(usiLen, rgucRes);

        /* Error management. */
        if(usiErr != 0)
        {
            switch(usiErr)
            {
                case 1: // PP_ERROR_READ
                    return 4103; // VTB_ERR_READ
                case 2: // PP_TIME_OUT
                    return 4099; // VTB_ERR_TIME_OUT
                case 3: // PP_OVERFLOW
                    return 4106; // VTB_ERR_BAD_POSITION
                default:
                    break;
            }
        }

        for(usiLen = 0; usiLen < 0; usiLen++)
        {
            prgucResponse[usiLen] = rgucRes[usiLen];
        }
        return(0);
    }


    private int TL_Send(int usiLen, byte[] prgucGBPByte) {
        return VP_Send(usiLen, prgucGBPByte);
    }

    @Deprecated
    private int TL_Receive(byte[] prgucGBPResponse, int usiLenReceived) {
        int usiLenResponse;
        usiLenResponse = 259;
        int usiErr;
        int usiLoop;
        byte[] rgucResponse = new byte[259];
        for(usiLoop = 0; usiLoop < usiLenResponse; usiLoop++)
        {
            rgucResponse[usiLoop] = 0x00;
        }

        usiErr = VP_Receive(usiLenResponse, rgucResponse);
        if(usiErr == 0)
        {
            for(usiLoop = 0; usiLoop < usiLenResponse; usiLoop++)
            {
                prgucGBPResponse[usiLoop] = rgucResponse[usiLoop];
            }
        }
        else
        {
            return(usiErr);
        }
        return(0);
    }


    private long PP_SetTimeOut(long blocktime) {
        // Return Default Time
        return 1000 * 2;
    }

    private void VP_SetTimeOut(long uliTime) {
        long uliOldTime;
        /* Call the PP_SetTimeout function with the time transmitted. */
        uliOldTime = PP_SetTimeOut(uliTime);

        // The value is only stored in the static uliTimeOut and read back by TL_GetTimeOut.
        uliTimeOut = uliTime;
    }

    private long VP_GetTimeOut() {
        return(uliTimeOut);
    }

    private void TL_GBP_SetSeqNumber(byte ucValeurPCB) {
        ucPCB = ucValeurPCB;
    }

    /**
     * The last of the usiLenReceived bytes is the received LRC, compared with the XOR of all bytes
     * before it; usiLenReceived must be at least 1.
     */
    private int TL_GBP_CheckResponse(byte pucRetry, byte[] prgucResponse, int usiLenReceived)
    {
        byte ComLRC;
        byte getLRC;
        int siErr;

        siErr = 4098;
        ComLRC = VTB_ComputeLRC (prgucResponse, usiLenReceived-1);
        getLRC = VTB_GetLRC(prgucResponse, usiLenReceived-1);

        if(VTB_TestLRCs(getLRC, ComLRC) != 0)
        {
            // Invalid LRC.
            // R-Block creation.
            ucRetry++;
            if((ucPCB == 0x00) || (ucPCB == (byte)0x81))
            {
                ucPCB = (byte)0x81;
            }
            else
            {
                ucPCB = (byte)0x91;
            }
        }
        else
        {
            // Byte 1 of the frame is the reader's PCB. The state computed by TL_GBP_TestPCB is
            // passed on through ucNewPCB.
            siErr = TL_GBP_TestPCB(prgucResponse[1], ucNewPCB);
            TL_GBP_SetSeqNumber(ucNewPCB);
            // The code returned is the correct or
            // in case it is the same sequence number than the one of the N-Block sent previously, we set ucRetry to max value
            // in order to get out from the function.
            if((siErr == 4098) || (siErr == 4100))
            {
                ucRetry++;
            }
            else
            {
                ucRetry = 3;
            }
        }
        return(siErr);
    }

    /**
     * Sends a four-byte resynch block (NAD 0x42, PCB 0xC0, no payload, LRC 0x82) and reads the
     * answer. The sequence number is reset to 0x00 whatever the answer is, and the result of the
     * read is returned.
     */
    private int TL_Reset()
    {
        byte[] rgucResynch = new byte[4];
        byte[] rgucResynchResp = new byte[259];
        int usiLenReceived = 0;
        int Err;

        // Resynch request
        rgucResynch[0] = ucNAD;
        // ucPCB is set to 0xC0 before sending so that TL_GBP_TestPCB can tell a resynch is
        // pending.
        ucPCB = (byte)0xC0;
        rgucResynch[1] = (byte)0xC0;
        rgucResynch[2] = 0x00;
        rgucResynch[3] = VTB_ComputeLRC(rgucResynch, 3);

        TL_Send(4, rgucResynch);
        Err = PP_Receive(usiLenReceived, rgucResynchResp);
        TL_GBP_SetSeqNumber((byte)0x00);
        return(Err);
    }

    private void TL_SetTimeOut(long uliTime) {
        VP_SetTimeOut(uliTime);

    }

    private long TL_GetTimeOut() {
        return(VP_GetTimeOut());
    }

    /**
     * Returns one hex digit of the byte taken as unsigned. (byte)0xAF is -81 and is read as 175,
     * giving 'A' for upper and 'F' for lower.
     */
    private char uplow(byte c, boolean upper) {
        int d = c;
        char rval = 0;

        if (d < 0)
            d = 256+d;

        if (upper)
            d /= 16;
        else
            d %= 16;

        if (d > 9)
            switch(d) {
                case 10: rval = 'A'; break;
                case 11: rval = 'B'; break;
                case 12: rval = 'C'; break;
                case 13: rval = 'D'; break;
                case 14: rval = 'E'; break;
                case 15: rval = 'F'; break;
            }
        else
            rval = ((char)(0x30 + d));

        return rval;
    }

    @Deprecated
    private String getHexString(byte[] buffer, int len)
    {
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<len;i++) {
            // At multiples of 16 both checks fire. So every 16 bytes begin after a blank line,
            // every 8 bytes begin on a new line, and the output starts with two line breaks.
            if(i%8 == 0) sb.append("\r\n");
            if(i%16 == 0) sb.append("\r\n");
            sb.append( uplow(buffer[i], true));
            sb.append( uplow(buffer[i], false));
            sb.append(" ");
        }
        return sb.toString();
    }

    public int getResponseSize() { return responseSize; }

    /**
     * Sends one command to the card reader as a framed block and copies the reader's answer
     * payload into prgucReaderResponse. It makes at most three attempts, all sharing the static
     * sequence state. A return of 0 means success, and getResponseSize() then gives the payload
     * length.
     */
    public int ICR_SendReceive(byte ucCommandLen, byte[] prgucCommand, byte pucReaderResponseLen, byte[] prgucReaderResponse) {
        byte[] rgucParam = new byte[259];
        byte[] rgucProtocolBuffer = new byte[259];
        byte[] rgucResponse = new byte[259];
        int usiLenReceived = 0;
        int usiLen;
        int usiErr = 0;
        int siErr;
        // Inits retry number
        ucRetry = 0;
        ucNewPCB = 0;
        responseSize = 0;
        for(usiLen = 0; usiLen < 259; usiLen++)
        {
            rgucParam[usiLen] = (byte)0xFF;
            rgucResponse[usiLen] = (byte)0xFF;	// trash value
        }

        // A single-byte 0x12 command arms the card check. The flag stays set until a call gets a
        // valid answer, so a failed call carries it over to the next one.
        if( prgucCommand.length == 1 && prgucCommand[0] == 0x12 )
            bCheckCard = true;

        // A single-byte 0x11 command clears both the power flag and the card flag before anything
        // is sent, so cardInserted() is false from here on even if the send fails.
        if( prgucCommand.length == 1 && prgucCommand[0] == 0x11 )
        {
            bPowerUP = false;
            bCardInserted = false;
        }

        // Copies ucCommandLen bytes, so prgucCommand must hold at least that many. usiLen keeps
        // the count and becomes the payload length of the frame.
        for(usiLen = 0; usiLen < ucCommandLen; usiLen++)
        {
            rgucParam[usiLen] = prgucCommand[usiLen];
        }
        while(ucRetry < 3)
        {
            TL_GBP_Make(rgucParam, rgucProtocolBuffer, usiLen);
            TL_Send((rgucProtocolBuffer[2] & 0xFF) + 4, rgucProtocolBuffer);
            usiErr = PP_Receive(usiLenReceived, rgucProtocolBuffer);
            if(usiErr != 0)
            {
                // Nothing was read at all, so the error is returned without touching the sequence
                // state.
                if(readsize == 0)
                {
                    Log.e(TAG, "readsize="+Integer.toString(readsize));
                    return(usiErr);
                }
                if(usiErr == 4099)
                {
                    long ulTimeOut = TL_GetTimeOut();
                    TL_SetTimeOut(500);
                    siErr = TL_Reset();
                    ucRetry++;
                    TL_SetTimeOut(ulTimeOut);
                    if(siErr == 0)
                    {
                        siErr = 4101;
                    }
                    usiErr = siErr;
                    return(usiErr);
                }
                else if(usiErr == 4106)
                {
                    ucRetry++;
                    if((ucPCB == 0x00) || (ucPCB == (byte)0x81))
                    {
                        ucPCB = (byte)0x81;
                    }
                    else
                    {
                        ucPCB = (byte)0x91;
                    }
                }
                else
                {
                    return(usiErr);
                }
            }
            else
            {
                // readsize is the total that PP_Receive collected; the last of these bytes is
                // taken as the LRC.
                usiLenReceived = readsize;

                usiErr = TL_GBP_CheckResponse(ucRetry, rgucProtocolBuffer, usiLenReceived);
                if(usiErr != 0)
                {
                    // A bad LRC or an R-block is tried again, up to three attempts in all; other
                    // errors have set ucRetry to 3 and end the loop.
                    continue;
                }
                ucRetry = 0;
                break;
            }
        }

        if(usiErr == 0)
        {
            if( bCheckCard )
            {
                bPowerUP = true;
                for(int i=0; i< usiLenReceived-1; i++)
                {
                    if(rgucProtocolBuffer[i] == 0x3B)
                    {
                        if(rgucProtocolBuffer[i+1] >= 0x60 && rgucProtocolBuffer[i+1] <= 0x6F)
                        {
                            bCardInserted = true;
                            break;
                        }
                    }
                }
                bCheckCard = false;
            }

            // The payload sits between the three header bytes and the trailing LRC. For 10
            // received bytes, bytes 3 to 8 go to prgucReaderResponse[0..5], so that array must
            // hold usiLenReceived - 4 bytes.
            for(usiLen = 3; usiLen < usiLenReceived-1; usiLen++)
            {
                prgucReaderResponse[usiLen - 3] = rgucProtocolBuffer[usiLen];
            }
            responseSize = usiLenReceived - 4; // Without the 3 header bytes and the trailing LRC
            return(0);
        }
        return(usiErr);
    }

    /**
     * Enabling is queued without waiting. Disabling is followed by a 500 ms pause, and an
     * interrupt during that pause is printed and ignored. Always returns 0.
     */
    public int ICRMode(boolean bICR) {

        if(bICR)
            requestQueue.addRequest(enableICRCmd);
        else
        {
            requestQueue.addRequest(disableICRCmd);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Set from the answer to a 0x12 command and cleared by a 0x11 command.
     */
    public boolean cardInserted() {
        return bCardInserted;
    }

    /**
     * Packs the digits after "{C" two per byte, keeping '{' and 'C' as the first two bytes.
     * "{C1234" gives '{','C',12,34. With an odd digit count the last digit stands alone, so
     * "{C123" gives '{','C',12,3. A non-digit makes Byte.parseByte throw NumberFormatException.
     */
    private byte[] convertCodeC(String data) {
        boolean lastOne = false;
        int length = data.length();

        byte[] result = new byte[((length - 2) / 2 + ((length - 2) % 2)) + 2];

        if (length % 2 > 0) lastOne = true;

        int index = 0;

        length = result.length;

        result[index++] = '{';
        result[index++] = 'C';

        for (int i = 2; index < length; index++)
            if (index == (length - 1) && lastOne) {
                result[index] = Byte.parseByte(data.substring(i, i + 1));
                i++;
            } else {
                result[index] = Byte.parseByte(data.substring(i, i + 2));
                i += 2;
            }
        return result;
    }

    /**
     * Converts one token that parseCode128 split off at "{C". The token must be at least two
     * characters long, or substring throws.
     */
    private byte[] InnerParsingToken (String input) throws UnsupportedEncodingException {
        byte[] tokenBytes;

        if (!input.substring(0, 2).equals("{C")) {
            tokenBytes = input.getBytes(charSet);
        } else {
            // Packing stops at the next '{', so "{C12{B34" packs 12 and sends "{B34" as text.
            final int end = input.indexOf("{", 2);
            if (isCodeC) {
                if (end > 0) {
                    byte[] temp1 = convertCodeC(input.substring(0, end));
                    byte[] temp2 = input.substring(end, input.length()).getBytes(charSet);

                    tokenBytes = new byte[temp1.length + temp2.length];

                    System.arraycopy(temp1, 0, tokenBytes, 0, temp1.length);
                    System.arraycopy(temp2, 0, tokenBytes, temp1.length, temp2.length);
                } else {
                    tokenBytes = convertCodeC(input);
                }
            } else
                tokenBytes = input.getBytes(charSet);
        }

        // A token ending in '{' switches packing off for the next "{C" token, which then goes out
        // as text. Any other ending switches packing back on.
        if (input.charAt(input.length() - 1) == '{')
            isCodeC = false;
        else
            isCodeC = true;

        return tokenBytes;
    }

    /**
     * Converts Code128 bar code data, packing the digits of each "{C" part in pairs.
     *
     * @param input bar code data
     * @return converted bar code data
     * @throws UnsupportedEncodingException
     */

    private byte[] parseCode128 (String input) throws UnsupportedEncodingException {
        int start = 0;
        int index = 0;
        final String div = "{C";

        int end;
        // Reset on every call so that state from a previous bar code does not carry over.
        isCodeC = true;

        String tempString;
        // The work buffer holds one byte per input character. Packed parts are never longer than
        // their text, so this holds as long as text parts encode to one byte per character, as
        // with ISO-8859-1.
        byte[] data = new byte[input.length()];
        final int length = input.length();

        // Searching from start + 1 keeps a leading "{C" in the first token. "{B12{C3456" splits
        // into "{B12" (4 text bytes) and "{C3456" ('{','C',34,56), 8 bytes in all.
        while ((end = input.indexOf(div, start + 1)) >= 0) {
            if (end > 0) {
                tempString = input.substring(start, end);
                final byte[] temp = InnerParsingToken(tempString);
                System.arraycopy(temp, 0, data, index, temp.length);
                index += temp.length;
            }

            start = end;
        }

        tempString = input.substring(start, length);
        final byte[] temp = InnerParsingToken(tempString);
        System.arraycopy(temp, 0, data, index, temp.length);

        final byte[] result = new byte[index + temp.length];
        System.arraycopy(data, 0, result, 0, result.length);

        return result;
    }

    public void printPageModeData()
    {
        byte[] b = {0x0c};
        requestQueue.addRequest(b);
    }

    public void clearPageModeData()
    {
        byte[] b = {0x18};
        requestQueue.addRequest(b);
    }

    public void setPageMode(boolean pagemode)
    {
        if(pagemode)
            requestQueue.addRequest(escpos.ESC_L());
        else
            requestQueue.addRequest(escpos.ESC_S());
    }

    public void setPrintDirection(int direction)
    {
        requestQueue.addRequest(escpos.ESC_T(direction));
    }

    private void setDPI(int x, int y)
    {
        requestQueue.addRequest(escpos.GS_P(x, y));
    }

    public void setDPI(int dpi)
    {
        setDPI(dpi, dpi);
    }

    private void setPrintingArea(int x, int y, int width, int height)
    {
        // Each value goes out as a low and a high byte. The high byte is capped at 255 while the
        // low byte is kept, so 70000 gives 112 and 255, which reads back as 65392.
        int xL = x%256;
        int xH = x/256;
        if(xH > 255)
            xH = 255;
        int yL = y%256;
        int yH = y/256;
        if(yH > 255)
            yH = 255;
        int dxL = width%256;
        int dxH = width/256;
        if(dxH > 255)
            dxH = 255;
        int dyL = height%256;
        int dyH = height/256;
        if(dyH > 255)
            dyH = 255;

        requestQueue.addRequest(escpos.ESC_W(xL, xH, yL, yH, dxL, dxH, dyL, dyH));
    }

    public void setPrintingArea(int pageWidth, int pageHeight)
    {
        setPrintingArea(0, 0, pageWidth, pageHeight);
    }

    public void setPrintingArea(int pageHeight)
    {
        setPrintingArea(0, 0, 512, pageHeight);
    }

    public void setAbsoluteHorizontal(int absolutePosition)
    {
        // 300 gives nL 44 and nH 1. The high byte is capped at 255.
        int nL = absolutePosition%256;
        int nH = absolutePosition/256;
        if(nH > 255)
            nH = 255;

        requestQueue.addRequest(escpos.ESC_DOLLAR(nL, nH));
    }

    public void setRelativeHorizontal(int relativePosition)
    {
        int nL = relativePosition%256;
        int nH = relativePosition/256;
        if(nH > 255)
            nH = 255;

        requestQueue.addRequest(escpos.ESC_BACKSLASH(nL, nH));
    }

    public void setAbsoluteVertical(int absolutePosition)
    {
        int nL = absolutePosition%256;
        int nH = absolutePosition/256;
        if(nH > 255)
            nH = 255;

        requestQueue.addRequest(escpos.GS_DOLLAR(nL, nH));
    }

    public void setRelativeVertical(int relativePosition)
    {
        int nL = relativePosition%256;
        int nH = relativePosition/256;
        if(nH > 255)
            nH = 255;

        requestQueue.addRequest(escpos.GS_BACKSLASH(nL, nH));
    }

    /**
     * Maps symbology numbers 101 to 111 to the bar code type byte. 103 and 105 both give 0x44, 104
     * and 106 both give 0x43, and any other value gives 0.
     */
    protected int getBarCodeSymbol(int select)
    {
        int retVal = 0x00;

        switch(select)
        {
            case 101: retVal = 0x41;	break;
            case 102: retVal = 0x42;	break;
            case 103: retVal = 0x44;	break;
            case 104: retVal = 0x43;	break;
            case 105: retVal = 0x44;	break;
            case 106: retVal = 0x43;	break;
            case 107: retVal = 0x46;	break;
            case 108: retVal = 0x47;	break;
            case 109: retVal = 0x45;	break;
            case 110: retVal = 0x48;	break;
            case 111: retVal = 0x49;	break;
        }
        return retVal;
    }
}
