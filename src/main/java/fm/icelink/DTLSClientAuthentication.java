/*
 * Checks the server's certificate and supplies client credentials during a Bouncy Castle TLS/DTLS
 * handshake. Bouncy Castle calls notifyServerCertificate when the server's Certificate message
 * arrives, and getClientCredentials when the server sends a CertificateRequest. The server check
 * hashes the first certificate in the chain and compares the hex digest with an expected
 * fingerprint. Credentials are built from the local Certificate's RSA key parts. Its bytes are
 * framed as a TLS Certificate message and parsed back into Bouncy Castle's own type.
 */
package fm.icelink;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Vector;

import app.chat.ByteArrays;
import org.bouncycastle.crypto.tls.CertificateRequest;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.tls.DefaultTlsSignerCredentials;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.crypto.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.crypto.tls.TlsAuthentication;
import org.bouncycastle.crypto.tls.TlsContext;
import org.bouncycastle.crypto.tls.TlsCredentials;
import org.bouncycastle.crypto.tls.TlsFatalAlert;
import org.bouncycastle.crypto.tls.TlsUtils;

class DTLSClientAuthentication implements TlsAuthentication {

    private TlsContext context;

    private Certificate certificate;

    public Certificate getCertificate() {
        return this.certificate;
    }

    public String remoteFingerprintAlgorithm;

    /**
     * Expected fingerprint; colons and letter case are ignored when compared, so "AB:CD:..."
     * matches a computed "abcd...".
     */
    public String remoteFingerprint;

    public String getRemoteFingerprintAlgorithm() {
        
        return this.remoteFingerprintAlgorithm;
        
    }

    public String getRemoteFingerprint() {
        
        return this.remoteFingerprint;
        
    }

    public DTLSClientAuthentication(TlsContext context, Certificate certificate, String remoteFingerprintAlgorithm, String remoteFingerprint) {
        
        this.context = context;
        this.certificate = certificate;
        this.remoteFingerprintAlgorithm = remoteFingerprintAlgorithm;
        this.remoteFingerprint = remoteFingerprint;
        
    }

    /**
     * Returns normally to accept the server. Alert 42 means no certificate or an empty chain.
     * Alert 49 means an unrecognised algorithm name or a fingerprint mismatch. Only entry 0, the
     * leaf, is hashed; the rest of the chain is not examined.
     */
    @Override
    public void notifyServerCertificate(org.bouncycastle.crypto.tls.Certificate serverCertificate) throws IOException {

        if (serverCertificate == null) {

            // bad_certificate
            throw new TlsFatalAlert((short) 42);

        }

        org.bouncycastle.asn1.x509.Certificate[] certificateList = serverCertificate.getCertificateList();

        if (certificateList == null || certificateList.length == 0) {

            // bad_certificate
            throw new TlsFatalAlert((short) 42);

        }

        org.bouncycastle.asn1.x509.Certificate certificateEntry = certificateList[0];

        String remoteFingerprintComputed;

        // Names are compared lowercased, so "SHA-256", "sha256" and "sha2" all select SHA-256, and
        // "SHA-1", "sha1" and "sha" select SHA-1.
        if (this.remoteFingerprintAlgorithm.toLowerCase().equals("sha2") ||
            this.remoteFingerprintAlgorithm.toLowerCase().equals("sha256") ||
            this.remoteFingerprintAlgorithm.toLowerCase().equals("sha-256")) {

            // The certificate's ASN.1 encoding is hashed; a SHA-256 digest is 32 bytes, giving 64
            // hex characters.
            remoteFingerprintComputed = ByteArrays.toHex(Crypto.getSha256Hash(certificateEntry.getEncoded()));

        } else if (this.remoteFingerprintAlgorithm.toLowerCase().equals("sha") ||
                   this.remoteFingerprintAlgorithm.toLowerCase().equals("sha1") ||
                   this.remoteFingerprintAlgorithm.toLowerCase().equals("sha-1")) {

            remoteFingerprintComputed = ByteArrays.toHex(Crypto.getSha1Hash(certificateEntry.getEncoded()));

        } else {

            // access_denied
            throw new TlsFatalAlert((short) 49);

        }

        // Both sides are lowercased, so the case produced by toHex does not matter.
        if (!remoteFingerprintComputed.toLowerCase().equals(this.remoteFingerprint.replace(":", "").toLowerCase())) {

            // access_denied
            throw new TlsFatalAlert((short) 49);

        }

    }

    /**
     * Returning null means no client credentials are offered for this request.
     */
    @Override
    public TlsCredentials getClientCredentials(CertificateRequest certificateRequest) {
        
        short[] certificateTypes = certificateRequest.getCertificateTypes();

        // 1 is the RSA signing certificate type
        if (certificateTypes == null || !Arrays.contains(certificateTypes, (short) 1)) {

            return null;

        }

        SignatureAndHashAlgorithm signatureAndHashAlgorithm = null;

        Vector supportedSignatureAndHashAlgorithms = certificateRequest.getSupportedSignatureAlgorithms();

        // With no algorithm list, signatureAndHashAlgorithm stays null and is passed as null to
        // the signer. With a list, the first RSA entry is used, and a list without one yields null
        // credentials.
        if (supportedSignatureAndHashAlgorithms != null) {

            for (Object obj : supportedSignatureAndHashAlgorithms) {

                SignatureAndHashAlgorithm algo = (SignatureAndHashAlgorithm)obj;

                // 1 is the RSA signature algorithm
                if (algo.getSignature() == 1) {

                    signatureAndHashAlgorithm = algo;
                    break;

                }

            }

            if (signatureAndHashAlgorithm == null) {

                return null;

            }

        }

        // BigInteger(1, bytes) reads each key part as an unsigned big-endian magnitude, so a
        // leading byte of 0x80 or above does not make the value negative.
        RSAPrivateCrtKeyParameters clientPrivateKeyParameters = new RSAPrivateCrtKeyParameters(
            new BigInteger(1, this.certificate.getKey().getModulus()),
            new BigInteger(1, this.certificate.getKey().getPublicExponent()),
            new BigInteger(1, this.certificate.getKey().getPrivateExponent()),
            new BigInteger(1, this.certificate.getKey().getPrime1()),
            new BigInteger(1, this.certificate.getKey().getPrime2()),
            new BigInteger(1, this.certificate.getKey().getExponent1()),
            new BigInteger(1, this.certificate.getKey().getExponent2()),
            new BigInteger(1, this.certificate.getKey().getCoefficient()));

        try {

            byte[] certificateData = this.certificate.getBytes();

            ByteArrayOutputStream messageBuf = new ByteArrayOutputStream();

            {

                // TLS Certificate message framing holds a 3-byte length of the whole list, then
                // each certificate with its own 3-byte length. For a 500-byte certificate this
                // writes 503, then 500, then the 500 bytes, a chain of one.
                int length = certificateData.length;

                TlsUtils.writeUint24(length + 3, messageBuf);
                TlsUtils.writeUint24(length, messageBuf);
                messageBuf.write(certificateData, 0, certificateData.length);

            }

            byte[] message = messageBuf.toByteArray();

            // Certificate.parse reads that framing back, producing the Bouncy Castle certificate
            // type that DefaultTlsSignerCredentials takes.
            org.bouncycastle.crypto.tls.Certificate clientCertificate = org.bouncycastle.crypto.tls.Certificate.parse(new ByteArrayInputStream(message));

            TlsCredentials credentials = new DefaultTlsSignerCredentials(this.context, clientCertificate, clientPrivateKeyParameters, signatureAndHashAlgorithm);

            return credentials;

        } catch (Exception ex) {

            // Any exception is printed and falls through to the null return, so no credentials are
            // supplied.
            ex.printStackTrace();

        }

        return null;

    }

}
