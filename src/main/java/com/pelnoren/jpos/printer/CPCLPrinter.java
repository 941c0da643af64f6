/*
 * Extends the CPCL command builder so the buffered command text is encoded with a chosen charset
 * and placed on a request queue, and so printer status can be read back. Commands collect in the
 * inherited buffer until printForm appends its closing commands and sendPrinter queues and clears
 * everything. Both status methods queue the bytes 0x1b 0x66, read a reply and store its low nibble
 * in statusVal, which status() then returns. Reads go through the connection when one was given,
 * otherwise through a new BlockingReadStatus.
 */
package com.pelnoren.jpos.printer;

import android.graphics.Bitmap;

import com.pelnoren.jpos.command.CPCL;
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

public class CPCLPrinter extends CPCL {
    private static final String defaultCharset = "ISO-8859-1";
    private RequestQueue requestQueue;
    private String charSet;
    private int statusVal;

    private DeviceConnection connection;

    public CPCLPrinter() {
        this(defaultCharset);
    }

    public CPCLPrinter(String charSet) {
        this.charSet = charSet;
        // With no connection, requests go to the queue returned by RequestQueue.getInstance().
        requestQueue = RequestQueue.getInstance();
    }

    public CPCLPrinter(DeviceConnection connection) {
        this(defaultCharset, connection);
    }

    public CPCLPrinter(String charSet, DeviceConnection connection) {
        this.charSet = charSet;
        // The connection supplies its own queue, so a null connection fails here with
        // NullPointerException.
        requestQueue = connection.getQueue();
        this.connection = connection;
    }

    /**
     * Returns the byte count from the read; a connection that is neither WiFi nor USB yields -1
     * without reading.
     */
    private int readByteData(byte[] buffer) throws IOException, InterruptedException {
        int readData;

        if (connection == null) {
            readData = new BlockingReadStatus().readData(buffer);
        } else if (connection instanceof WiFiPortConnection) {
            readData = connection.readData(buffer);
        } else if (connection instanceof USBPortConnection) {
            readData = connection.readData(buffer);
        } else {
            readData = -1;
        }

        return readData;
    }

    @Deprecated
    public void sendPrinter() throws UnsupportedEncodingException {
        // An unknown charset name throws before clearBuffer, so the buffer keeps its commands.
        requestQueue.addRequest(this.getBuffer().toString().getBytes(this.charSet));
        clearBuffer();
    }

    public void write(byte[] buffer) {
        requestQueue.addRequest(buffer, true);
    }

    @Override
    public void printForm() throws UnsupportedEncodingException {
        // Each printForm call sends the whole buffer, so every command added since the last send
        // goes out with this label.
        super.printForm();
        sendPrinter();
    }

    public int printerCheck(int mSec) {
        int retVal = -1;
        boolean IntFlag = false;
        int rv = 0;
        Thread tThread = null;
        byte[] status = new byte[8];
        byte[] checkCMD = new byte[] { 0x1b, 0x66 };

        requestQueue.addRequest(checkCMD);

        try {
            Thread.sleep(100);

            if(connection == null) {
                // The timeout thread runs only for a connectionless read, and it is interrupted
                // once the read returns.
                tThread = new Thread(new TimeOutChecker(checkCMD, mSec));
                tThread.start();
            }

            rv = readByteData(status);

            if ((tThread != null) && tThread.isAlive()) {
                tThread.interrupt();
            }

            if (rv > 0) {
                // Only the last byte read counts; for example, rv 3 with status[2] = 0x35 gives
                // statusVal 5.
                statusVal = status[rv - 1];
                statusVal = statusVal & 0x0f;
            }

            // IntFlag is never set, so 0 is returned unless the read failed (rv < 0).
            if ((rv >= 0) && !IntFlag) {
                retVal = 0;
            }
        } catch (Exception error) {
            // a failed status read leaves -1
        }

        return retVal;
    }

    public int printerCheck() {
        return printerCheck(5000);
    }

    public int printerResults() {
        int retVal;
        byte[] reply = new byte[8];

        requestQueue.addRequest(new byte[] { 0x1b, 0x66 });

        try {
            // 15 sets all four low bits before the first read.
            reply[0] = 15;

            do {
                Thread.sleep(500);
                // A read that gets nothing fails the call, rather than rereading the preset.
                if (readByteData(reply) < 0) {
                    return -1;
                }

                statusVal = reply[0];
                statusVal = statusVal & 0x0f;

                // continue jumps to the loop test, so a zero nibble ends the loop and returns 0,
                // while bit 0 alone (0x01) causes another read.
                if ((statusVal & 0x01) > 0 || (statusVal & 0x0E) <= 0) {
                    continue;
                }

                // Bits are checked in priority order: 0x0C gives 8, 0x06 gives 4, 0x02 gives 2 and
                // 0x04 gives 16.
                if ((statusVal & 0x08) > 0) {
                    return 8;
                }

                if ((statusVal & 0x04) > 0 && (statusVal & 0x02) > 0) {
                    return 4;
                }

                if ((statusVal & 0x02) > 0) {
                    return 2;
                } else {
                    return 16;
                }
            } while ((statusVal & 0x0F) != 0);

            retVal = 0;
        } catch (Exception error) {
            retVal = -1;
        }

        return retVal;
    }

    /**
     * Holds the nibble from the most recent check, or 0 if no check has run yet.
     */
    public int status() {
        return statusVal;
    }

    public int printBitmap(String filePath, int xPos, int yPos) throws IOException {
        ImageLoader imageLoader = new ImageLoader();
        MobileImageConverter mConverter = new MobileImageConverter();

        int [][] img = imageLoader.imageLoad(filePath);

        int retVal;

        // When the image fails to load, -1 is returned and nothing is queued.
        if (img != null) {
            byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());
            // Byte width is derived from the first array dimension and height from the second;
            // this path sends the data at once as raw bytes.
            printGraphicC(mConverter.getByteWidth(img.length), img[0].length, xPos, yPos, bimg);
            retVal = 0;
        } else {
            retVal = -1;
        }

        return retVal;
    }

    public void printBitmap(Bitmap bmp, int xPos, int yPos) throws IOException {
        ImageLoader imageLoader = new ImageLoader();
        MobileImageConverter mConverter = new MobileImageConverter();

        int [][] img = imageLoader.getByteArray(bmp);
        byte[] bimg = mConverter.convertBitImage(img, imageLoader.getThresHoldValue());
        // Unlike the file path, this adds hex text to the buffer, which is sent only at the next
        // printForm.
        printGraphic(mConverter.getByteWidth(img.length), img[0].length, xPos, yPos, bimg);
    }

    protected void printGraphicC(int n, int m, int x, int y, byte[] graphicData)
            throws UnsupportedEncodingException {
        // The CG header ends in a space, so the raw bitmap bytes follow it directly and the CRLF
        // then ends the command.
        super.printGraphicC(n, m, x, y);

        requestQueue.addRequest(this.getBuffer().toString().getBytes(charSet));
        requestQueue.addRequest(graphicData);
        requestQueue.addRequest("\r\n".getBytes());
        clearBuffer();
    }
}
