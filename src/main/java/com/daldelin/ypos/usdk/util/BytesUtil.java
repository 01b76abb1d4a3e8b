package com.daldelin.ypos.usdk.util;

public class BytesUtil {
    /**
     * Packs ASCII hex digits two to a byte ("0A1B" -> 0x0A 0x1B); an odd last digit fills the
     * high half of the last byte.
     */
    public static byte[] ASCII_To_BCD(byte[] ascii, int asc_len) {
        byte[] bcd = new byte[(asc_len + 1) / 2];
        for (int i = 0; i < asc_len; i++) {
            int digit = Character.digit(ascii[i], 16);
            bcd[i / 2] |= (i % 2 == 0) ? digit << 4 : digit;
        }
        return bcd;
    }
}
