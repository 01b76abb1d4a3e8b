/*
 * Names the operations and events that status messages are chosen by; valueOf(int) maps an integer
 * ordinal back to a constant.
 */
package com.daldelin.ypos.usdk.status;

public enum HandlerMsgType {
	CreditForLoad,//圈存
	Transfer,//一卡通天翼支付卡 圈存转账
	QueryPrimaryBalace,//查询一卡通余额
	UnitollVerify,// 银联通卡闪挥验证
	UnitollLoad,  //银联通卡闪挥圈存
	GZYKT_CreditForLoad,  //广州羊城通圈存
	TradeQuery, //银联通卡闪挥交易查询
	DebitForPurchase, //银联通卡闪挥消费
	DeviceStatus, //读卡器
	MsgShow,
	VPNChannel,
	OnlineActive,
	OnlineSignin,
	OnlineConsume,
	OnlineReversal,
	OnlineSettlement,
	OnlineRevoke, 
	SocketStatus;
	
	/**
	 * Returns null instead of throwing when the ordinal is out of range; for example, valueOf(0)
	 * gives CreditForLoad.
	 */
	public static HandlerMsgType valueOf(int ordinal) {
        if (ordinal < 0 || ordinal >= values().length) {
            return null;
        }
        return values()[ordinal];
    }
}
