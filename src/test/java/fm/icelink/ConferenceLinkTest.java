package fm.icelink;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import app.chat.ConsumerChain;

/**
 * Two conferences whose signalling is wired to each other in memory and whose sockets sit on one
 * VirtualNetwork adapter: ICE gathers host candidates, checks the pairs and brings the link up.
 */
public class ConferenceLinkTest {
	@Test
	public void twoConferencesOnAVirtualNetworkBringTheirLinkUp() throws Exception {
		VirtualAdapter adapter = new VirtualAdapter(new VirtualNetwork(), "127.0.0.1");
		final CountDownLatch up = new CountDownLatch(2);
		Conference a = conference(adapter, up);
		Conference b = conference(adapter, up);
		signal(a, b, "a");
		signal(b, a, "b");
		try {
			a.link("b");

			assertTrue(up.await(20, TimeUnit.SECONDS));
			assertTrue(a.getLink("b").getIsOpened());
			assertTrue(b.getLink("a").getIsOpened());
			assertFalse(a.getLink("b").getIsRelayed());
		} finally {
			a.unlinkAll();
			b.unlinkAll();
		}
	}

	private static Conference conference(VirtualAdapter adapter, final CountDownLatch up) throws Exception {
		Conference conference = new Conference(new Stream(StreamType.Audio, new StreamFormat("PCMU", 8000), EncryptionMode.Null));
		conference.setVirtualAdapters(new VirtualAdapter[] { adapter });
		conference.addOnLinkUp(new ConsumerChain<LinkUpArgs>() {
			@Override
			public void invoke(LinkUpArgs e) {
				up.countDown();
			}
		});
		return conference;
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
