/*
 * Holds a status code with its message and optional payload, and turns codes into localized text
 * from Android string resources. setStatus stores a code and resolves its message through
 * getStatusMsg. For SUCCESS, getStatusMsg picks a per-operation message by HandlerMsgType. Any
 * other code is tried against getErrorMsg, then getPOSRespMsg, then getRTRespMsg, and each returns
 * null when it has no match. Only the Context constructor sets mContext, and every lookup that
 * reaches getString needs it.
 */
package com.daldelin.ypos.usdk.status;

import android.content.Context;

import com.daldelin.ypos.usdk.R;

public class StatusCode {
	/**
	 * Only the single-argument constructor sets this; the other constructors leave it null, so
	 * resolve messages only on instances built with a Context.
	 */
	private Context mContext;
	/**
	 * Stays 0, which equals SUCCESS, until a constructor or setter assigns it.
	 */
	private int statusCode;
	private String msg;
	/**
	 * An optional payload kept next to the code and message; no message lookup reads it.
	 */
	private Object obj;
	/**
	 * SUCCESS is the only code that getStatusMsg sends to getSuccessMsg; FAIL and the numbered
	 * groups below are resolved by getErrorMsg.
	 */
	public static final int SUCCESS = 0;
	public static final int FAIL = -1;
	public static final int NATIVE_NOTKNOWNERROR = 6001;
	public static final int NATIVE_PACKFILE_FAIL = 6002;
	public static final int NATIVE_UNPACKFILE_FAIL = 6003;
	
	/**
	 * The 5000s, 6000s and 7001 lie far above the largest getPOSRespMsg case (0xA7 = 167) and
	 * below the packed codes near 18480, so the lookup order in getStatusMsg lets no table shadow
	 * another.
	 */
	public static final int TCPCLIENT_SENDDATA_NULL = 5001;
	public static final int TCPCLIENT_CONNECTING = 5002;
	public static final int TCPCLIENT_CONNECT_FAIL = 5003;
	public static final int TCPCLIENT_CONNECT_TIMEOUT = 5004;
	public static final int TCPCLIENT_SENDING = 5005;
	public static final int TCPCLIENT_SEND_FAIL = 5006;
	public static final int TCPCLIENT_RECEIVING = 5007;
	public static final int TCPCLIENT_RECEIVED_NULL = 5008;
	
	public static final int DATABASE_SELECT_NULL = 7001;
	
	// two-letter response codes packed as (first char << 8) + second char
	public static final int Status_77 = 77;
	/**
	 * For example, 0x48 * 0x100 + 0x30 = 18432 + 48 = 18480. getRTRespMsg takes these constants
	 * as its case labels.
	 */
	public static final int Status_H0 = 0x48 * 0x100 + 0x30;
	/**
	 * 0x48 * 0x100 + 0x35 = 18432 + 53 = 18485.
	 */
	public static final int Status_H5 = 0x48 * 0x100 + 0x35;
	
	/**
	 * HJ gives 18432 + 0x4a (74) = 18506, and HV below gives 18432 + 0x56 (86) = 18518.
	 */
	public static final int Status_HJ = 0x48 * 0x100 + 0x4a;
	public static final int Status_HV = 0x48 * 0x100 + 0x56;
	/**
	 * A different first byte: 0x4a * 0x100 + 0x46 = 18944 + 70 = 19014.
	 */
	public static final int Status_JF = 0x4a * 0x100 + 0x46;
	
	/**
	 * Text forms of the packed codes above, so "H0" pairs with Status_H0.
	 */
	public static final String strH0 = "H0";
	public static final String strH5 = "H5";
	
	public static final String strHJ = "HJ";
	public static final String strHV = "HV";
	public static final String strJF = "JF";
	
	/**
	 * This is the constructor to use for message lookup; the code starts at 0, and msg and obj
	 * stay null until setStatus or the setters fill them.
	 */
	public StatusCode(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * This and the three-argument constructor build a result without a Context; calling setStatus
	 * or any message method on such an instance reaches getString on a null context and throws
	 * NullPointerException.
	 */
	public StatusCode(int statusCode, String msg) {
		this.statusCode = statusCode;
		this.msg = msg;
	}
	
	public StatusCode(int statusCode, String msg, Object obj){
		this.statusCode = statusCode;
		this.msg = msg;
		this.obj = obj;
	}
	
	
	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	
	
	/**
	 * Sets the code and message together so they stay in step; for example, setStatus(5003,
	 * anyType) stores the connect-fail text, because msgType is read only for SUCCESS.
	 */
	public void setStatus(int statusCode, HandlerMsgType msgType) {
		this.statusCode = statusCode;
		this.msg = getStatusMsg(statusCode,msgType);
	}

	/**
	 * For a code that no table knows, such as 2, the result is the error_code text followed by
	 * "2"; the initial empty string is always overwritten.
	 */
	public String getStatusMsg(int statusCode, HandlerMsgType msgType) {
		String statusMsg = "";
		switch (statusCode) {
		case SUCCESS:
			statusMsg = getSuccessMsg(msgType);
			break;
		default:
			statusMsg = getErrorMsg(statusCode);
			if(statusMsg == null){
				statusMsg = getPOSRespMsg(statusCode);
				if(statusMsg == null){
					statusMsg = getRTRespMsg(statusCode);
					if(statusMsg == null){
						statusMsg = mContext.getString(R.string.error_code)+statusCode;
					}
				}
			}
			break;
		}
		return statusMsg;
	}
	
	public String getSuccessMsg(HandlerMsgType mHandlerMsgType){
		String msgStr = null;
		// Switching on a null enum throws NullPointerException; DeviceStatus, MsgShow, VPNChannel
		// and SocketStatus have no case here, so they return null.
		switch (mHandlerMsgType) {
		case CreditForLoad:
			msgStr = mContext.getString(R.string.msg_status_creditforload);
			break;
		case Transfer:
			msgStr = mContext.getString(R.string.msg_status_transfer);
			break;
		case QueryPrimaryBalace:
			msgStr = mContext.getString(R.string.msg_status_queryprimarybalace);
			break;
		case UnitollVerify:
			msgStr = mContext.getString(R.string.msg_status_unitollverify);
			break;
		case UnitollLoad:
			msgStr = mContext.getString(R.string.msg_status_unitollload);
			break;
		case GZYKT_CreditForLoad:
			msgStr = mContext.getString(R.string.msg_status_GZYKT_CreditForLoad);
			break;
		case TradeQuery:
			msgStr = mContext.getString(R.string.msg_status_TradeQuery);
			break;
		case DebitForPurchase:
			msgStr = mContext.getString(R.string.msg_status_DebitForPurchase);
			break;
		case OnlineActive:
			msgStr = mContext.getString(R.string.msg_status_success_OnlineActive);
			break;
		case OnlineSignin:
			msgStr = mContext.getString(R.string.msg_status_success_OnlineSignin);
			break;
		case OnlineConsume:
			msgStr = mContext.getString(R.string.msg_status_success_OnlineConsume);
			break;
		case OnlineReversal:
			msgStr = mContext.getString(R.string.msg_status_success_OnlineReversal);
			break;
		case OnlineSettlement:
			msgStr = mContext.getString(R.string.msg_status_success_OnlineSettlement);
			break;
		case OnlineRevoke:
			msgStr = mContext.getString(R.string.msg_status_success_OnlineRevoke);
			break;
		}
		return msgStr;
	}
	
	/**
	 * Covers only the codes declared as constants in this class; anything else returns null, so
	 * getStatusMsg moves on to the POS table.
	 */
	public String getErrorMsg(int errorCode){
		String errMsg = null;
		switch (errorCode) {
		case FAIL:
			// Only FAIL appends the number, so its message is the fail text followed by "-1"; the
			// other messages stand alone.
			errMsg = mContext.getString(R.string.msg_error_fail)+errorCode;
			break;
		case TCPCLIENT_SENDDATA_NULL:
			errMsg = mContext.getString(R.string.msg_error_null);
			break;
		case TCPCLIENT_CONNECTING:
			errMsg = mContext.getString(R.string.msg_error_connecting);
			break;
		case TCPCLIENT_CONNECT_FAIL:
			errMsg = mContext.getString(R.string.msg_error_connect_fail);
			break;
		case TCPCLIENT_CONNECT_TIMEOUT:
			errMsg = mContext.getString(R.string.msg_error_connect_timeout);
			break;
		case TCPCLIENT_SENDING:
			errMsg = mContext.getString(R.string.msg_error_sending);
			break;
		case TCPCLIENT_SEND_FAIL:
			errMsg = mContext.getString(R.string.msg_error_send_fail);
			break;
		case TCPCLIENT_RECEIVING:
			errMsg = mContext.getString(R.string.msg_error_receving);
			break;
		case TCPCLIENT_RECEIVED_NULL:
			errMsg = mContext.getString(R.string.msg_error_recevied_null);
			break;
		case NATIVE_NOTKNOWNERROR:
			errMsg = mContext.getString(R.string.msg_error_notkownerror);
			break;
		case NATIVE_PACKFILE_FAIL:
			errMsg = mContext.getString(R.string.msg_error_packfile_fail);
			break;
		case NATIVE_UNPACKFILE_FAIL:
			errMsg = mContext.getString(R.string.msg_error_unpackfile_fail);
			break;
		case DATABASE_SELECT_NULL:
			errMsg = mContext.getString(R.string.msg_error_select_null);
			break;
		}
		return errMsg;
	}
	
	/**
	 * Case labels are written in hex while resource names use the decimal value, so 0x33 maps to
	 * msg_POSRespond_status51 and 0x1E to status30; the 0xA0 to 0xA7 range keeps hex in its names.
	 * A miss returns null, so getRTRespMsg is tried next.
	 */
	public String getPOSRespMsg(int errorCode){
		String statusMsg = null;
		switch (errorCode) {
		case 0x01:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status1);
			break;
		case 0x03:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status3);
			break;
		case 0x04:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status4);
			break;
		case 0x05:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status5);
			break;
		case 0x0A:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status10);
			break;
		case 0x0B:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status11);
			break;
		case 0x0C:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status12);
			break;
		case 0x0D:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status13);
			break;
		case 0x0E:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status14);
			break;
		case 0x0F:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status15);
			break;
		case 0x15:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status21);
			break;
		case 0x16:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status22);
			break;
		case 0x19:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status25);
			break;
		case 0x1E:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status30);
			break;
		case 0x22:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status34);
			break;
		case 0x26:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status38);
			break;
		case 0x28:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status40);
			break;
		case 0x29:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status41);
			break;
		case 0x2B:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status43);
			break;
		case 0x33:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status51);
			break;
		case 0x36:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status54);
			break;
		case 0x37:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status55);
			break;
		case 0x39:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status57);
			break;
		case 0x3A:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status58);
			break;
		case 0x3B:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status59);
			break;
		case 0x3D:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status61);
			break;
		case 0x3E:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status62);
			break;
		case 0x40:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status64);
			break;
		case 0x41:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status65);
			break;
		case 0x44:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status68);
			break;
		case 0x4B:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status75);
			break;
		case 0x5A:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status90);
			break;
		case 0x5B:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status91);
			break;
		case 0x5C:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status92);
			break;
		case 0x5E:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status94);
			break;
		case 0x60:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status96);
			break;
		case 0x61:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status97);
			break;
		case 0x62:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status98);
			break;
		case 0xA0:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status0xA0);
			break;
		case 0xA1:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status0xA1);
			break;
		case 0xA2:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status0xA2);
			break;
		case 0xA3:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status0xA3);
			break;
		case 0xA4:
		// 0xA4 and 0xA5 fall through and share the 0xA6 message.
		case 0xA5:
		case 0xA6:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status0xA6);
			break;
		case 0xA7:
			statusMsg = mContext.getString(R.string.msg_POSRespond_status0xA7);
			break;
		}
		return statusMsg;
	}

	/**
	 * This covers the two-letter codes packed as (first char << 8) + second char, plus 77, as
	 * the Status_ constants above. It returns null when nothing matches.
	 */
	public String getRTRespMsg(int errorCode){
		// Reached only after the error and POS tables both returned null; a null here makes
		// getStatusMsg fall back to the generic error_code text.
		String statusMsg = null;
		switch (errorCode) {
		case Status_77:
			statusMsg = mContext.getString(R.string.msg_RTRespond_status77);
			break;
		case Status_H0:
			statusMsg = mContext.getString(R.string.msg_RTRespond_statusH0);
			break;
		case Status_H5:
			statusMsg = mContext.getString(R.string.msg_RTRespond_statusH5);
			break;
			
		case Status_HJ:
			statusMsg = mContext.getString(R.string.msg_RTRespond_statusHJ);
			break;
		
		case Status_HV:
			statusMsg = mContext.getString(R.string.msg_RTRespond_statusHV);
			break;
		
		
		case Status_JF:
			statusMsg = mContext.getString(R.string.msg_RTRespond_statusJF);
			break;
		}
		return statusMsg;
	}
}
