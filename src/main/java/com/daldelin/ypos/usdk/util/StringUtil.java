package com.daldelin.ypos.usdk.util;

public class StringUtil {
    public static String toHexString(byte[] b) {
        return NumberUtil.byte2HexStr(b);
    }
}
