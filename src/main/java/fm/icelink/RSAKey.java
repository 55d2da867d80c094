package fm.icelink;

/**
 * The parts of an RSA key as big-endian unsigned byte arrays (the PKCS #1 RSAPrivateKey fields).
 * Crypto builds JCE keys from them.
 */
public class RSAKey
{
    private byte[] _modulus;
    private byte[] _publicExponent;
    private byte[] _privateExponent;
    private byte[] _prime1;
    private byte[] _prime2;
    private byte[] _exponent1;
    private byte[] _exponent2;
    private byte[] _coefficient;

    public byte[] getCoefficient() { return _coefficient; }

    public byte[] getExponent1() { return _exponent1; }

    public byte[] getExponent2() { return _exponent2; }

    public byte[] getModulus() { return _modulus; }

    public byte[] getPrime1() { return _prime1; }

    public byte[] getPrime2() { return _prime2; }

    public byte[] getPrivateExponent() { return _privateExponent; }

    public byte[] getPublicExponent() { return _publicExponent; }

    public void setCoefficient(byte[] value) { _coefficient = value; }

    public void setExponent1(byte[] value) { _exponent1 = value; }

    public void setExponent2(byte[] value) { _exponent2 = value; }

    public void setModulus(byte[] value) { _modulus = value; }

    public void setPrime1(byte[] value) { _prime1 = value; }

    public void setPrime2(byte[] value) { _prime2 = value; }

    public void setPrivateExponent(byte[] value) { _privateExponent = value; }

    public void setPublicExponent(byte[] value) { _publicExponent = value; }
}
