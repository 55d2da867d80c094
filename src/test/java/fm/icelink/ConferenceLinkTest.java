package fm.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import app.chat.ConsumerChain;
import app.chat.FunctionChain;

/**
 * Two conferences whose signalling is wired to each other in memory: on one VirtualNetwork adapter
 * (host candidates, no sockets), and on UDP sockets relayed by the Server on 127.0.0.1 (relayed
 * candidates only). ICE checks the pairs, DTLS and SCTP come up, and RTP and SCTP cross both ways.
 */
public class ConferenceLinkTest {
	@Test
	public void twoConferencesOnAVirtualNetworkCarryRtpAndSctpBothWays() throws Exception {
		VirtualAdapter adapter = new VirtualAdapter(new VirtualNetwork(), "127.0.0.1");
		Conference a = conference(new Conference(streams()));
		Conference b = conference(new Conference(streams()));
		a.setVirtualAdapters(new VirtualAdapter[] { adapter });
		b.setVirtualAdapters(new VirtualAdapter[] { adapter });

		assertFalse(linkAndExchange(a, b));
	}

	@Test
	public void twoConferencesLinkThroughTheServerRelayOnLoopback() throws Exception {
		Server server = relayServer();
		try {
			Conference a = relayed(new Conference("127.0.0.1", server.getLocalPort(), streams()), "secret");
			Conference b = relayed(new Conference("127.0.0.1", server.getLocalPort(), streams()), "secret");

			assertTrue(linkAndExchange(a, b));
		} finally {
			server.stop();
		}
	}

	@Test
	public void relayOnlyLinkTimesOutWhenTheServerRefusesThePassword() throws Exception {
		Server server = relayServer();
		final CountDownLatch down = new CountDownLatch(2);
		try {
			Conference a = relayed(new Conference("127.0.0.1", server.getLocalPort(), streams()), "wrong");
			Conference b = relayed(new Conference("127.0.0.1", server.getLocalPort(), streams()), "wrong");
			for (Conference c : new Conference[] { a, b }) {
				c.setTimeout(2000);
				c.addOnLinkDown(new ConsumerChain<LinkDownArgs>() {
					@Override
					public void invoke(LinkDownArgs e) {
						if (e.getTimedOut()) {
							down.countDown();
						}
					}
				});
			}
			signal(a, b, "a");
			signal(b, a, "b");
			a.link("b");

			assertTrue(down.await(10, TimeUnit.SECONDS));
			assertEquals(2, up.getCount());
		} finally {
			server.stop();
		}
	}

	@Test
	public void candidateArrivingWhileItsLinkRegistersReachesTheLink() throws Exception {
		final Thread[] receiver = new Thread[1];
		final CountDownLatch looked = new CountDownLatch(1);
		final CountDownLatch linked = new CountDownLatch(1);
		// The receiving thread finds no link, then pauses (at most 1 s) while link() registers one.
		final Conference c = new Conference(streams()) {
			@Override
			public Link getLink(String peerId) {
				Link link = super.getLink(peerId);
				if (Thread.currentThread() == receiver[0] && looked.getCount() > 0) {
					looked.countDown();
					try { linked.await(1, TimeUnit.SECONDS); } catch (InterruptedException e) { }
				}
				return link;
			}
		};
		final Candidate candidate = new Candidate();
		candidate.setSdpCandidateAttribute("candidate:1 1 udp 1 127.0.0.1 5000 typ host");
		receiver[0] = new Thread(() -> { try { c.receiveCandidate(candidate, "b"); } catch (Exception e) { } });
		receiver[0].start();
		assertTrue(looked.await(5, TimeUnit.SECONDS));
		try {
			c.link("b");
			linked.countDown();
			receiver[0].join(5000);
			assertEquals(1, c.getLink("b").getAllRemoteCandidates().length);
		} finally {
			c.unlinkAll();
		}
	}

	private static Server relayServer() throws Exception {
		Server server = new Server();
		server.enableRelay(new FunctionChain<RelayAuthenticateArgs, RelayAuthenticateResult>() {
			@Override
			public RelayAuthenticateResult invoke(RelayAuthenticateArgs e) {
				return "peer".equals(e.getUsername()) ? new RelayAuthenticateResult("secret") : null;
			}
		});
		server.start("127.0.0.1", 0);
		return server;
	}

	private static Stream[] streams() throws Exception {
		return new Stream[] { new Stream(StreamType.Audio, new StreamFormat("PCMU", 8000)), Stream.createSctpStream() };
	}

	private Conference relayed(Conference conference, String password) {
		conference.setRelayUsername("peer");
		conference.setRelayPassword(password);
		conference.setSuppressPrivateCandidates(true);
		conference.setSuppressPublicCandidates(true);
		return conference(conference);
	}

	private final CountDownLatch up = new CountDownLatch(2);
	private final CountDownLatch arrived = new CountDownLatch(4);
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private Conference conference(Conference conference) {
		conference.addOnLinkUp(new ConsumerChain<LinkUpArgs>() {
			@Override
			public void invoke(LinkUpArgs e) {
				up.countDown();
			}
		});
		conference.addOnLinkReceiveRTP(new ConsumerChain<LinkReceiveRTPArgs>() {
			@Override
			public void invoke(LinkReceiveRTPArgs e) {
				received.add(e.getPeerId() + " rtp " + new String(e.getPacket().getPayload()));
				arrived.countDown();
			}
		});
		conference.addOnLinkReceiveSCTP(new ConsumerChain<LinkReceiveSCTPArgs>() {
			@Override
			public void invoke(LinkReceiveSCTPArgs e) {
				received.add(e.getPeerId() + " sctp " + new String(e.getMessage().getPayload()));
				arrived.countDown();
			}
		});
		return conference;
	}

	/** Links a to b, sends one RTP packet and one SCTP message each way; returns whether the link is relayed. */
	private boolean linkAndExchange(Conference a, Conference b) throws Exception {
		signal(a, b, "a");
		signal(b, a, "b");
		try {
			a.link("b");
			assertTrue(up.await(20, TimeUnit.SECONDS));
			assertTrue(a.getLink("b").getIsOpened());
			assertTrue(b.getLink("a").getIsOpened());

			for (Conference c : new Conference[] { a, b }) {
				String name = (c == a) ? "a" : "b";
				c.sendRTP(c.getStreams()[0], c.getStreams()[0].getFormats()[0], new RTPPacket(name.getBytes()));
				c.sendSCTP(new SendSCTPArgs(c.getStreams()[1], 0, new SCTPMessage(name.getBytes())));
			}
			assertTrue(arrived.await(10, TimeUnit.SECONDS));
			Collections.sort(received);
			assertEquals(Arrays.asList("a rtp a", "a sctp a", "b rtp b", "b sctp b"), received);
			assertEquals(a.getLink("b").getIsRelayed(), b.getLink("a").getIsRelayed());
			return a.getLink("b").getIsRelayed();
		} finally {
			a.unlinkAll();
			b.unlinkAll();
		}
	}

	/** Offers, answers and candidates of from go to to, as if sent by the peer named fromId. */
	private static void signal(Conference from, final Conference to, final String fromId) {
		from.addOnLinkOfferAnswer(new ConsumerChain<LinkOfferAnswerArgs>() {
			@Override
			public void invoke(LinkOfferAnswerArgs e) {
				try {
					to.receiveOfferAnswer(OfferAnswer.fromJson(e.getOfferAnswer().toJson()), fromId);
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			}
		});
		from.addOnLinkCandidate(new ConsumerChain<LinkCandidateArgs>() {
			@Override
			public void invoke(LinkCandidateArgs e) {
				try {
					to.receiveCandidate(Candidate.fromJson(e.getCandidate().toJson()), fromId);
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			}
		});
	}
}
