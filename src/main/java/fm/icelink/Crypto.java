/*
 * Static helpers over the JCA for random bytes, unpadded AES-CBC, AES counter keystreams, RSA key
 * generation, signing, verification and encryption, and MD5, SHA-1, SHA-256 and HMAC digests.
 * RSAKey holds each component without BigInteger's sign byte; addPositive and removePositive
 * convert between that form and BigInteger's signed bytes, and every RSA path passes through them.
 * The MD5+SHA-1 pair does raw modular exponentiation over a hash laid out by padHash and checked
 * by verifyPaddedHash, while the SHA-1 and SHA-256 pairs use java.security.Signature. Many methods
 * report failure by returning 0, null, false or an empty array, but signRsaSha1 and signRsaSha256
 * throw.
 */
package fm.icelink;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.chat.ByteArrays;
import app.chat.LogDispatcher;
import app.chat.ByteUtil;
import app.chat.Utf8Codec;

public class Crypto {
	// *** RANDOM NUMBERS ***
	public static byte[] secureRandom(int length) {
		// Fills exactly length bytes; a negative length makes the array allocation throw.
		SecureRandom boob = new SecureRandom();
		byte[] bytes = new byte[length];
		boob.nextBytes(bytes);
		return bytes;
	}   
	
	// *** AES ***
	public static Integer encryptAes128Cbc(byte[] key, byte[] iv, byte[] plainText, int plainTextOffset, byte[] cipherText, int cipherTextOffset, int length) throws Exception {
		return encryptAesCbc(128, key, iv, plainText, plainTextOffset, cipherText, cipherTextOffset, length);
	}
	
	public static Integer encryptAes256Cbc(byte[] key, byte[] iv, byte[] plainText, int plainTextOffset, byte[] cipherText, int cipherTextOffset, int length) throws Exception {
		return encryptAesCbc(256, key, iv, plainText, plainTextOffset, cipherText, cipherTextOffset, length);
	}
    
	private static Integer encryptAesCbc(int keySize, byte[] key, byte[] iv, byte[] plainText, int plainTextOffset, byte[] cipherText, int cipherTextOffset, int length) throws Exception {	
		// keySize is checked but not passed on; SecretKeySpec and the cipher take the AES variant
		// from key.length (16, 24 or 32 bytes).
		if (keySize != 128 && keySize != 192 && keySize != 256) {
			throw new Exception("Invalid key size.");
		}
		
		// NoPadding cannot handle a partial block, so length must be whole 16-byte blocks: 48
		// passes, 50 throws here.
		if (length % 16 != 0) {
			throw new Exception("Data length must be a multiple of 16.");
		}
		
		try {
 		  // Create cipher.
          SecretKeySpec secSpec = new SecretKeySpec(key, "AES");
 		  IvParameterSpec ivSpec = new IvParameterSpec(iv);
 		  Cipher aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
          aesCipher.init(Cipher.ENCRYPT_MODE, secSpec, ivSpec);
          // doFinal writes at cipherTextOffset and returns the byte count, equal to length, e.g.
          // 32 for two blocks; cipherText needs that much room past the offset.
          return aesCipher.doFinal(plainText, plainTextOffset, length, cipherText, cipherTextOffset);
		}
		catch (Exception ex) {
 		  // A bad key or IV length or a too-small output array throws inside the try and is logged
 		  // and turned into 0, so 0 marks failure.
 		  LogDispatcher.error("Could not encrypt data with AES.", ex);
 		  return 0;
		}
	}
 
	public static int decryptAes128Cbc(byte[] key, byte[] iv, byte[] cipherText, int cipherTextOffset, byte[] plainText, int plainTextOffset, int length) throws Exception {
		return decryptAesCbc(128, key, iv, cipherText, cipherTextOffset, plainText, plainTextOffset, length);
	}
	
	public static int decryptAes256Cbc(byte[] key, byte[] iv, byte[] cipherText, int cipherTextOffset, byte[] plainText, int plainTextOffset, int length) throws Exception {
		return decryptAesCbc(256, key, iv, cipherText, cipherTextOffset, plainText, plainTextOffset, length);
	}
  
	private static int decryptAesCbc(int keySize, byte[] key, byte[] iv, byte[] cipherText, int cipherTextOffset, byte[] plainText, int plainTextOffset, int length) throws Exception {
        if (keySize != 128 && keySize != 192 && keySize != 256) {
			throw new Exception("Invalid key size.");
		}
		
		if (length % 16 != 0) {
			throw new Exception("Data length must be a multiple of 16.");
		}
		
		try {
 		  // Create cipher.
          SecretKeySpec secSpec = new SecretKeySpec(key, "AES");
 		  IvParameterSpec ivSpec = new IvParameterSpec(iv);
 		  Cipher aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
          aesCipher.init(Cipher.DECRYPT_MODE, secSpec, ivSpec);
          // Returns the count of plaintext bytes written, equal to length, since no padding is
          // stripped; failures are logged and give 0.
          return aesCipher.doFinal(cipherText, cipherTextOffset, length, plainText, plainTextOffset);
		}
		catch (Exception ex) {
 		  LogDispatcher.error("Could not decrypt data with AES.", ex);
 		  return 0;
		}
	}
  
	// *** RSA ***  
	public static RSAKey createRsaKey() {
	    try {
	      KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
	      // Generates a 1024-bit pair, then pulls the public and CRT private specs so each
	      // component can be copied out as bytes.
	      g.initialize(1024);
	      KeyPair k = g.genKeyPair();
          PrivateKey privKey = k.getPrivate();
          PublicKey pubKey = k.getPublic();
          KeyFactory fact = KeyFactory.getInstance("RSA");
          
          RSAPublicKeySpec pub = fact.getKeySpec(pubKey, RSAPublicKeySpec.class);
          RSAPrivateCrtKeySpec priv = fact.getKeySpec(privKey, RSAPrivateCrtKeySpec.class);
          
          RSAKey key = new RSAKey();
          
          // toByteArray adds a leading 0 sign byte when the top bit is set: a 1024-bit modulus
          // comes out as 129 bytes and removePositive cuts it to 128. Any failure is logged and
          // returns null.
          key.setModulus(removePositive(pub.getModulus().toByteArray()));
          key.setPublicExponent(removePositive(pub.getPublicExponent().toByteArray()));
          key.setPrivateExponent(removePositive(priv.getPrivateExponent().toByteArray()));
          key.setPrime1(removePositive(priv.getPrimeP().toByteArray()));
          key.setPrime2(removePositive(priv.getPrimeQ().toByteArray()));
          key.setExponent1(removePositive(priv.getPrimeExponentP().toByteArray()));
          key.setExponent2(removePositive(priv.getPrimeExponentQ().toByteArray()));
          key.setCoefficient(removePositive(priv.getCrtCoefficient().toByteArray()));
          
          return key;
	    }
	    catch (Exception ex) {
	      LogDispatcher.error("Could not generate RSA key.", ex);
	      return null;
	    }
	 }
  
	private static PrivateKey getPrivateKey(RSAKey k) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// addPositive prefixes a 0 byte where needed so BigInteger reads each stored component as
		// non-negative before the JCA key is rebuilt.
		RSAPrivateCrtKeySpec privSpec = new RSAPrivateCrtKeySpec(new BigInteger(addPositive(k.getModulus())), 
				new BigInteger(addPositive(k.getPublicExponent())),
				new BigInteger(addPositive(k.getPrivateExponent())),
				new BigInteger(addPositive(k.getPrime1())),
				new BigInteger(addPositive(k.getPrime2())),
				new BigInteger(addPositive(k.getExponent1())),
				new BigInteger(addPositive(k.getExponent2())),
				new BigInteger(addPositive(k.getCoefficient())));
		KeyFactory factory = KeyFactory.getInstance("RSA");
		return factory.generatePrivate(privSpec);
	}

	private static PublicKey getPublicKey(RSAKey k) throws NoSuchAlgorithmException, InvalidKeySpecException {
		RSAPublicKeySpec pubSpec = new RSAPublicKeySpec(new BigInteger(addPositive(k.getModulus())), 
				new BigInteger(addPositive(k.getPublicExponent())));
		KeyFactory factory = KeyFactory.getInstance("RSA");
		return factory.generatePublic(pubSpec);
	}
  
	/**
	 * Builds 00 01 FF...FF 00 then the hash, length bytes long. With length 128 and a 36-byte
	 * hash, bytes 2 to 90 are FF, byte 91 is 00 and bytes 92 to 127 hold the hash. length must be
	 * at least the hash length plus 3.
	 */
	private static byte[] padHash(byte[] hash, int length) {
	  int hashLength = hash.length;
	  byte[] paddedHash = new byte[length];

      int offset = 0;
      ByteUtil.setByte(0, paddedHash, offset++);
      ByteUtil.setByte(1, paddedHash, offset++);
      while (offset < paddedHash.length - hashLength - 1) {
        ByteUtil.setByte(255, paddedHash, offset++);
      }
      ByteUtil.setByte(0, paddedHash, paddedHash.length - hashLength - 1);
      
      ByteArrays.copy(hash, 0, paddedHash, paddedHash.length - hashLength, hashLength);
      return paddedHash;
	}
	
	/**
	 * Checks only the padding layout; verifyRsaMd5Sha1 compares the hash bytes itself. A
	 * modulusLength-byte value must start with 00; one byte shorter is also accepted because
	 * BigInteger drops that zero, so reading starts at the 01.
	 */
	private static boolean verifyPaddedHash(byte[] paddedHash, int hashLength, int modulusLength) {
      int offset = 0;

      if (paddedHash.length == modulusLength) {
        int i = ByteUtil.getByte(paddedHash, offset++) & 0xFF;
        if (i != 0) {
          return false;
        }
      }
      else if (paddedHash.length != modulusLength - 1) {
        return false;
      }

      int j = ByteUtil.getByte(paddedHash, offset++) & 0xFF;
      if (j != 1) {
        return false;
      }

      // Every byte between the 01 and the separator must be FF: for a 127-byte value and 36-byte
      // hash, offsets 1 to 89, then offset 90 must be 00.
      while (offset < paddedHash.length - hashLength - 1) {
    	int k = ByteUtil.getByte(paddedHash, offset++) & 0xFF;
        if (k != 255) {
          return false;
        }
      }

      int l = ByteUtil.getByte(paddedHash, (paddedHash.length - hashLength) - 1) & 0xFF;
      if (l != 0) {
        return false;
      }

      return true;
	}
	
	/**
	 * An array whose first byte has the top bit clear is returned as the same array; otherwise a
	 * copy with a 0 byte in front is made, e.g. {0x80} becomes {0x00, 0x80}. An empty array
	 * becomes {0x00}.
	 */
	private static byte[] addPositive(byte[] data) {
		if ((data.length > 0) && ((data[0] & 128) == 0)) {
			return data;
		}
		
		byte[] positiveValue = new byte[data.length + 1];
		positiveValue[0] = 0;
		ByteArrays.copy(data, 0, positiveValue, 1, data.length);
		return positiveValue;
	}
	
	/**
	 * Strips the first byte only when the length is odd and that byte is 0, as with a 129-byte
	 * value from a 1024-bit number; all other arrays come back unchanged.
	 */
	private static byte[] removePositive(byte[] data) {
		if (data.length % 2 == 1 && data[0] == 0) {
			byte[] nonPositiveValue = ByteArrays.copyFrom(data, 1);
			return nonPositiveValue;
		}
		
		return data;
	}
	
	/**
	 * Pads hash to the modulus byte length, reads it as a positive integer and raises it to the
	 * private exponent modulo the modulus. No DigestInfo is added, so the input is the raw digest,
	 * such as getMd5Sha1Hash's 36 bytes.
	 */
	public static byte[] signRsaMd5Sha1(byte[] hash, RSAKey rsaKey) {
		byte[] paddedHash = padHash(hash, rsaKey.getModulus().length);
		BigInteger pd = new BigInteger(addPositive(paddedHash));
		BigInteger pd1 = pd.modPow(new BigInteger(addPositive(rsaKey.getPrivateExponent())), new BigInteger(addPositive(rsaKey.getModulus())));
		byte[] signature = pd1.toByteArray();
		
		signature = removePositive(signature);
		return signature;
	}
		
	/**
	 * Raises the signature to the public exponent, removes the sign byte, requires the last
	 * hash.length bytes to equal hash, then has verifyPaddedHash check the prefix against the
	 * modulus length.
	 */
	public static boolean verifyRsaMd5Sha1(byte[] hash, byte[] signature, RSAKey rsaKey) {
      BigInteger pd = new BigInteger(addPositive(signature));
  
      BigInteger pd1 = pd.modPow(new BigInteger(addPositive(rsaKey.getPublicExponent())), new BigInteger(addPositive(rsaKey.getModulus())));
      byte[] paddedHash = pd1.toByteArray();
      paddedHash = removePositive(paddedHash);
  
      if (!ByteArrays.rangesEqual(hash, 0, paddedHash, paddedHash.length - hash.length, hash.length)) {
        return false;
      }
  
      return verifyPaddedHash(paddedHash, hash.length, rsaKey.getModulus().length);
	}
	
	/**
	 * SHA1withRSA hashes data itself, so data is the message, not a digest; any failure, including
	 * a bad key, is rethrown as RuntimeException.
	 */
	public static byte[] signRsaSha1(byte[] data, RSAKey rsaKey) {
		try {
			PrivateKey privateKey = getPrivateKey(rsaKey);
	          
	        Signature signer = Signature.getInstance("SHA1withRSA");
	        signer.initSign(privateKey);
	        signer.update(data);
	        return signer.sign();
		}
		catch (Exception ex) {
			throw new RuntimeException("Could not sign data with RSA.", ex);
		}
	}
	
	/**
	 * Any exception, from rebuilding the key to a malformed signature, is reported as false, like
	 * a signature that does not match.
	 */
	public static boolean verifyRsaSha1(byte[] data, byte[] signature, RSAKey rsaKey) {
		try {
			PublicKey publicKey = getPublicKey(rsaKey);
	          
	        Signature signer = Signature.getInstance("SHA1withRSA");
	        signer.initVerify(publicKey);
	        signer.update(data);
	        return signer.verify(signature);
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	public static byte[] signRsaSha256(byte[] data, RSAKey rsaKey) {
		try {
			PrivateKey privateKey = getPrivateKey(rsaKey);
	          
	        Signature signer = Signature.getInstance("SHA256withRSA");
	        signer.initSign(privateKey);
	        signer.update(data);
	        return signer.sign();
		}
		catch (Exception ex) {
			throw new RuntimeException("Could not sign data with RSA.", ex);
		}
	}
	
	public static boolean verifyRsaSha256(byte[] data, byte[] signature, RSAKey rsaKey) {
		try {
			PublicKey publicKey = getPublicKey(rsaKey);
	          
	        Signature signer = Signature.getInstance("SHA256withRSA");
	        signer.initVerify(publicKey);
	        signer.update(data);
	        return signer.verify(signature);
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * PKCS#1 v1.5 encryption; with a 1024-bit key data can be at most 117 bytes (128 minus 11),
	 * and failures give an empty array.
	 */
	public static byte[] encryptRsa(byte [] data, RSAKey rsaKey) {
		try {
			PublicKey publicKey = getPublicKey(rsaKey);
	          
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return cipher.doFinal(data);
		}
		catch (Exception ex) {
			return new byte[0];
		}
	}
	
	/**
	 * A wrong key or bad padding makes doFinal throw, which comes back as an empty array.
	 */
	public static byte[] decryptRsa(byte [] data, RSAKey rsaKey) {
		try {
			PrivateKey privateKey = getPrivateKey(rsaKey);
	          
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			return cipher.doFinal(data);
		}
		catch (Exception ex) {
			return new byte[0];
		}
	}
	
	// *** MD5 ***
	public static byte[] getMd5Hash(String data) {
		// Strings are UTF-8 encoded before hashing, here and in the other String overloads.
		return getMd5Hash(Utf8Codec.create().encode(data));
	}
	
	public static byte[] getMd5Hash(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
	        return md.digest(data);
		}
		catch (Exception ex) {
			return new byte[0];
		}
	}
	
	public static byte[] getSha1Hash(String data) {
		return getSha1Hash(Utf8Codec.create().encode(data));
	}
	
	// *** SHA-1 ***
	public static byte[] getSha1Hash(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
	        return md.digest(data);
		}
		catch (Exception ex) {
			return new byte[0];
		}
	}
		
	public static byte[] getMd5Sha1Hash(String data) {
		return getMd5Sha1Hash(Utf8Codec.create().encode(data));
	}
	
	/**
	 * Both digests are taken over the same input; the 36-byte result needs a modulus of at least
	 * 39 bytes when passed through padHash.
	 */
	public static byte[] getMd5Sha1Hash(byte[] data) {
		byte[] md5Data = getMd5Hash(data);
		byte[] sha1Data = getSha1Hash(data);
		// 16-byte MD5 digest followed by 20-byte SHA-1 digest
		byte[] data2 = new byte[36];
		
		ByteArrays.copy(md5Data, 0, data2, 0, 16);
		ByteArrays.copy(sha1Data, 0, data2, 16, 20);
		return data2;
	}
	
	// *** SHA-256 ***
	public static byte[] getSha256Hash(String data) {
		return getSha256Hash(Utf8Codec.create().encode(data));
	}
	
	public static byte[] getSha256Hash(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
	        return md.digest(data);
		}
		catch (Exception ex) {
			return new byte[0];
		}
	}
	
	// *** HMAC ***
	public static byte[] getHmacMd5(byte[] key, byte[] data) {
		// An empty key makes SecretKeySpec throw, which like any other failure returns an empty
		// array instead of a 16-byte MAC.
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			SecretKeySpec macKey = new SecretKeySpec(key, "HmacMD5");
			mac.init(macKey);
			return mac.doFinal(data);
		}
		catch (Exception ex) {
			return new byte[0];
		}
	}
	
	public static byte[] getHmacSha1(byte[] key, byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			SecretKeySpec macKey = new SecretKeySpec(key, "HmacSHA1");
			mac.init(macKey);
			return mac.doFinal(data);
		}
		catch (Exception ex) {
			return new byte[0];
		}
	}
	
    /**
     * Only bytes 14 and 15 change: they are read with readShortAsIntLE, increased by one and
     * written back from intToShortBytesLE, while bytes 0 to 13 stay fixed.
     */
    private static void incrementCounter(byte[] counter) {
      int shortValue = ByteArrays.readShortAsIntLE(counter, 14);
      byte[] shortBytesValue = ByteArrays.intToShortBytesLE(shortValue + 1);
      counter[14] = shortBytesValue[0];
      counter[15] = shortBytesValue[1];
    }
	
	/**
	 * Encrypts successive 16-byte counter blocks with AES-ECB and lays the outputs end to end,
	 * length bytes in all. counterBlock is changed in place, so the caller's array advances once
	 * per block and can continue the stream.
	 */
	public static byte[] generateAESKeystream(byte[] key, Integer length, byte[] counterBlock) {
		byte[] keystream = new byte[length];
		for (int i = 0; i < keystream.length; i++) {
			keystream[i] = 0;
		}
		
		try {
			Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
	        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
	        
	        // For length 40 the loop runs at i = 0, 16 and 32, copies 16, 16 and 8 bytes, and
	        // advances the counter three times.
	        for (int i = 0; i < length; i += 16) {
	        	byte[] block = c.update(counterBlock, 0, 16);
	        	ByteArrays.copy(block, 0, keystream, i, Math.min(16, length - i));
	        	incrementCounter(counterBlock);
	        }
	        
	        return keystream;
		}
		catch (Exception ex) {
			// A key that is not 16, 24 or 32 bytes lands here and gives an empty array, not a
			// partial keystream.
			return new byte[0];
		}
	}
}
