package com.daldelin.ypos.usdk.aidl;

interface AidlBarcodeCallBack {
    void onScanResult(String barcode);
    void onFinish();
}
