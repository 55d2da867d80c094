package fm.icelink;

import java.math.BigInteger;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import app.chat.ByteArrays;
import app.chat.DateUtils;
import app.chat.LogDispatcher;

/**
 * A self-signed RSA certificate (SHA-256 with RSA) and its private key, used to authenticate the
 * DTLS handshake; the peer checks it against the fingerprint sent in SDP.
 */
public class Certificate
{
    // A certificate is made to last 30 days and counts as expiring in its last day.
    private static final long LIFETIME_MILLIS = 30L * 24 * 60 * 60 * 1000;
    private static final long EXPIRING_MILLIS = 24L * 60 * 60 * 1000;

    private RSAKey _key;
    private byte[] _bytes;
    private Date _notAfter;
    private boolean _autoRegenerate = true;

    private Certificate()
    {
    }

    /**
     * A new RSA key and a self-signed certificate for it.
     */
    public static Certificate generateCertificate()
    {
        Certificate certificate = new Certificate();
        certificate.regenerate();
        return certificate;
    }

    /**
     * Replaces the key and the certificate with new ones.
     */
    public void regenerate()
    {
        RSAKey key = Crypto.createRsaKey();
        Date notBefore = DateUtils.addMillis(DateUtils.now(), -EXPIRING_MILLIS);
        Date notAfter = DateUtils.addMillis(notBefore, LIFETIME_MILLIS + EXPIRING_MILLIS);
        try
        {
            X500Name name = new X500Name("CN=" + ByteArrays.toHex(Crypto.secureRandom(8)));
            AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);

            V3TBSCertificateGenerator generator = new V3TBSCertificateGenerator();
            generator.setSerialNumber(new ASN1Integer(new BigInteger(1, Crypto.secureRandom(8))));
            generator.setSignature(signatureAlgorithm);
            generator.setIssuer(name);
            generator.setSubject(name);
            generator.setStartDate(new Time(notBefore));
            generator.setEndDate(new Time(notAfter));
            generator.setSubjectPublicKeyInfo(new SubjectPublicKeyInfo(
                new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                new RSAPublicKey(new BigInteger(1, key.getModulus()), new BigInteger(1, key.getPublicExponent()))));
            TBSCertificate tbs = generator.generateTBSCertificate();

            ASN1EncodableVector certificate = new ASN1EncodableVector();
            certificate.add(tbs);
            certificate.add(signatureAlgorithm);
            certificate.add(new DERBitString(Crypto.signRsaSha256(tbs.getEncoded(ASN1Encoding.DER), key)));

            _bytes = new DERSequence(certificate).getEncoded(ASN1Encoding.DER);
            _key = key;
            _notAfter = notAfter;
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not generate certificate.", ex);
        }
    }

    /**
     * The DER encoding of the certificate.
     */
    public byte[] getBytes()
    {
        return _bytes;
    }

    public RSAKey getKey()
    {
        return _key;
    }

    public boolean getIsExpiring()
    {
        return _notAfter.getTime() - DateUtils.now().getTime() < EXPIRING_MILLIS;
    }

    public boolean getAutoRegenerate()
    {
        return _autoRegenerate;
    }

    public X509Certificate toX509()
    {
        return new X509Certificate(_bytes);
    }

    @Override
    public Certificate clone()
    {
        Certificate certificate = new Certificate();
        certificate._key = _key;
        certificate._bytes = _bytes;
        certificate._notAfter = _notAfter;
        certificate._autoRegenerate = _autoRegenerate;
        return certificate;
    }
}
