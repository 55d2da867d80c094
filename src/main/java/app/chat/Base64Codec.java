/*
 * Converts between byte arrays and standard Base64 text using one 64-character alphabet, whose
 * reverse lookup the static block builds once. encode packs each 3 bytes into 4 characters and
 * decode reverses this; both size their output from the input length before filling it.
 */
package app.chat;

public class Base64Codec
{
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    /**
     * Indexed by character code. Characters outside the alphabet read 0, and a code of 128 or more
     * throws ArrayIndexOutOfBoundsException.
     */
    private static int[] DECODE_TABLE = new int[128];
    
    
    static
    {
        for (int i = 0; i < Base64Codec.ALPHABET.length; i++)
        {
            Base64Codec.DECODE_TABLE[Base64Codec.ALPHABET[i]] = i;
        }
    }

    public static int parseInt(String input, int fromBase)
    {
        return Integer.valueOf(input, fromBase);
    }

    public static int charToInt(char ch)
    {
        return (int)ch;
    }

    public static byte[] decode(String input)
    {
        int padding = 0;
        
        if (input.endsWith("=="))
        {
            padding = 2;
        }
        else if (input.endsWith("="))
        {
            padding = 1;
        }
        
        // Each 4 characters yield 3 bytes, less one per trailing '='; for "TWE=" that is 4*3/4-1 =
        // 2 bytes.
        byte[] result = new byte[input.length() * 3 / 4 - padding];
        int index = 0;

        for (int i = 0; i < input.length(); i += 4)
        {
            int c0 = Base64Codec.DECODE_TABLE[input.charAt(i)];
            int c1 = Base64Codec.DECODE_TABLE[input.charAt(i + 1)];

            result[index++] = (byte)(((c0 << 2) | (c1 >> 4)) & 0xFF);
            // Stopping once the array is full keeps '=' from being read as data; "TWE=" stops
            // after 77 and 97, which is "Ma".
            if (index >= result.length)
            {
                break;
            }

            int c2 = Base64Codec.DECODE_TABLE[input.charAt(i + 2)];

            result[index++] = (byte)(((c1 << 4) | (c2 >> 2)) & 0xFF);
            if (index >= result.length)
            {
                break;
            }

            int c3 = Base64Codec.DECODE_TABLE[input.charAt(i + 3)];

            result[index++] = (byte)(((c2 << 6) | c3) & 0xFF);
        }

        return result;
    }

    /**
     * Converts an array of bytes into a Base64-endcoded string.
     * 
     * @param data
     *        Input array.
     * @return The Base-64 encoded string.
     */
    public static String encode(byte[] data)
    {
        int i;
        int len = data.length;
        // Rounds up to whole 4-character groups, so 4 input bytes give 8 characters.
        char[] out = new char[((len + 2) / 3) * 4];
        int index = 0;

        for (i = 0; i < len; )
        {
            byte i0 = data[i++];
            byte i1 = (i < len ? data[i++] : 0);
            byte i2 = (i < len ? data[i++] : 0);

            int o0 = (i0 >> 2) & 0x3F;
            // Masking with 0xFF stops a negative byte's sign bits from leaking in, and 0x3F keeps
            // six bits. For 77, 97, 110 the four indexes are 19, 22, 5 and 46, which gives "TWFu".
            int o1 = ((i0 << 4) | ((i1 & 0xFF) >> 4)) & 0x3F;
            int o2 = ((i1 << 2) | ((i2 & 0xFF) >> 6)) & 0x3F;
            int o3 = i2 & 0x3F;

            out[index++] = Base64Codec.ALPHABET[o0];
            out[index++] = Base64Codec.ALPHABET[o1];
            out[index++] = Base64Codec.ALPHABET[o2];
            out[index++] = Base64Codec.ALPHABET[o3];
        }

        // Overwrite the characters produced from the zero fill with padding; case 1 falls through.
        switch (len % 3)
        {
            case 1:
                out[--index] = '=';
            case 2:
                out[--index] = '=';
        }

        return new String(out);
    }
}
