/*
 * Stand-in for the SIMPLE signalling server that fm.icelink.simple.Client talks to, which can't be
 * had. A small in-memory TCP server on 127.0.0.1. Frames both ways are a 4-byte big-endian length
 * (counting itself) followed by UTF-8 JSON {label, clientId, peerClientId, groupName, offerAnswer,
 * candidate}, as fm.icelink.simple.Message writes them. Each connection is sent a register frame
 * with its new client id; a register frame puts it in its group and tells the other members; an
 * offer-answer or candidate frame goes unchanged to the connection named by peerClientId; an
 * unregister frame or a closed connection tells the rest of the group.
 * Start: stubs/simple-server/run.sh <port>   (the client's default port is 3479)
 */
package stubs.simple;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SimpleServer {

	private final int port;
	private ServerSocket serverSocket;
	private final Map<String, Connection> connections = new HashMap<String, Connection>();
	private final Map<String, Set<Connection>> groups = new HashMap<String, Set<Connection>>();

	private class Connection {
		final String clientId = UUID.randomUUID().toString();
		final Socket socket;
		String groupName;

		Connection(Socket socket) {
			this.socket = socket;
		}

		void send(byte[] frame) {
			try {
				synchronized (this) {
					OutputStream out = socket.getOutputStream();
					out.write(frame);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	public SimpleServer(int port) {
		this.port = port;
	}

	public static void main(String[] args) throws Exception {
		SimpleServer server = new SimpleServer(args.length > 0 ? Integer.parseInt(args[0]) : 3479);
		server.start();
		System.out.println("SIMPLE server listening on 127.0.0.1:" + server.getPort());
	}

	public int getPort() {
		return serverSocket == null ? port : serverSocket.getLocalPort();
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Connection c = new Connection(serverSocket.accept());
						Thread reader = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(c);
							}
						});
						reader.setDaemon(true);
						reader.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		});
		acceptor.start();
	}

	public void stop() throws IOException {
		serverSocket.close();
		List<Connection> open;
		synchronized (this) {
			open = new ArrayList<Connection>(connections.values());
		}
		for (Connection c : open) {
			c.close();
		}
	}

	private void serve(Connection c) {
		synchronized (this) {
			connections.put(c.clientId, c);
		}
		JsonObject hello = new JsonObject();
		hello.addProperty("label", "register");
		hello.addProperty("clientId", c.clientId);
		c.send(frame(hello));
		try {
			DataInputStream in = new DataInputStream(c.socket.getInputStream());
			while (true) {
				int length = in.readInt();
				if (length < 4) {
					break;
				}
				byte[] body = new byte[length - 4];
				in.readFully(body);
				JsonObject message = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				String label = string(message, "label");
				if ("register".equals(label)) {
					register(c, string(message, "groupName"));
				} else if ("unregister".equals(label)) {
					leave(c);
				} else if ("offer-answer".equals(label) || "candidate".equals(label)) {
					Connection target;
					synchronized (this) {
						target = connections.get(string(message, "peerClientId"));
					}
					if (target != null) {
						target.send(ByteBuffer.allocate(length).putInt(length).put(body).array());
					}
				}
			}
		} catch (Exception e) {
			// end of stream, a closed socket or a frame that is not JSON: the connection ends
		}
		leave(c);
		synchronized (this) {
			connections.remove(c.clientId);
		}
		c.close();
	}

	private void register(Connection c, String groupName) {
		leave(c);
		List<Connection> others;
		synchronized (this) {
			c.groupName = groupName == null ? "" : groupName;
			Set<Connection> group = groups.get(c.groupName);
			if (group == null) {
				group = new LinkedHashSet<Connection>();
				groups.put(c.groupName, group);
			}
			others = new ArrayList<Connection>(group);
			group.add(c);
		}
		tell(others, "register", c.clientId);
	}

	private void leave(Connection c) {
		List<Connection> others;
		synchronized (this) {
			if (c.groupName == null) {
				return;
			}
			Set<Connection> group = groups.get(c.groupName);
			group.remove(c);
			if (group.isEmpty()) {
				groups.remove(c.groupName);
			}
			c.groupName = null;
			others = new ArrayList<Connection>(group);
		}
		tell(others, "unregister", c.clientId);
	}

	private void tell(List<Connection> members, String label, String clientId) {
		JsonObject message = new JsonObject();
		message.addProperty("label", label);
		message.addProperty("clientId", clientId);
		byte[] f = frame(message);
		for (Connection m : members) {
			m.send(f);
		}
	}

	private static String string(JsonObject message, String key) {
		JsonElement e = message.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static byte[] frame(JsonObject message) {
		byte[] body = message.toString().getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(body.length + 4).putInt(body.length + 4).put(body).array();
	}
}
