package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import app.chat.BiCallback;
import app.chat.ConsumerChain;
import app.chat.MulticastAction;
import app.chat.ValueHolder;

public class ICESctpManagerTest
{
    /** A component whose "DTLS" hands each packet to the peer manager on another thread, as the DTLS reader does. */
    private static class Wire extends ICEComponent
    {
        private final ExecutorService _delivery = Executors.newSingleThreadExecutor();
        private ICESctpManager _peer;

        Wire()
        {
            super(1);
        }

        @Override
        void encryptAndSendWithDTLS(final byte[] data)
        {
            _delivery.execute(() ->
            {
                try
                {
                    _peer.processIncomingSCTPPacket(data, data.length);
                }
                catch (Exception ex)
                {
                    throw new RuntimeException(ex);
                }
            });
        }
    }

    private static ICESctpManager manager(Wire wire, final CountDownLatch established, final LinkedBlockingQueue<Object[]> received) throws Exception
    {
        ICESctpManager manager = new ICESctpManager(wire, 2, 2, 131072L, new MulticastAction()
        {
            @Override
            public void invoke()
            {
                established.countDown();
            }
        }, new MulticastAction());
        manager.setOnSCTPMessage(new BiCallback<SCTPMessage, Integer>()
        {
            @Override
            public void invoke(SCTPMessage message, Integer channel)
            {
                received.add(new Object[] { message, channel });
            }
        });
        return manager;
    }

    @Test
    public void associationCarriesMessagesBothWays() throws Exception
    {
        Wire wireA = new Wire(), wireB = new Wire();
        CountDownLatch established = new CountDownLatch(2);
        LinkedBlockingQueue<Object[]> atA = new LinkedBlockingQueue<Object[]>(), atB = new LinkedBlockingQueue<Object[]>();
        ICESctpManager a = manager(wireA, established, atA), b = manager(wireB, established, atB);
        wireA._peer = b;
        wireB._peer = a;
        a.open();
        b.open();
        try
        {
            a.initiate();
            assertTrue(established.await(10, TimeUnit.SECONDS));

            // 3000 bytes go out as several DATA chunks and come back together.
            byte[] big = new byte[3000];
            for (int i = 0; i < big.length; i++)
            {
                big[i] = (byte)i;
            }
            SCTPMessage message = new SCTPMessage(big);
            message.setPayloadType(53);
            final CountDownLatch acknowledged = new CountDownLatch(1);
            SendSCTPArgs args = new SendSCTPArgs(null, 1, message);
            args.setOnSuccess(new ConsumerChain<SendSCTPSuccessArgs>()
            {
                @Override
                public void invoke(SendSCTPSuccessArgs e)
                {
                    acknowledged.countDown();
                }
            });
            a.sendData(args);
            b.sendData(new SendSCTPArgs(null, 0, new SCTPMessage(new byte[] { 7 })));

            Object[] got = atB.poll(10, TimeUnit.SECONDS);
            assertArrayEquals(big, ((SCTPMessage)got[0]).getPayload());
            assertEquals(53L, ((SCTPMessage)got[0]).getPayloadType());
            assertEquals(1, got[1]);
            got = atA.poll(10, TimeUnit.SECONDS);
            assertArrayEquals(new byte[] { 7 }, ((SCTPMessage)got[0]).getPayload());
            assertEquals(0, got[1]);
            // The peer's SACK completes the send.
            assertTrue(acknowledged.await(10, TimeUnit.SECONDS));
        }
        finally
        {
            a.close();
            b.close();
            wireA._delivery.shutdownNow();
            wireB._delivery.shutdownNow();
        }
    }

    @Test
    public void packetChecksumIsCrc32cAndCatchesCorruption() throws Exception
    {
        assertEquals(0xE3069283L, CRC32c.compute("123456789".getBytes("US-ASCII")));

        SCTPPacket packet = new SCTPPacket(new SCTPCommonHeader(5000, 5000, 0x01020304L),
            new SCTPChunk[] { new SCTPDataChunk(false, true, true, 10, 1, 0, 51, new byte[] { 1, 2, 3, 4, 5 }), new SCTPCookieAckChunk() });
        byte[] bytes = packet.getBytes();
        assertTrue(SCTPPacket.verifyCRC32cChecksum(bytes, 0, bytes.length));
        SCTPPacket parsed = SCTPPacket.parseBytes(bytes, 0, bytes.length);
        assertEquals(0x01020304L, parsed.getHeader().getVerificationTag());
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, ((SCTPDataChunk)parsed.getChunks()[0]).getUserData());
        assertEquals(SCTPChunkType.getCookieAck(), parsed.getChunks()[1].getType());

        bytes[bytes.length - 1] ^= 1;
        assertFalse(SCTPPacket.verifyCRC32cChecksum(bytes, 0, bytes.length));
    }

    @Test
    public void unknownChunksAreSkippedOrEndTheParseAsTheirTypeSays() throws Exception
    {
        // 0xC7: skip and report; 0x47: stop and report (RFC 4960 section 3.2).
        byte[] skip = { (byte)0xC7, 0, 0, 5, 9, 0, 0, 0 };
        byte[] stop = { 0x47, 0, 0, 4 };
        byte[] cookieAck = new SCTPCookieAckChunk().getBytes();
        byte[] header = new SCTPCommonHeader(1, 2, 3).getBytes();

        SCTPPacket packet = parse(header, skip, cookieAck);
        assertEquals(1, packet.getChunks().length);
        assertEquals(1, packet.getUnrecognizedChunksThatShouldBeReportedToSender().length);

        packet = parse(header, stop, cookieAck);
        assertEquals(0, packet.getChunks().length);
        assertEquals(1, packet.getUnrecognizedChunksThatShouldBeReportedToSender().length);
        // The error cause carries the chunk as received.
        byte[] cause = new SCTPUnrecognizedChunkType(packet.getUnrecognizedChunksThatShouldBeReportedToSender()[0]).getBytes();
        assertArrayEquals(new byte[] { 0, 6, 0, 8, 0x47, 0, 0, 4 }, cause);
    }

    private static SCTPPacket parse(byte[]... parts)
    {
        int length = 0;
        for (byte[] part : parts)
        {
            length += part.length;
        }
        byte[] bytes = new byte[length];
        int offset = 0;
        for (byte[] part : parts)
        {
            System.arraycopy(part, 0, bytes, offset, part.length);
            offset += part.length;
        }
        return SCTPPacket.parseBytes(bytes, 0, bytes.length);
    }

    @Test
    public void stateCookieIsRefusedWhenAlteredOrSignedWithAnotherKey()
    {
        byte[] key = Crypto.secureRandom(32);
        byte[] cookie = new SCTPAssociationState(11, 22, 1000, 99, 2, key).getNewCookie().getBytes();
        ValueHolder used = new ValueHolder();

        SCTPStateCookie parsed = SCTPStateCookie.parseBytes(cookie, used, key);
        assertNotNull(parsed);
        assertEquals(22, parsed.getPeerVerificationTag());
        assertEquals(cookie.length, used.getValue());

        assertNull(SCTPStateCookie.parseBytes(cookie, used, Crypto.secureRandom(32)));
        cookie[10] ^= 1;
        assertNull(SCTPStateCookie.parseBytes(cookie, used, key));
    }
}
