package com.daldelin.ypos.usdk.data;

import android.content.Context;
import android.os.Binder;

public class TMSPara extends Binder {
	public TMSPara(Context context) {
	}
}
