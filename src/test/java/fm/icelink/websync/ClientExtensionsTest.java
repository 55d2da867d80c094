package fm.icelink.websync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.chat.BayeuxClient;
import app.chat.ConnectRequest;
import app.chat.ConnectSuccessEvent;
import app.chat.ConsumerChain;
import fm.icelink.Conference;
import fm.icelink.EncryptionMode;
import fm.icelink.LinkDownArgs;
import fm.icelink.LinkUpArgs;
import fm.icelink.Stream;
import fm.icelink.StreamFormat;
import fm.icelink.StreamType;
import fm.icelink.VirtualAdapter;
import fm.icelink.VirtualNetwork;
import stubs.bayeux.BayeuxServer;

/**
 * Two clients join one conference channel on the stand-in pub/sub server; the conferences link
 * through offer/answer and candidates sent over it, and leaving takes the link down.
 */
public class ClientExtensionsTest {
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

	static class Inbox<T> extends ConsumerChain<T> {
		final BlockingQueue<T> items = new LinkedBlockingQueue<T>();

		@Override
		public void invoke(T item) {
			items.add(item);
		}

		T next() throws InterruptedException {
			T item = items.poll(20, TimeUnit.SECONDS);
			assertNotNull("timed out", item);
			return item;
		}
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

	private static Conference conference(VirtualAdapter adapter, Inbox<LinkUpArgs> up, Inbox<LinkDownArgs> down) throws Exception {
		Conference conference = new Conference(new Stream(StreamType.Audio, new StreamFormat("PCMU", 8000), EncryptionMode.Null));
		conference.setVirtualAdapters(new VirtualAdapter[] { adapter });
		conference.addOnLinkUp(up);
		conference.addOnLinkDown(down);
		return conference;
	}

	private static JoinConferenceSuccessArgs join(BayeuxClient client, Conference conference) throws Exception {
		Inbox<JoinConferenceSuccessArgs> joined = new Inbox<JoinConferenceSuccessArgs>();
		JoinConferenceArgs args = new JoinConferenceArgs("/call/42", conference);
		args.setUnlinkOnUserLeave(true);
		args.setOnSuccess(joined);
		ClientExtensions.joinConference(client, args);
		return joined.next();
	}

	@Test
	public void secondJoinLinksTheConferencesAndLeavingUnlinks() throws Exception {
		VirtualAdapter adapter = new VirtualAdapter(new VirtualNetwork(), "127.0.0.1");
		Inbox<LinkUpArgs> upA = new Inbox<LinkUpArgs>(), upB = new Inbox<LinkUpArgs>();
		Inbox<LinkDownArgs> downA = new Inbox<LinkDownArgs>(), downB = new Inbox<LinkDownArgs>();
		Conference a = conference(adapter, upA, downA);
		Conference b = conference(adapter, upB, downB);
		BayeuxClient clientA = connect();
		BayeuxClient clientB = connect();
		String idA = clientA.getInterval().toString();
		String idB = clientB.getInterval().toString();

		assertEquals(0, join(clientA, a).getUsers().length);
		JoinConferenceSuccessArgs joinedB = join(clientB, b);
		assertEquals(1, joinedB.getUsers().length);
		assertEquals(idA, joinedB.getUsers()[0].getChannel());

		assertEquals(idB, upA.next().getPeerId());
		assertEquals(idA, upB.next().getPeerId());
		assertTrue(a.getLink(idB).getIsOpened());
		assertTrue(b.getLink(idA).getIsOpened());

		// B leaves but keeps its link: A drops it on the user-left notice alone.
		Inbox<LeaveConferenceSuccessArgs> left = new Inbox<LeaveConferenceSuccessArgs>();
		LeaveConferenceArgs leave = new LeaveConferenceArgs("/call/42");
		leave.setOnSuccess(left);
		ClientExtensions.leaveConference(clientB, leave);
		left.next();
		assertEquals(idB, downA.next().getPeerId());
		assertFalse(a.isLinked(idB));
		b.unlinkAll();
		clientA.disconnect();
		clientB.disconnect();
	}
}
