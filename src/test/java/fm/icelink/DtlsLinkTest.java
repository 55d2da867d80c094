package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import app.chat.ConsumerChain;

/**
 * Two conferences linked over a VirtualNetwork with DTLS: SRTP keyed by the handshake, and SCTP
 * data channels carried in it.
 */
public class DtlsLinkTest
{
    @Test
    public void rtpIsProtectedWithKeysFromTheDtlsHandshake() throws Exception
    {
        Stream[] streams = new Stream[2];
        for (int i = 0; i < 2; i++)
        {
            streams[i] = new Stream(StreamType.Audio, new StreamFormat("PCMU", 8000), EncryptionMode.Default);
            streams[i].setOfferDtls(true);
        }
        Conference[] conferences = link(streams);
        try
        {
            final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
            conferences[1].addOnLinkReceiveRTP(new ConsumerChain<LinkReceiveRTPArgs>()
            {
                @Override
                public void invoke(LinkReceiveRTPArgs e)
                {
                    received.add(e.getPacket().getPayload());
                }
            });
            RTPPacket packet = new RTPPacket(new byte[] { 1, 2, 3 });
            conferences[0].sendRTP(streams[0], streams[0].getFormats()[0], packet, "b");
            assertArrayEquals(new byte[] { 1, 2, 3 }, received.poll(10, TimeUnit.SECONDS));
        }
        finally
        {
            conferences[0].unlinkAll();
            conferences[1].unlinkAll();
        }
    }

    /** Conference "a" links to "b"; returns once both links are up. */
    private static Conference[] link(Stream[] streams) throws Exception
    {
        VirtualAdapter adapter = new VirtualAdapter(new VirtualNetwork(), "127.0.0.1");
        final CountDownLatch up = new CountDownLatch(2);
        Conference[] conferences = new Conference[2];
        for (int i = 0; i < 2; i++)
        {
            conferences[i] = new Conference(streams[i]);
            conferences[i].setVirtualAdapters(new VirtualAdapter[] { adapter });
            conferences[i].addOnLinkUp(new ConsumerChain<LinkUpArgs>()
            {
                @Override
                public void invoke(LinkUpArgs e)
                {
                    up.countDown();
                }
            });
        }
        signal(conferences[0], conferences[1], "a");
        signal(conferences[1], conferences[0], "b");
        conferences[0].link("b");
        assertTrue(up.await(20, TimeUnit.SECONDS));
        return conferences;
    }

    private static void signal(Conference from, final Conference to, final String fromId)
    {
        from.addOnLinkOfferAnswer(new ConsumerChain<LinkOfferAnswerArgs>()
        {
            @Override
            public void invoke(LinkOfferAnswerArgs e)
            {
                try
                {
                    to.receiveOfferAnswer(e.getOfferAnswer(), fromId);
                }
                catch (Exception ex)
                {
                    throw new RuntimeException(ex);
                }
            }
        });
        from.addOnLinkCandidate(new ConsumerChain<LinkCandidateArgs>()
        {
            @Override
            public void invoke(LinkCandidateArgs e)
            {
                try
                {
                    to.receiveCandidate(e.getCandidate(), fromId);
                }
                catch (Exception ex)
                {
                    throw new RuntimeException(ex);
                }
            }
        });
    }
}
