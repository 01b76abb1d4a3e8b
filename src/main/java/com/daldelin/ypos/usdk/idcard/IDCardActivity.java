/*
 * Demo screen for ID cards. onCreate starts SDK init, whose callback sets isInit. The open button
 * starts a 5-second card search through the PiccReader singleton, and a found card makes the
 * IDCard singleton available and sets isOpened. The read button turns the hex typed into the field
 * into bytes, sends them through IDCard.transmitID and shows the reply as hex. Search callbacks
 * run on the reader's timer or polling thread, so they and the read button post codes to mHandler,
 * and all toasts and text updates happen in its handleMessage.
 */
package com.daldelin.ypos.usdk.idcard;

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
import com.daldelin.ypos.usdk.util.NumberUtil;

public class IDCardActivity extends Activity {
	/**
	 * Message codes for mHandler: MSG_FRESH shows mRespStr, while CARD_FOUND and TIME_OUT show
	 * toasts.
	 */
	public static final int MSG_FRESH = 106;
	public static final int CARD_FOUND = 108;
	public static final int TIME_OUT = 109;
	IDCard card;
	PiccReader mPiccReader;
	private boolean isOpened = false;
	private boolean isInit = false;
	final String TAG = "zzytypeBDemo";
	Button mButtonclose;
	Button mButtonscan;
	Button mButtonrd;
	TextView mTextView;
	EditText mValueET;
	Handler mHandler = null;
	/**
	 * Hex text of the last reply, or null when the reply was empty; the read button writes it
	 * before posting MSG_FRESH, and the handler reads it.
	 */
	String mRespStr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.id_main);
		mButtonscan = (Button)findViewById(R.id.button_open);
		mButtonscan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open();
			}
		});
		mValueET = (EditText)findViewById(R.id.inputarr);
		mButtonrd = (Button)findViewById(R.id.button_read);
		mButtonrd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mTextView.setText(R.string.display_cardid);
				if (isOpened) {
					// card is set only by a successful search callback, so reading before a card
					// is found does nothing.
					if (card == null) {
						return;
					}
					String valuestr = mValueET.getText().toString();
					if ("".equals(valuestr)) {
						showToast("array empty");
						return;
					}
					byte[] sendarr = NumberUtil.hexStr2Bytes(valuestr);
					byte[] resparr = card.transmitID(sendarr);
					// Cleared first so that a null or empty reply shows as empty text instead of
					// the previous reply.
					mRespStr = null;
					if(resparr != null && resparr.length != 0){
						mRespStr = NumberUtil.byte2HexStr(resparr);
					}
					Log.d(TAG, "mRespStr=" + mRespStr);
					Message msg = new Message();
					msg.what = MSG_FRESH;
					mHandler.sendMessage(msg);
				} else {
					showToast("Card not opened");
				}
			}
		});
		mTextView = (TextView)findViewById(R.id.tv_dis);
		// Handler() binds to the looper of the thread running onCreate, the main thread, so
		// handleMessage can touch views even when the message comes from a background callback.
		if (mHandler == null) {
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case MSG_FRESH:
						mTextView.setText(mRespStr);
						break;
					case CARD_FOUND:
						showToast("Card found");
						break;
					case TIME_OUT:
						showToast("time out");
						break;
					default:
						break;
					}
				}
				
			};
		}
		
		Log.d(TAG, "ONCREAT");
		// Finishing init is seen only through isInit, and open returns false until it is set.
		SDKManager.init(this, new SDKManagerCallback() {
			@Override
			public void onFinish() {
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
	
	/**
	 * If init has not finished, waits 200 ms once, then gives up and returns false.
	 */
	public boolean open(){
		if(!isInit){
			Log.d(TAG, "PosController unInit 0 waiting 1000ms"); 
			SystemClock.sleep(200);
		}
		if (!isInit) {
			Log.d(TAG, "PosController unInit 1");
			return false;
		}
		try {
			mPiccReader = PiccReader.getInstance();
			mPiccReader.startSearchCard(5000, new PiccReaderCallback() {
				@Override
				public void onSearchResult(int ret, int cardType) {
					Log.d(TAG, "onSearchResult ret:" + ret + " cardType:" + cardType);
					// ret 0 with card type 2 counts as found. Both branches then call close, so
					// the search stops and mPiccReader is dropped as soon as the outcome is known.
					if (ret == 0 && cardType == 2) {
						card = IDCard.getInstance();
						Log.d(TAG, "EmvContactlessCard.connect");
						Message msg1 = new Message();
						msg1.what = CARD_FOUND;
						mHandler.sendMessage(msg1);
						if (card != null) {
							isOpened = true;
							close();
						} else {
							close();
							isOpened = false;
						}
					} else if (ret == 1 && cardType == 0) {
						// 寻卡超时
						Message msg1 = new Message();
						msg1.what = TIME_OUT;
						mHandler.sendMessage(msg1);
						isOpened = false;
						close();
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
		// Returns true once the search is started; the outcome arrives later through the callback.
		return true;
	}
	
	/**
	 * Returns true only when a reader was present and stop did not throw. A second call finds
	 * mPiccReader null and returns false.
	 */
	public boolean close() {
		boolean ubFlg = false;
		if (mPiccReader != null) {
			try {
				Log.d(TAG, " mPiccReader.release");
				mPiccReader.stop();
				ubFlg = true;
			} catch (Exception e) {
				Log.d(TAG, "Exception1");
			}
			mPiccReader = null;
		}
		Log.d(TAG, "close");
		return ubFlg;
	}
	
	public boolean hasOpen() {
		boolean ret = true;
		try {
			ret = isOpened;
		} catch (Exception  e){
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	private void showToast(String str){
		Toast toast = Toast.makeText(IDCardActivity.this, str, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Stops any running search before the SDK is deinitialized.
		close();
		isOpened = false;
		SDKManager.deinit(this);
		Log.d(TAG, "deinit");
		isOpened = false;
		isInit = false;
	}
}
