/*
 * Maps integer status codes from pinpad operations to fixed Chinese messages for display or
 * logging. The codes are public int constants, and the single static lookup switches on them.
 * Codes with no case are logged and mapped to a generic message. The class holds no state, so
 * calls need no ordering.
 */
package com.daldelin.ypos.usdk.pinpad;

import android.util.Log;

public class PinpadErrorCode {
    /**
     * Most error codes lie at 27 or in 32–78, but they are not listed in numeric order. Before
     * adding a code, check for duplicates by value rather than by position, because two equal
     * constants can't both be switch labels.
     */
    public static final int ERROR_COMM_ERR = 36;
    public static final int ERROR_UNSUPPORTED_FUNC = 37;
    /**
     * ERROR_BASE has the same value, 32, as ERROR_NO_SUCH_PINPAD, so it has no case of its own:
     * getErrorDescription(ERROR_BASE) returns the no-such-pinpad message.
     */
    public static final int ERROR_BASE = 32;
    public static final int ERROR_INVALID_ARGUMENT = 33;
    public static final int ERROR_NO_ENOUGH_SPACE = 34;
    public static final int ERROR_TIME_OUT = 35;
    public static final int ERROR_BUSY = 38;
    /**
     * ERROR_NONE and ERROR_ERROR have no case in getErrorDescription, so passing 0 or 1 takes the
     * default branch, logs the code and returns the generic message.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_ERROR = 1;
    public static final int ERROR_NO_SUCH_PINPAD = 32;
    public static final int ERROR_NO_SUCH_KEY = 39;
    public static final int ERROR_FAIL_TO_AUTH = 41;
    public static final int ERROR_CANCELLED_BY_USER = 42;
    public static final int ERROR_NO_PIN_ENTERED = 43;
    public static final int ERROR_DUKPT_COUNTER_OVERFLOW = 44;
    public static final int ERROR_REOPEN_PINPAD = 45;
    public static final int ERROR_BAD_STATUS = 46;
    public static final int ERROR_BAD_KEY_USAGE = 47;
    public static final int ERROR_BAD_MODE_OF_KEY_USE = 48;
    public static final int ERROR_INVALID_KEY_HANDLE = 49;
    public static final int ERROR_NO_SUCH_KAP = 50;
    public static final int ERROR_KAP_ALREADY_EXIST = 51;
    public static final int ERROR_KEY_USAGE_AND_MODE_OF_USE_NOT_MATCH = 52;
    public static final int ERROR_REFER_TO_KEY_OUTSIDE_KAP = 54;
    public static final int ERROR_ABOLISH = 27;
    public static final int ERROR_PIN_ENTRY_TOO_FREQUENTLY = 72;
    public static final int ERROR_DUKPT_NOT_INITED = 73;
    public static final int ERROR_INCOMPATIBLE_KEY_SYSTEM = 74;
    public static final int ERROR_ENC_KEY_FMT_TOO_SIMPLE = 75;
    public static final int ERROR_SAME_KEY_VALUE_DETECTED = 76;
    public static final int ERROR_KEYBUNDLE_ERR = 77;
    public static final int ERROR_ENCRYPT_MAG_TRACK_TOO_FREQUENTLY = 78;

    public static final int ERROR_PERMISSION_DENY = 62;
    public static final int ERROR_ACCESSING_KAP_DENY = 63;
    public static final int ERROR_WRONG_KAP_MODE = 64;

    /**
     * These offsets are not error codes, and none is a switch case; KEYOFFSET_MAINKEY shares the
     * value 1 with ERROR_ERROR.
     */
    public static final int KEYOFFSET_MAINKEY = 1;
    public static final int KEYOFFSET_PINKEY = 100;
    public static final int KEYOFFSET_MACKEY = 108;
    public static final int KEYOFFSET_TDKEY = 116;

    /** 输入PIN的错误码，表示超时  */
    public static final int EXTEND_ERR_INPUT_TIMEOUT = 65281;
    /** 输入PIN的错误码，表示通讯异常  */
    public static final int EXTEND_ERR_INPUT_COMM_ERR = 65282;
    /** 输入PIN的错误码，表示未知错误  */
    public static final int EXTEND_ERR_INPUT_UNKNOWN = 65283;

    /**
     * Returns the message by direct constant match, and each value appears once as a label. For
     * example, 35 matches ERROR_TIME_OUT and returns its timeout text, while 40 or 53 match no
     * label and reach the default branch.
     */
    public static String getErrorDescription(int errorCode) {
        switch (errorCode) {
            case ERROR_NO_SUCH_PINPAD:
                return "用户指定名称的pinpad不存在";
            case ERROR_INVALID_ARGUMENT:
                return "PINPAD调用失败，无效实参";
            case ERROR_NO_ENOUGH_SPACE:
                return "空间不足";
            case ERROR_TIME_OUT:
                return "超时";
            case ERROR_COMM_ERR:
                return "通讯错误";
            case ERROR_UNSUPPORTED_FUNC:
                return "当前PINPAD版本不支持该功能";
            case ERROR_NO_SUCH_KEY:
                return "无指定密钥";
            case ERROR_FAIL_TO_AUTH:
                return "敏感服务认证错误";
            case ERROR_CANCELLED_BY_USER:
                return "输入PIN 时，用户按取消退出";
            case ERROR_NO_PIN_ENTERED:
                return "无PIN";
            case ERROR_DUKPT_COUNTER_OVERFLOW:
                return "DUKPT计数器溢出";
            case ERROR_REOPEN_PINPAD:
                return "不可重复打开Pinpad设备";
            case ERROR_BAD_STATUS:
                return "pinpad模块当前状态错误或者当前状态不支持该调用";
            case ERROR_BAD_KEY_USAGE:
                return "超出密钥的用途";
            case ERROR_BAD_MODE_OF_KEY_USE:
                return "密钥的用途错";
            case ERROR_INVALID_KEY_HANDLE:
                return "无效的密钥句柄";
            case ERROR_NO_SUCH_KAP:
                return "该操作指定的密钥区不存在";
            case ERROR_KAP_ALREADY_EXIST:
                return "指定的密钥区已经存在";
            case ERROR_KEY_USAGE_AND_MODE_OF_USE_NOT_MATCH:
                return "待下载的密钥用途与用途模式不匹配";
            case ERROR_REFER_TO_KEY_OUTSIDE_KAP:
                return "无法使用目标密钥区之外的密钥或同时引用了不同密钥区的密钥";
            case ERROR_ABOLISH:
                return "用户取消";
            case ERROR_BUSY:
                return "PINPAD忙!";
            case ERROR_PERMISSION_DENY:
                return "没有权限访问Pinpad";
            case ERROR_ACCESSING_KAP_DENY:
                return "没有权限访问该密钥区";
            case ERROR_WRONG_KAP_MODE:
                return "该密钥区不兼容";
            case ERROR_PIN_ENTRY_TOO_FREQUENTLY:
                return "PIN输入调用太频繁";
            case ERROR_DUKPT_NOT_INITED:
                return "当前密钥区的dukpt机构尚未初始化";
            case ERROR_INCOMPATIBLE_KEY_SYSTEM:
                return "当前操作和指定密钥系统不兼容，或者某操作中两个相关密钥系统不兼容";
            case ERROR_ENC_KEY_FMT_TOO_SIMPLE:
                return "当前待载入的密文密钥的格式太简单";
            case ERROR_SAME_KEY_VALUE_DETECTED:
                return "当前待载入的密钥和设备中已有的其他密钥重复，禁止下载";
            case ERROR_KEYBUNDLE_ERR:
                return "当前待载入的密文密钥的打包内容错误";
            case ERROR_ENCRYPT_MAG_TRACK_TOO_FREQUENTLY:
                return "调用磁道加密操作太频繁";
            // The extended PIN-input codes 65281–65283 lie far above the other codes, so they
            // can't clash with the small status values.
            case EXTEND_ERR_INPUT_TIMEOUT:
                return "PIN输入超时";
            case EXTEND_ERR_INPUT_COMM_ERR:
                return "PIN输入通讯异常";
            case EXTEND_ERR_INPUT_UNKNOWN:
                return "未知的PIN输入错误";
            default:
            	// Unknown codes are logged at debug level with the tag "pinpad module" and the raw
            	// value, then mapped to one generic message, so the caller never gets null.
            	Log.d("pinpad module", " -------------------unkown - error ----------------------- " + errorCode);
                return "错误";
        }
    }
}
