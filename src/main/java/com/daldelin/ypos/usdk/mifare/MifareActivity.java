/*
 * Drives a Mifare demo screen. onCreate wires five buttons and starts SDKManager.init, whose
 * onFinish callback sets isInit. The open button calls open, which needs isInit and starts a
 * PiccReader search. That search's callback runs on the polling thread, takes the IDCard instance,
 * sets isOpened and posts CARD_FOUND. The write, increment, decrement and read buttons act only
 * after this. They validate input through checkinput, which fills mSection and mBlock, then call
 * IDCard. Results come back as toasts or through mRespStr and MSG_FRESH on mHandler. onDestroy
 * stops the search and deinitialises the SDK.
 */
package com.daldelin.ypos.usdk.mifare;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelin.ypos.usdk.R;
import com.daldelin.ypos.usdk.idcard.SDKManager;
import com.daldelin.ypos.usdk.idcard.SDKManagerCallback;
import com.daldelin.ypos.usdk.idcard.PiccReaderCallback;
import com.daldelin.ypos.usdk.util.NumberUtil;

public class MifareActivity extends Activity {
	/**
	 * Set by the search callback on the polling thread and read by button clicks on the main
	 * thread; close and onDestroy clear it.
	 */
	private boolean isOpened = false;
	private boolean isInit = false;
	final String TAG = "zzymifareDemo";

	/**
	 * Written by checkinput and read by the click handler right after a true return.
	 */
	byte mSection = 0;
	byte mBlock = 0;
	int mValue = 0;

	EditText mSectionET;
	EditText mBlockET;
	EditText mValueET;
	
	Button mButtonscan;
	Button mButtonwr;
	Button mButtoninc;
	Button mButtondec;
	Button mButtonrd;
	
	Handler mHandler = null;
	TextView mTextView;
	/**
	 * Filled by the read click before it posts MSG_FRESH; it stays null on a failed read, so the
	 * display is cleared.
	 */
	String mRespStr = null;
	
	PiccReader mPiccReader;
	IDCard card;

	public static final int MSG_FRESH = 106;
	public static final int MSG_OUT_OF_BOUND = 107;
	public static final int CARD_FOUND = 108;

	public final byte MM_LEN = 0x06;

	byte[] KEY_A = { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
			(byte) 0xff, (byte) 0xff };
	byte[] KEY_B = { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
			(byte) 0xff, (byte) 0xff };

	public final byte KEY_TYPE_A = 0x00;
	public final byte KEY_TYPE_B = 0x01;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mifare_activity_main);

		mButtonscan = (Button) findViewById(R.id.button_open);
		mButtonscan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open();
			}
		});

		mButtonwr = (Button) findViewById(R.id.button_write);
		mButtonwr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOpened) {
					// Integer.parseInt below throws NumberFormatException for non-numeric text,
					// and nothing here catches it.
					int ret = -1;
					if (card != null) {
						if (checkinput()) {
							String valuestr = mValueET.getText().toString();
							if ("".equals(valuestr)) {
								showToast("value empty");
							} else {
								mValue = Integer.parseInt(valuestr);
									// Writes always authenticate with key B, as do increment and
									// decrement.
									ret = card.writeBlock(mSection, mBlock, KEY_TYPE_B, mValue);
								if (ret == 0) {
									showToast("write success");
								} else {
									showToast("write fail");
								}
							}
						}
					}
				}
				else{
					showToast("Card not opened");
				}
			}
		});

		mButtoninc = (Button) findViewById(R.id.button_inc);
		mButtoninc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOpened) {
					if (card != null) {
						if (checkinput()) {
							String valuestr = mValueET.getText().toString();
							if ("".equals(valuestr)) {
								showToast("value empty");
							} else {
								mValue = Integer.parseInt(valuestr);
								int ret = card.cardINC(mSection, mBlock,KEY_TYPE_B, mValue);
								if (ret == 0) {
									showToast("inc success");
								} else {
									showToast("inc fail");
								}
							}
						}
					}
				}
				else{
					showToast("Card not opened");
				}
			}
		});

		mButtondec = (Button) findViewById(R.id.button_dec);
		mButtondec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOpened) {
					if (card != null) {
						if (checkinput()) {
							String valuestr = mValueET.getText().toString();
							if ("".equals(valuestr)) {
								showToast("value empty");
							} else {
								mValue = Integer.parseInt(valuestr);
								int ret = card.cardDEC(mSection, mBlock,KEY_TYPE_B, mValue);
								if (ret == 0) {
									showToast("dec success");
								} else {
									showToast("dec fail");
								}
							}
						}
					}
				}
				else{
					showToast("Card not opened");
				}
			}
		});

		mButtonrd = (Button) findViewById(R.id.button_read);
		mButtonrd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the placeholder first; the MSG_FRESH message posted below replaces it with
				// the read result.
				mTextView.setText(R.string.display_cardid);
				if (isOpened) {
					if (card != null) {
						if (checkinput()) {
							byte[] resparr = null;

							// Section 0 is read with key A; every other section is read with key
							// B.
							if (mSection == 0) {
								resparr = card.readBlock(mSection, mBlock, KEY_TYPE_A);
							} else {
								resparr = card.readBlock(mSection, mBlock, KEY_TYPE_B);
							}

							mRespStr = null;
							if (resparr != null && resparr.length != 0) {
								mRespStr = NumberUtil.byte2HexStr(resparr);
							}
							Log.d(TAG, "mRespStr=" + mRespStr);
							// Posted to the main-thread handler, so the text updates after this
							// click handler returns.
							Message msg = new Message();
							msg.what = MSG_FRESH;
							mHandler.sendMessage(msg);
						}
					}
				}
				else{
					showToast("Card not opened");
				}
			}
		});

		mValueET = (EditText) findViewById(R.id.blockvalue);
		mSectionET = (EditText) findViewById(R.id.section);
		mBlockET = (EditText) findViewById(R.id.block);

		mTextView = (TextView) findViewById(R.id.tv_dis);

		// The no-argument Handler binds to the Looper of the thread running onCreate, the main
		// thread. Posting to it lets callbacks from the polling thread show toasts and update
		// views.
		if (mHandler == null) {
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
						case CARD_FOUND:
							showToast("Card found");
							break;
						case MSG_FRESH:
							mTextView.setText(mRespStr);
							break;
						case MSG_OUT_OF_BOUND:
							showToast("section must 0-15,block must 0-3");
							break;
						default:
							break;
					}
				}
			};
		}
		Log.d(TAG, "ONCREAT");
		// open refuses to start a search until this callback has set isInit.
		SDKManager.init(this, new SDKManagerCallback()
		{
			@Override
			public void onFinish()
			{
				Log.d(TAG, "onFinish");
				isInit = true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	private boolean checkinput() {
		// An empty section or block field posts the same range message as an out-of-range value.
		String sectionstr = mSectionET.getText().toString();
		if ("".equals(sectionstr)) {
			Log.d(TAG, "section empty");
			Message msg = new Message();
			msg.what = MSG_OUT_OF_BOUND;
			mHandler.sendMessage(msg);
			return false;
		}
		int section = Integer.parseInt(sectionstr);
		// Stored before the range check, so "300" leaves mSection at 44 after (byte) truncation;
		// callers only use it after a true return.
		mSection = (byte) section;

		String blockstr = mBlockET.getText().toString();
		if ("".equals(blockstr)) {
			Log.d(TAG, "block empty");
			Message msg = new Message();
			msg.what = MSG_OUT_OF_BOUND;
			mHandler.sendMessage(msg);
			return false;
		}
		int block = Integer.parseInt(blockstr);
		mBlock = (byte) block;

		// Accepts sections 0 to 15 and blocks 0 to 3 only, checked before the cast to byte.
		if (section < 0 || section >= 16 || block < 0 || block >= 4) {
			Log.d(TAG, "section block out of bound");
			Message msg = new Message();
			msg.what = MSG_OUT_OF_BOUND;
			mHandler.sendMessage(msg);
			return false;
		}

		return true;
	}

	public boolean open() {
		// Waits once for 200 ms on the calling thread, then gives up if SDK init still has not
		// finished.
		if (!isInit) {
			Log.d(TAG, "PosController unInit 0 waiting 1000ms");
			SystemClock.sleep(200);
		}
		if (!isInit) {
			Log.d(TAG, "PosController unInit 1");
			return false;
		}

		try {
			mPiccReader = PiccReader.getInstance();
			// PiccReader reuses its polling thread while that thread is alive; it starts a new
			// thread only otherwise, and it replaces the callback each time.
			mPiccReader.startSearchCard(new PiccReaderCallback() {

				@Override
				public void onSearchResult(int retCode, int cardtype) {
					Log.d(TAG, "onSearchResult ret:" + retCode + " cardType:" + cardtype);
					// Only a zero return code with card type 0 marks the card as usable.
					if (retCode == 0 && cardtype == 0) {

						// Runs on the polling thread, so the toast is posted through mHandler
						// rather than shown here.
						card = IDCard.getInstance();
						Log.d(TAG, "EmvContactlessCard.connect");

						Message msg = new Message();
						msg.what = CARD_FOUND;
						mHandler.sendMessage(msg);

						if (card != null) {
							isOpened = true;
						} else {
							close();
						}
					} else {
						isOpened = false;
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
			String str = "open fail-e";
			Log.i(TAG, str);
			showToast(str);
			return false;
		}

		// Returns true once the search has been started, not when a card is found.
		return true;
	}

	public boolean close() {
		boolean ubFlg = false;
		// Cleared first, so buttons reject operations even if stopping the reader fails.
		isOpened = false;
		if (mPiccReader != null) {
			try {
				Log.d(TAG, " mPiccReader.release");
				mPiccReader.stop();
				ubFlg = true;
			} catch (Exception e1) {
				Log.d(TAG, "Exception1");
			}
			// Dropped even after an exception; the next open fetches the singleton again.
			mPiccReader = null;
		}

		Log.d(TAG, "close");

		// True only when stop returned normally; false when no reader had been opened.
		return ubFlg;
	}

	public boolean hasOpen() {
		try {
			return isOpened;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void showToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Stops the search thread before the SDK is deinitialised; both flags are then reset so a
		// later open needs a fresh init.
		close();
		SDKManager.deinit(this);
		Log.d(TAG, "deinit");
		isOpened = false;
		isInit = false;
	}
}
