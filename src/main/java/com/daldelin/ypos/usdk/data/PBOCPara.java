package com.daldelin.ypos.usdk.data;

import android.content.Context;

import com.daldelin.ypos.usdk.aidl.AidlPBOC;

public class PBOCPara extends AidlPBOC.Stub {
	public PBOCPara(Context context) {
	}
}
