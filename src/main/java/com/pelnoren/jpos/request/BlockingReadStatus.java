/*
 * Reads one short status reply from the shared port input stream within a time limit. readData
 * starts a ReadStatusThread, which does a single read of up to 16 bytes into its own buffer.
 * Meanwhile the caller polls until that thread ends or the limit runs out, then copies whatever
 * the thread stored. When nothing was stored, the three-byte request is queued again and -1 is
 * returned.
 */
package com.pelnoren.jpos.request;

import android.util.Log;

import com.pelnoren.port.PortMediator;

import java.io.IOException;
import java.io.InputStream;

public class BlockingReadStatus {

	private RequestQueue queue;
	
	private InputStream inputStream;
	
	private int timeOut;
	
	public BlockingReadStatus() { this(2000); }
	
	public BlockingReadStatus( int timeOut) {
		
		this.timeOut = timeOut;
		this.queue = RequestQueue.getInstance();
		this.inputStream = PortMediator.getInstance().getIs();
	}
	
	public int readData( byte[] destBuffer) throws InterruptedException {
		
		ReadStatusThread readThread = new ReadStatusThread();
		Thread statusThread = new Thread(readThread);
		statusThread.start();
		// The limit counts from here and includes the 400 ms first sleep, so with the default 2000
		// ms the loop gives up after roughly 2000 to 2100 ms.
		long startTime = System.currentTimeMillis();
		Thread.sleep(400);
		while( statusThread.isAlive()) {
			
			if( System.currentTimeMillis() - startTime > timeOut)
				break;
			Thread.sleep(100);
		}
		byte[] data = readThread.getBuffer();
		int readSize = 0;
		if( data == null)
		{
			// regenerate read status
			queue.addRequest( new byte[] { 0x10, 0x04, 0x01} );
			Thread.sleep(100);
			
			readSize = -1;
		}
		else
		{
			// Longer replies are cut to fit destBuffer; for example, 10 bytes into an 8-byte
			// buffer copies and returns 8.
			if( data.length > destBuffer.length )
			{
				System.arraycopy( data, 0, destBuffer, 0, destBuffer.length);
				readSize = destBuffer.length;
			}
			else
			{	
				System.arraycopy( data, 0, destBuffer, 0, data.length);
				readSize = data.length;
			}
		}
		return readSize;
	}
	
	class ReadStatusThread implements Runnable
	{

		private byte[] readData;

		private static final String TAG = "WiFiPortConnection RThread";

		@Override
		public void run() {
			
			byte[] temp = new byte[16];
			
			try
			{	
				Thread.sleep(100);
				int rin = inputStream.read( temp, 0, temp.length);
				if( rin > 0)
				{
					setBuffer( temp, 0, rin);
				}
			}
			catch( IOException e)
			{
				Log.e( TAG, "run() : " + e.getMessage());
			}
			catch( InterruptedException e) {
				
				Log.e( TAG, "run() : " + e.getMessage());
			}
		}
		
		public synchronized byte[] getBuffer() {
			
			return readData;
		}
		
		/**
		 * run calls this with offset 0, so readData holds exactly the rin bytes read. getBuffer
		 * returns null until then, which readData treats as no reply.
		 */
		public synchronized void setBuffer( byte[] srcBuffer, int offset, int readSize) {
			readData = new byte[ readSize - offset];
			System.arraycopy( srcBuffer, offset, readData, 0, readSize);
		}
	}
}
