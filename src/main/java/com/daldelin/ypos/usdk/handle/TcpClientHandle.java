/*
 * Turns messages posted to this handler into calls on the registered listener. msg.what picks a
 * socket work status. For connect, running and send-data messages, arg1 is a process type and arg2
 * a status code, which is wrapped in a StatusCode built with the stored context. A receive-data
 * message passes the byte array in obj to the listener, or reports a received-null status when obj
 * is empty. Messages that arrive before registerListener are logged and dropped.
 */
package com.daldelin.ypos.usdk.handle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldelin.ypos.usdk.log.Z32Log;
import com.daldelin.ypos.usdk.socket.SocketWorkStatus;
import com.daldelin.ypos.usdk.socket.TcpClientEventListener;
import com.daldelin.ypos.usdk.status.HandlerMsgType;
import com.daldelin.ypos.usdk.status.ProcessType;
import com.daldelin.ypos.usdk.status.StatusCode;

public class TcpClientHandle extends Handler {

	private String log_TAG = TcpClientHandle.class.getName();

	private Context mContext;
	/**
	 * Stays null until registerListener is called; while it is null, every message is only logged.
	 */
	private TcpClientEventListener tcpClientListener = null;

	/**
	 * Leaves mContext null, and that null is then handed to every StatusCode built in
	 * handleMessage.
	 */
	public TcpClientHandle() {

	}

	public TcpClientHandle(Context context) {
		this.mContext = context;
	}

	/**
	 * Replaces any earlier listener, so only one listener gets callbacks.
	 */
	public void registerListener(TcpClientEventListener tcpClientListener) {
		this.tcpClientListener = tcpClientListener;
	}

	@Override
	public void handleMessage(android.os.Message msg) {

		Z32Log.d(log_TAG, "msgType=" + msg.what + ",arg1=" + msg.arg1 + ",arg2=" + msg.arg2);

		SocketWorkStatus msgType = SocketWorkStatus.valueOf(msg.what);

		// 消息类型为空是，不处理
		if (msgType == null) {
			Z32Log.e(log_TAG, "msgType is null");

		} else if (tcpClientListener != null) {
			// Statuses other than the four listed fall to default and produce no callback.
			switch (msgType) {
			case Connect:
			case Running:
			case SendData:
				// For these three kinds, arg1 carries the process type and arg2 the raw status
				// code.
				ProcessType processType1 = ProcessType.valueOf(msg.arg1);
				StatusCode sc1 = new StatusCode(mContext);
				sc1.setStatus(msg.arg2, HandlerMsgType.SocketStatus);
				tcpClientListener.SocketStatusChanged(processType1, sc1);
				break;
			case ReceiveData:
				// A receive with no payload becomes a status change under
				// ProcessType.ProcessResult instead of a receive call.
				if (msg.obj == null) {
					StatusCode sc2 = new StatusCode(mContext);
					sc2.setStatus(StatusCode.TCPCLIENT_RECEIVED_NULL,
							HandlerMsgType.SocketStatus);
					tcpClientListener.SocketStatusChanged(
							ProcessType.ProcessResult, sc2);

				} else {
					// obj must be a byte array here, because the cast fails on any other type.
					tcpClientListener.receive((byte[]) msg.obj);
				}

				break;
			default:
				break;
			}
		}
	}

}
