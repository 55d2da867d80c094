package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.bayeux.BayeuxServer;

/**
 * BayeuxClient against the stand-in Bayeux server on 127.0.0.1.
 */
public class BayeuxClientTest {
	private int port;
	private BayeuxServer server;
	private String url;

	@Before
	public void startServer() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = new BayeuxServer(port, 2000);
		server.start();
		url = "http://127.0.0.1:" + port + "/";
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/** A queue fed by a callback chain. */
	static class Inbox<T> extends ConsumerChain<T> {
		final BlockingQueue<T> items = new LinkedBlockingQueue<T>();

		@Override
		public void invoke(T item) {
			items.add(item);
		}

		T next() throws InterruptedException {
			T item = items.poll(15, TimeUnit.SECONDS);
			assertNotNull("timed out", item);
			return item;
		}
	}

	private BayeuxClient connect(boolean longPolling, ConnectionType expected, ConnectRequest request) throws Exception {
		BayeuxClient client = new BayeuxClient(url);
		client.setExtended(longPolling);
		Inbox<ConnectSuccessEvent> connected = new Inbox<ConnectSuccessEvent>();
		request.setSuccessCallback(connected);
		client.connect(request);
		assertEquals(expected, connected.next().getTransport());
		return client;
	}

	private Inbox<ChannelReceiveArgs> subscribe(BayeuxClient client, String channel) throws Exception {
		Inbox<ChannelReceiveArgs> received = new Inbox<ChannelReceiveArgs>();
		Inbox<ChannelNotification> subscribed = new Inbox<ChannelNotification>();
		ChannelSubscription subscription = new ChannelSubscription(channel);
		subscription.setOnReceive(received);
		subscription.setOnSuccess(subscribed);
		client.subscribe(subscription);
		assertEquals(channel, subscribed.next().getChannel());
		return received;
	}

	@Test
	public void handshakeSubscribePublishReceiveAndNotify() throws Exception {
		BayeuxClient a = connect(true, ConnectionType.LongPolling, new ConnectRequest());
		BayeuxClient b = connect(true, ConnectionType.LongPolling, new ConnectRequest());
		assertFalse(a.getRetryPolicy().equals(b.getRetryPolicy()));
		Inbox<ChannelReceiveArgs> received = subscribe(a, "/chat");

		b.publish(new ChannelMessage("/chat", "{\"text\":\"hi\"}", "t1"));
		ChannelReceiveArgs message = received.next();
		assertEquals("/chat", message.getChannel());
		assertEquals("{\"text\":\"hi\"}", message.getDataJson());
		assertEquals("t1", message.getTag());
		assertFalse(message.getWasSentByMe());

		Inbox<NotifyingResponse> notified = new Inbox<NotifyingResponse>();
		b.addNotifyListener(notified);
		a.notify(new NotificationMessage(b.getRetryPolicy(), "\"ping\"", "t2"));
		NotifyingResponse notification = notified.next();
		assertEquals("\"ping\"", notification.getDataJson());
		assertEquals(a.getRetryPolicy(), notification.getNotifying().getExtra().getValue());

		a.disconnect();
		assertFalse(a.isConnected());
		b.publish(new ChannelMessage("/chat", "2", null));
		assertNull(received.items.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void pollsOnceAfterEachDelivery() throws Exception {
		final AtomicInteger polls = new AtomicInteger();
		HttpTransferProvider.setFactory(new MulticastFunction<HttpTransfer>() {
			@Override
			public HttpTransfer invoke() {
				return new UrlConnectionTransfer() {
					@Override
					public void performTextRequestAsync(HttpRequest request, ConsumerChain<HttpTransferResponse> callback) {
						if (request.getBodyText().contains("\"connectionType\"")) {
							polls.incrementAndGet();
						}
						super.performTextRequestAsync(request, callback);
					}
				};
			}
		});
		try {
			BayeuxClient a = connect(true, ConnectionType.LongPolling, new ConnectRequest());
			Inbox<ChannelReceiveArgs> received = subscribe(a, "/once");
			a.publish(new ChannelMessage("/once", "1", null));
			received.next();
			int before = polls.get();
			Thread.sleep(1000);
			assertTrue(polls.get() - before <= 1);
		} finally {
			HttpTransferProvider.setFactory(null);
		}
	}

	@Test
	public void boundRecordsTravelWithPublishesUntilUnbound() throws Exception {
		BayeuxClient a = connect(true, ConnectionType.LongPolling, new ConnectRequest());
		BayeuxClient b = connect(true, ConnectionType.LongPolling, new ConnectRequest());
		Inbox<ChannelReceiveArgs> received = subscribe(b, "/room");

		Inbox<SuccessEvent> bound = new Inbox<SuccessEvent>();
		RecordResult bind = new RecordResult(new KeyValueEntry[] {new KeyValueEntry("name", "\"alice\"")});
		bind.setOnSuccess(bound);
		a.bind(bind);
		assertEquals("name", bound.next().getRecords()[0].getKey());
		a.publish(new ChannelMessage("/room", "1", null));
		ChannelAttributes publisher = received.next().getPublishingClient();
		assertEquals(a.getRetryPolicy(), publisher.getClientId().getValue());
		assertEquals("\"alice\"", publisher.getClients().get("name").getValue());

		Inbox<RecordsResult> unbound = new Inbox<RecordsResult>();
		RecordsRequest unbind = new RecordsRequest(new KeyValueEntry[] {new KeyValueEntry("name")});
		unbind.setOnSuccess(unbound);
		a.unbind(unbind);
		unbound.next();
		a.publish(new ChannelMessage("/room", "2", null));
		assertTrue(received.next().getPublishingClient().getClients().isEmpty());
	}

	@Test
	public void reconnectsAndResubscribesAfterServerRestart() throws Exception {
		ConnectRequest request = new ConnectRequest();
		Inbox<ClientHolder> streamFailures = new Inbox<ClientHolder>();
		Inbox<EmptyResult> restored = new Inbox<EmptyResult>();
		request.setStreamFailureCallback(streamFailures);
		request.setStateCallback(restored);
		BayeuxClient a = connect(true, ConnectionType.LongPolling, request);
		Inbox<ChannelReceiveArgs> received = subscribe(a, "/news");

		server.stop();
		streamFailures.next();
		server = new BayeuxServer(port, 2000);
		server.start();
		restored.next();

		BayeuxClient b = connect(true, ConnectionType.LongPolling, new ConnectRequest());
		b.publish(new ChannelMessage("/news", "\"again\"", null));
		assertEquals("\"again\"", received.next().getDataJson());
	}

	@Test
	public void streamsOverWebSocket() throws Exception {
		BayeuxClient a = connect(false, ConnectionType.WebSocket, new ConnectRequest());
		BayeuxClient b = connect(false, ConnectionType.WebSocket, new ConnectRequest());
		Inbox<ChannelReceiveArgs> received = subscribe(a, "/ws");

		b.beginBatch();
		b.publish(new ChannelMessage("/ws", "[1,2]", null));
		b.publish(new ChannelMessage("/ws", "[3]", null));
		b.endBatch();
		ChannelReceiveArgs first = received.next();
		assertEquals(ConnectionType.WebSocket, first.getConnectionType());
		assertEquals("[1,2]", first.getDataJson());
		assertEquals("[3]", received.next().getDataJson());
	}

	@Test
	public void webSocketKeepsTheRequestTimeoutForItsHandshake() throws Exception {
		final WebSocketRequest[] made = new WebSocketRequest[1];
		WebSocketFactory.setFactory(new FunctionChain<String, WebSocketRequest>() {
			@Override
			public WebSocketRequest invoke(String socketUrl) {
				return made[0] = WebSocketFactory.create(socketUrl);
			}
		});
		try {
			BayeuxClient a = connect(false, ConnectionType.WebSocket, new ConnectRequest());
			assertEquals(a.getInterval2(), made[0].getTimeout());
		} finally {
			WebSocketFactory.setFactory(null);
		}
	}
}
