/*
 * Holds one shared instance with two six-byte keys and wraps the native contactless Mifare calls
 * for reading, writing, incrementing, decrementing, transferring and restoring one block. Each
 * operation copies the key picked by keytype into a fresh local array, passes it with MM_LEN to
 * NativeLib, logs the reply and returns it. setKeyA and setKeyB overwrite the stored keys in
 * place. Because every call copies the key at call time, a new key applies to the next operation
 * made through the shared instance.
 */
package com.daldelin.ypos.usdk.mifare;

import android.util.Log;

import com.ndk.NativeLib;
import com.daldelin.ypos.usdk.util.NumberUtil;

public class IDCard {

	/**
	 * Created eagerly at class load, and the private constructor keeps it the only instance, so
	 * getInstance never returns null.
	 */
	private static IDCard m_instance = new IDCard();
	final String TAG = "zzyIDCard";

	/**
	 * Starts as six 0xff bytes and is changed in place by setKeyA; operations read it only when
	 * they copy it into their local array.
	 */
	byte[] KEY_A = { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
			(byte) 0xff, (byte) 0xff };
	byte[] KEY_B = { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
			(byte) 0xff, (byte) 0xff };

	public final byte KEY_TYPE_A = 0x00;//秘钥类型
	public final byte KEY_TYPE_B = 0x01;
	/**
	 * Used both as the copy length and as the key length passed to native code.
	 */
	public final byte MM_LEN = 0x06;

	private IDCard() {
	}
	
	/**
	 * 获取IDCard实例
	 * 
	 * @return
	 */
	public static IDCard getInstance() {
		return m_instance;
	}
	
	public void setKeyB(byte[] key, byte keylen){
		// Copies only keylen bytes, so the rest keep their earlier values: keylen 4 replaces bytes
		// 0 to 3 and leaves bytes 4 and 5. A keylen above 6, a negative keylen, or a key shorter
		// than keylen throws ArrayIndexOutOfBoundsException.
		System.arraycopy(key, 0, KEY_B, 0, keylen);
	}
	
	public void setKeyA(byte[] key, byte keylen){
		// Same partial-copy rules as setKeyB, applied to KEY_A.
		System.arraycopy(key, 0, KEY_A, 0, keylen);
	};
	
	
	/**
	 * 读块操作
	 * 
	 * @param section
	 *            0-15
	 * @param block
	 *            0-3
	 * @param keytype
	 *            0x00:KEY_A 0x01:KEY_B
	 * @return null 失败
	 */
	public byte[] readBlock(byte section, byte block, byte keytype) { //读块
		// Starts as six 0xff bytes, so a keytype other than 0x00 or 0x01 still sends a full
		// six-byte key. That keytype is passed to native code unchanged.
		byte[] mm = new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff,	(byte) 0xff, (byte) 0xff, (byte) 0xff };
		if (keytype == KEY_TYPE_A) {
			System.arraycopy(KEY_A, 0, mm, 0, MM_LEN);
		} else if (keytype == KEY_TYPE_B) {
			System.arraycopy(KEY_B, 0, mm, 0, MM_LEN);
		}
		// keytype goes to native code together with the key bytes chosen above.
		String datastr = NativeLib.contactlessMifareRead(section, block, keytype, mm, MM_LEN);
		Log.d(TAG, "datastr = " + datastr);
		// A null or empty reply is reported as failure by returning null rather than an empty
		// array.
		if (datastr == null || "".equals(datastr)) {
			return null;
		}
		// Any other reply string is handed to NumberUtil.hexStr2Bytes, and its result is returned
		// as the block data.
		return NumberUtil.hexStr2Bytes(datastr);
	}
	
	/**
	 * 写块操作
	 * 
	 * @param section
	 *            0-15
	 * @param block
	 *            0-3
	 * @param keytype
	 *            0x00:KEY_A 0x01:KEY_B
	 * @param data
	 *            写入的值
	 * @return 0x00 success
	 */
	public int writeBlock(byte section, byte block, byte keytype, int data) {
		byte[] mm = new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff,	(byte) 0xff, (byte) 0xff, (byte) 0xff };
		if (keytype == KEY_TYPE_A) {
			System.arraycopy(KEY_A, 0, mm, 0, MM_LEN);
		} else if (keytype == KEY_TYPE_B) {
			System.arraycopy(KEY_B, 0, mm, 0, MM_LEN);
		}
		
		// The native code is returned unchanged; the activity treats 0 as success and any other
		// value as failure.
		int ret = NativeLib.contactlessMifareWrite(section, block, keytype, mm, MM_LEN, data);
		Log.d(TAG, "ret = " + ret);
		return ret;
	}

	/**
	 * 块自增操作
	 * 
	 * @param section
	 *            0-15
	 * @param block
	 *            0-3
	 * @param keytype
	 *            0x00:KEY_A 0x01:KEY_B
	 * @param data
	 *            自增的值
	 * @return 0x00 success
	 */
	public int cardINC(byte section, byte block, byte keytype, int data) {
		byte[] mm = new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
				(byte) 0xff, (byte) 0xff };
		if (keytype == KEY_TYPE_A) {
			System.arraycopy(KEY_A, 0, mm, 0, MM_LEN);
		} else if (keytype == KEY_TYPE_B) {
			System.arraycopy(KEY_B, 0, mm, 0, MM_LEN);
		}

		// Same key selection as writeBlock; data is the amount passed for the increment.
		int ret = NativeLib.contactlessMifareINC(section, block, keytype, mm, MM_LEN, data);
		Log.d(TAG, "ret = " + ret);
		return ret;
	}

	/**
	 * 块自减操作
	 * 
	 * @param section
	 *            0-15
	 * @param block
	 *            0-3
	 * @param keytype
	 *            0x00:KEY_A 0x01:KEY_B
	 * @param data
	 *            自减的值
	 * @return 0x00 success
	 */
	public int cardDEC(byte section, byte block, byte keytype, int data) {
		byte[] mm = new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
				(byte) 0xff, (byte) 0xff };
		if (keytype == KEY_TYPE_A) {
			System.arraycopy(KEY_A, 0, mm, 0, MM_LEN);
		} else if (keytype == KEY_TYPE_B) {
			System.arraycopy(KEY_B, 0, mm, 0, MM_LEN);
		}

		// Same key selection as writeBlock; data is the amount passed for the decrement.
		int ret = NativeLib.contactlessMifareDEC(section, block, keytype, mm, MM_LEN, data);
		Log.d(TAG, "ret = " + ret);
		return ret;
	}

	/**
	 * 块值转存操作
	 * 
	 * @param section
	 *            0-15
	 * @param block
	 *            0-3
	 * @param keytype
	 *            0x00:KEY_A 0x01:KEY_B
	 * @return 0x00 success
	 */
	public int cardTransfer(byte section, byte block, byte keytype) {
		byte[] mm = new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
				(byte) 0xff, (byte) 0xff };
		if (keytype == KEY_TYPE_A) {
			System.arraycopy(KEY_A, 0, mm, 0, MM_LEN);
		} else if (keytype == KEY_TYPE_B) {
			System.arraycopy(KEY_B, 0, mm, 0, MM_LEN);
		}

		// Takes no data value; only the addressed block and the key are sent.
		int ret = NativeLib.contactlessMifareTransfer(section, block, keytype, mm, MM_LEN);
		Log.d(TAG, "ret = " + ret);
		return ret;
	}

	/**
	 * 重装值
	 * @param section   0-15
	 * @param block       0-3
	 * @param keytype  0x00:KEY_A 0x01:KEY_B
	 * @return
	 *            0x00 success
	 */
	public int cardRestore(byte section, byte block, byte keytype) {
		byte[] mm = new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
				(byte) 0xff, (byte) 0xff };
		if (keytype == KEY_TYPE_A) {
			System.arraycopy(KEY_A, 0, mm, 0, MM_LEN);
		} else if (keytype == KEY_TYPE_B) {
			System.arraycopy(KEY_B, 0, mm, 0, MM_LEN);
		}

		// Like cardTransfer, sends only the block address and key and returns the native code as
		// is.
		int ret = NativeLib.contactlessMifareRestore(section, block, keytype, mm, MM_LEN);
		Log.d(TAG, "ret = " + ret);
		return ret;
	}

}
