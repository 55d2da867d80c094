package fm.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.chat.BiConsumerDataSend;
import app.chat.BooleanHolder;
import app.chat.ConsumerChain;
import app.chat.DataReceiveHandler;
import app.chat.DetailedResult;
import app.chat.LoadResult;
import app.chat.TcpSocket;

/**
 * STUN transactions between two UDP message brokers whose sockets sit on a VirtualNetwork, the
 * in-memory network BaseConference.setVirtualAdapters and Server.setVirtualAdapter take.
 */
public class VirtualNetworkTest {
	private VirtualAdapter adapter;
	private ICEUdpMessageBroker a;
	private ICEUdpMessageBroker b;
	private final LinkedBlockingQueue<Object> outcomes = new LinkedBlockingQueue<Object>();

	@Before
	public void setUp() throws Exception {
		adapter = new VirtualAdapter(new VirtualNetwork(), "127.0.0.1");
		a = broker(50000);
		b = broker(50002);
		a.startListening();
		b.startListening();
	}

	@After
	public void tearDown() {
		a.getVirtualSocket().close();
		b.getVirtualSocket().close();
	}

	private ICEUdpMessageBroker broker(int port) throws Exception {
		VirtualUdpSocket socket = new VirtualUdpSocket(adapter);
		socket.bind("127.0.0.1", port);
		ICEUdpMessageBroker broker = new ICEUdpMessageBroker(null, socket, StreamProtocol.Rtp);
		broker.setOnSendRequest(new ConsumerChain<ICESendRequestArgs>() {
			@Override
			public void invoke(ICESendRequestArgs args) {
			}
		});
		broker.setOnSendResponse(new ConsumerChain<ICESendResponseArgs>() {
			@Override
			public void invoke(ICESendResponseArgs args) {
			}
		});
		broker.setOnSendData(new BiConsumerDataSend<byte[], TransportAddress, TransportAddress>() {
			@Override
			public void invoke(byte[] data, TransportAddress to, TransportAddress relay) {
			}
		});
		broker.setOnRequest(new DataReceiveHandler<STUNMessage, TransportAddress, Boolean, Integer>() {
			@Override
			public void invoke(STUNMessage message, TransportAddress from, Boolean relayed, Integer discarded) {
			}
		});
		broker.setOnData(new DataReceiveHandler<byte[], TransportAddress, Boolean, Integer>() {
			@Override
			public void invoke(byte[] data, TransportAddress from, Boolean relayed, Integer discarded) {
				outcomes.add(data);
			}
		});
		return broker;
	}

	private ICESendRequestArgs bindingRequest(int port) {
		ICESendRequestArgs args = new ICESendRequestArgs(new STUNBindingRequest(), new TransportAddress("127.0.0.1", port));
		args.setOnSuccess(new ConsumerChain<ICESendRequestSuccessArgs>() {
			@Override
			public void invoke(ICESendRequestSuccessArgs e) {
				outcomes.add(e);
			}
		});
		args.setOnFailure(new ConsumerChain<ICESendRequestFailureArgs>() {
			@Override
			public void invoke(ICESendRequestFailureArgs e) {
				outcomes.add(e);
			}
		});
		args.setOnComplete(new ConsumerChain<ICESendRequestCompleteArgs>() {
			@Override
			public void invoke(ICESendRequestCompleteArgs e) {
				outcomes.add(e);
			}
		});
		return args;
	}

	@Test
	public void unansweredRequestFailsOnceAfterItsRetransmissions() throws Exception {
		ICESendRequestArgs args = bindingRequest(50004);
		args.setMaxAttempts(1);
		a.sendRequest(args);

		ICESendRequestFailureArgs failure = (ICESendRequestFailureArgs)outcomes.poll(5, TimeUnit.SECONDS);
		assertEquals("Request timed out.", failure.getException().getMessage());
		assertEquals(2, failure.getAttempt());
		assertTrue(outcomes.poll(5, TimeUnit.SECONDS) instanceof ICESendRequestCompleteArgs);
		// Both attempts went out on the network, under one transaction.
		assertEquals(2, countQueued(50004));
		assertEquals(null, outcomes.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void dataThatIsNotStunReachesOnData() throws Exception {
		byte[] payload = new byte[] { (byte)0x80, 0, 0, 1 };
		assertEquals(4, a.sendData(payload, new TransportAddress("127.0.0.1", 50002), null));
		assertTrue(Arrays.equals(payload, (byte[])outcomes.poll(5, TimeUnit.SECONDS)));
	}

	@Test
	public void serverOnTheVirtualNetworkAnswersABindingRequest() throws Exception {
		Server server = new Server();
		server.setVirtualAdapter(adapter);
		server.start(new String[] { "127.0.0.1" }, 3478);
		try {
			a.sendRequest(bindingRequest(3478));

			ICESendRequestSuccessArgs success = (ICESendRequestSuccessArgs)outcomes.poll(5, TimeUnit.SECONDS);
			assertEquals(new TransportAddress("127.0.0.1", 3478), success.getRemoteAddress());
			assertEquals(50000, success.getResponse().getXorMappedAddress().getPort());
		} finally {
			server.stop();
		}
	}

	private int countQueued(int port) {
		int count = 0;
		while (adapter.getDelivery(port) != null) {
			count++;
		}
		return count;
	}

	@Test
	public void tcpBrokerClosesItsConnectionWhenThePeerHangsUp() throws Exception {
		TcpSocket listener = new TcpSocket(true, false, false);
		listener.bind("127.0.0.1", 0, new BooleanHolder(false));
		final LinkedBlockingQueue<TcpSocket> accepted = new LinkedBlockingQueue<TcpSocket>();
		LoadResult accept = new LoadResult(null);
		accept.setExceptionCallback(new ConsumerChain<DetailedResult>() {
			@Override
			public void invoke(DetailedResult e) {
				accepted.add(e.getDetail2());
			}
		});
		listener.acceptAsync(accept);
		java.net.Socket peer = new java.net.Socket("127.0.0.1", listener.getLocalPort());
		ICETcpMessageBroker broker = new ICETcpMessageBroker(accepted.poll(5, TimeUnit.SECONDS), null, null);
		broker.startListening();
		peer.close();
		for (int i = 0; i < 100 && !broker.getIsClosed(); i++) {
			Thread.sleep(20);
		}
		listener.close();
		assertTrue(broker.getIsClosed());
	}
}
