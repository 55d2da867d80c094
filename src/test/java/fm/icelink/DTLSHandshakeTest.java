package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import app.chat.BiCallback;
import app.chat.ConsumerChain;
import app.chat.ValueHolder;

public class DTLSHandshakeTest
{
    private static final Certificate CLIENT_CERTIFICATE = Certificate.generateCertificate();
    private static final Certificate SERVER_CERTIFICATE = Certificate.generateCertificate();

    private static String fingerprint(Certificate certificate)
    {
        return certificate.toX509().getSha256FingerprintString();
    }

    /** Runs both handshakes, each side's records going straight to the other; returns {client, server}. */
    private static boolean[] handshake(final DTLSClient client, final DTLSServer server) throws Exception
    {
        CompletableFuture<Boolean> accepted = CompletableFuture.supplyAsync(() -> server.open(new ConsumerChain<byte[]>()
        {
            @Override
            public void invoke(byte[] data)
            {
                client.receive(data);
            }
        }));
        boolean connected = client.open(new ConsumerChain<byte[]>()
        {
            @Override
            public void invoke(byte[] data)
            {
                server.receive(data);
            }
        });
        if (!connected)
        {
            // The server would otherwise wait for the client's next flight.
            server.close();
        }
        return new boolean[] { connected, accepted.get(30, TimeUnit.SECONDS) };
    }

    @Test
    public void handshakeGivesBothSidesTheSameSrtpKeys() throws Exception
    {
        DTLSClient client = new DTLSClient(CLIENT_CERTIFICATE, "sha-256", fingerprint(SERVER_CERTIFICATE), StreamProtocol.Rtp);
        DTLSServer server = new DTLSServer(SERVER_CERTIFICATE, "sha-256", fingerprint(CLIENT_CERTIFICATE), StreamProtocol.Rtp);
        client.setSupportedSrtpProtectionProfiles(new int[] { SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_80(), SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_32() });
        server.setSupportedSrtpProtectionProfiles(new int[] { SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_32(), SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_80() });

        boolean[] opened = handshake(client, server);
        try
        {
            assertTrue(opened[0]);
            assertTrue(opened[1]);
            // The server's preference among the offered profiles wins.
            assertEquals(SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_32(), client.getSelectedSrtpProtectionProfile());
            assertEquals(SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_32(), server.getSelectedSrtpProtectionProfile());
            assertEquals(60, client.getKeyingMaterial().length);
            assertArrayEquals(client.getKeyingMaterial(), server.getKeyingMaterial());
        }
        finally
        {
            client.close();
            server.close();
        }
    }

    @Test
    public void applicationDataReachesThePeersSctpCallback() throws Exception
    {
        DTLSClient client = new DTLSClient(CLIENT_CERTIFICATE, "sha-256", fingerprint(SERVER_CERTIFICATE), StreamProtocol.Sctp);
        DTLSServer server = new DTLSServer(SERVER_CERTIFICATE, "sha-256", fingerprint(CLIENT_CERTIFICATE), StreamProtocol.Sctp);
        final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
        server.setSctpReceiveCallback(new BiCallback<byte[], ValueHolder>()
        {
            @Override
            public void invoke(byte[] data, ValueHolder length)
            {
                assertEquals(data.length, length.getValue());
                received.add(data);
            }
        });

        boolean[] opened = handshake(client, server);
        try
        {
            assertTrue(opened[0] && opened[1]);
            client.send(new byte[] { 1, 2, 3 });
            assertArrayEquals(new byte[] { 1, 2, 3 }, received.poll(10, TimeUnit.SECONDS));
        }
        finally
        {
            client.close();
            server.close();
        }
    }

    @Test
    public void certificateNotMatchingTheFingerprintIsRefused() throws Exception
    {
        // The client expects some other certificate than the server's.
        DTLSClient client = new DTLSClient(CLIENT_CERTIFICATE, "sha-256", fingerprint(CLIENT_CERTIFICATE), StreamProtocol.Sctp);
        DTLSServer server = new DTLSServer(SERVER_CERTIFICATE, "sha-256", fingerprint(CLIENT_CERTIFICATE), StreamProtocol.Sctp);
        boolean[] opened = handshake(client, server);
        assertFalse(opened[0]);
        assertFalse(opened[1]);

        // And the server checks the client's certificate the same way.
        client = new DTLSClient(CLIENT_CERTIFICATE, "sha-256", fingerprint(SERVER_CERTIFICATE), StreamProtocol.Sctp);
        server = new DTLSServer(SERVER_CERTIFICATE, "sha-256", fingerprint(SERVER_CERTIFICATE), StreamProtocol.Sctp);
        opened = handshake(client, server);
        assertFalse(opened[0]);
        assertFalse(opened[1]);
    }
}
