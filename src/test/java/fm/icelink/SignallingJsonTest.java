package fm.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.chat.NullableInt;

/**
 * Offers, answers and candidates travel between peers as JSON written and read by Serializer.
 */
public class SignallingJsonTest {
	@Test
	public void offerAnswerSurvivesTheRoundTrip() {
		OfferAnswer offer = new OfferAnswer();
		offer.setIsOffer(true);
		offer.setSdpMessage("v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=\"x\"\r\n");
		offer.setTieBreaker("3f2a");

		OfferAnswer back = OfferAnswer.fromJson(offer.toJson());
		assertTrue(back.getIsOffer());
		assertEquals(offer.getSdpMessage(), back.getSdpMessage());
		assertEquals("3f2a", back.getTieBreaker());
	}

	@Test
	public void candidateSurvivesTheRoundTripWithItsPrefixAndIndex() {
		Candidate candidate = new Candidate();
		candidate.setSdpCandidateAttribute("candidate:1 1 udp 2130706431 127.0.0.1 50000 typ srflx raddr 127.0.0.1 rport 50002");
		candidate.setSdpMediaIndex(new NullableInt(1));

		Candidate back = Candidate.fromJson(candidate.toJson());
		assertEquals("a=" + "candidate:1 1 udp 2130706431 127.0.0.1 50000 typ srflx raddr 127.0.0.1 rport 50002", back.getSdpCandidateAttribute());
		assertEquals(1, (int)back.getSdpMediaIndex().getValue());
		assertEquals(CandidateType.Public, back.getType());
	}
}
