package fm.icelink;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Hashtable;

import org.bouncycastle.crypto.tls.AlertDescription;
import org.bouncycastle.crypto.tls.DTLSClientProtocol;
import org.bouncycastle.crypto.tls.DTLSTransport;
import org.bouncycastle.crypto.tls.DatagramTransport;
import org.bouncycastle.crypto.tls.DefaultTlsClient;
import org.bouncycastle.crypto.tls.ProtocolVersion;
import org.bouncycastle.crypto.tls.TlsAuthentication;
import org.bouncycastle.crypto.tls.TlsFatalAlert;
import org.bouncycastle.crypto.tls.TlsSRTPUtils;
import org.bouncycastle.crypto.tls.UseSRTPData;

import org.bouncycastle.util.Arrays;

/**
 * The DTLS client (the active side of RFC 5763). The server's certificate must match the remote
 * fingerprint; this side's certificate is sent when the server asks for one.
 */
class DTLSClient extends DTLSBase
{
    public DTLSClient(Certificate localCertificate, String remoteFingerprintAlgorithm, String remoteFingerprint, StreamProtocol protocol)
    {
        super(localCertificate, remoteFingerprintAlgorithm, remoteFingerprint, protocol);
    }

    @Override
    protected DTLSTransport handshake(SecureRandom random, DatagramTransport transport) throws IOException
    {
        return new DTLSClientProtocol(random).connect(new Client(), transport);
    }

    private class Client extends DefaultTlsClient
    {
        @Override
        public ProtocolVersion getClientVersion()
        {
            return ProtocolVersion.DTLSv12;
        }

        @Override
        public ProtocolVersion getMinimumVersion()
        {
            return ProtocolVersion.DTLSv10;
        }

        @Override
        public Hashtable getClientExtensions() throws IOException
        {
            return addUseSrtpExtension(super.getClientExtensions());
        }

        /**
         * The server must choose one of the offered profiles (RFC 5764 section 4.1.1).
         */
        @Override
        public void processServerExtensions(Hashtable serverExtensions) throws IOException
        {
            super.processServerExtensions(serverExtensions);

            UseSRTPData useSrtp = serverExtensions == null ? null : TlsSRTPUtils.getUseSRTPExtension(serverExtensions);
            if (useSrtp != null)
            {
                int[] profiles = useSrtp.getProtectionProfiles();
                if (profiles.length != 1 || getSupportedSrtpProtectionProfiles() == null || !Arrays.contains(getSupportedSrtpProtectionProfiles(), profiles[0]))
                {
                    throw new TlsFatalAlert(AlertDescription.illegal_parameter);
                }
                setSelectedSrtpProtectionProfile(profiles[0]);
            }
        }

        @Override
        public TlsAuthentication getAuthentication()
        {
            return new DTLSClientAuthentication(context, getLocalCertificate(), getRemoteFingerprintAlgorithm(), getRemoteFingerprint());
        }

        @Override
        public void notifyHandshakeComplete() throws IOException
        {
            super.notifyHandshakeComplete();
            handshakeComplete(context);
        }
    }
}
