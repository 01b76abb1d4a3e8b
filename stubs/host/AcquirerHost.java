package host;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the acquirer's host that terminals activate and sign in with: a TCP server on
 * loopback. A request is a 2-byte length, then the message type (01 activation, 02 sign-in) and
 * the terminal number in BCD. It answers a 2-byte length and a 2-character response code: "00"
 * to a terminal it has registered, "97" to one it has not, "30" to a frame it cannot read.
 */
public class AcquirerHost implements Closeable {
	private final ServerSocket server;
	private final Set<String> terminals;

	public AcquirerHost(int port, Collection<String> registeredTerminals) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		terminals = new HashSet<>(registeredTerminals);
		Thread thread = new Thread(this::serve, "acquirer-host");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				socket.setSoTimeout(1000);
				String code;
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					byte[] body = new byte[in.readUnsignedShort()];
					in.readFully(body);
					code = answer(body);
				} catch (IOException e) {
					code = "30";
				}
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeShort(code.length());
				out.write(code.getBytes(StandardCharsets.US_ASCII));
				out.flush();
			} catch (IOException e) {
				// closed, or the terminal went away: wait for the next one
			}
		}
	}

	private String answer(byte[] body) {
		if (body.length < 2 || (body[0] != 0x01 && body[0] != 0x02)) {
			return "30";
		}
		StringBuilder terminal = new StringBuilder();
		for (int i = 1; i < body.length; i++) {
			terminal.append(String.format("%02X", body[i] & 0xff));
		}
		return terminals.contains(terminal.toString()) ? "00" : "97";
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
