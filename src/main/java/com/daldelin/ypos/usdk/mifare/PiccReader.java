package com.daldelin.ypos.usdk.mifare;

import android.util.Log;

import com.ndk.NativeLib;
import com.daldelin.ypos.usdk.idcard.PiccReaderCallback;

/**
 * Singleton that polls NativeLib for a Mifare card UID on a background thread every 200 ms.
 */
public class PiccReader {
	
	private static PiccReader m_instance = new PiccReader();//单例
	
	/**
	 * 获取PiccReader实例
	 * @return
	 */
	public static PiccReader getInstance(){
		return m_instance;//单例模式
	}

	public PiccReaderCallback picccb = null;//回调

	public volatile int ticket = 0;//线程票数
	public volatile boolean isruning = true;//标记

	volatile Thread mifareThread = null;//mifare线程（寻卡）

	private PiccReader(){//构造函数
	}
	
	/**
	 * 开始寻卡
	 * @param piccreadcb
	 */
	public void startSearchCard(final PiccReaderCallback piccreadcb){
		picccb = piccreadcb;//设置回调
		// Resets the ticket and running flag, so calling this again while the thread is alive
		// starts a new search without a second thread.
		ticket = 20;//线程票数
		isruning = true;//标志
		Log.d("zzy", "zzy4");
		if(mifareThread == null || !mifareThread.isAlive()){//当没有mifare线程或者mifare线程没有存活时，新建一个mifare线程
			mifareThread = new Thread(new Runnable() {//mifare线程
				String mifarecardUID;//卡号

				@Override
				public void run() {
					// a thread that stop() let go ends, even when a new search set isruning again
					while(isruning && mifareThread == Thread.currentThread()){
						synchronized(this){
							if(ticket > 0){
								Log.d("zzy", "start getMifareCardNo");
								mifarecardUID = NativeLib.getMifareCardNo();
								if(mifarecardUID != null && !mifarecardUID.equals("")){//获取到卡号
									// Zeroing ticket stops further polling after the first card;
									// the thread stays alive until stop().
									ticket = 0;//线程标致置0，后续进入第二个else分支
									Log.d("zzy", "ticket1 = " + ticket);
									// The callback runs on this worker thread, not the UI thread.
									picccb.onSearchResult(0, 0);//回调
								}
							}else{//线程票为0时不再寻卡
								ticket = 0;
								Log.d("zzy", "ticket2 = " + ticket);
							}
						}
						try {
							Thread.sleep(200);
						} catch (Exception e) {
						}
					}	
				}
			});
			mifareThread.start();//开始线程
		}
	}
	
	/**
	 * 停止寻卡
	 */
	public void stop(){
		if(mifareThread != null && mifareThread.isAlive()){
			Log.d("zzy", "close thread");
			ticket = 0;//停止寻卡
			// The loop exits on its next check of isruning and mifareThread; interrupt only ends
			// the 200 ms sleep early.
			isruning = false;//非寻卡状态
			
			mifareThread.interrupt();//结束寻卡线程
			mifareThread = null;
		}
	}
}
