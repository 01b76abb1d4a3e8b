package com.daldelin.ypos.usdk.aidl;

import android.graphics.Bitmap;
import com.daldelin.ypos.usdk.aidl.AidlPrinterListener;

interface AidlPrinter {
    void print(String data, in List<Bitmap> bitmaps, AidlPrinterListener listener);
    void printBottomFeedLine(int lines);
    void setGray(int gray);
    boolean hasPaper();
}
