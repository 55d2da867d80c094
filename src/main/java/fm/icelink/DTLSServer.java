package fm.icelink;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Hashtable;

import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.tls.CertificateRequest;
import org.bouncycastle.crypto.tls.ClientCertificateType;
import org.bouncycastle.crypto.tls.DTLSServerProtocol;
import org.bouncycastle.crypto.tls.DTLSTransport;
import org.bouncycastle.crypto.tls.DatagramTransport;
import org.bouncycastle.crypto.tls.DefaultTlsServer;
import org.bouncycastle.crypto.tls.DefaultTlsSignerCredentials;
import org.bouncycastle.crypto.tls.ProtocolVersion;
import org.bouncycastle.crypto.tls.TlsSRTPUtils;
import org.bouncycastle.crypto.tls.TlsSignerCredentials;
import org.bouncycastle.crypto.tls.TlsUtils;
import org.bouncycastle.crypto.tls.UseSRTPData;
import org.bouncycastle.util.Arrays;

/**
 * The DTLS server (the passive side of RFC 5763). It asks the client for a certificate and
 * checks it against the remote fingerprint, and picks the SRTP protection profile.
 */
class DTLSServer extends DTLSBase
{
    public DTLSServer(Certificate localCertificate, String remoteFingerprintAlgorithm, String remoteFingerprint, StreamProtocol protocol)
    {
        super(localCertificate, remoteFingerprintAlgorithm, remoteFingerprint, protocol);
    }

    @Override
    protected DTLSTransport handshake(SecureRandom random, DatagramTransport transport) throws IOException
    {
        return new DTLSServerProtocol(random).accept(new Server(), transport);
    }

    private class Server extends DefaultTlsServer
    {
        @Override
        protected ProtocolVersion getMaximumVersion()
        {
            return ProtocolVersion.DTLSv12;
        }

        @Override
        protected ProtocolVersion getMinimumVersion()
        {
            return ProtocolVersion.DTLSv10;
        }

        /**
         * Picks the first of this side's profiles that the client offered.
         */
        @Override
        public void processClientExtensions(Hashtable clientExtensions) throws IOException
        {
            super.processClientExtensions(clientExtensions);

            UseSRTPData useSrtp = clientExtensions == null ? null : TlsSRTPUtils.getUseSRTPExtension(clientExtensions);
            int[] supported = getSupportedSrtpProtectionProfiles();
            if (useSrtp != null && supported != null)
            {
                for (int profile : supported)
                {
                    if (Arrays.contains(useSrtp.getProtectionProfiles(), profile))
                    {
                        setSelectedSrtpProtectionProfile(profile);
                        break;
                    }
                }
            }
        }

        @Override
        public Hashtable getServerExtensions() throws IOException
        {
            Hashtable extensions = super.getServerExtensions();
            if (getSelectedSrtpProtectionProfile() != 0)
            {
                if (extensions == null)
                {
                    extensions = new Hashtable();
                }
                TlsSRTPUtils.addUseSRTPExtension(extensions, new UseSRTPData(new int[] { getSelectedSrtpProtectionProfile() }, new byte[0]));
            }
            return extensions;
        }

        /**
         * Browsers may hold ECDSA certificates, so both kinds are asked for; only the fingerprint
         * decides.
         */
        @Override
        public CertificateRequest getCertificateRequest()
        {
            return new CertificateRequest(new short[] { ClientCertificateType.rsa_sign, ClientCertificateType.ecdsa_sign },
                TlsUtils.isTLSv12(context) ? TlsUtils.getDefaultSupportedSignatureAlgorithms() : null, null);
        }

        /**
         * The client's certificate gets the same fingerprint check the client gives the server's.
         */
        @Override
        public void notifyClientCertificate(org.bouncycastle.crypto.tls.Certificate clientCertificate) throws IOException
        {
            new DTLSClientAuthentication(context, getLocalCertificate(), getRemoteFingerprintAlgorithm(), getRemoteFingerprint()).notifyServerCertificate(clientCertificate);
        }

        @Override
        protected TlsSignerCredentials getRSASignerCredentials() throws IOException
        {
            Certificate certificate = getLocalCertificate();
            RSAKey key = certificate.getKey();
            RSAPrivateCrtKeyParameters privateKey = new RSAPrivateCrtKeyParameters(
                new BigInteger(1, key.getModulus()),
                new BigInteger(1, key.getPublicExponent()),
                new BigInteger(1, key.getPrivateExponent()),
                new BigInteger(1, key.getPrime1()),
                new BigInteger(1, key.getPrime2()),
                new BigInteger(1, key.getExponent1()),
                new BigInteger(1, key.getExponent2()),
                new BigInteger(1, key.getCoefficient()));
            org.bouncycastle.crypto.tls.Certificate chain = new org.bouncycastle.crypto.tls.Certificate(
                new org.bouncycastle.asn1.x509.Certificate[] { org.bouncycastle.asn1.x509.Certificate.getInstance(certificate.getBytes()) });
            return new DefaultTlsSignerCredentials(context, chain, privateKey, chooseRsaSignatureAlgorithm(context, supportedSignatureAlgorithms));
        }

        @Override
        public void notifyHandshakeComplete() throws IOException
        {
            super.notifyHandshakeComplete();
            handshakeComplete(context);
        }
    }
}
