/*
 * Blocking card-number reads for three reader types (contact IC, contactless, and magnetic track
 * 2), served through an AIDL binder. Each get call sleeps for its start delay, starts a polling
 * thread if none is running, then waits in one-second steps for the shared cardNo field to become
 * non-empty. A polling runnable asks the native library every 200 ms and posts the first usable
 * number to a main-looper Handler, which stores it in cardNo. The call then beeps if asked, and
 * closeThread stops the poller and clears cardNo. The call returns the number or "timeout".
 */
package com.daldelin.ypos.usdk.data;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.daldelin.ypos.usdk.R;
import com.daldelin.ypos.usdk.aidl.AidlNFCCard;
import com.ndk.NativeLib;

/**
 * Only one polling thread lives in the thread field at a time; a get call made while it is set
 * starts nothing and waits on whatever runnable is already polling, whatever its reader type.
 */
@SuppressWarnings("static-access")
public class NFCCardNoPara extends AidlNFCCard.Stub {
	private final int MSG_SUCCESS = 1;
	private final int MSG_FAIL = 2;

	Thread thread;
	AutoForNFC nfcCardThread;
	AutoForSwipe swipeCardThread;
	AutoForIC iCCardThread;
	/**
	 * Loop conditions for the three runnables, volatile because closeThread clears them from the
	 * caller's thread while the polling thread reads them; each get call sets only its own flag
	 * back to true.
	 */
	volatile Boolean isICRunning = true;
	volatile Boolean isSwipeRunning = true;
	volatile Boolean isNFCRunning = true;
	Context mContext;
	/**
	 * One bundle per reader, created on first use and then reused, with its cardNo key overwritten
	 * by each report.
	 */
	Bundle icBundle;
	Bundle swipeBundle;
	Bundle nfcBundle;

	public NFCCardNoPara(Context context) {

		mContext = context;

	}

	/**
	 * Written only by the handler and read by the waiting get call; the empty string means no card
	 * yet, and closeThread resets it so the next call starts empty.
	 */
	volatile String cardNo = "";

	public class AutoForNFC implements Runnable {
		@Override
		public void run() {
			Log.d("cardtrace", "第二步。。。。。。");
			int c = 1;
			// The flag is checked only between polls, so stopping can take one native read plus up
			// to 200 ms.
			while (isNFCRunning) {
				synchronized (this) {

					Log.d("cardtrace", "第三步。。。。。。");
					String tempNo = NativeLib.getMifareCardNo();
					Log.d("cardtrace", "tempNo = " + tempNo);
					// A null, empty or "FFFFFF" reply counts as no card, and the loop simply polls
					// again.
					if (tempNo != null && !tempNo.equals("")&& !tempNo.equals("FFFFFF")) {
						Log.d("cardtrace", "in");

						// only the first card read is reported
						if (c < 2) {
							Message msg = handler.obtainMessage();

							if (nfcBundle == null) {
								nfcBundle = new Bundle();
							}
							nfcBundle.putString("cardNo", tempNo);

							msg.setData(nfcBundle);
							msg.what = MSG_SUCCESS;
							handler.sendMessage(msg);
						}
						// c keeps growing after the first report, so a card that stays on the
						// reader is read again every 200 ms but posted only when c was 1.
						c++;
					}

					try {
						Thread.sleep(200);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public class AutoForSwipe implements Runnable {
		@Override
		public void run() {
			Log.d("cardtrace", "第二步。。。。。。");
			int c = 1;
			while (isSwipeRunning) {
				synchronized (this) {

					Log.d("cardtrace", "第三步。。。。。。");
					// The whole track 2 string becomes the reported cardNo; nothing here extracts
					// the account number from it.
					String tempNo = NativeLib.getTrack2Data();
					// track 2 holds the card number and expiry: they stay out of the log
					Log.d("cardtrace", "tempNo read");
					if (tempNo != null && !tempNo.equals("")&& !tempNo.equals("FFFFFF")) {
						Log.d("cardtrace", "in");

						if (c < 2) {
							Message msg = handler.obtainMessage();

							if (swipeBundle == null) {
								swipeBundle = new Bundle();
							}
							swipeBundle.putString("cardNo", tempNo);

							msg.setData(swipeBundle);
							msg.what = MSG_SUCCESS;
							handler.sendMessage(msg);
						}
						c++;
					}

					try {
						Thread.sleep(200);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public class AutoForIC implements Runnable {
		@Override
		public void run() {
			Log.d("cardtrace", "第二步。。。。。。");
			int c = 1;
			while (isICRunning) {
				synchronized (this) {

					Log.d("cardtrace", "第三步。。。。。。");
					String tempNo = NativeLib.getICCardNo();
					Log.d("cardtrace", "tempNo read");
					// Same filter and single-report rule as the contactless loop.
					if (tempNo != null && !tempNo.equals("")&& !tempNo.equals("FFFFFF")) {
						Log.d("cardtrace", "in");

						if (c < 2) {
							Message msg = handler.obtainMessage();

							if (icBundle == null) {
								icBundle = new Bundle();
							}
							icBundle.putString("cardNo", tempNo);

							msg.setData(icBundle);
							msg.what = MSG_SUCCESS;
							handler.sendMessage(msg);
						}
						c++;
					}

					try {
						Thread.sleep(200);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Blocks the caller, rechecking every 200 ms, until the polling thread has ended; thread is
	 * then null, so the next get call starts a fresh runnable.
	 */
	public void closeThread() {
		cardNo = "";
		isICRunning = false;
		isSwipeRunning = false;
		isNFCRunning = false;
		Boolean flag = true;
		while (flag) {

			if (thread != null) {
				if (thread.isAlive()) {
					Log.d("cardtrace", "close thread。。。。。。");
					try {
						Thread.sleep(200);
					} catch (Exception e) {
					}
				} else {
					thread = null;
				}
			} else {
				flag = false;
			}
		}
	}

	private MediaPlayer mediaPlayer;

	public void beep(boolean isBeep) {
		if (isBeep) {
			// Releasing the previous player first keeps at most one MediaPlayer alive; with isBeep
			// false nothing is played or released.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(mContext, R.raw.beep);
			mediaPlayer.start();
		}
	}

	@Override
	public String getICCardNo(int time, boolean isBeep, int delayTime) throws RemoteException {
		// delayTime is in milliseconds and runs before polling starts, so it adds to the total
		// wait.
		delayTime(delayTime);
		isICRunning = true;
		Log.d("cardtrace", "......getICCardNo。。。。。。");

		if (thread == null) {
			iCCardThread = new AutoForIC();

			thread = new Thread(iCCardThread);
			Log.d("cardtrace", "start thread。。。。。。");
			thread.start();

		}

		// time counts seconds, one per loop pass; values below 10 become 30, e.g. time 5 waits up
		// to 30 s and time 15 up to 15 s.
		if (time < 10) {
			time = 30;
		}

		// cardNo changes only when the main looper runs the handler, so this wait can end early
		// only if the main thread is free to process that message.
		while ("".equals(cardNo) && time > 0) {
			time--;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}

		// Every outcome beeps (when isBeep is true) and closes the thread; the number is copied to
		// s first because closeThread resets cardNo to empty.
		if (!"".equals(cardNo) && cardNo != null&&!cardNo.equals("FFFFFF")) {
			String s = cardNo;
			beep(isBeep);
			closeThread();
			return s;
		} else if ("FFFFFF".equals(cardNo)) {
			
			beep(isBeep);
			closeThread();
			return "FFFFFF";
			
		} else {

			beep(isBeep);
			closeThread();
			return "timeout";
		}
	}

	/**
	 * Same sequence as getICCardNo, polling the contactless reader instead.
	 */
	@Override
	public String getNFCCardNo(int time, boolean isBeep, int delayTime) throws RemoteException {
		delayTime(delayTime);
		isNFCRunning = true;
		Log.d("cardtrace", "......getNFCCardNo。。。。。。");

		if (thread == null) {
			nfcCardThread = new AutoForNFC();

			thread = new Thread(nfcCardThread);
			Log.d("cardtrace", "start thread。。。。。。");
			thread.start();

		}

		if (time < 10) {
			time = 30;
		}

		while ("".equals(cardNo) && time > 0) {
			time--;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}

		if (!"".equals(cardNo) && cardNo != null&&!cardNo.equals("FFFFFF")) {
			String s = cardNo;

			beep(isBeep);
			closeThread();
			return s;
		} else if ("FFFFFF".equals(cardNo)) {
			
			beep(isBeep);
			closeThread();
			return "FFFFFF";
			
		} else {

			beep(isBeep);
			closeThread();
			return "timeout";
		}
	}

	/**
	 * Same sequence as getICCardNo, returning the raw track 2 string.
	 */
	@Override
	public String getSwipeCardNo(int time, boolean isBeep, int delayTime) throws RemoteException {
		delayTime(delayTime);
		isSwipeRunning = true;
		Log.d("cardtrace", "......getSwipeCardNo。。。。。。");

		if (thread == null) {
			swipeCardThread = new AutoForSwipe();

			thread = new Thread(swipeCardThread);
			Log.d("cardtrace", "start thread。。。。。。");
			thread.start();

		}

		if (time < 10) {
			time = 30;
		}

		while ("".equals(cardNo) && time > 0) {
			time--;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}

		if (!"".equals(cardNo) && cardNo != null&&!cardNo.equals("FFFFFF")) {
			String s = cardNo;
			beep(isBeep);
			closeThread();
			return s;
		} else if ("FFFFFF".equals(cardNo)) {
			
			beep(isBeep);
			closeThread();
			return "FFFFFF";
			
		} else {

			beep(isBeep);
			closeThread();
			return "timeout";
		}

	}

	/**
	 * Bound to the main looper, so cardNo is always written on the main thread; any what other
	 * than MSG_SUCCESS is ignored.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case MSG_SUCCESS:

				Bundle bundle = msg.getData();
				cardNo = bundle.getString("cardNo");
				break;
			}
		}

	};

	/**
	 * Sleeps on the calling thread; zero returns at once, and a negative value makes Thread.sleep
	 * throw IllegalArgumentException, which this catch does not cover.
	 */
	public void delayTime(int delayTime) {
		Log.d("cardtrace", "start delaytime = " + delayTime);
		try {
			Thread.sleep(delayTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.d("cardtrace", "delaytime ok... ");
	}
}
