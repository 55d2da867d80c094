package fm.icelink.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.chat.ConsumerChain;
import app.chat.ValueHolder;
import fm.icelink.Candidate;
import fm.icelink.OfferAnswer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import stubs.simple.SimpleServer;

public class ClientTest {

	/** Registers a client and puts every event it raises into the queue. */
	private static Client register(int port, final BlockingQueue<Object> events) throws Exception {
		Client client = new Client("127.0.0.1", port, "room");
		RegisterArgs args = new RegisterArgs();
		args.setOnSuccess(new ConsumerChain<RegisterSuccessArgs>() {
			@Override
			public void invoke(RegisterSuccessArgs e) { events.add(e); }
		});
		args.setOnFailure(new ConsumerChain<RegisterFailureArgs>() {
			@Override
			public void invoke(RegisterFailureArgs e) { events.add(e); }
		});
		args.setOnComplete(new ConsumerChain<RegisterCompleteArgs>() {
			@Override
			public void invoke(RegisterCompleteArgs e) { events.add(e); }
		});
		args.setOnPeerRegister(new ConsumerChain<PeerRegisterArgs>() {
			@Override
			public void invoke(PeerRegisterArgs e) { events.add(e); }
		});
		args.setOnPeerUnregister(new ConsumerChain<PeerUnregisterArgs>() {
			@Override
			public void invoke(PeerUnregisterArgs e) { events.add(e); }
		});
		args.setOnOfferAnswer(new ConsumerChain<OfferAnswerArgs>() {
			@Override
			public void invoke(OfferAnswerArgs e) { events.add(e); }
		});
		args.setOnCandidate(new ConsumerChain<CandidateArgs>() {
			@Override
			public void invoke(CandidateArgs e) { events.add(e); }
		});
		client.register(args);
		return client;
	}

	@SuppressWarnings("unchecked")
	private static <T> T next(BlockingQueue<Object> events, Class<T> type) throws InterruptedException {
		Object e = events.poll(10, TimeUnit.SECONDS);
		assertTrue("expected " + type.getSimpleName() + ", got " + e, type.isInstance(e));
		return (T) e;
	}

	@Test
	public void twoClientsSignalThroughTheServer() throws Exception {
		SimpleServer server = new SimpleServer(0);
		server.start();
		try {
			BlockingQueue<Object> aEvents = new LinkedBlockingQueue<Object>();
			BlockingQueue<Object> bEvents = new LinkedBlockingQueue<Object>();
			Client a = register(server.getPort(), aEvents);
			next(aEvents, RegisterSuccessArgs.class);
			next(aEvents, RegisterCompleteArgs.class);
			Client b = register(server.getPort(), bEvents);
			String bId = next(bEvents, RegisterSuccessArgs.class).getClientId();
			assertEquals(bId, b.getClientId());
			next(bEvents, RegisterCompleteArgs.class);
			assertEquals(b.getClientId(), next(aEvents, PeerRegisterArgs.class).getPeerClientId());

			OfferAnswer offer = new OfferAnswer();
			offer.setIsOffer(true);
			offer.setSdpMessage("v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\n");
			a.sendOfferAnswer(new SendOfferAnswerArgs(b.getClientId(), offer));
			OfferAnswerArgs got = next(bEvents, OfferAnswerArgs.class);
			assertEquals(a.getClientId(), got.getPeerClientId());
			assertTrue(got.getOfferAnswer().getIsOffer());
			assertEquals(offer.getSdpMessage(), got.getOfferAnswer().getSdpMessage());

			OfferAnswer answer = new OfferAnswer();
			answer.setSdpMessage("v=0\r\n");
			b.sendOfferAnswer(new SendOfferAnswerArgs(a.getClientId(), answer));
			got = next(aEvents, OfferAnswerArgs.class);
			assertEquals(b.getClientId(), got.getPeerClientId());
			assertFalse(got.getOfferAnswer().getIsOffer());

			Candidate candidate = new Candidate();
			candidate.setSdpCandidateAttribute("candidate:1 1 udp 2130706431 127.0.0.1 5000 typ host");
			b.sendCandidate(new SendCandidateArgs(a.getClientId(), candidate));
			CandidateArgs gotCandidate = next(aEvents, CandidateArgs.class);
			assertEquals(b.getClientId(), gotCandidate.getPeerClientId());
			assertEquals(candidate.getSdpCandidateAttribute(), gotCandidate.getCandidate().getSdpCandidateAttribute());

			b.unregister();
			assertEquals(b.getClientId(), next(aEvents, PeerUnregisterArgs.class).getPeerClientId());
			a.unregister();
		} finally {
			server.stop();
		}
	}

	@Test
	public void keepsListeningAfterAPeerHandlerThrows() throws Exception {
		SimpleServer server = new SimpleServer(0);
		server.start();
		try {
			final BlockingQueue<Object> aEvents = new LinkedBlockingQueue<Object>();
			BlockingQueue<Object> bEvents = new LinkedBlockingQueue<Object>();
			Client a = new Client("127.0.0.1", server.getPort(), "room");
			RegisterArgs args = new RegisterArgs();
			args.setOnComplete(new ConsumerChain<RegisterCompleteArgs>() {
				@Override
				public void invoke(RegisterCompleteArgs e) { aEvents.add(e); }
			});
			args.setOnPeerRegister(new ConsumerChain<PeerRegisterArgs>() {
				@Override
				public void invoke(PeerRegisterArgs e) {
					aEvents.add(e);
					throw new IllegalStateException("handler failed");
				}
			});
			args.setOnPeerUnregister(new ConsumerChain<PeerUnregisterArgs>() {
				@Override
				public void invoke(PeerUnregisterArgs e) { aEvents.add(e); }
			});
			a.register(args);
			next(aEvents, RegisterCompleteArgs.class);
			Client b = register(server.getPort(), bEvents);
			next(bEvents, RegisterSuccessArgs.class);
			next(bEvents, RegisterCompleteArgs.class);
			next(aEvents, PeerRegisterArgs.class);

			b.unregister();
			assertEquals(b.getClientId(), next(aEvents, PeerUnregisterArgs.class).getPeerClientId());
			a.unregister();
		} finally {
			server.stop();
		}
	}

	@Test
	public void registerWithoutServerRaisesFailureThenComplete() throws Exception {
		java.net.ServerSocket free = new java.net.ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		register(port, events);
		assertTrue(next(events, RegisterFailureArgs.class).getException() != null);
		next(events, RegisterCompleteArgs.class);
	}

	@Test
	public void framesArePickedOutOfAByteStream() throws Exception {
		byte[] one = new Message(Message.getRegisterLabel(), "x").toBytes();
		byte[] two = new Message(Message.getUnregisterLabel(), "y").toBytes();
		byte[] both = new byte[one.length + two.length];
		System.arraycopy(one, 0, both, 0, one.length);
		System.arraycopy(two, 0, both, one.length, two.length);

		ValueHolder used = new ValueHolder(0);
		Message first = Message.tryFromBytes(both, used);
		assertEquals("x", first.getClientId());
		assertEquals(one.length, used.getValue());
		// a frame cut short is not a message yet
		assertNull(Message.tryFromBytes(java.util.Arrays.copyOf(two, two.length - 1), used));
	}
}
