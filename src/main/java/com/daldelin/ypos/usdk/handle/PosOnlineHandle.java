package com.daldelin.ypos.usdk.handle;

import android.content.Context;
import android.os.Handler;

import com.daldelin.ypos.usdk.log.Z32Log;
import com.daldelin.ypos.usdk.socket.TcpClientBase;
import com.daldelin.ypos.usdk.socket.TcpClientEventListener;
import com.daldelin.ypos.usdk.status.HandlerMsgType;
import com.daldelin.ypos.usdk.status.ProcessType;
import com.daldelin.ypos.usdk.status.StatusCode;
import com.daldelin.ypos.usdk.util.PropertyUtil;

/**
 * Online activation and sign-in with the acquirer's host. A request is the hex text of a 2-byte
 * length, the message type and the terminal number; the reply's body starts with a 2-character
 * response code. Socket states and results go to the screen's handler.
 */
public class PosOnlineHandle implements TcpClientEventListener {
	private static final String MSG_ACTIVE = "01";
	private static final String MSG_SIGNIN = "02";

	private String log_TAG = PosOnlineHandle.class.getName();
	private Context mContext;
	private Handler msgHandler;
	private TcpClientBase tcpClient;

	public PosOnlineHandle(Context context, Handler handler) {
		mContext = context;
		msgHandler = handler;
		tcpClient = new TcpClientBase(context, PropertyUtil.getProperty("Host_Address"),
				PropertyUtil.getPropertyInt("Host_Port"));
		tcpClient.registerTcpClientListener(this);
	}

	public StatusCode asyncOnlineActive() {
		return online(MSG_ACTIVE, HandlerMsgType.OnlineActive);
	}

	public StatusCode asyncOnlineSignin() {
		return online(MSG_SIGNIN, HandlerMsgType.OnlineSignin);
	}

	private StatusCode online(String msgType, HandlerMsgType resultType) {
		String body = msgType + PropertyUtil.getProperty("Terminal_No");
		String request = String.format("%04X", body.length() / 2) + body;
		byte[] reply = tcpClient.syncSendData(request);
		if (reply == null || reply.length < 4) {
			// the socket status has already told the screen why
			return new StatusCode(StatusCode.FAIL, null);
		}
		StatusCode status = new StatusCode(mContext);
		status.setStatus(responseCode((char) reply[2], (char) reply[3]), resultType);
		msgHandler.obtainMessage(resultType.ordinal(), ProcessType.ProcessResult.ordinal(), 0, status)
				.sendToTarget();
		return status;
	}

	/** "97" -> 97, "H0" -> ('H' << 8) + '0', as StatusCode's tables expect. */
	private int responseCode(char first, char second) {
		if (Character.isDigit(first) && Character.isDigit(second)) {
			return (first - '0') * 10 + (second - '0');
		}
		return (first << 8) + second;
	}

	@Override
	public void SocketStatusChanged(ProcessType processType, StatusCode statusCode) {
		Z32Log.d(log_TAG, "socket status " + statusCode.getStatusCode());
		msgHandler.obtainMessage(HandlerMsgType.SocketStatus.ordinal(), processType.ordinal(), 0, statusCode)
				.sendToTarget();
	}

	@Override
	public void receive(byte[] data) {
	}
}
