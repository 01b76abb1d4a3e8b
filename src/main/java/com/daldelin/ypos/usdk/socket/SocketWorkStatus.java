/*
 * Enumerates socket work phases; valueOf(int) maps an ordinal to its constant and returns null
 * outside 0–3.
 */
package com.daldelin.ypos.usdk.socket;

public enum SocketWorkStatus {
    Connect,
    Running,
    SendData,
    ReceiveData;

    public static SocketWorkStatus valueOf(int ordinal) {
        if (ordinal < 0 || ordinal >= SocketWorkStatus.values().length) {
            return null;
        }
        return SocketWorkStatus.values()[ordinal];
    }
}
