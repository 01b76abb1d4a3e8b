/*
 * Stages of a process; valueOf(int) recovers one from its ordinal, or gives null when out of
 * range.
 */
package com.daldelin.ypos.usdk.status;

public enum ProcessType {
	Processing,
	ProcessResult,
	ProcessStart;
	
	public static ProcessType valueOf(int ordinal) {
        if (ordinal < 0 || ordinal >= values().length) {
            return null;
        }
        return values()[ordinal];
    }
}
