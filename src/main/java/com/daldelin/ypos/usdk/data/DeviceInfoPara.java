package com.daldelin.ypos.usdk.data;

import com.daldelin.ypos.usdk.aidl.AidlDeviceInfo;

public class DeviceInfoPara extends AidlDeviceInfo.Stub {
	public DeviceInfoPara() {
	}
}
