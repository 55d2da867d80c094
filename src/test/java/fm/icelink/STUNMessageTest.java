package fm.icelink;

import static org.junit.Assert.*;

import org.junit.Test;

import app.chat.ByteArrays;

/** RFC 5769 test vectors through STUNMessage. */
public class STUNMessageTest
{
	private static final String PASSWORD = "VOkJxbRl1RmTxUk/WvJxBt";

	private static final String REQUEST = "000100582112a442b7e7a701bc34d686fa87dfae802200105354554e207465737420636c69656e74"
		+ "002400046e0001ff80290008932ff9b151263b36000600096576746a3a6836765920202000080014"
		+ "9aeaa70cbfd8cb56781ef2b5b2d3f249c1b571a280280004e57a3bcf";
	private static final String IPV4_RESPONSE = "0101003c2112a442b7e7a701bc34d686fa87dfae8022000b7465737420766563746f7220"
		+ "002000080001a147e112a643000800142b91f599fd9e90c38c7489f92af9ba53f06be7d780280004c07d4c96";
	private static final String IPV6_RESPONSE = "010100482112a442b7e7a701bc34d686fa87dfae8022000b7465737420766563746f7220"
		+ "002000140002a1470113a9faa5d3f179bc25f4b5bed2b9d900080014a382954e4be67bf11784c97c8292c275bfe3ed41"
		+ "80280004c8fb0b4c";
	private static final String LONG_TERM_REQUEST = "000100602112a44278ad3433c6ad72c029da412e00060012e3839ee38388e383aae38383e382afe382b90000"
		+ "0015001c662f2f3439396b39353464364f4c33346f4c394653547679363473410014000b6578616d706c652e6f726700"
		+ "00080014f67024656dd64a3e02b8e0712e85c9a28ca89666";

	@Test
	public void parsesAndChecksTheSampleRequest()
	{
		STUNMessage message = STUNMessage.parseBytes(ByteArrays.fromHex(REQUEST));
		assertTrue(message instanceof STUNBindingRequest);
		assertEquals("evtj:h6vY", message.getUsername().getValue());
		assertEquals(0x6e0001ffL, message.getPriority().getPriority());
		assertEquals(0x932ff9b151263b36L, message.getIceControlled().getValue());
		assertNotNull(message.getFingerprint());
		assertTrue(message.getMessageIntegrity().isValid(STUN.createShortTermKey(PASSWORD)));
		assertFalse(message.getMessageIntegrity().isValid(STUN.createShortTermKey("wrong")));

		// A changed byte breaks the fingerprint, so the bytes are not taken as STUN.
		byte[] corrupted = ByteArrays.fromHex(REQUEST);
		corrupted[30] ^= 1;
		assertNull(STUNMessage.parseBytes(corrupted));
	}

	@Test
	public void parsesTheSampleResponses()
	{
		STUNMessage v4 = STUNMessage.parseBytes(ByteArrays.fromHex(IPV4_RESPONSE));
		assertTrue(v4 instanceof STUNBindingResponse);
		assertEquals(STUNMessageType.SuccessResponse, v4.getMessageType());
		assertEquals("192.0.2.1", v4.getXorMappedAddress().getIPAddress());
		assertEquals(32853, v4.getXorMappedAddress().getPort());
		assertTrue(v4.getMessageIntegrity().isValid(STUN.createShortTermKey(PASSWORD)));

		STUNMessage v6 = STUNMessage.parseBytes(ByteArrays.fromHex(IPV6_RESPONSE));
		assertEquals("2001:db8:1234:5678:11:2233:4455:6677", v6.getXorMappedAddress().getIPAddress());
		assertEquals(32853, v6.getXorMappedAddress().getPort());
		assertTrue(v6.getMessageIntegrity().isValid(STUN.createShortTermKey(PASSWORD)));
	}

	@Test
	public void encodesTheLongTermRequest()
	{
		byte[] expected = ByteArrays.fromHex(LONG_TERM_REQUEST);
		byte[] key = STUN.createLongTermKey("\u30de\u30c8\u30ea\u30c3\u30af\u30b9", "example.org", "TheMatrIX");
		STUNMessage parsed = STUNMessage.parseBytes(expected);
		assertTrue(parsed.getMessageIntegrity().isValid(key));

		STUNBindingRequest request = new STUNBindingRequest(ByteArrays.copyRange(expected, 8, 12));
		request.setUsername(new STUNUsernameAttribute("\u30de\u30c8\u30ea\u30c3\u30af\u30b9"));
		request.setNonce(new STUNNonceAttribute("f//499k954d6OL34oL9FSTvy64sA"));
		request.setRealm(new STUNRealmAttribute("example.org"));
		request.setMessageIntegrity(new STUNMessageIntegrityAttribute(key));
		assertArrayEquals(expected, request.getBytes());
	}
}
