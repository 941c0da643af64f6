/*
 * Adds RFID tag commands on top of ZPLPrinter and queues them through the inherited requestQueue.
 * Only the implicit no-argument constructor exists, so instances use the default charset and the
 * shared RequestQueue instance, and reads go through PortMediator. startTagPage and endTagPage
 * wrap startPage and endPage, the latter with ^PQ{q},0,1,Y.
 */
package com.pelnoren.jpos.printer;

import java.io.UnsupportedEncodingException;

public class ZPLRFIDPrinter extends ZPLPrinter {

    public void setupTagMode() {
        StringBuffer settingBuffer = new StringBuffer();
        // All three setting groups go as one request, wrapped in ^XA/^XZ only when no page is
        // open.
        settingBuffer.append("^RS,,,3,N");
        settingBuffer.append("^RR10");
        settingBuffer.append("^SZ2^JMA");

        if (!startXA) {
            requestQueue.addRequest("^XA".getBytes());
        }
        requestQueue.addRequest(settingBuffer.toString().getBytes());
        if (!startXA) {
            requestQueue.addRequest("^XZ".getBytes());
        }

    }

    /**
     *
     * @param data data to be stored in Tag
     * @param format Format for base string
     * @param increment Amount by which to increase each Tag.
     * @param lock whether to lock the Tag after writing
     */
    public void writeTagFormat(String data, String format, String increment, boolean lock){
        // blen is the data length in 8-character blocks, rounded up: 20 characters give 2 full
        // blocks plus a remainder, so 3.
        int len = data.length();
        int blen = len / 8;
        if ((len % 8) > 0) {
            blen++;
        }

        // The four bytes go as their own request between the ^RF header and the data, with blen in
        // the third position.
        byte[] otp = new byte[] { (byte) 0xe1, (byte) 0x10,
                (byte) blen, (byte) 0x10};
        StringBuffer tagBuffer = new StringBuffer();

        if (lock)
            tagBuffer.append("^RFL,A^FD");
        else
            tagBuffer.append("^RFW,A^FD");

        // The order matters: header, then the four-byte block, then the data and ^FS, each as a
        // separate request.
        requestQueue.addRequest(tagBuffer.toString().getBytes());
        requestQueue.addRequest(otp);
        tagBuffer = new StringBuffer();
        tagBuffer.append(data);
        if(format != null && increment != null){
            tagBuffer.append("^SF");
            tagBuffer.append(format);
            tagBuffer.append(",");
            tagBuffer.append(increment);
        }
        tagBuffer.append("^FS");
        requestQueue.addRequest(tagBuffer.toString().getBytes());
    }

    /**
     *
     * @param data data to be stored in Tag
     * @param lock whether to lock the Tag after writing
     */
    public void writeTag(String data, boolean lock) {
        writeTagFormat(data, null, null, lock);
    }

    public void writeHexTag(String data, boolean lock) {
        int len = data.length();
        // Unlike writeTagFormat this rounds down, so 20 characters give 2; the count is then
        // written as at least two hex digits, e.g. 2 becomes "02" and 20 becomes "14".
        len = len / 8;
        String lenh = Integer.toHexString(len);
        if (len < 16) {
            lenh = "0" + lenh;
        }
        StringBuffer hexTagBuffer = new StringBuffer();
        if (lock)
            hexTagBuffer.append("^RFL,H^FD");
        else
            hexTagBuffer.append("^RFW,H^FD");
        // The whole field goes as one request, e.g. 24 characters of data give "^RFW,H^FDE1100300"
        // followed by the data and "^FS".
        hexTagBuffer.append("E110" + lenh + "00");
        hexTagBuffer.append(data);
        hexTagBuffer.append("^FS");
        requestQueue.addRequest(hexTagBuffer.toString().getBytes());
    }

    public void startTagPage() {
        startPage();
    }

    public void endTagPage(int q) throws UnsupportedEncodingException {
        endPage(q, 0, 1, "Y");
    }

    public void checkTAGWrite() {
        // Queues a two-byte control sequence with no ^XA/^XZ around it.
        requestQueue.addRequest(new byte[] { 0x1c, 0x56 });
    }
}
