package com.daldelin.ypos.usdk.idcard;

public interface SDKManagerCallback {
	void onFinish();
}
