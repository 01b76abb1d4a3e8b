package com.daldelin.ypos.usdk.socket;

import com.daldelin.ypos.usdk.status.ProcessType;
import com.daldelin.ypos.usdk.status.StatusCode;

public interface TcpClientEventListener {
    void SocketStatusChanged(ProcessType processType, StatusCode statusCode);

    void receive(byte[] data);
}
