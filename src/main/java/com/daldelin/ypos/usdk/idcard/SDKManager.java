package com.daldelin.ypos.usdk.idcard;

import android.content.Context;

import com.ndk.NativeLib;

/** Readies the card reader device for the ID card and Mifare screens. */
public class SDKManager {
	/** Initialises the device off the main thread, then calls back onFinish. */
	public static void init(final Context context, final SDKManagerCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				NativeLib.initDevice(context);
				callback.onFinish();
			}
		}).start();
	}

	public static void deinit(Context context) {
		NativeLib.deinitDevice(context);
	}
}
