/*
 * An AIDL pin pad service whose working paths open a PinPadDialog and feed it keys.
 * setPinLengthLimit writes the dialog's static MAX_PIN, which the dialog checks on every digit
 * tap, so it needs setting before digits are entered. setOnPinInputListener shows a new dialog
 * with the caller's listener on its own looper thread. sendKey forwards a key code to whichever
 * dialog last registered itself in the static mSendKeyToPinPadListener. The key-loading, MAC and
 * cipher methods return fixed values; getErrorDescription delegates to PinpadErrorCode.
 */
package com.daldelin.ypos.usdk.data;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.daldelin.ypos.usdk.R;
import com.daldelin.ypos.usdk.aidl.AidlOnPinInputListener;
import com.daldelin.ypos.usdk.aidl.AidlPinpad;
import com.daldelin.ypos.usdk.pinpad.PinpadErrorCode;

public class PinpadPara extends AidlPinpad.Stub {
	private String TAG = "PinpadPara";
	private AidlOnPinInputListener mListener;
	private Context mContext;
	private PinPadDialog selectDialog;
	/**
	 * Written by PinPadDialog.initView and never cleared in this class, so it refers to the most
	 * recently created dialog, showing or not.
	 */
	public static SendKeyToPinPadListener mSendKeyToPinPadListener;

	@Override
	public boolean loadTKKey(int index, String lmk_key) throws RemoteException {
		return false;
	}

	@Override
	public boolean loadEncMainKey(int index, String lmk_key, String check)
			throws RemoteException {
		return true;
	}

	@Override
	public boolean loadWorkKey(int index, int id, String key, String check,
			int checklen) throws RemoteException {
		return true;
	}

	@Override
	public String calcMAC(int index, String data) throws RemoteException {
		return null;
	}

	@Override
	public void setPinLengthLimit(byte[] mLimitLen) throws RemoteException {
		// The larger of the first two bytes becomes the limit in either order: {4, 6} and {6, 4}
		// both give 6. The array needs at least two entries, or indexing throws.
		if (mLimitLen[0] > mLimitLen[1]) {

			PinPadDialog.MAX_PIN = mLimitLen[0];
		} else {
			PinPadDialog.MAX_PIN = mLimitLen[1];
		}

		Log.d(TAG, "nora:=lenLimit[0]=" + mLimitLen[0] + "===lenLimit[1]="
				+ mLimitLen[1] + "===PinPadDialog.MAX_PIN==" + PinPadDialog.MAX_PIN);

	}

	@Override
	public void inputOnlinePin(String pan) throws RemoteException {

	}

	@Override
	public void inputOfflinePin() throws RemoteException {

	}

	public static void setmSendKeyToPinPadListener(
			SendKeyToPinPadListener mSendKeyToPinPadListener) {
		PinpadPara.mSendKeyToPinPadListener = mSendKeyToPinPadListener;
	}

	public interface SendKeyToPinPadListener {

		void sendKeyToPinPad(int key);
	}

	public PinpadPara(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public String getCipherSN(int deviceSNMode, byte[] random)
			throws RemoteException {
		return null;
	}

	@Override
	public int getLastError() throws RemoteException {
		return 0;
	}

	@Override
	public String getErrorDescription(int errorCode) throws RemoteException {

		return PinpadErrorCode.getErrorDescription(errorCode);
	}

	@Override
	public boolean format() throws RemoteException {
		return false;
	}

	@Override
	public boolean resetMWKey(int mMwIndex) throws RemoteException {
		return false;
	}

	@Override
	public boolean isLoadMainKey(int mMwIndex) throws RemoteException {
		return true;
	}

	@Override
	public byte[] encryptData(int mRSAIndex, int mSymAlgId, byte[] mPlain)
			throws RemoteException {
		return null;
	}

	@Override
	public byte[] decryptData(int mRSAIndex, int mSymAlgId, byte[] mRank)
			throws RemoteException {
		return null;
	}

	@Override
	public byte[] getRandom() throws RemoteException {
		return null;
	}

	@Override
	public String encryptMagTrack(int magTrackType, String mTrackData)
			throws RemoteException {
		return null;
	}

	@Override
	public void setOnPinInputListener(final AidlOnPinInputListener listener)
			throws RemoteException {
		// Stored before the thread starts; the dialog receives it through its listener
		// constructor.
		mListener = listener;
		Log.d(TAG, "nora: start PinPad==============");
		new Thread(new Runnable() {
			public void run() {
				// Dialog construction needs a Looper on its thread, so this worker prepares one,
				// and loop() keeps the thread dispatching the dialog's events until the dismiss
				// listener quits it.
				Looper.prepare();
				selectDialog = new PinPadDialog(mContext, R.style.common_dialog, mListener);
				Window window = selectDialog.getWindow();
				// A touch outside cancels through the standard Dialog path, which dismisses and
				// ends the looper without going through cancelPinPad.
				selectDialog.setCanceledOnTouchOutside(true);
				// A system alert window lets the dialog appear from a non-activity context; on
				// Android this window type needs the overlay permission.
				window.setType(LayoutParams.TYPE_SYSTEM_ALERT);
				window.setGravity(Gravity.BOTTOM);
				// the thread's looper ends with the dialog
				selectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						Looper.myLooper().quitSafely();
					}
				});
				selectDialog.show();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public boolean sendKey(int key) throws RemoteException {
		// Returns true once any dialog has registered, whether or not it is still showing; false
		// only before the first dialog's initView.
		if (mSendKeyToPinPadListener != null) {
			mSendKeyToPinPadListener.sendKeyToPinPad(key);
			return true;
		} else {
			Log.i(TAG, "nora: mSendKeyToPinPadListener is null,the pinpad is not initialize");
		}
		return false;
	}
}
