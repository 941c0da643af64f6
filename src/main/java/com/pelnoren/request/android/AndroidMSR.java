/*
 * Drives a card-stripe reader over a printer port: commands are queued on a RequestQueue and
 * replies are read back on a background thread. readMSR sets the reader up, confirms its status
 * with isMSRStatus and starts an MSRReaderThread. That thread collects swipe bytes until a timer
 * or an empty read ends the read, parses them into a Bundle of tracks and posts it to the Handler.
 * killMSRTask and startMSRTask share the volatile exitForce flag with the reader thread; readMSR
 * and isMSRStatus stop any running reader before starting another. With no DeviceConnection, reads
 * go through the PortMediator stream instead.
 */
package com.pelnoren.request.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelnoren.jpos.command.ESCPOS;
import com.pelnoren.jpos.request.BlockingReadStatus;
import com.pelnoren.jpos.request.RequestQueue;
import com.pelnoren.port.PortMediator;
import com.pelnoren.port.android.DeviceConnection;
import com.pelnoren.port.android.USBPortConnection;
import com.pelnoren.port.android.WiFiPortConnection;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class AndroidMSR {
	
	String TAG = "AndroidMSR";
	
	private ESCPOS escpos = new ESCPOS();
	
	private static AndroidMSR androidMSR;
	
	private RequestQueue requestQueue;
	
	private DeviceConnection connection;
	
	private volatile boolean exitForce;
	
	private Thread msrThread;
	
	private Handler handler;
	
	private static final byte[] FS = { 0x1c};
	
	private static final byte[] ETX = { 0x03};
	
	private static final byte[] DATAEND = { 0x0d, 0x0a, 0x00};
	
	public static final String track1 = "track1";
	
	public static final String track2 = "track2";
	
	public static final String track3 = "track3";
	
	public static final String errorMsg = "ErrorMessage";
	
	public static final String rawData = "RawData";
	
	public static final String rawDataSize = "RawDataSize";
	
	/**
	 * Uses the private constructor, so the shared instance has no DeviceConnection and reads
	 * through BlockingReadStatus and the PortMediator stream.
	 */
	public static AndroidMSR getInstance() {
		
		if( androidMSR == null)
			androidMSR = new AndroidMSR();
		return androidMSR;
	}
	
	public void releaseInstance() throws InterruptedException {
		
		cancelMSR();
		androidMSR = null;
	}
	
	private AndroidMSR() {
		
		requestQueue = RequestQueue.getInstance();
	}
	
	public AndroidMSR( DeviceConnection connection) {
		
		this.requestQueue = connection.getQueue();
		this.connection = connection;
	}
	
	public void startReader() throws InterruptedException {
		startMSRTask();
	}
	
	public void stopReader() throws InterruptedException {
		killMSRTask();
	}
	
	/**
	 * Returns the byte count from the chosen reader, or -1 for a connection type other than Wi-Fi
	 * or USB. With no connection, BlockingReadStatus also returns -1 when no reply came within its
	 * 2000 ms.
	 */
	private int readByteData( byte[] destBuffer) throws IOException, InterruptedException {
		
		int rin = 0;
		
		if( connection == null)
		{
			rin = new BlockingReadStatus().readData(destBuffer);
		}
		else
		{
			if( connection instanceof WiFiPortConnection )
				rin = connection.readData( destBuffer);
			else if( connection instanceof USBPortConnection)
				rin = connection.readData( destBuffer);
			else
				rin = -1;
		}
		return rin;
	}
	
	/**
	 * Stops any running reader first so it does not consume the status reply, then restarts it if
	 * it had been running. Returns true when the last byte read has bit 0x40 set: rin 3 with
	 * buf[2] 0x42 gives true, while a failed read (rin -1) gives false.
	 */
	public boolean isMSRStatus() throws InterruptedException, IOException {

		boolean ret = false;
		byte[] buf = new byte[16];
		
		// block previous MSR Read
		boolean readMSRAgain = killMSRTask();
		Thread.sleep(200);
		
		// request
		sendMSRStatusCheck();
		Thread.sleep(200);
		
		// blocking read
		int rin = readByteData( buf);
		
		if( readMSRAgain)
			startMSRTask();
		
		// check MSR status
		if( rin > 0 && (buf[rin-1] & 0x40 ) > 0 )
		{
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Returns true only if a reader thread was alive and has been told to stop.
	 */
	private boolean killMSRTask() throws InterruptedException {
		
		boolean ret = false;
		if( msrThread != null && msrThread.isAlive() )
		{
			// Check thread - Duplication
			// true - then remove all thread
			setExitForce(true);
			
			// request (for connection = null)
			if( connection == null)
				sendPrinterStatus();
			Thread.sleep(300);
			
			msrThread.interrupt();
			// Waits up to 2 s, the library's read timeout, for the reader to end, so that it does
			// not read on beside the next one.
			msrThread.join(2000);
			ret = true;
		}
		return ret;
	}
	
	private void startMSRTask() {
		
		// spawn thread, for MSR read
		msrThread = new Thread( new MSRReaderThread());
		// Clears the flag killMSRTask left set before the new thread runs; otherwise the new
		// reader would quit at its first check.
		setExitForce( false);
		msrThread.start();
	}
	
	/**
	 * Returns 0x40 if either of two status checks succeeds and a fresh reader is started,
	 * otherwise 0. Each isMSRStatus call spends at least 400 ms in sleeps.
	 */
	public int readMSR( int trackSelection) throws InterruptedException, IOException {
				
		int result = 0x40;
		
		sendMSRInit();
		Thread.sleep( 200);
		sendMSRMode( trackSelection);
		Thread.sleep(200);
		
		// check MSR status, retried once
		if( isMSRStatus())
		{
			killMSRTask();
			startMSRTask();
		}
		else
		{
			if( isMSRStatus())
			{
				killMSRTask();
				startMSRTask();
			}
			else
				result = 0;
		}
		
		return result;
	}
	
	public void cancelMSR() throws InterruptedException {
	
		killMSRTask();
		Thread.sleep(200);
		sendMSRtoNormalMode();
		Thread.sleep(200);
	}
	
	public void setHandler( Handler handler) { this.handler = handler; }
	
	public Handler getHandler() { return this.handler; }
	
	/**
	 * Decodes the whole buffer with the default charset, including the unused zero bytes after
	 * readSize. The record must split on FS into exactly four fields, with ETX in the last one:
	 * "X<FS>A<FS>B<FS>C<ETX>" gives track1 A, track2 B, track3 C. The raw bytes, the size and
	 * errorMsg "None" are added even when parsing fails.
	 */
	private Bundle parsingMSRData( byte[] srcBuffer, int readSize) {
		
		Bundle bundle = new Bundle();
		String temp = new String( srcBuffer);
		String[] rdata = temp.split( new String( DATAEND));
		
		// check data end
		int lastDataIndex = rdata.length - 2;
		if(lastDataIndex >= 0 )
		{
			// check format
			temp = rdata[lastDataIndex];
			String[] trackData = temp.split( new String( FS));
			
			// valid format
			if( trackData.length == 4)
			{
				// find ETX index
				int etxIndex = trackData[3].indexOf( new String( ETX));
				if( etxIndex >= 0)
				{
					// actual
					temp = trackData[3].substring( 0, etxIndex);
					
					bundle.putString( track1, trackData[1]);
					bundle.putString( track2, trackData[2]);
					bundle.putString( track3, temp);
				}
			}
		}
		bundle.putByteArray(rawData, srcBuffer);
		bundle.putInt(rawDataSize, readSize);
		bundle.putString(errorMsg, "None");
		return bundle;
	}
	
	private void sendMSRInit() {
		requestQueue.addRequest( escpos.msrdataRequest(), false);
	}
	
	private void sendMSRMode( int selection) {
		requestQueue.addRequest( escpos.FS_M(selection), false);
	}
	
	private void sendMSRStatusCheck() {
		requestQueue.addRequest( escpos.DLE_EOT(5), false);
	}
	
	private void sendMSRtoNormalMode() {
		requestQueue.addRequest( escpos.DLE_EOT(7), false);
	}
	
	private void sendPrinterStatus() {
		requestQueue.addRequest( escpos.DLE_EOT(1), false);
	}
	
	public void setExitForce( boolean doExit) { exitForce = doExit; }

	// enable background msr read
	class MSRReaderThread implements Runnable
	{
		private final int bufSize = 512;
		
		private final String TAG = "MSRReadBack";
		
		private volatile boolean exitRead;
		
		private Thread tThread;
		
		@Override
		public void run() {
			
			int readSize = 0;
			exitRead = false;
			
			try 
			{	
				byte[] buffer = new byte[bufSize];

				if( connection != null)
					readSize = readWaitNonBlock( buffer);
				else
					readSize = readWaitBlock( buffer);

				// check if exit by reading time out
				if( exitRead)
				{
					if( handler != null)
					{
						Bundle bundle = parsingMSRData( buffer, readSize);
						
						Message message = handler.obtainMessage();
						message.setData(bundle);
						// The same Bundle is set both as the message data and as obj; arg1 carries
						// the byte count.
						message.obj = bundle;
						message.arg1 = readSize;
						handler.sendMessage( message);
					}
					else
						Log.d(TAG, "Handler is null");
					
					sendMSRtoNormalMode();
				}
			} 
			catch (Exception e) { Log.e( TAG, "doInBackground() " + e.getMessage()); }
		}
		
		/**
		 * Reads 256-byte chunks from the shared stream. The first chunk with data starts a
		 * TimeChecker, which after 100 ms sets exitRead and sends a status request whose reply can
		 * wake the blocked read.
		 */
		protected int readWaitBlock( byte[] destBuffer) throws IOException  {
			
			int readSize = 0;
			
			boolean firstRead = true;
			
			// get input stream
			InputStream is = PortMediator.getInstance().getIs();
			
			while( true)
			{
				// read buffer
				byte[] temp = new byte[256];
				
				// blocking
				int rin = is.read( temp);
				
				// The stream has ended, which ends the reader.
				if( rin < 0)
					throw new EOFException( "end of stream");
				
				// This check comes after the read and before the copy, so the bytes returned by
				// the read that woke the loop are dropped.
				if( exitRead || exitForce)
					break;
				
				// If data is read
				if( rin > 0)
				{
					if( firstRead)
					{
						// mark the flag
						firstRead = false;
						
						// check init
						if( tThread == null || !tThread.isAlive() )
						{
							tThread = new Thread( new TimeChecker());
							tThread.start();
						}
					}
					
					// Clamps to the space left; once 512 bytes are stored, further bytes are read
					// and dropped until the loop ends.
					int copySize = Math.min( rin, destBuffer.length - readSize);
					if( copySize > 0)
					{
						System.arraycopy( temp, 0, destBuffer, readSize, copySize);
						readSize += copySize;
					}
				}
			}
			return readSize;
		}
		
		/**
		 * Appends reads until a read returns zero or less after the first data: reads of 20, 30
		 * and 0 bytes give 50 and set exitRead. Before any data, only exitForce ends the loop, and
		 * it is checked after each read.
		 */
		protected int readWaitNonBlock( byte[] destBuffer) throws IOException, InterruptedException {
			
			boolean firstRead = true;
			int readSize = 0;
			byte[] temp = new byte[destBuffer.length];
			
			while( true)
			{
				// Each read is appended after the bytes already read, clamped to the space left.
				int rin = connection.read(temp);
				if( rin > 0)
				{	
					int copySize = Math.min( rin, destBuffer.length - readSize);
					System.arraycopy( temp, 0, destBuffer, readSize, copySize);
					readSize += copySize;
					if( firstRead)
						firstRead = false;
				}
				if( !firstRead && rin <= 0)
				{
					exitRead = true;
					break;
				}
				// for exit
				// setExitForce( true)
				if( exitForce)
					break;
			}
			return readSize;
		}
		
		class TimeChecker implements Runnable
		{
			final String TAG = "TimeChecker";
			
			long startTime;
			
			public TimeChecker() { startTime = System.currentTimeMillis(); }
			
			@Override
			public void run() {
				
				boolean doCheck = true;
				
				while( doCheck)
				{
					try 
					{
						long curTime = System.currentTimeMillis();
						// Measured from the first data of the read, not from the latest read.
						if( (curTime - startTime) > 100)
						{
							exitRead = true;
							
							// on blocking 
							// such as BT, USB, Serial
							sendMSRStatusCheck();
							doCheck = false;
						}
						Thread.sleep( 25);
					} 
					catch (Exception e) { Log.e( TAG, "run() :" + e.getMessage()); break;}
				}
			}
		}
	}
}
