package com.daldelin.ypos.usdk.data;

import com.daldelin.ypos.usdk.aidl.AidlLED;

public class LEDPara extends AidlLED.Stub {
	public LEDPara() {
	}
}
