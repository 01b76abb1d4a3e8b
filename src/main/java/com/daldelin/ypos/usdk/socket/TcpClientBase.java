/*
 * Sends one request to a fixed TCP server and reads back one length-prefixed reply, either
 * blocking on the caller's thread (syncSendData) or on a pool thread (asyncSendData through the
 * inner Runnable). Both paths open a new socket per call and turn a String payload into bytes with
 * BytesUtil.ASCII_To_BCD, while a byte[] is sent as is. Each then reads a two-byte length header
 * and that many body bytes into a 2048-byte buffer. Progress and failures are posted as status
 * messages through clientHandle, whose listener is set with registerTcpClientListener. The
 * timeout, address and port are fixed at construction and shared by every call.
 */
package com.daldelin.ypos.usdk.socket;

import android.content.Context;

import com.daldelin.ypos.usdk.handle.TcpClientHandle;
import com.daldelin.ypos.usdk.log.Z32Log;
import com.daldelin.ypos.usdk.status.ProcessType;
import com.daldelin.ypos.usdk.status.StatusCode;
import com.daldelin.ypos.usdk.thread.Z32ThreadPool;
import com.daldelin.ypos.usdk.util.BytesUtil;
import com.daldelin.ypos.usdk.util.NumberUtil;
import com.daldelin.ypos.usdk.util.PropertyUtil;
import com.daldelin.ypos.usdk.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.Future;

/***
 * socket client base</br>
 * you can register a tcp event listener</br>
 */
public class TcpClientBase {
	/**
	 * Read once from the "TCP_Timeout_Second" property and used, times 1000, as both the connect
	 * timeout and the per-read timeout. Under Java socket rules a value of 0 means waiting without
	 * limit.
	 */
	private final int timeOut_Second;
    // 日志记录tag
    private String log_TAG = TcpClientBase.class.getName();
    // socket client端
    private TcpClientHandle clientHandle;
    /**
     * Kept only to build clientHandle.
     */
    private Context mContext;

    /**
     * One Runnable instance is reused for every asynchronous send. Its payload field is
     * overwritten by setParams, so only the guard in asyncSendData keeps two sends from sharing it
     * at once.
     */
    private sendDataActionRunnable sendDataAction;
    // 线程池和线程运行结果
    private Z32ThreadPool threadPool;
    /**
     * Result of the last asynchronous submit. It is null until the first call and is used to tell
     * whether a send is still running.
     */
    private Future<?> future = null;

    // 服务器地址和端口
    private String serverAdd;
    private int serverPort;

    /**
     * A null or blank address is rejected here, but the port is not checked. An out-of-range port
     * only fails later, when InetSocketAddress is built inside a send, and is reported as
     * TCPCLIENT_SEND_FAIL.
     */
    public TcpClientBase(Context context, String serverAddr, int serverPort) {
    	mContext = context;
        if (serverAddr == null || serverAddr.trim().length() == 0) {
            throw new IllegalArgumentException("server address illegal: " + serverAddr);
        }

        this.serverAdd = serverAddr;
        this.serverPort = serverPort;
        // read configuration parameters
        timeOut_Second = PropertyUtil.getPropertyInt("TCP_Timeout_Second");
        clientHandle = new TcpClientHandle(mContext);
        threadPool = new Z32ThreadPool();
        sendDataAction = new sendDataActionRunnable();
    }

    /**
     * register event listener
     *
     * @param tcpClientListener
     */
    public void registerTcpClientListener(TcpClientEventListener tcpClientListener) {
        this.clientHandle.registerListener(tcpClientListener);
    }

    /**
     * asynchronous send data
     *
     * @param sendData instance of String or byte[]
     */
    public void asyncSendData(Object sendData) {
        try {
            // A new send is submitted only when no earlier one exists or the earlier one has
            // finished. A call made while a send is in progress is silently dropped: it raises no
            // status message and does not queue.
            if (future == null || future.isDone()) {
                if (threadPool != null && sendDataAction != null) {
                    // The payload must be set before submit, because the worker thread reads it
                    // from the shared Runnable when it runs.
                    sendDataAction.setParams(sendData);
                    future = threadPool.submit(sendDataAction);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Z32Log.e(log_TAG, "send data err:" + e.getMessage());
        }
    }

    /**
     * synchronous send data
     *
     * @param sendData data to be sent,instance of String or byte[]
     * @return byte[] data received
     */
    public byte[] syncSendData(Object sendData) {
        // Stays null on every failure path, so a caller can treat a null result as "no reply",
        // with the reason given by the status message.
        byte[] recvBuf = null;
        byte[] bufferSend = null;

        // The socket is created before validation so the finally block can always close it, even
        // on the early returns below.
        Socket client = new Socket();
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            if (sendData == null) {
                Z32Log.e(log_TAG, "sendData is null");
                // 5001: no data to send
                clientHandle
                        .obtainMessage(SocketWorkStatus.Running.ordinal(),
                                ProcessType.ProcessResult.ordinal(),
                                StatusCode.TCPCLIENT_SENDDATA_NULL).sendToTarget();
                return recvBuf;
            } else {
                // Only String and byte[] are accepted. Any other type, such as an Integer, leaves
                // bufferSend null and is caught by the next check.
                if (sendData instanceof String) {
                    String strSendData = (String) sendData;
                    bufferSend = BytesUtil.ASCII_To_BCD(strSendData.getBytes(), strSendData.length());
                } else if (sendData instanceof byte[]) {
                    bufferSend = (byte[]) sendData;
                }
            }

            // Also reached for unsupported payload types, which are reported with the same
            // TCPCLIENT_SENDDATA_NULL code as a null payload.
            if (bufferSend == null) {
                Z32Log.e(log_TAG, "bufferSend is null");
                clientHandle
                        .obtainMessage(SocketWorkStatus.Running.ordinal(),
                                ProcessType.ProcessResult.ordinal(),
                                StatusCode.TCPCLIENT_SENDDATA_NULL).sendToTarget();
                return recvBuf;
            }

            // 5002: connecting to server
            clientHandle
                    .obtainMessage(SocketWorkStatus.Running.ordinal(),
                            ProcessType.Processing.ordinal(), StatusCode.TCPCLIENT_CONNECTING)
                    .sendToTarget();

            // connect socket
            client.connect(new InetSocketAddress(serverAdd, serverPort),
                    timeOut_Second * 1000);
            // Applied after connect, so it bounds each read below. A server that stays silent for
            // longer than the timeout ends the call with TCPCLIENT_CONNECT_TIMEOUT, even though
            // the connection itself succeeded.
            client.setSoTimeout(timeOut_Second * 1000);
            Z32Log.d(log_TAG, "connect socket,HOST:" + serverAdd + ",PORT:" + serverPort);
            if (!client.isConnected()) {
                Z32Log.i(log_TAG, "socket connect fail");
                // 5003: connect failed
                clientHandle
                        .obtainMessage(SocketWorkStatus.Running.ordinal(),
                                ProcessType.ProcessResult.ordinal(),
                                StatusCode.TCPCLIENT_CONNECT_FAIL).sendToTarget();
                return recvBuf;
            }

            // 5005: sending data
            clientHandle.obtainMessage(
                    SocketWorkStatus.Running.ordinal(),
                    ProcessType.Processing.ordinal(),
                    StatusCode.TCPCLIENT_SENDING).sendToTarget();
            // If the host name cannot be resolved, connect throws an IOException before this
            // point, so the outcome is TCPCLIENT_SEND_FAIL rather than TCPCLIENT_CONNECT_FAIL.
            outputStream = client.getOutputStream();
            inputStream = client.getInputStream();
            outputStream.write(bufferSend, 0, bufferSend.length);
            outputStream.flush();
            Z32Log.d(log_TAG, "outputStream done:" + StringUtil.toHexString(bufferSend));

            // 5007: receiving data
            clientHandle
                    .obtainMessage(SocketWorkStatus.Running.ordinal(),
                            ProcessType.Processing.ordinal(),
                            StatusCode.TCPCLIENT_RECEIVING).sendToTarget();

            // The reply frame must fit in 2048 bytes: two header bytes plus at most 2046 body
            // bytes. indexBuf counts the bytes received so far, and lenTmp holds the body length
            // once the header is complete.
            byte[] tmpBuf = new byte[2048];
            int lenTmp = 0;
            int indexBuf = 0;
            int iRet = 0;
            while (true) {
                Z32Log.d(log_TAG, "in while");
                // Header phase. Only the bytes still missing from the two-byte header are
                // requested, so a header split across two TCP segments is joined correctly.
                if (indexBuf < 2) {
                    iRet = inputStream.read(tmpBuf, indexBuf, 2 - indexBuf);
                    Z32Log.d(log_TAG, "socketInStream read len:" + iRet);
                    if (iRet > 0) {
                        indexBuf += iRet;
                        if (indexBuf == 2) {
                            // The length is decoded from the first two buffer bytes by
                            // NumberUtil.byte2ToShort. It is then range-checked so the body read
                            // cannot run past tmpBuf; a bad length is thrown as an IOException and
                            // reported as TCPCLIENT_SEND_FAIL.
                            lenTmp = NumberUtil.byte2ToShort(tmpBuf, 0);
                            Z32Log.d(log_TAG, "len=" + lenTmp);
                            if (lenTmp < 0 || lenTmp > tmpBuf.length - 2) {
                                throw new IOException("invalid data length:" + lenTmp);
                            }
                        }
                    }
                } else {
                    // Body phase. It asks for exactly the remaining bytes of the frame, so bytes
                    // beyond the frame are never consumed. For example, with lenTmp 10 and 5 bytes
                    // already read, indexBuf is 7 and 5 more bytes are requested.
                    iRet = inputStream.read(tmpBuf, indexBuf, lenTmp + 2 - indexBuf);
                    if (iRet > 0) {
                        indexBuf += iRet;
                    }
                }
                // A read result of -1 means end of stream. Whether it comes in the header phase or
                // the body phase, it becomes an IOException and so TCPCLIENT_SEND_FAIL.
                if (iRet < 0) {
                    throw new IOException("connection closed by server");
                }

                // The frame is complete when indexBuf reaches lenTmp + 2. The returned array keeps
                // the two header bytes. For example, a header value of 0 ends the loop right after
                // the header and returns a 2-byte array, and a value of 10 returns 12 bytes.
                if (indexBuf >= 2 && indexBuf == lenTmp + 2) {
                    recvBuf = new byte[lenTmp + 2];
                    System.arraycopy(tmpBuf, 0, recvBuf, 0, indexBuf);
                    break;
                } else {
                    // A short read waits 100 ms before trying again. An interrupt during this wait
                    // is only printed, and the loop continues.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            // Covers both a connect that exceeds the timeout and a read that exceeds the SO
            // timeout. Both are reported with the same code.
            e.printStackTrace();
            Z32Log.e(log_TAG, "socket timeout:" + e.getMessage());
            // 5004: timeout
            clientHandle
                    .obtainMessage(SocketWorkStatus.Running.ordinal(),
                            ProcessType.ProcessResult.ordinal(),
                            StatusCode.TCPCLIENT_CONNECT_TIMEOUT).sendToTarget();
        } catch (IOException e) {
            // This path handles socket and stream errors, an unresolved host, a server close, and
            // the invalid-length check above.
            e.printStackTrace();
            Z32Log.e(log_TAG, "tcp client send data err:" + e.getMessage());
            // 5006: send failed
            clientHandle.obtainMessage(SocketWorkStatus.Running.ordinal(),
                    ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_SEND_FAIL)
                    .sendToTarget();
        } catch (Exception e) {
            // This path handles unchecked failures, such as the IllegalArgumentException from an
            // out-of-range port.
            e.printStackTrace();
            Z32Log.e(log_TAG, "tcp client send data err:" + e.getMessage());
            clientHandle.obtainMessage(SocketWorkStatus.Running.ordinal(),
                    ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_SEND_FAIL)
                    .sendToTarget();
        } finally {
            // The streams are closed before the socket, and any close error is only printed, so
            // cleanup never replaces the value being returned.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                client.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // On success this is the full frame including the header. On every error path it is still
        // null.
        return recvBuf;
    }

    /**
     * Does the same work as syncSendData on a thread-pool thread. Instead of returning the reply,
     * it posts it through clientHandle.
     */
    private class sendDataActionRunnable implements Runnable {

        private Object sendData = null;

        /**
         * Must be called before each submit. The value stays in the shared instance until the next
         * call.
         */
        public void setParams(Object sendData) {
            this.sendData = sendData;
        }

        @Override
        public void run() {
            byte[] bufferSend = null;

            Socket client = new Socket();
            OutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                // A null payload is reported and the run ends without connecting. The unconnected
                // socket is still closed by finally.
                if (sendData == null) {
                    Z32Log.e(log_TAG, "sendData is null");
                    clientHandle.obtainMessage(SocketWorkStatus.Running.ordinal(),
                            ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_SENDDATA_NULL)
                            .sendToTarget();
                    return;
                } else {
                    if (sendData instanceof String) {
                        String strSendData = (String) sendData;
                        bufferSend = BytesUtil.ASCII_To_BCD(strSendData.getBytes(),
                                strSendData.length());
                    } else if (sendData instanceof byte[]) {
                        bufferSend = (byte[]) sendData;
                    }
                }

                if (bufferSend == null) {
                    Z32Log.e(log_TAG, "bufferSend is null");
                    clientHandle.obtainMessage(SocketWorkStatus.Running.ordinal(),
                            ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_SENDDATA_NULL)
                            .sendToTarget();
                    return;
                }

                clientHandle.obtainMessage(SocketWorkStatus.Running.ordinal(),
                        ProcessType.Processing.ordinal(), StatusCode.TCPCLIENT_CONNECTING)
                        .sendToTarget();

                // connect socket
                client.connect(new InetSocketAddress(serverAdd, serverPort),
                        timeOut_Second * 1000);
                // The same timeout bounds the connect and each read, exactly as in syncSendData.
                client.setSoTimeout(timeOut_Second * 1000);
                Z32Log.d(log_TAG, "connect socket,HOST:" + serverAdd + ",PORT:" + serverPort);
                if (!client.isConnected()) {
                    Z32Log.i(log_TAG, "socket connect fail");
                    clientHandle.obtainMessage(SocketWorkStatus.Running.ordinal(),
                            ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_CONNECT_FAIL)
                            .sendToTarget();
                    return;
                }

                clientHandle.obtainMessage(SocketWorkStatus.Running.ordinal(),
                        ProcessType.Processing.ordinal(), StatusCode.TCPCLIENT_SENDING)
                        .sendToTarget();

                outputStream = client.getOutputStream();
                inputStream = client.getInputStream();
                outputStream.write(bufferSend, 0, bufferSend.length);
                outputStream.flush();
                Z32Log.d(log_TAG, "outputStream done:" + StringUtil.toHexString(bufferSend));

                clientHandle.obtainMessage(SocketWorkStatus.Running.ordinal(),
                        ProcessType.Processing.ordinal(), StatusCode.TCPCLIENT_RECEIVING)
                        .sendToTarget();

                // The framing rules are the same as in syncSendData: a two-byte length header, at
                // most 2046 body bytes, and a 2048-byte buffer.
                byte[] tmpBuf = new byte[2048];
                int lenTmp = 0;
                int indexBuf = 0;
                int iRet = 0;
                while (true) {
                    Z32Log.d(log_TAG, "in while");
                    if (indexBuf < 2) {
                        iRet = inputStream.read(tmpBuf, indexBuf, 2 - indexBuf);
                        Z32Log.d(log_TAG, "socketInStream read len:" + iRet);
                        if (iRet > 0) {
                            indexBuf += iRet;
                            if (indexBuf == 2) {
                                lenTmp = NumberUtil.byte2ToShort(tmpBuf, 0);
                                Z32Log.d(log_TAG, "len=" + lenTmp);
                                if (lenTmp < 0 || lenTmp > tmpBuf.length - 2) {
                                    throw new IOException("invalid data length:" + lenTmp);
                                }
                            }
                        }
                    } else {
                        // Requests only the bytes still missing from the body, so a body arriving
                        // in several segments is put together in order.
                        iRet = inputStream.read(tmpBuf, indexBuf, lenTmp + 2 - indexBuf);
                        if (iRet > 0) {
                            indexBuf += iRet;
                        }
                    }
                    if (iRet < 0) {
                        throw new IOException("connection closed by server");
                    }

                    if (indexBuf >= 2 && indexBuf == lenTmp + 2) {
                        // The delivered array includes the two header bytes, so a listener must
                        // skip them to reach the body.
                        byte[] recvBuf = new byte[lenTmp + 2];
                        System.arraycopy(tmpBuf, 0, recvBuf, 0, indexBuf);
                        if (recvBuf != null && recvBuf.length > 0) {
                            Z32Log.i(log_TAG,
                                    "tcp client receive data:" + StringUtil.toHexString(recvBuf));

                            // The received frame is passed as the message object with the
                            // ReceiveData code, unlike status messages, which carry Running
                            // together with a ProcessType and a StatusCode.
                            clientHandle.obtainMessage(SocketWorkStatus.ReceiveData.ordinal(),
                                    recvBuf).sendToTarget();
                        }
                        break;
                    } else {
                        try {
                            // Waits 100 ms between partial reads. An interrupt is printed and does
                            // not stop the loop.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (SocketTimeoutException e) {
                // Posts the same timeout code whether the connect or a read timed out.
                e.printStackTrace();
                Z32Log.e(log_TAG, "socket timeout:" + e.getMessage());
                clientHandle
                        .obtainMessage(SocketWorkStatus.Running.ordinal(),
                                ProcessType.ProcessResult.ordinal(),
                                StatusCode.TCPCLIENT_CONNECT_TIMEOUT).sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
                Z32Log.e(log_TAG, "tcp client send data err:" + e.getMessage());
                // Here a failed send, a server close, an unresolved host and an invalid length all
                // raise the same TCPCLIENT_SEND_FAIL code.
                clientHandle.obtainMessage(SocketWorkStatus.Running.ordinal(),
                        ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_SEND_FAIL)
                        .sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                Z32Log.e(log_TAG, "tcp client send data err:" + e.getMessage());
                clientHandle.obtainMessage(SocketWorkStatus.Running.ordinal(),
                        ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_SEND_FAIL)
                        .sendToTarget();
            } finally {
                // Always runs, including after the early returns, so every run releases its
                // socket. Close errors are only printed.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    client.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
