/*
 * A dialog keypad that collects a PIN from on-screen taps or forwarded key codes and reports it to
 * an AIDL listener. On creation it loads the layout and binds the ten digit buttons plus delete,
 * cancel and confirm. It then registers itself as PinpadPara's static key listener and labels the
 * digit buttons with a random permutation of 0-9. Each digit tap appends the button's current
 * label to mBuffer and the text field, with count tracking digits held against the static MAX_PIN.
 * Confirm, cancel and delete work the same whether tapped or sent as codes 13, 27 and 101. Each
 * ends in listener calls that also pass count and that code.
 */
package com.daldelin.ypos.usdk.data;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldelin.ypos.usdk.R;
import com.daldelin.ypos.usdk.aidl.AidlOnPinInputListener;

import java.util.Random;

public class PinPadDialog extends Dialog implements View.OnClickListener,
		PinpadPara.SendKeyToPinPadListener {
	private String TAG = "PinPadDialog";
	private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
	private ImageView btn_cancle;
	private Button btn_confirm;
	private ImageButton btn_del;

	private Context mContext;
	private EditText pinText;
	private Editable editable;
	/**
	 * Written by PinpadPara.setPinLengthLimit and shared by every dialog; while it stays at its
	 * default 0, every digit tap is refused.
	 */
	public static int MAX_PIN; // max length of pin
	/**
	 * Digits currently held, kept equal to mBuffer's length by the tap and delete paths.
	 */
	private int count = 0;
	private StringBuffer mBuffer;
	private AidlOnPinInputListener mListener;

	public PinPadDialog(Context context) {
		super(context);
	}

	public PinPadDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Only this constructor sets the listener, buffer and context that the tap, delete, cancel and
	 * confirm paths use.
	 */
	public PinPadDialog(Context context, int theme, AidlOnPinInputListener listener) {
		super(context, theme);
		this.mListener = listener;
		if (mListener == null) {
			Log.i(TAG, "mListener is null nora");
		}
		mBuffer = new StringBuffer();
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The layout must be set before initView, whose findViewById calls look up its views; the
		// window then spans the screen width with height sized to content.
		setContentView(R.layout.keyboard_layout);
		Window window = this.getWindow();
		window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		initView();
	}

	public void initView() {
		pinText = (EditText) findViewById(R.id.pinText);
		editable = pinText.getEditableText();
		// Registering here lets PinpadPara.sendKey route key codes to the most recently created
		// dialog.
		PinpadPara.setmSendKeyToPinPadListener(this);
		btn0 = (Button) findViewById(R.id.keyboard_btn0);
		btn1 = (Button) findViewById(R.id.keyboard_btn1);
		btn2 = (Button) findViewById(R.id.keyboard_btn2);
		btn3 = (Button) findViewById(R.id.keyboard_btn3);
		btn4 = (Button) findViewById(R.id.keyboard_btn4);
		btn5 = (Button) findViewById(R.id.keyboard_btn5);
		btn6 = (Button) findViewById(R.id.keyboard_btn6);
		btn7 = (Button) findViewById(R.id.keyboard_btn7);
		btn8 = (Button) findViewById(R.id.keyboard_btn8);
		btn9 = (Button) findViewById(R.id.keyboard_btn9);
		btn_del = (ImageButton) findViewById(R.id.keyboard_btn_del);
		btn_cancle = (ImageView) findViewById(R.id.keyboard_cancle);
		btn_confirm = (Button) findViewById(R.id.keyboard_btn_confirm);
		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btn_del.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		// Digit buttons are positions only: their labels are shuffled, and a tap reads the label,
		// so the digit entered is the one shown on the button.
		updateKeyBoard();
	}

	// shuffled digits 0-9 for the keyboard layout
	private int[] getRandomNum() {
		Random mRandom = new Random();
		int distData[] = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		boolean continueGEN, uniqueNUM = false, isNULL = true;
		for (int m = 0; m < 10; m++) {
			continueGEN = true;
			// Redraws until the digit is absent from distData; unfilled slots hold -1, which never
			// matches, so the ten slots end as a permutation such as 3, 8, 0, 5, and so on.
			while (continueGEN) {
				int data = mRandom.nextInt(10);
				if (data == 0 && isNULL) {
					isNULL = false;
					continueGEN = false;
				}
				// uniqueNUM is recomputed against all ten slots on every draw: any match breaks
				// out with false, otherwise the last slot leaves it true.
				for (int n : distData) {
					if (n == data) {
						uniqueNUM = false;
						break;
					} else {
						uniqueNUM = true;
					}
				}
				if (uniqueNUM) {
					distData[m] = data;
					continueGEN = false;
				}
			}
		}
		return distData;
	}

	private void updateKeyBoard() {// get num
		int rndNum[] = getRandomNum();
		btn0.setText(rndNum[0] + "");
		btn1.setText(rndNum[1] + "");
		btn2.setText(rndNum[2] + "");
		btn3.setText(rndNum[3] + "");
		btn4.setText(rndNum[4] + "");
		btn5.setText(rndNum[5] + "");
		btn6.setText(rndNum[6] + "");
		btn7.setText(rndNum[7] + "");
		btn8.setText(rndNum[8] + "");
		btn9.setText(rndNum[9] + "");
	}

	/**
	 * Codes shared with sendKeyToPinPad and reported to the listener's onInput.
	 */
	private static final int KEY_CONFIRM = 13;
	private static final int KEY_CANCEL = 27;
	private static final int KEY_CLEAR = 101;
	public void setTextByButton(Button btn) {

		// count rises before the check, so the over-limit branch puts it back: with MAX_PIN 6, a
		// seventh tap makes it 7, resets it to 6, shows the toast and appends nothing.
		count++;
		String str = mContext.getResources().getString(R.string.over_pin_length);
		if (count > MAX_PIN) {
			count = MAX_PIN;
			Toast tost = Toast.makeText(getContext(), str, Toast.LENGTH_SHORT);
			tost.setGravity(Gravity.CENTER, 0, 0);
			tost.show();
			Log.i(TAG, "==========nora:the pin is so long======count======== " + count);
		} else {
			String str_btn = btn.getText().toString();
			int index = pinText.getSelectionStart();
			// The field gets the label plus four spaces at the cursor, while mBuffer holds only
			// the bare digits that confirmPin sends.
			editable.insert(index, str_btn + "    ");
			mBuffer.append(str_btn);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.keyboard_cancle:
			cancelPinPad();
			break;
		case R.id.keyboard_btn0:
			setTextByButton(btn0);
			break;
		case R.id.keyboard_btn1:
			setTextByButton(btn1);
			break;
		case R.id.keyboard_btn2:
			setTextByButton(btn2);
			break;
		case R.id.keyboard_btn3:
			setTextByButton(btn3);
			break;
		case R.id.keyboard_btn4:
			setTextByButton(btn4);
			break;
		case R.id.keyboard_btn5:
			setTextByButton(btn5);
			break;
		case R.id.keyboard_btn6:
			setTextByButton(btn6);
			break;
		case R.id.keyboard_btn7:
			setTextByButton(btn7);
			break;
		case R.id.keyboard_btn8:
			setTextByButton(btn8);
			break;
		case R.id.keyboard_btn9:
			setTextByButton(btn9);
			break;
		case R.id.keyboard_btn_confirm:
			confirmPin();
			break;
		case R.id.keyboard_btn_del:
			deletePinPad();
			break;

		default:

			break;
		}

	}

	public void deletePinPad() {

		// With an empty buffer count is left alone, but the listener below is still told KEY_CLEAR
		// with the current count.
		if (mBuffer.length() > 0) {
			count -= 1;
			mBuffer.deleteCharAt(mBuffer.length() - 1);
			// each digit occupies five characters in the text field
			try {
				int index = pinText.getSelectionStart();
				// Only the span just before the cursor is removed; a range starting below zero
				// throws and is caught here after the buffer has already shrunk.
				if (index > 0) {
					editable.delete(index - 5, index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			mListener.onInput(count, KEY_CLEAR);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void cancelPinPad() {
		// Only a showing dialog is cancelled; dismissing first also fires PinpadPara's dismiss
		// listener, which ends the dialog thread's looper.
		if (this.isShowing()) {
			this.dismiss();
			if (mListener == null) {
				Log.i(TAG, "========nora pinpad mListener is null======");
			} else {
				try {
					mListener.onCancel();
					mListener.onInput(count, KEY_CANCEL);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.i(TAG, "========nora pinpad is not showing=======");
		}
	}

	/**
	 * Unlike cancel, confirm reports to the listener even when the dialog is not showing.
	 */
	public void confirmPin() {// confirm the pin
		if (this.isShowing()) {
			this.dismiss();
		}
		// The digit string goes out as bytes with the flag false; a null buffer sends null with
		// the flag true instead.
		if (mBuffer != null) {
			try {
				mListener.onConfirm(mBuffer.toString().getBytes(), false);
				mListener.onInput(count, KEY_CONFIRM);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {

			try {
				mListener.onConfirm(null, true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void sendKeyToPinPad(int key) {
		Log.i(TAG, "========nora key=======" + key);
		// Codes arrive from PinpadPara.sendKey; anything other than 101, 13 and 27 is ignored.
		switch (key) {

		case KEY_CLEAR:
			deletePinPad();
			break;
		case KEY_CONFIRM:
			confirmPin();
			break;
		case KEY_CANCEL:
			cancelPinPad();
		default:
			break;
		}
	}
}
