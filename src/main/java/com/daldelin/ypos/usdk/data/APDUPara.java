package com.daldelin.ypos.usdk.data;

import android.os.RemoteException;

import com.daldelin.ypos.usdk.aidl.AidlAPDU;
import com.ndk.NativeLib;

/** APDUs to the card in the contactless field. */
public class APDUPara extends AidlAPDU.Stub {

	/** 1 when a card is in the field, 0 when none. */
	@Override
	public int getCardStatus() throws RemoteException {
		return NativeLib.MIDCardGetStatus() > 0 ? 1 : 0;
	}

	/** The card's reply in hex, or null/"" when no card answered. */
	@Override
	public String APDUExchange(byte[] apdu, int len) throws RemoteException {
		return NativeLib.IDExchange(apdu, len);
	}
}
