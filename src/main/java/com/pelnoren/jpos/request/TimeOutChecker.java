/*
 * Watchdog for one command: after timeOut milliseconds it queues the command again once, and if a
 * second timeOut passes it closes the port's input and output streams and ends. The clock starts
 * when the object is built, not when run begins, and the loop checks every 25 ms.
 */
package com.pelnoren.jpos.request;

import android.util.Log;

import com.pelnoren.port.PortMediator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TimeOutChecker implements Runnable {
	
	private final String TAG = "StatusTimeChecker";
	
	private long startTime;
	
	private byte[] buffer;
	
	private long timeOut;
	
	private final static long DEFAULT_TIMEOUT = 5000;
	
	public TimeOutChecker( byte[] addedCommand) { this( addedCommand, DEFAULT_TIMEOUT); }

	public TimeOutChecker( byte[] addedCommand, long timeOut)
	{
		this.buffer = addedCommand;
		this.startTime = System.currentTimeMillis();
		this.timeOut = timeOut;
	}
			
	@Override
	public void run() {
		
		try 
		{	
			boolean doTimeOutCheck = true;
			boolean readagainRequested = false;
			
			OutputStream os = PortMediator.getInstance().getOs();
			InputStream is = PortMediator.getInstance().getIs();
	
			while( doTimeOutCheck)
			{
				long curTime = System.currentTimeMillis();
				
				if( (curTime - startTime) > timeOut )
				{
					// Example with the default 5000 ms: the resend happens at about 5 s, the clock
					// restarts, and the streams are closed at about 10 s.
					if( readagainRequested == false)
					{
						startTime = System.currentTimeMillis();
						
						if( buffer != null && os != null) {
							
							RequestQueue.getInstance().addRequest(buffer);
						}
						readagainRequested  = true;
					}
					else
					{
						if( is != null)
							is.close();
						if( os != null)
							os.close();
						
						doTimeOutCheck = false;
					}
				}
				// Interrupting the thread during this sleep ends the loop without closing the
				// streams.
				Thread.sleep(25);
			}
			Log.w( TAG, "Exit by Self");
		} 
		catch (InterruptedException e) { Log.e( TAG, "Exited by Main");} 
		catch (IOException e) {  Log.e( TAG, "TimeOut");}
	}
}
