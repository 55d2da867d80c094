package fm.icelink;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.crypto.tls.DTLSTransport;
import org.bouncycastle.crypto.tls.DatagramTransport;
import org.bouncycastle.crypto.tls.ExporterLabel;
import org.bouncycastle.crypto.tls.SignatureAlgorithm;
import org.bouncycastle.crypto.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.crypto.tls.TlsContext;
import org.bouncycastle.crypto.tls.TlsSRTPUtils;
import org.bouncycastle.crypto.tls.UseSRTPData;

import app.chat.LoopThread;
import app.chat.BiCallback;
import app.chat.ConsumerChain;
import app.chat.LogDispatcher;
import app.chat.ValueHolder;

/**
 * What the DTLS client and server share: datagrams from ICE are queued by receive and read by
 * the handshake, handshake output goes to the sender given to open, and after the handshake a
 * reader thread hands application data (SCTP packets) to the SCTP receive callback. For RTP the
 * SRTP keys are exported from the session as RFC 5764 section 4.2 describes.
 */
abstract class DTLSBase
{
    // Two 16-byte master keys and two 14-byte master salts (RFC 5764 section 4.2).
    private static final int KEYING_MATERIAL_LENGTH = 60;

    // Records this side sends fit a 1200-byte path; a peer's may be bigger.
    private static final int SEND_LIMIT = 1200;
    private static final int RECEIVE_LIMIT = 2048;

    private Certificate _localCertificate;
    private String _remoteFingerprintAlgorithm;
    private String _remoteFingerprint;
    private int[] _supportedSrtpProtectionProfiles;
    private int _selectedSrtpProtectionProfile;
    private byte[] _keyingMaterial;
    private BiCallback<byte[], ValueHolder> _sctpReceiveCallback;

    private final LinkedBlockingQueue<byte[]> _incoming = new LinkedBlockingQueue<byte[]>();
    private volatile ConsumerChain<byte[]> _sender;
    private volatile boolean _closed;
    private volatile boolean _transportClosed;
    private volatile DTLSTransport _transport;

    /**
     * protocol does not change the handshake: use_srtp is offered only when profiles are set.
     */
    protected DTLSBase(Certificate localCertificate, String remoteFingerprintAlgorithm, String remoteFingerprint, StreamProtocol protocol)
    {
        _localCertificate = localCertificate;
        _remoteFingerprintAlgorithm = remoteFingerprintAlgorithm;
        _remoteFingerprint = remoteFingerprint;
    }

    public Certificate getLocalCertificate()
    {
        return _localCertificate;
    }

    public String getRemoteFingerprintAlgorithm()
    {
        return _remoteFingerprintAlgorithm;
    }

    public String getRemoteFingerprint()
    {
        return _remoteFingerprint;
    }

    public int[] getSupportedSrtpProtectionProfiles()
    {
        return _supportedSrtpProtectionProfiles;
    }

    public void setSupportedSrtpProtectionProfiles(int[] value)
    {
        _supportedSrtpProtectionProfiles = value;
    }

    /**
     * The profile both sides agreed in the use_srtp extension, or 0 when none was.
     */
    public int getSelectedSrtpProtectionProfile()
    {
        return _selectedSrtpProtectionProfile;
    }

    protected void setSelectedSrtpProtectionProfile(int value)
    {
        _selectedSrtpProtectionProfile = value;
    }

    /**
     * 60 bytes: client master key, server master key, client master salt, server master salt.
     */
    public byte[] getKeyingMaterial()
    {
        return _keyingMaterial;
    }

    public void setSctpReceiveCallback(BiCallback<byte[], ValueHolder> value)
    {
        _sctpReceiveCallback = value;
    }

    /**
     * Runs the handshake over the queue-backed transport; implemented by the client and server.
     */
    protected abstract DTLSTransport handshake(SecureRandom random, DatagramTransport transport) throws IOException;

    /**
     * Runs the handshake, blocking until it ends. Outgoing records go to sender. Returns false when
     * the handshake fails or the entity is closed meanwhile.
     */
    public boolean open(ConsumerChain<byte[]> sender)
    {
        _sender = sender;
        try
        {
            _transport = handshake(new SecureRandom(), new QueueTransport());
        }
        catch (Exception ex)
        {
            if (!_closed)
            {
                LogDispatcher.error("DTLS handshake failed.", ex);
            }
            return false;
        }

        final DTLSBase self = this;
        LoopThread reader = new LoopThread(new ConsumerChain<LoopThread>()
        {
            @Override
            public void invoke(LoopThread task)
            {
                self.readLoop();
            }
        }, true);
        reader.start();
        return true;
    }

    /**
     * Reads application data until closed. Reading also lets the record layer answer a peer that
     * repeats its last handshake flight.
     */
    private void readLoop()
    {
        byte[] buffer;
        try
        {
            buffer = new byte[_transport.getReceiveLimit()];
        }
        catch (IOException ex)
        {
            return;
        }
        while (!_closed)
        {
            try
            {
                int length = _transport.receive(buffer, 0, buffer.length, 1000);
                if (length < 0 && _transportClosed)
                {
                    // The peer closed the session.
                    return;
                }
                if (length >= 0 && _sctpReceiveCallback != null)
                {
                    byte[] data = new byte[length];
                    System.arraycopy(buffer, 0, data, 0, length);
                    _sctpReceiveCallback.invoke(data, new ValueHolder(length));
                }
            }
            catch (Exception ex)
            {
                if (!_closed)
                {
                    LogDispatcher.error("Could not read DTLS application data.", ex);
                }
                return;
            }
        }
    }

    /**
     * Queues a datagram from the network for the handshake or the reader.
     */
    public void receive(byte[] data)
    {
        if (!_closed)
        {
            _incoming.add(data);
        }
    }

    /**
     * Encrypts application data and sends it as one record.
     */
    public void send(byte[] data) throws Exception
    {
        DTLSTransport transport = _transport;
        if (transport == null)
        {
            throw new Exception("DTLS handshake is not complete.");
        }
        transport.send(data, 0, data.length);
    }

    public void close()
    {
        if (_closed)
        {
            return;
        }
        DTLSTransport transport = _transport;
        if (transport != null)
        {
            try
            {
                transport.close();
            }
            catch (IOException ex)
            {
                LogDispatcher.debug("Could not send DTLS close notification.");
            }
        }
        _closed = true;
    }

    /**
     * Called by the client or server when the handshake completes, while the master secret is
     * still at hand.
     */
    protected void handshakeComplete(TlsContext context)
    {
        if (_selectedSrtpProtectionProfile != 0)
        {
            _keyingMaterial = context.exportKeyingMaterial(ExporterLabel.dtls_srtp, null, KEYING_MATERIAL_LENGTH);
        }
    }

    /**
     * Adds the use_srtp extension offering the supported profiles, when there are any.
     */
    protected Hashtable addUseSrtpExtension(Hashtable extensions) throws IOException
    {
        if (_supportedSrtpProtectionProfiles != null && _supportedSrtpProtectionProfiles.length > 0)
        {
            if (extensions == null)
            {
                extensions = new Hashtable();
            }
            TlsSRTPUtils.addUseSRTPExtension(extensions, new UseSRTPData(_supportedSrtpProtectionProfiles, new byte[0]));
        }
        return extensions;
    }

    /**
     * The first RSA entry of the peer's signature algorithms; SHA-1 with RSA when the peer sent no
     * list (RFC 5246 section 7.4.1.4.1); null before TLS 1.2, which names none.
     */
    protected static SignatureAndHashAlgorithm chooseRsaSignatureAlgorithm(TlsContext context, Vector supported)
    {
        if (!org.bouncycastle.crypto.tls.TlsUtils.isTLSv12(context))
        {
            return null;
        }
        if (supported != null)
        {
            for (Object o : supported)
            {
                SignatureAndHashAlgorithm algorithm = (SignatureAndHashAlgorithm)o;
                if (algorithm.getSignature() == SignatureAlgorithm.rsa)
                {
                    return algorithm;
                }
            }
        }
        return new SignatureAndHashAlgorithm(org.bouncycastle.crypto.tls.HashAlgorithm.sha1, SignatureAlgorithm.rsa);
    }

    /**
     * The datagram transport the handshake runs over: reads take from the receive queue, writes go
     * to the sender given to open.
     */
    private class QueueTransport implements DatagramTransport
    {
        @Override
        public int getReceiveLimit()
        {
            return RECEIVE_LIMIT;
        }

        @Override
        public int getSendLimit()
        {
            return SEND_LIMIT;
        }

        @Override
        public int receive(byte[] buf, int off, int len, int waitMillis) throws IOException
        {
            if (_closed || _transportClosed)
            {
                throw new IOException("DTLS entity is closed.");
            }
            byte[] data;
            try
            {
                data = _incoming.poll(waitMillis, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException ex)
            {
                throw new IOException(ex);
            }
            if (data == null)
            {
                return -1;
            }
            int length = Math.min(len, data.length);
            System.arraycopy(data, 0, buf, off, length);
            return length;
        }

        @Override
        public void send(byte[] buf, int off, int len) throws IOException
        {
            if (_closed || _transportClosed)
            {
                throw new IOException("DTLS entity is closed.");
            }
            byte[] data = new byte[len];
            System.arraycopy(buf, off, data, 0, len);
            _sender.invoke(data);
        }

        /**
         * The record layer closes the transport when it fails, for example on a fatal alert from
         * the peer. The handshake takes failed reads for timeouts, so it is the refused resend of
         * its flight that ends it.
         */
        @Override
        public void close()
        {
            _transportClosed = true;
        }
    }
}
