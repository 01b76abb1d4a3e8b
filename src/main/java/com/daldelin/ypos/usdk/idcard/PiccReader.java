/*
 * Singleton that polls the native reader every 200 ms on a worker thread while a Timer limits the
 * search. startSearchCard stores the callback and sets up a fresh timer that, when it expires,
 * calls stop and reports (1, 0). It also starts a polling thread if none is alive. The first
 * positive card status is reported as (0, type) and cancels the timer. Callbacks run on the timer
 * or polling thread.
 */
package com.daldelin.ypos.usdk.idcard;

import android.util.Log;

import com.ndk.NativeLib;

import java.util.Timer;
import java.util.TimerTask;

public class PiccReader {
	private static PiccReader m_instance = new PiccReader();

	public PiccReaderCallback picccb = null;
	/**
	 * Only its sign matters: the thread polls while it is above zero. Each search sets it to 20,
	 * and a found card or stop sets it to zero.
	 */
	public volatile int ticket = 0;
	public volatile boolean isruning = true;
	volatile Thread mifareThread = null;
	
	boolean isTimeOut = false;
	
	Timer timer = new Timer();
	
	public static PiccReader getInstance(){
		return m_instance;
	}
	
	private PiccReader(){
		
	}

	public void startSearchCard(int timeoutMs, PiccReaderCallback piccreadcb)  {
		picccb = piccreadcb;
		ticket = 20;
		isruning = true;
		Log.d("zzy","zzy4");
		
		// a cancelled Timer cannot schedule again, so each search gets a fresh one
		timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Log.d("zzy", "timer out 1>");
				isTimeOut = true;
				stop();

				picccb.onSearchResult(1, 0);
				
				Log.d("zzy", "timer out 2>");
			}
		}, timeoutMs);
		
		// A polling thread still alive from an earlier search is reused and picks up the new
		// picccb and ticket.
		if(mifareThread == null || mifareThread.isAlive() == false){
			mifareThread =new Thread(new Runnable() {
 
				@Override
				public void run() {
					int cardtype = -1;
					// a thread that stop() let go ends, even when a new search set isruning again
					while(isruning && mifareThread == Thread.currentThread())
					{
						synchronized(this)
                        {
						if(ticket > 0){
							Log.d("zzy","start getMifareCardNo");
							cardtype = NativeLib.MIDCardGetStatus();
							// After a card is found, ticket 0 keeps the loop idle, sleeping in 200
							// ms steps, until stop or a new search.
							if(cardtype > 0){
								ticket = 0;
								Log.d("zzy","ticket1 = " + ticket);
								picccb.onSearchResult(0, cardtype);
								timer.cancel();
							}
						}else{
							ticket = 0;
							Log.d("zzy","ticket2 = " + ticket);
						}
                        }
						try {  
							Thread.sleep(200);
	                     } catch (Exception e) {  
	                    	
	                     }
					}
				}
					  
			});
			mifareThread.start();
		}				
	}

	public void stop(){
		// no timeout of this search may reach a caller that stopped it
		timer.cancel();
		// Only a live thread is stopped. A finished one stays referenced and is replaced on the
		// next search by the isAlive check.
		if(null != mifareThread){
			if(mifareThread.isAlive()){
				Log.d("zzy", "close thread");
				ticket = 0;
				isruning = false;
				mifareThread.interrupt();
				mifareThread = null;
			}
		}
	}
}
