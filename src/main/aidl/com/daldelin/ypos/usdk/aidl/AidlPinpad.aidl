package com.daldelin.ypos.usdk.aidl;

import com.daldelin.ypos.usdk.aidl.AidlOnPinInputListener;

interface AidlPinpad {
    boolean loadTKKey(int index, String lmk_key);
    boolean loadEncMainKey(int index, String lmk_key, String check);
    boolean loadWorkKey(int index, int id, String key, String check, int checklen);
    String calcMAC(int index, String data);
    void setPinLengthLimit(in byte[] limitLen);
    void inputOnlinePin(String pan);
    void inputOfflinePin();
    String getCipherSN(int deviceSNMode, in byte[] random);
    int getLastError();
    String getErrorDescription(int errorCode);
    boolean format();
    boolean resetMWKey(int mwIndex);
    boolean isLoadMainKey(int mwIndex);
    byte[] encryptData(int rsaIndex, int symAlgId, in byte[] plain);
    byte[] decryptData(int rsaIndex, int symAlgId, in byte[] rank);
    byte[] getRandom();
    String encryptMagTrack(int magTrackType, String trackData);
    void setOnPinInputListener(AidlOnPinInputListener listener);
    boolean sendKey(int key);
}
