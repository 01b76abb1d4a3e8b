package com.daldelin.ypos.usdk.aidl;

import com.daldelin.ypos.usdk.aidl.AidlBarcodeCallBack;

interface AidlScan {
    void startScan(long timeout, AidlBarcodeCallBack callback);
    void stopScan();
}
