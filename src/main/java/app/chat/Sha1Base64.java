package app.chat;

import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * Encoding and decoding utilities using SHA-1 and Base-64.
 */
public class Sha1Base64
{
    /**
     * Regex used to verify Base64 format.
     */
    private static Pattern BASE64_PATTERN = Pattern.compile("^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$");

    /**
     * Computes the SHA-1 for a string.
     * 
     * @param s
     *        String for which the SHA-1 will be computed.
     * @return The computed SHA-1, or {@code null} if it could not be computed.
     */
    public static byte[] sha1(String s)
    {
        // Any failure, including SHA-1 being unavailable, returns null instead of throwing.
        try
        {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.reset();
            // The digest covers the bytes produced by Utf8Codec, and SHA-1 output is always 20
            // bytes.
            sha1.update(Utf8Codec.create().encode(s));
            return sha1.digest();
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Converts an array of bytes into a Base64-endcoded string.
     * 
     * @param data
     *        Input array.
     * @return The Base-64 encoded string, or {@code null} if the input data is {@code null}.
     */
    public static String encodeBase64(byte[] data)
    {
        if(data == null)
        {
            return null;
        }

        return Base64Codec.encode(data);
    }

    /**
     * Converts a Base64-encoded string into an array of bytes.
     * 
     * @param s
     *        Input string.
     * @return The decoded bytes, or {@code null} if the string is not a valid Base64-encoded string, or if the given string is {@code null}.
     */
    public static byte[] decodeBase64(String s)
    {
        if(s == null)
        {
            return null;
        }

        // The pattern allows only whole 4-character groups with at most two trailing '=', so
        // decode always sees complete groups. An empty string matches and decodes to an empty
        // array.
        if(!BASE64_PATTERN.matcher(s).matches())
        {
            return null;
        }

        return Base64Codec.decode(s);
    }

    /**
     * Converts a Base64-encoded string into an array of bytes.
     * 
     * @param s
     *        Input string.
     * @param result
     *        The array of bytes.
     * @return {@code true}, if conversion was successfull. Otherwise, {@code false}.
     */
    public static Boolean decodeBase64Into(String s, Holder<byte[]> result)
    {
        try
        {
            byte[] aux = decodeBase64(s);

            if(aux == null)
            {
                return false;
            }

            result.setValue(aux);

            return true;
        }
        catch(Exception e)
        {
            // The holder is cleared only on an exception. When decoding returns null, the holder
            // is left untouched.
            result.setValue(null);

            return false;
        }
    }
}
