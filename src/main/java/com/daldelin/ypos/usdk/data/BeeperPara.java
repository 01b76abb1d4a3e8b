package com.daldelin.ypos.usdk.data;

import android.content.Context;

import com.daldelin.ypos.usdk.aidl.AidlBeeper;

public class BeeperPara extends AidlBeeper.Stub {
	public BeeperPara(Context context) {
	}
}
