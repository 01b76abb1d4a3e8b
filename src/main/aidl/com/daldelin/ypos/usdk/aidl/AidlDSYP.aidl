package com.daldelin.ypos.usdk.aidl;

interface AidlDSYP {
    String getInfo(String query, String shopName);
}
