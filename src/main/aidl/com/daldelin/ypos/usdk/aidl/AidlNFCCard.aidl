package com.daldelin.ypos.usdk.aidl;

interface AidlNFCCard {
    String getICCardNo(int time, boolean isBeep, int delayTime);
    String getNFCCardNo(int time, boolean isBeep, int delayTime);
    String getSwipeCardNo(int time, boolean isBeep, int delayTime);
}
