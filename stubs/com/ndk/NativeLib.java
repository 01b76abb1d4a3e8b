package com.ndk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * STAND-IN for the terminal's native device library (a device, not rebuilt here): a simulated
 * terminal in memory. A run sets up what is presented to each reader (a card and what it holds,
 * paper in or out) through the public fields, and reads back what the printer received. The
 * readers answer only while the device is initialised.
 */
public class NativeLib {
	/** Paper in the printer. */
	public static volatile boolean paper = true;
	/** Whether the printer's controller answers; when it does not, GetSwVersion gives "FFFFFF". */
	public static volatile boolean printerAnswers = true;
	/** Every buffer the printer received, in order. */
	public static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/** Number of the card in the contact (IC) slot; null when none. */
	public static volatile String icCard;
	/** Track 2 of the card swiped through the magnetic reader; null when none. */
	public static volatile String track2;
	/** CPU card in the contactless field, its applications as AID (hex) to FCI (hex); null when none. */
	public static volatile Map<String, String> cpuCard;
	/** Mifare card in the contactless field; null when none. */
	public static volatile MifareCard mifareCard;
	/** Whether the device is initialised, and how often initDevice ran. */
	public static volatile boolean ready;
	public static volatile int inits;

	public static final int CARD_TYPE_CPU = 2;
	private static final int OK = 0, FAIL = 1, PAPER_OUT = 2;

	public static int initDevice(Context context) {
		ready = true;
		inits++;
		return OK;
	}

	public static int deinitDevice(Context context) {
		ready = false;
		return OK;
	}

	/** Version text; characters 8-9 are the status byte in hex, bit 0x20 set when paper is out. */
	public static String GetSwVersion() {
		if (!printerAnswers) {
			return "FFFFFF";
		}
		return String.format("Z32V0100%02X00", paper ? 0 : 0x20);
	}

	public static int PrinterBufferNew(byte[] data, int len) {
		if (!ready) {
			return FAIL;
		}
		if (!paper) {
			return PAPER_OUT;
		}
		synchronized (printed) {
			printed.write(data, 0, len);
		}
		return OK;
	}

	public static String getICCardNo() {
		return ready && icCard != null ? icCard : "";
	}

	public static String getTrack2Data() {
		return ready && track2 != null ? track2 : "";
	}

	public static String getMifareCardNo() {
		MifareCard card = mifareCard;
		return ready && card != null ? card.uid : "";
	}

	/** Type of the CPU card in the contactless field, 0 when none. */
	public static int MIDCardGetStatus() {
		return ready && cpuCard != null ? CARD_TYPE_CPU : 0;
	}

	/** The CPU card's reply (data and status word, hex) to one APDU; "" when no card answers. */
	public static String IDExchange(byte[] apdu, int len) {
		Map<String, String> card = cpuCard;
		if (!ready || card == null) {
			return "";
		}
		if (len < 4) {
			return "6700";
		}
		if (apdu[1] != (byte) 0xA4 || apdu[2] != 0x04) {
			return "6D00";
		}
		int lc = len > 4 ? apdu[4] & 0xff : 0;
		if (len < 5 + lc) {
			return "6700";
		}
		String fci = card.get(hex(apdu, 5, lc));
		return fci == null ? "6A82" : fci + "9000";
	}

	public static String contactlessMifareRead(int section, int block, int keytype, byte[] key, int keylen) {
		MifareCard card = authenticated(section, keytype, key, keylen);
		return card == null ? "" : hex(card.blocks[section][block], 0, 16);
	}

	public static int contactlessMifareWrite(int section, int block, int keytype, byte[] key, int keylen, int data) {
		MifareCard card = authenticated(section, keytype, key, keylen);
		if (card == null) {
			return FAIL;
		}
		card.setValue(section, block, data);
		return OK;
	}

	public static int contactlessMifareINC(int section, int block, int keytype, byte[] key, int keylen, int data) {
		return changeValue(section, block, keytype, key, keylen, data);
	}

	public static int contactlessMifareDEC(int section, int block, int keytype, byte[] key, int keylen, int data) {
		return changeValue(section, block, keytype, key, keylen, -data);
	}

	/** Writes the value register into the block. */
	public static int contactlessMifareTransfer(int section, int block, int keytype, byte[] key, int keylen) {
		MifareCard card = authenticated(section, keytype, key, keylen);
		if (card == null) {
			return FAIL;
		}
		card.setValue(section, block, card.register);
		return OK;
	}

	/** Loads the block's value into the value register. */
	public static int contactlessMifareRestore(int section, int block, int keytype, byte[] key, int keylen) {
		MifareCard card = authenticated(section, keytype, key, keylen);
		if (card == null || !card.isValue(section, block)) {
			return FAIL;
		}
		card.register = card.value(section, block);
		return OK;
	}

	private static int changeValue(int section, int block, int keytype, byte[] key, int keylen, int delta) {
		MifareCard card = authenticated(section, keytype, key, keylen);
		if (card == null || !card.isValue(section, block)) {
			return FAIL;
		}
		card.register = card.value(section, block) + delta;
		card.setValue(section, block, card.register);
		return OK;
	}

	/** The card in the field when the key of that type opens the section, else null. */
	private static MifareCard authenticated(int section, int keytype, byte[] key, int keylen) {
		MifareCard card = mifareCard;
		if (!ready || card == null || section < 0 || section > 15 || keylen != 6) {
			return null;
		}
		byte[] sectorKey = keytype == 0 ? card.keyA[section] : keytype == 1 ? card.keyB[section] : null;
		return sectorKey != null && java.util.Arrays.equals(sectorKey, java.util.Arrays.copyOf(key, 6)) ? card : null;
	}

	private static String hex(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + len; i++) {
			sb.append(String.format("%02X", b[i] & 0xff));
		}
		return sb.toString();
	}

	/** A Mifare Classic 1K card: 16 sectors of 4 blocks, keys A and B per sector (all FF when new). */
	public static class MifareCard {
		public final String uid;
		public final byte[][] keyA = new byte[16][6];
		public final byte[][] keyB = new byte[16][6];
		/**
		 * On a Mifare Classic card, block 3 of each sector is the trailer that holds keys A and B.
		 * Here the keys are kept apart from the blocks, so writing block 3 leaves keyA and keyB
		 * unchanged.
		 */
		public final byte[][][] blocks = new byte[16][4][16];
		int register;

		public MifareCard(String uid) {
			this.uid = uid;
			for (int s = 0; s < 16; s++) {
				java.util.Arrays.fill(keyA[s], (byte) 0xff);
				java.util.Arrays.fill(keyB[s], (byte) 0xff);
			}
		}

		/** Value block: value, its inverse and the value again (little-endian), then the address. */
		void setValue(int section, int block, int value) {
			byte[] b = blocks[section][block];
			for (int i = 0; i < 4; i++) {
				b[i] = b[i + 8] = (byte) (value >> (8 * i));
				b[i + 4] = (byte) ~b[i];
			}
			b[12] = b[14] = (byte) block;
			b[13] = b[15] = (byte) ~block;
		}

		boolean isValue(int section, int block) {
			byte[] b = blocks[section][block];
			for (int i = 0; i < 4; i++) {
				if (b[i] != b[i + 8] || b[i + 4] != (byte) ~b[i]) {
					return false;
				}
			}
			return true;
		}

		int value(int section, int block) {
			byte[] b = blocks[section][block];
			return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
		}
	}
}
