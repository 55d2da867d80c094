/*
 * Stand-in for the pub/sub (Bayeux) server the app's BayeuxClient talks to, which can't be had.
 * A small in-memory server on 127.0.0.1: clients, subscriptions, bound records and queued
 * deliveries live in memory. HTTP long-polling runs on the JDK's HTTP server and WebSocket on
 * Java-WebSocket; a front socket on the given port hands each connection to one of the two.
 * Wire form: Bayeux 1.0 JSON message arrays with the ext keys the client uses (fm.sessionId,
 * fm.timeout, fm.tag, fm.lcid, fm.notify, fm.publishing, fm.notifying). Subscribers: a subscribe with
 * ext fm.subscribers:true gets each channel's other subscribers in its reply (ext fm.subscribers,
 * {channel: [client record]}) and, while subscribed, a message on the channel whenever another
 * client subscribes or unsubscribes (ext fm.clientSubscribe / fm.clientUnsubscribe: client record).
 * Start: stubs/bayeux-server/run.sh <port>
 */
package stubs.bayeux;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BayeuxServer {
	private static final long CLIENT_EXPIRY_MS = 60000;

	private final int port;
	private final int pollTimeout;
	private final Object lock = new Object();
	private final Map<String, ClientState> clients = new HashMap<String, ClientState>();
	private final Map<String, Set<String>> subscribers = new HashMap<String, Set<String>>();
	private final List<Socket> open = new ArrayList<Socket>();
	private ScheduledExecutorService timers;
	private ExecutorService workers;
	private ServerSocket front;
	private HttpServer http;
	private WebSocketServer ws;
	private int wsPort;

	/** One connected client: ids, bound records, queued deliveries and the poll waiting for them. */
	private static class ClientState {
		String clientId;
		String sessionId;
		Map<String, JsonObject> records = new LinkedHashMap<String, JsonObject>();
		Map<String, String> tags = new HashMap<String, String>();
		Set<String> watching = new HashSet<String>();
		List<JsonObject> queue = new ArrayList<JsonObject>();
		Poll poll;
		long lastSeen = System.currentTimeMillis();
	}

	/** A held /meta/connect: its reply and the future the transport waits on. */
	private static class Poll {
		JsonObject reply;
		JsonArray others;
		CompletableFuture<String> done;
		ScheduledFuture<?> timeout;
	}

	/**
	 * pollTimeout: how long (ms) a /meta/connect is held when nothing is queued (sent to the
	 * client as fm.timeout).
	 */
	public BayeuxServer(int port, int pollTimeout) {
		this.port = port;
		this.pollTimeout = pollTimeout;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: BayeuxServer <port> [pollTimeoutMs]");
			System.exit(2);
		}
		BayeuxServer server = new BayeuxServer(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 25000);
		server.start();
		System.out.println("Bayeux server on http://127.0.0.1:" + args[0] + "/ (WebSocket on the same URL)");
	}

	public void start() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		timers = Executors.newScheduledThreadPool(1);
		workers = Executors.newCachedThreadPool();
		http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		http.createContext("/", this::handleHttp);
		http.setExecutor(workers);
		http.start();
		final CountDownLatch wsStarted = new CountDownLatch(1);
		ws = new WebSocketServer(new InetSocketAddress(loopback, 0)) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
				handleBatch(message).thenAccept(reply -> {
					if (conn.isOpen()) {
						conn.send(reply);
					}
				});
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
			}

			@Override
			public void onStart() {
				wsStarted.countDown();
			}
		};
		ws.setReuseAddr(true);
		ws.start();
		wsStarted.await(10, TimeUnit.SECONDS);
		wsPort = ws.getPort();
		front = new ServerSocket();
		front.setReuseAddress(true);
		front.bind(new InetSocketAddress(loopback, port));
		Thread acceptor = new Thread(this::acceptLoop, "bayeux-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		timers.scheduleAtFixedRate(this::expireClients, 5, 5, TimeUnit.SECONDS);
	}

	/** Stops listening, drops every connection and forgets all clients. */
	public void stop() throws Exception {
		front.close();
		synchronized (open) {
			for (Socket s : open) {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
			open.clear();
		}
		ws.stop(1000);
		http.stop(0);
		timers.shutdownNow();
		workers.shutdownNow();
		synchronized (lock) {
			clients.clear();
			subscribers.clear();
		}
	}

	// ---- front socket: one port for both transports -------------------------------------------

	private void acceptLoop() {
		while (!front.isClosed()) {
			try {
				final Socket client = front.accept();
				workers.execute(() -> route(client));
			} catch (Exception ex) {
				return;
			}
		}
	}

	/** Reads the request head and pipes the connection to the WebSocket or the HTTP server. */
	private void route(Socket client) {
		try {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				head.write(b);
				byte[] h = head.toByteArray();
				int n = h.length;
				if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
					break;
				}
			}
			String text = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).toLowerCase();
			int target = text.contains("upgrade: websocket") ? wsPort : http.getAddress().getPort();
			final Socket backend = new Socket("127.0.0.1", target);
			synchronized (open) {
				open.add(client);
				open.add(backend);
			}
			backend.getOutputStream().write(head.toByteArray());
			workers.execute(() -> pipe(backend, client));
			pipe(client, backend);
		} catch (Exception ex) {
			close(client);
		}
	}

	private void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				out.flush();
			}
		} catch (IOException ignored) {
		} finally {
			close(from);
			close(to);
		}
	}

	private void close(Socket s) {
		try {
			s.close();
		} catch (IOException ignored) {
		}
		synchronized (open) {
			open.remove(s);
		}
	}

	// ---- HTTP ----------------------------------------------------------------------------------

	private void handleHttp(HttpExchange exchange) throws IOException {
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String reply = handleBatch(body).get();
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
		} catch (Exception ex) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	// ---- Bayeux --------------------------------------------------------------------------------

	/** Answers a JSON array of messages; completes when a held /meta/connect in it completes. */
	CompletableFuture<String> handleBatch(String body) {
		JsonArray replies = new JsonArray();
		JsonArray requests;
		try {
			requests = JsonParser.parseString(body).getAsJsonArray();
		} catch (Exception ex) {
			JsonObject error = new JsonObject();
			error.addProperty("successful", false);
			error.addProperty("error", "400::Invalid message batch.");
			replies.add(error);
			return CompletableFuture.completedFuture(replies.toString());
		}
		Poll poll = null;
		synchronized (lock) {
			for (JsonElement element : requests) {
				JsonObject request = element.getAsJsonObject();
				String channel = string(request, "channel");
				JsonObject reply = new JsonObject();
				reply.addProperty("channel", channel);
				if (request.has("id")) {
					reply.add("id", request.get("id"));
				}
				if ("/meta/handshake".equals(channel)) {
					handshake(request, reply);
					replies.add(reply);
					continue;
				}
				ClientState client = clients.get(string(request, "clientId"));
				if (client == null) {
					reply.addProperty("successful", false);
					reply.addProperty("error", "401::Unknown client.");
					JsonObject advice = new JsonObject();
					advice.addProperty("reconnect", "handshake");
					reply.add("advice", advice);
					replies.add(reply);
					continue;
				}
				client.lastSeen = System.currentTimeMillis();
				if ("/meta/connect".equals(channel)) {
					poll = connect(client, reply, replies);
					continue;
				}
				if ("/meta/subscribe".equals(channel) || "/meta/unsubscribe".equals(channel)) {
					subscribe(client, request, reply, "/meta/subscribe".equals(channel));
				} else if ("/meta/bind".equals(channel) || "/meta/unbind".equals(channel)) {
					bind(client, request, reply, "/meta/bind".equals(channel));
				} else if ("/meta/notify".equals(channel)) {
					notify(client, request, reply);
				} else if ("/meta/disconnect".equals(channel)) {
					drop(client);
					reply.addProperty("successful", true);
				} else if (channel != null && channel.startsWith("/meta/")) {
					reply.addProperty("successful", false);
					reply.addProperty("error", "404::Unknown meta channel.");
				} else {
					publish(client, request, reply, channel);
				}
				replies.add(reply);
			}
		}
		if (poll != null) {
			return poll.done;
		}
		return CompletableFuture.completedFuture(replies.toString());
	}

	private void handshake(JsonObject request, JsonObject reply) {
		JsonObject ext = request.has("ext") ? request.getAsJsonObject("ext") : new JsonObject();
		ClientState client = new ClientState();
		String last = string(ext, "fm.lcid");
		client.clientId = (last != null && !clients.containsKey(last)) ? last : UUID.randomUUID().toString();
		client.sessionId = UUID.randomUUID().toString();
		clients.put(client.clientId, client);
		reply.addProperty("successful", true);
		reply.addProperty("clientId", client.clientId);
		reply.addProperty("version", "1.0");
		reply.addProperty("minimumVersion", "1.0");
		JsonArray types = new JsonArray();
		types.add("websocket");
		types.add("long-polling");
		reply.add("supportedConnectionTypes", types);
		JsonObject advice = new JsonObject();
		advice.addProperty("reconnect", "retry");
		advice.addProperty("interval", 0);
		reply.add("advice", advice);
		JsonObject replyExt = new JsonObject();
		replyExt.addProperty("fm.sessionId", client.sessionId);
		replyExt.addProperty("fm.timeout", pollTimeout);
		reply.add("ext", replyExt);
	}

	/** Answers at once when deliveries are queued; otherwise holds the poll until one is. */
	private Poll connect(ClientState client, JsonObject reply, JsonArray others) {
		reply.addProperty("successful", true);
		final Poll poll = new Poll();
		poll.reply = reply;
		poll.others = others;
		poll.done = new CompletableFuture<String>();
		if (client.poll != null) {
			complete(client, client.poll);
		}
		client.poll = poll;
		if (!client.queue.isEmpty()) {
			complete(client, poll);
		} else {
			poll.timeout = timers.schedule(() -> {
				synchronized (lock) {
					if (client.poll == poll) {
						complete(client, poll);
					}
				}
			}, pollTimeout, TimeUnit.MILLISECONDS);
		}
		return poll;
	}

	private void complete(ClientState client, Poll poll) {
		if (poll.timeout != null) {
			poll.timeout.cancel(false);
		}
		if (client.poll == poll) {
			client.poll = null;
		}
		JsonArray replies = new JsonArray();
		replies.addAll(poll.others);
		replies.add(poll.reply);
		for (JsonObject delivery : client.queue) {
			replies.add(delivery);
		}
		client.queue.clear();
		poll.done.complete(replies.toString());
	}

	private void deliver(ClientState client, JsonObject message) {
		client.queue.add(message);
		if (client.poll != null) {
			complete(client, client.poll);
		}
	}

	private void subscribe(ClientState client, JsonObject request, JsonObject reply, boolean add) {
		JsonElement subscription = request.get("subscription");
		List<String> channels = new ArrayList<String>();
		if (subscription != null && subscription.isJsonArray()) {
			for (JsonElement e : subscription.getAsJsonArray()) {
				channels.add(e.getAsString());
			}
		} else if (subscription != null && subscription.isJsonPrimitive()) {
			channels.add(subscription.getAsString());
		}
		if (channels.isEmpty()) {
			reply.addProperty("successful", false);
			reply.addProperty("error", "400::No subscription.");
			return;
		}
		JsonObject ext = request.has("ext") ? request.getAsJsonObject("ext") : new JsonObject();
		boolean watch = add && ext.has("fm.subscribers") && ext.get("fm.subscribers").getAsBoolean();
		JsonObject roster = new JsonObject();
		for (String channel : channels) {
			if (add) {
				Set<String> set = subscribers.computeIfAbsent(channel, k -> new LinkedHashSet<String>());
				if (watch) {
					client.watching.add(channel);
					JsonArray others = new JsonArray();
					for (String id : set) {
						if (!id.equals(client.clientId) && clients.containsKey(id)) {
							others.add(clientRecord(clients.get(id)));
						}
					}
					roster.add(channel, others);
				}
				if (set.add(client.clientId)) {
					announce(client, channel, "fm.clientSubscribe");
				}
				client.tags.put(channel, string(ext, "fm.tag"));
			} else {
				Set<String> set = subscribers.get(channel);
				if (set != null && set.remove(client.clientId)) {
					announce(client, channel, "fm.clientUnsubscribe");
				}
				client.watching.remove(channel);
				client.tags.remove(channel);
			}
		}
		reply.addProperty("successful", true);
		reply.add("subscription", subscription);
		JsonObject replyExt = new JsonObject();
		if (ext.has("fm.tag")) {
			replyExt.add("fm.tag", ext.get("fm.tag"));
		}
		if (watch) {
			replyExt.add("fm.subscribers", roster);
		}
		reply.add("ext", replyExt);
	}

	/** Tells the channel's other subscribers that asked for it that client came or went. */
	private void announce(ClientState client, String channel, String key) {
		for (String id : subscribers.get(channel)) {
			ClientState target = clients.get(id);
			if (target == null || target == client || !target.watching.contains(channel)) {
				continue;
			}
			JsonObject delivery = new JsonObject();
			delivery.addProperty("channel", channel);
			JsonObject deliveryExt = new JsonObject();
			deliveryExt.add(key, clientRecord(client));
			delivery.add("ext", deliveryExt);
			deliver(target, delivery);
		}
	}

	private void bind(ClientState client, JsonObject request, JsonObject reply, boolean add) {
		JsonElement records = request.get("records");
		if (records == null || !records.isJsonArray() || records.getAsJsonArray().size() == 0) {
			reply.addProperty("successful", false);
			reply.addProperty("error", "400::No records.");
			return;
		}
		for (JsonElement e : records.getAsJsonArray()) {
			JsonObject record = e.getAsJsonObject();
			String key = string(record, "key");
			if (add) {
				client.records.put(key, record);
			} else {
				client.records.remove(key);
			}
		}
		reply.addProperty("successful", true);
		reply.add("records", records);
	}

	private void publish(ClientState client, JsonObject request, JsonObject reply, String channel) {
		if (channel == null || !channel.startsWith("/")) {
			reply.addProperty("successful", false);
			reply.addProperty("error", "400::Invalid channel.");
			return;
		}
		reply.addProperty("successful", true);
		if (channel.startsWith("/service/")) {
			return;
		}
		JsonObject ext = request.has("ext") ? request.getAsJsonObject("ext") : new JsonObject();
		Set<String> set = subscribers.get(channel);
		if (set == null) {
			return;
		}
		for (String id : new ArrayList<String>(set)) {
			ClientState target = clients.get(id);
			if (target == null) {
				continue;
			}
			JsonObject delivery = new JsonObject();
			delivery.addProperty("channel", channel);
			delivery.add("data", request.has("data") ? request.get("data") : JsonParser.parseString("null"));
			JsonObject deliveryExt = new JsonObject();
			if (ext.has("fm.tag")) {
				deliveryExt.add("fm.tag", ext.get("fm.tag"));
			}
			deliveryExt.add("fm.publishing", clientRecord(client));
			delivery.add("ext", deliveryExt);
			deliver(target, delivery);
		}
	}

	private void notify(ClientState client, JsonObject request, JsonObject reply) {
		JsonObject ext = request.has("ext") ? request.getAsJsonObject("ext") : new JsonObject();
		ClientState target = clients.get(string(ext, "fm.notify"));
		if (target == null) {
			reply.addProperty("successful", false);
			reply.addProperty("error", "404::Unknown notify target.");
			return;
		}
		JsonObject delivery = new JsonObject();
		delivery.addProperty("channel", "/meta/notify");
		delivery.add("data", request.has("data") ? request.get("data") : JsonParser.parseString("null"));
		JsonObject deliveryExt = new JsonObject();
		if (ext.has("fm.tag")) {
			deliveryExt.add("fm.tag", ext.get("fm.tag"));
		}
		deliveryExt.add("fm.notifying", clientRecord(client));
		delivery.add("ext", deliveryExt);
		deliver(target, delivery);
		reply.addProperty("successful", true);
	}

	/** {"clientId":..., "boundRecords":{key: record}} */
	private JsonObject clientRecord(ClientState client) {
		JsonObject record = new JsonObject();
		record.addProperty("clientId", client.clientId);
		JsonObject bound = new JsonObject();
		for (Map.Entry<String, JsonObject> e : client.records.entrySet()) {
			bound.add(e.getKey(), e.getValue());
		}
		record.add("boundRecords", bound);
		return record;
	}

	private void drop(ClientState client) {
		clients.remove(client.clientId);
		for (Map.Entry<String, Set<String>> e : subscribers.entrySet()) {
			if (e.getValue().remove(client.clientId)) {
				announce(client, e.getKey(), "fm.clientUnsubscribe");
			}
		}
		if (client.poll != null) {
			complete(client, client.poll);
		}
	}

	private void expireClients() {
		synchronized (lock) {
			long now = System.currentTimeMillis();
			for (ClientState client : new ArrayList<ClientState>(clients.values())) {
				if (client.poll == null && now - client.lastSeen > CLIENT_EXPIRY_MS) {
					drop(client);
				}
			}
		}
	}

	private static String string(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return (e == null || e.isJsonNull()) ? null : e.getAsString();
	}
}
