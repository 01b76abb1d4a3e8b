/*
 * Runs TcpClientBase against a one-shot loopback server that answers in timed pieces, checking
 * frame reassembly, bad lengths and listener callbacks. serve starts the server thread, builds the
 * client on the chosen port and registers a listener. That listener keeps ProcessResult status
 * codes in results and async frames in received. Each frame starts with a two-byte big-endian body
 * length.
 */
package com.daldelin.ypos.usdk.socket;

import static com.daldelin.ypos.usdk.Looping.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daldelin.ypos.usdk.status.ProcessType;
import com.daldelin.ypos.usdk.status.StatusCode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TcpClientBaseTest {
    private ServerSocket server;
    private final List<Integer> results = new ArrayList<>();
    private final List<byte[]> received = new ArrayList<>();
    private TcpClientBase client;

    /** A server that reads the request, then writes the pieces with a pause between them and closes. */
    private void serve(byte[][] pieces) throws IOException {
        // Port 0 lets the system pick a free port, and only loopback is bound.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                // The request is read once and not checked, so the reply only follows it.
                socket.getInputStream().read(new byte[64]);
                OutputStream out = socket.getOutputStream();
                for (byte[] piece : pieces) {
                    out.write(piece);
                    out.flush();
                    // The pause makes the client see each piece in a separate read.
                    Thread.sleep(150);
                }
            } catch (Exception e) {
                // the test sees what the client got
            }
        }).start();
        client = new TcpClientBase(RuntimeEnvironment.getApplication(), "127.0.0.1", server.getLocalPort());
        client.registerTcpClientListener(new TcpClientEventListener() {
            public void SocketStatusChanged(ProcessType processType, StatusCode statusCode) {
                if (processType == ProcessType.ProcessResult) {
                    results.add(statusCode.getStatusCode());
                }
            }

            public void receive(byte[] data) {
                received.add(data);
            }
        });
    }

    @After
    public void stop() throws IOException {
        server.close();
    }

    @Test
    public void replySplitOverSeveralReadsIsJoinedIntoOneFrame() throws Exception {
        // Header 0x0004 announces four body bytes, 00AB. The six bytes arrive in three pieces and
        // come back joined, header included.
        serve(new byte[][]{{0x00}, {0x04, '0'}, {'0', 'A', 'B'}});
        assertArrayEquals(new byte[]{0x00, 0x04, '0', '0', 'A', 'B'}, client.syncSendData("0102"));
    }

    @Test
    public void lengthPastTheBufferIsRefused() throws Exception {
        // Header 0x0800 announces 2048 body bytes, more than the client's buffer holds, so it
        // returns null and reports one send failure.
        serve(new byte[][]{{0x08, 0x00, '0', '0'}});
        assertNull(client.syncSendData("0102"));
        // The failure reaches the listener apart from the return value, so the test waits for it.
        until(() -> !results.isEmpty(), 2000);
        assertEquals(List.of(StatusCode.TCPCLIENT_SEND_FAIL), results);
    }

    @Test
    public void serverClosingEarlyGivesNoFrame() throws Exception {
        // The header asks for five body bytes, but only one arrives before the server closes.
        serve(new byte[][]{{0x00, 0x05, '0'}});
        assertNull(client.syncSendData("0102"));
        until(() -> !results.isEmpty(), 2000);
        assertEquals(List.of(StatusCode.TCPCLIENT_SEND_FAIL), results);
    }

    @Test
    public void asyncSendDeliversTheFrameToTheListener() throws Exception {
        serve(new byte[][]{{0x00, 0x02, '0', '0'}});
        client.asyncSendData(new byte[]{0x00, 0x01, 0x02});
        // The frame reaches receive rather than a return value, so the test waits up to 30000 ms
        // for it.
        assertTrue(until(() -> !received.isEmpty(), 30000));
        assertArrayEquals(new byte[]{0x00, 0x02, '0', '0'}, received.get(0));
    }
}
