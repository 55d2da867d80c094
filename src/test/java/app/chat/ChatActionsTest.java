package app.chat;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.chat.BayeuxClientTest.Inbox;
import stubs.bayeux.BayeuxServer;

/**
 * The Chat extension's user rules on the stand-in server: a user with two clients joins once and
 * leaves with the last client; the own user is left out of the join roster.
 */
public class ChatActionsTest {
	private BayeuxServer server;
	private String url;

	@Before
	public void startServer() throws Exception {
		int port;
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

	private BayeuxClient connect() throws Exception {
		BayeuxClient client = new BayeuxClient(url);
		Inbox<ConnectSuccessEvent> connected = new Inbox<ConnectSuccessEvent>();
		ConnectRequest request = new ConnectRequest();
		request.setSuccessCallback(connected);
		client.connect(request);
		connected.next();
		return client;
	}

	private static ChannelMessageCall call(String userId) {
		ChannelMessageCall call = new ChannelMessageCall(new String[] { "/room" }, "t");
		call.setSentChannel(userId);
		call.setTagValue(userId + "-nick");
		return call;
	}

	private static ChannelEventResult join(BayeuxClient client, ChannelMessageCall call) throws Exception {
		Inbox<ChannelEventResult> joined = new Inbox<ChannelEventResult>();
		call.setCloseHandler(joined);
		ChatActions.joinChannel(client, call);
		return joined.next();
	}

	private static void leave(BayeuxClient client) throws Exception {
		Inbox<ClientRecordResult> left = new Inbox<ClientRecordResult>();
		ClientCall call = new ClientCall(new String[] { "/room" }, "t");
		call.setSuccessHandler(left);
		ChatActions.leaveChannel(client, call);
		left.next();
	}

	@Test
	public void aUserWithTwoClientsJoinsOnceAndLeavesWithTheLast() throws Exception {
		BayeuxClient observer = connect(), x1 = connect(), x2 = connect();
		Inbox<UserJoinedEvent> userJoined = new Inbox<UserJoinedEvent>();
		Inbox<UnsubscribeEvent> userLeft = new Inbox<UnsubscribeEvent>();
		Inbox<ChannelPublishResult> received = new Inbox<ChannelPublishResult>();
		ChannelMessageCall watch = call("o");
		watch.setPublishHandler(userJoined);
		watch.setReceiveHandler(userLeft);
		watch.setErrorHandler(received);
		assertEquals(0, join(observer, watch).getEvents().length);

		join(x1, call("x"));
		ClientState[] users = join(x2, call("x")).getEvents();
		assertEquals(1, users.length);
		assertEquals("o", users[0].getChannel());
		assertEquals("o-nick", users[0].getExtension());

		// The publish comes after both join notices, so both have been handled when it arrives.
		x2.publish(new ChannelMessage("/room", "1", "t"));
		assertEquals("x", received.next().getEvent().getChannel());
		assertEquals(x1.getRetryPolicy(), userJoined.next().getClientRecord().getClientId());
		assertEquals(0, userJoined.items.size());

		leave(x1);
		leave(x2);
		UnsubscribeEvent e = userLeft.next();
		assertEquals(x2.getRetryPolicy(), e.getClientRecord().getClientId());
		assertEquals("x", e.getEvent().getChannel());
	}
}
