/*
 * Singleton that sends a command byte array to the native ID exchange and returns the hex-string
 * reply decoded to bytes.
 */
package com.daldelin.ypos.usdk.idcard;

import android.util.Log;

import com.ndk.NativeLib;
import com.daldelin.ypos.usdk.util.NumberUtil;

public class IDCard  {
	private static IDCard m_instance = new IDCard();
	final String TAG = "zzyIDCard";

	public static IDCard getInstance() {
		return m_instance;
	}
	
	private IDCard() {
		
	}

	/**
	 * dataarr must not be null because its length is read first; returns null when the native
	 * reply is null or empty.
	 */
	public byte[] transmitID(byte[] dataarr) {
		
		int arrlen = dataarr.length;
		String datastr = NativeLib.IDExchange(dataarr, arrlen);
		Log.d(TAG, "datastr = " + datastr);
		byte rdbuf[] = null;
		if (datastr != null && !"".equals(datastr)) {
	        rdbuf = NumberUtil.hexStr2Bytes(datastr);
		}
		return rdbuf;
	}

}
