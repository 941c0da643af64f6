/*
 * Base for card-stripe readers that share the RequestQueue singleton and the PortMediator stream;
 * subclasses supply sendRecvMSRData, which MSRReaderTask calls with each completed read. The task
 * loops in the background. Each pass blocks on the stream, starts a TimeChecker at the first data
 * and hands the bytes on once that timer sets exitRead. Passes repeat until exitForce is set or
 * the stream throws.
 */
package com.pelnoren.request.android;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.pelnoren.jpos.command.ESCPOS;
import com.pelnoren.jpos.request.BlockingReadStatus;
import com.pelnoren.jpos.request.RequestQueue;
import com.pelnoren.port.PortMediator;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseMSR {
	
	protected Handler handler;
	
	protected ESCPOS escpos;
	
	protected RequestQueue requestQueue;
	
	/**
	 * Reads one status reply with the 2000 ms BlockingReadStatus and returns -1 when none arrived.
	 */
	protected int readByteData( byte[] destBuffer) throws IOException, InterruptedException {
		
		return new BlockingReadStatus().readData(destBuffer);
	}
	
	public BaseMSR()
	{
		escpos = new ESCPOS();
		requestQueue = RequestQueue.getInstance();
	}
	
	public void setHandler( Handler handler) { this.handler = handler; }
	
	public Handler getHandler() { return this.handler; }
	
	protected void sendMSRInit() {
		requestQueue.addRequest( escpos.msrdataRequest(), false);
	}
	
	protected void sendMSRMode( int selection) {
		requestQueue.addRequest( escpos.FS_M(selection), false);
	}
	
	protected void sendMSRStatusCheck() {
		requestQueue.addRequest( escpos.DLE_EOT(5), false);
	}
	
	protected void sendMSRtoNormalMode() {
		requestQueue.addRequest( escpos.DLE_EOT(7), false);
	}
	
	protected void sendPrinterStatus() {
		requestQueue.addRequest( escpos.DLE_EOT(1), false);
	}
	
	protected abstract void  sendRecvMSRData( byte[] recvData, int recvSize);

	class MSRReaderTask extends AsyncTask<Void, Void, Void>
	{
		private int bufSize = 384;
		
		private final String TAG = "MSRReadBack";
		
		private volatile boolean exitForce;
		
		private volatile boolean exitRead;
		
		private Thread tThread;
		
		public MSRReaderTask() { }
		
		public MSRReaderTask( int bufSize) { this.bufSize = bufSize; }
		
		public void setExitForce( boolean doExit) { exitForce = doExit; }
		
		@Override
		protected Void doInBackground(Void... params) {
			// exitRead is cleared and a new buffer made on each pass, so one swipe's bytes are not
			// mixed with the next.
			do 
			{	
				try 
				{	
					exitRead = false;
					
					byte[] buffer = new byte[bufSize];
					
					// waiting for reading
					int readSize = readWaitBlock( buffer);
					
					// check if exit by reading time out
					if( exitRead)
					{
						sendRecvMSRData( buffer, readSize);
						Log.d( TAG, "exitRead");
					}
				} 
				catch (IOException e) { Log.e( TAG, "doInBackground() " + e.getMessage()); break; }
				
			} while( !exitForce );
			
			return null;
		}
		
		/**
		 * Blocks on 256-byte reads. The read that returns after exitRead or exitForce is set is
		 * discarded, because the check comes before the copy.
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
				
				// The stream has ended, which ends the task.
				if( rin < 0)
					throw new EOFException( "end of stream");
				
				// for exit
				// setExitForce( true)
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
					
					// Clamps to the space left. Example: with bufSize 384, readSize 300 and rin 100,
					// 84 bytes are copied and the rest dropped.
					int copySize = Math.min( rin, destBuffer.length - readSize);
					System.arraycopy( temp, 0, destBuffer, readSize, copySize);
					readSize += copySize;
				}
				
				Log.d( TAG, "readWaitBlock() reads " +rin);
			}
			Log.d( TAG, "readWaitBlock() All reads " + readSize);
			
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
						// Counts 2000 ms from the first data of the pass, then sends a status
						// request whose reply can wake the blocked read.
						if( (curTime - startTime) > 2000)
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
