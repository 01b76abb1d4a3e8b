package com.daldelin.ypos.usdk.aidl;

interface AidlOnPinInputListener {
    void onInput(int len, int key);
    void onConfirm(in byte[] data, boolean isNonePin);
    void onCancel();
    void onError(int errorCode);
}
